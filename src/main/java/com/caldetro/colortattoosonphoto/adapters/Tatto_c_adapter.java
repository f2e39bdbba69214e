/*
 * Supplies a grid of tattoo images for one category, each cell a square image with a spinner
 * overlay. The constructor stores the column width, the selection (0 for the colour set) and a
 * shared progress view; for positions up to 9 it first adds that category's bundled drawables,
 * then starts loading page pnumber of category cid from an XML API. Each load parses Image records
 * on a background task, appends them on the main thread and advances pnumber only when the whole
 * page was read. Bundled cells show their drawable directly, while downloaded ones load their
 * thumbnail through Picasso.
 */
package com.caldetro.colortattoosonphoto.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caldetro.colortattoosonphoto.R;
import com.caldetro.colortattoosonphoto.util.XmlParser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Tatto_c_adapter extends BaseAdapter {

    View view;
    ArrayList<Sticker_Photo> tattoList = new ArrayList<Sticker_Photo>();
    HashMap<String, String> map = new HashMap<String, String>();

    /**
     * Tag of each image record in the downloaded XML.
     */
    static final String KEY_ITEM = "Image";
    private int widthcol;
    private Context context;
    /**
     * Category id put into the request URL; gettattos sets it before starting each task and
     * doInBackground reads it.
     */
    private String cid;

    private int pnumber = 1;
    private int selected_id = 0;
    /**
     * One bundled array per category position 0 to 9 in each selection, reached only through
     * getselectedimageid.
     */
    private int[] mimageids0_color = {R.drawable.a1, R.drawable.a2,
            R.drawable.a3, R.drawable.a4, R.drawable.a5, R.drawable.a6};
    private int[] mimageids1_color = {R.drawable.b1, R.drawable.b2,
            R.drawable.b3, R.drawable.b4, R.drawable.b5, R.drawable.b6};

    private int[] mimageids2_color = {R.drawable.c1, R.drawable.c2,
            R.drawable.c3, R.drawable.c4, R.drawable.c5, R.drawable.c6};
    private int[] mimageids3_color = {R.drawable.d1, R.drawable.d2,
            R.drawable.d3, R.drawable.d4, R.drawable.d5, R.drawable.d6};
    private int[] mimageids4_color = {R.drawable.e1, R.drawable.e2,
            R.drawable.e3, R.drawable.e4, R.drawable.e5, R.drawable.e6};
    private int[] mimageids5_color = {R.drawable.f1, R.drawable.f2,
            R.drawable.f3, R.drawable.f4, R.drawable.f5, R.drawable.f6};
    private int[] mimageids6_color = {R.drawable.g1, R.drawable.g2,
            R.drawable.g3, R.drawable.g4, R.drawable.g5, R.drawable.g6};
    private int[] mimageids7_color = {R.drawable.h1, R.drawable.h2,
            R.drawable.h3, R.drawable.h4, R.drawable.h5, R.drawable.h6};
    private int[] mimageids8_color = {R.drawable.i1, R.drawable.i2,
            R.drawable.i3, R.drawable.i4, R.drawable.i5, R.drawable.i6};
    private int[] mimageids9_color = {R.drawable.j1, R.drawable.j2,
            R.drawable.j3, R.drawable.j4, R.drawable.j5, R.drawable.j6};

    private int[] mimageids0 = {R.drawable.ia1, R.drawable.ia2,
            R.drawable.ia3, R.drawable.ia4, R.drawable.ia5, R.drawable.ia6};
    private int[] mimageids1 = {R.drawable.ib1, R.drawable.ib2,
            R.drawable.ib3, R.drawable.ib4, R.drawable.ib5, R.drawable.ib6};
    private int[] mimageids2 = {R.drawable.ic1, R.drawable.ic2,
            R.drawable.ic3, R.drawable.ic4, R.drawable.ic5, R.drawable.ic6};
    private int[] mimageids3 = {R.drawable.id1, R.drawable.id2,
            R.drawable.id3, R.drawable.id4, R.drawable.id5, R.drawable.id6};
    private int[] mimageids4 = {R.drawable.ie1, R.drawable.ie2,
            R.drawable.ie3, R.drawable.ie4, R.drawable.ie5, R.drawable.ie6};
    private int[] mimageids5 = {R.drawable.if1, R.drawable.if2,
            R.drawable.if3, R.drawable.if4, R.drawable.if5, R.drawable.if6};
    private int[] mimageids6 = {R.drawable.ig1, R.drawable.ig2,
            R.drawable.ig3, R.drawable.ig4, R.drawable.ig5, R.drawable.ig6};
    private int[] mimageids7 = {R.drawable.ih1, R.drawable.ih2,
            R.drawable.ih3, R.drawable.ih4, R.drawable.ih5, R.drawable.ih6};
    private int[] mimageids8 = {R.drawable.ii1, R.drawable.ii2,
            R.drawable.ii3, R.drawable.ii4, R.drawable.ii5, R.drawable.ii6};
    /**
     * This array holds five drawables while every other one holds six, so category 9 of the
     * non-colour selection starts with five bundled cells.
     */
    private int[] mimageids9 = {R.drawable.ij1, R.drawable.ij2,
            R.drawable.ij3, R.drawable.ij4, R.drawable.ij5};

    /**
     * Shared spinner that each load task shows before its request and hides when it finishes.
     */
    private View progress;

    public Tatto_c_adapter(Context context, int mWidth, int selected, int pos,
                           String cid, View view) {

        this.context = context;
        this.widthcol = mWidth;
        this.selected_id = selected;
        progress = view;
        // The first ten categories also have bundled images
        if (pos <= 9) {

            // Bundled items are added before the first load starts, so they come ahead of the
            // downloaded pages in tattoList.
            getFromLocal(pos, selected);
            gettattos(cid);
        } else {
            gettattos(cid);
        }

    }

    /**
     * Both branches do the same work; selection only changes which array getselectedimageid
     * returns, and that array is looked up again for the bound and for each element.
     */
    private void getFromLocal(int pos, int selection) {
        if (selection == 0) {
            for (int i = 0; i < getselectedimageid(pos, selection).length; i++) {
                Sticker_Photo sp = new Sticker_Photo();
                sp.ImageId = getselectedimageid(pos, selection)[i];
                tattoList.add(sp);
            }
        } else {
            for (int i = 0; i < getselectedimageid(pos, selection).length; i++) {
                Sticker_Photo sp = new Sticker_Photo();
                sp.ImageId = getselectedimageid(pos, selection)[i];
                tattoList.add(sp);
            }
        }
    }

    /**
     * Maps position 0 to 9 to its drawable array, from the colour set when selection is 0 and from
     * the other set otherwise; any other id returns null, and the constructor calls getFromLocal
     * only when pos <= 9.
     */
    int[] getselectedimageid(int id, int selection) {
        if (selection == 0) {
            if (id == 0) {
                return mimageids0_color;
            } else if (id == 1) {
                return mimageids1_color;
            } else if (id == 2) {

                return mimageids2_color;
            } else if (id == 3) {
                return mimageids3_color;
            } else if (id == 4) {
                return mimageids4_color;
            } else if (id == 5) {
                return mimageids5_color;
            } else if (id == 6) {
                return mimageids6_color;
            } else if (id == 7) {
                return mimageids7_color;
            } else if (id == 8) {
                return mimageids8_color;
            } else if (id == 9) {
                return mimageids9_color;
            }
        } else {
            if (id == 0) {
                return mimageids0;
            } else if (id == 1) {
                return mimageids1;
            } else if (id == 2) {

                return mimageids2;
            } else if (id == 3) {
                return mimageids3;
            } else if (id == 4) {
                return mimageids4;
            } else if (id == 5) {
                return mimageids5;
            } else if (id == 6) {
                return mimageids6;
            } else if (id == 7) {
                return mimageids7;
            } else if (id == 8) {
                return mimageids8;
            } else if (id == 9) {
                return mimageids9;
            }
        }

        return null;
    }

    @Override
    public int getCount() {
        return tattoList.size();
    }

    @Override
    public Object getItem(int position) {
        return tattoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RelativeLayout r = new RelativeLayout(context);

        ImageView imageView = new ImageView(context);
        final ImageView cellProgress = new ImageView(context);

        // Bundled items carry a non-zero resource id; downloaded ones keep the default 0 and load
        // their thumbnail URL instead.
        if (tattoList.get(position).ImageId != 0) {
            imageView.setImageResource(tattoList.get(position).ImageId);
        } else {
            // Picasso holds a Target only weakly: the cell keeps it so that the load is not
            // dropped before it finishes.
            Target target;
            Picasso.with(context)
                    .load(tattoList.get(position).getImageThumbnail())
                    .into(target = new Target() {

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            // Runs before the download starts and turns the overlay into a
                            // rotating loading icon.
                            cellProgress.setImageResource(R.drawable.loading);

                            cellProgress.startAnimation(AnimationUtils
                                    .loadAnimation(context,
                                            R.anim.rotate_indefinitely));
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap,
                                                   Picasso.LoadedFrom from) {
                            // Stops and hides the spinner before showing the bitmap, so the image
                            // is no longer covered.
                            cellProgress.clearAnimation();
                            cellProgress.setVisibility(View.GONE);
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }
                    });
            r.setTag(target);
        }
        // In bundled cells cellProgress never gets an image, so only the white image view shows.
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        r.setGravity(Gravity.CENTER);

        // Both views are square and 5 px smaller than the column width; for widthcol = 120 each is
        // 115 px.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(widthcol - 5, widthcol - 5));
        cellProgress.setLayoutParams(new RelativeLayout.LayoutParams(widthcol - 5, widthcol - 5));
        r.addView(imageView);
        r.addView(cellProgress);

        return r;

    }

    /**
     * Each call starts a task at once with no check for one already running; pnumber only advances
     * in onPostExecute, so calls made before a load finishes request the same page.
     */
    public void gettattos(String cid) {

        this.cid = cid;
        new load_Async().execute();

    }

    class load_Async extends AsyncTask<String, Void, String> {
        // Filled in the background; only onPostExecute, on the main thread, adds it to tattoList.
        ArrayList<Sticker_Photo> page = new ArrayList<Sticker_Photo>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request; onPostExecute hides the spinner again
            // whatever the outcome.
            progress.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_indefinitely));
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays null when the response could not be parsed or a Message stopped the loop, and
            // is set only after every record was read.
            String result = null;
            XmlParser xmlParser = new XmlParser();
            String xml = null;
            // Selection 0 queries the colour endpoint; cid and pnumber go into the query string,
            // with 25 images per page.
            if (selected_id == 0) {
                xml = xmlParser
                        .getXmlFromUrl("http://tattoo-api.example/TattoMyPhoto/API/xml_imagebycolorcategoryid.aspx?cid="
                                + cid + "&pnumber=" + pnumber + "&imgperpage=25");
            } else {
                xml = xmlParser
                        .getXmlFromUrl("http://tattoo-api.example/TattoMyPhoto/API/xml_imagebycategoryid.aspx?cid="
                                + cid + "&pnumber=" + pnumber + "&imgperpage=25");
            }
            Document doc = xmlParser.getDomElement(xml);
            if (doc != null) {
                NodeList nl = doc.getElementsByTagName(KEY_ITEM);
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    // A non-empty "Message" marks the end of the available pages
                    if (xmlParser.getValue(e, "Message") == "") {
                        // Downloaded images keep ImageId at 0, which sends getView to the Picasso
                        // branch where only the thumbnail URL is used.
                        Sticker_Photo sPhoto = new Sticker_Photo();
                        sPhoto.setCategoryId(xmlParser.getValue(e, "CategoryId"));
                        sPhoto.setImageName(xmlParser.getValue(e, "ImageName"));
                        sPhoto.setImageThumbnail(xmlParser.getValue(e, "Thumbnail"));
                        page.add(sPhoto);
                    } else {
                        return result;
                    }
                }
                result = "";
            }
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Records read before a Message are appended even when result is null; then the grid
            // is not refreshed and pnumber stays, so the next call asks for the same page.
            tattoList.addAll(page);
            if (result != null) {
                notifyDataSetChanged();
                pnumber++;
            }
            // Runs for every outcome, so a failed parse still stops and hides the spinner.
            progress.clearAnimation();
            progress.setVisibility(View.GONE);

        }

    }

}
