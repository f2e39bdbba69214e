/*
 * Supplies a list of tattoo category tiles, each an image above its name. The constructor seeds
 * tattoList with ten bundled categories from one of two array sets chosen by select, where 0 picks
 * the colour set. gettattos then fetches further category pages from an XML API on a background
 * task and appends them on the main thread. The notexecution flag lets only one page load run at a
 * time, and pnumber holds the next page to request.
 */
package com.caldetro.colortattoosonphoto.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldetro.colortattoosonphoto.R;
import com.caldetro.colortattoosonphoto.util.XmlParser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TattoAdapter extends BaseAdapter {
	ArrayList<Sticker_Photo> tattoList = new ArrayList<Sticker_Photo>();
	HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Tag of each category record in the downloaded XML.
	 */
	static final String KEY_ITEM = "Category";
	private Context context;
	int pnumber = 1;
	private int sel;
	/**
	 * Within one set, index i of the drawable, category id and name arrays describes one tile, so
	 * the three must stay aligned; for example index 1 of the colour set is b1, category "4",
	 * Dragon.
	 */
	private int[] mimageids_color = { R.drawable.a1, R.drawable.b1,
			R.drawable.c1, R.drawable.d1, R.drawable.e1, R.drawable.f1,
			R.drawable.g1, R.drawable.h1, R.drawable.i1, R.drawable.j1 };
	private int[] mimageids = { R.drawable.ia1, R.drawable.ib1,
			R.drawable.ic1, R.drawable.id1, R.drawable.ie1, R.drawable.if1,
			R.drawable.ig1, R.drawable.ih1, R.drawable.ii1, R.drawable.ij1 };

	private String[] mimagecatids_color = { "3", "4", "12", "15", "2", "7",
			"10", "11", "6", "9" };
	private String[] mimagecatids = { "17", "3", "13", "16", "6", "2", "12",
			"7", "8", "5" };

	private String[] mimagecatids_color_name = { "Butterfly", "Dragon",
			"Music", "Trible", "Birds", "Ghost", "Heart", "Horoscope",
			"Flower", "Funny" };

	private String[] mimagecatids_name = { "Butterfly", "Dragon", "Music",
			"Trible", "Heart", "Birds", "Ghost", "Fairy", "Flower",
			"Horoscope" };

	public TattoAdapter(Context context, int select) {
		this.context = context;
		this.sel = select;
		getFromLocal(sel);
	}

	/**
	 * Both branches loop to mimageids_color.length, so the non-colour arrays must hold at least
	 * that many entries (ten each).
	 */
	private void getFromLocal(int selection) {
		if (selection == 0) {
			for (int i = 0; i < mimageids_color.length; i++) {
				Sticker_Photo sp = new Sticker_Photo();
				sp.ImageId = mimageids_color[i];
				sp.setCategoryId(mimagecatids_color[i]);
				sp.Description = mimagecatids_color_name[i];
				tattoList.add(sp);
			}
		} else {
			for (int i = 0; i < mimageids_color.length; i++) {
				Sticker_Photo sp = new Sticker_Photo();
				sp.ImageId = mimageids[i];
				sp.setCategoryId(mimagecatids[i]);
				sp.Description = mimagecatids_name[i];
				tattoList.add(sp);
			}
		}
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RelativeLayout rLayout = new RelativeLayout(context);
		rLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		ImageView imView = new ImageView(context);
		TextView tvView = new TextView(context);
		tvView.setTextColor(Color.BLACK);

		// Bundled categories use a drawable, downloaded ones a remote image
		if (tattoList.get(position).ImageId != 0) {
			imView.setImageResource(tattoList.get(position).ImageId);
		} else {
			Picasso.with(context).load(tattoList.get(position).getImageName())
					.into(imView);
		}

		tvView.setText(tattoList.get(position).Description);
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER_HORIZONTAL);
		// Converts 70 dp to pixels for the square image; at a density of 2.0 this gives w = 140,
		// and the label below gets 140 / 3 = 46 px.
		int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				70, context.getResources().getDisplayMetrics());

		l.addView(imView, new RelativeLayout.LayoutParams(w, w));
		l.addView(tvView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, w / 3));
		l.setPadding(10, 10, 10, 10);
		rLayout.addView(l);

		return rLayout;
	}

	private boolean notexecution = true;

	/**
	 * Starts the next page load only if none is running; a call made meanwhile is dropped, not
	 * queued.
	 */
	public void gettattos() {
		if (notexecution) {
			new load_Async().execute();
		}
	}

	class load_Async extends AsyncTask<String, Void, String> {
		// Filled in the background; only onPostExecute, on the main thread, adds it to tattoList.
		ArrayList<Sticker_Photo> page = new ArrayList<Sticker_Photo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared on the main thread before doInBackground runs, so a gettattos call made
			// during the load does nothing.
			notexecution = false;
		}

		@Override
		protected String doInBackground(String... params) {

			// Stays null when the response could not be parsed or a Message stopped the loop, and
			// is set only after every record was read; onPostExecute uses this to decide whether
			// to refresh and advance.
			String result = null;
			XmlParser xmlParser = new XmlParser();
			String xml = null;
			// The endpoint follows the same selection as the bundled set, asking for page pnumber
			// with 25 items per page.
			if (sel == 0) {
				xml = xmlParser
						.getXmlFromUrl("http://tattoo-api.example/TattoMyPhoto/API/xml_getallcolorcategory.aspx?&pnumber="
								+ pnumber + "&imgperpage=25");
			} else {
				xml = xmlParser
						.getXmlFromUrl("http://tattoo-api.example/TattoMyPhoto/API/xml_getallcategory.aspx?&pnumber="
								+ pnumber + "&imgperpage=25");
			}
			Document doc = xmlParser.getDomElement(xml);
			if (doc != null) {
				NodeList nl = doc.getElementsByTagName(KEY_ITEM);
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					// A non-empty "Message" marks the end of the available pages
					if (xmlParser.getValue(e, "Message") == "") {
						// Downloaded categories leave ImageId at 0, which sends getView to the
						// Picasso branch.
						Sticker_Photo sPhoto = new Sticker_Photo();
						sPhoto.setCategoryId(xmlParser.getValue(e, "CategoryId"));
						sPhoto.setImageName(xmlParser.getValue(e, "Image"));
						sPhoto.Description = xmlParser.getValue(e, "Description");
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
			// Records read before a Message are appended even when result is null, but then the
			// list is not refreshed and pnumber stays, so the next call asks for the same page
			// again.
			tattoList.addAll(page);
			if (result != null) {
				notifyDataSetChanged();
				pnumber++;
			}
			// Reset on every completion, so an ended or failed load still lets the next gettattos
			// call run.
			notexecution = true;
		}

	}

}
