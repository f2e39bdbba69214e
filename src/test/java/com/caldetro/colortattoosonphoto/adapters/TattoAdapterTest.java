/*
 * Tests TattoAdapter against the local server. It checks the ten bundled categories of each set,
 * with their drawables, ids and names, and the order in which gettattos appends downloaded pages.
 * items() flattens the list to comparable strings, and cell() takes the inner layout out of a cell
 * view. Downloaded pages reach the list only when the test idles the main looper.
 */
package com.caldetro.colortattoosonphoto.adapters;

import static com.caldetro.colortattoosonphoto.TattooApi.idle;
import static com.caldetro.colortattoosonphoto.TattooApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldetro.colortattoosonphoto.R;
import com.caldetro.colortattoosonphoto.TattooApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TattoAdapterTest {

    @Rule
    public TattooApi api = new TattooApi();

    /**
     * Robolectric's application context, given to the adapters in place of an activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Each item as "drawable id/category id/name". */
    private static List<String> items(TattoAdapter adapter) {
        // Downloaded entries carry drawable id 0, so the first field tells them from bundled ones.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Sticker_Photo sp = (Sticker_Photo) adapter.getItem(i);
            items.add(sp.ImageId + "/" + sp.getCategoryId() + "/" + sp.Description);
        }
        return items;
    }

    /**
     * A null convertView makes the adapter build a fresh cell; its first child holds the image
     * view and then the name.
     */
    private static ViewGroup cell(TattoAdapter adapter, int position) {
        return (ViewGroup) ((ViewGroup) adapter.getView(position, null, null)).getChildAt(0);
    }

    @Test
    public void holdsTheTenBundledCategoriesOfTheChosenSet() {
        TattoAdapter colour = new TattoAdapter(context, 0);
        // The same names carry other ids in each set, e.g. Butterfly is 3 in colour but 17 in
        // plain.
        assertEquals(Arrays.asList(R.drawable.a1 + "/3/Butterfly", R.drawable.b1 + "/4/Dragon",
                R.drawable.c1 + "/12/Music", R.drawable.d1 + "/15/Trible", R.drawable.e1 + "/2/Birds",
                R.drawable.f1 + "/7/Ghost", R.drawable.g1 + "/10/Heart", R.drawable.h1 + "/11/Horoscope",
                R.drawable.i1 + "/6/Flower", R.drawable.j1 + "/9/Funny"), items(colour));
        assertEquals(Arrays.asList(R.drawable.ia1 + "/17/Butterfly", R.drawable.ib1 + "/3/Dragon",
                R.drawable.ic1 + "/13/Music", R.drawable.id1 + "/16/Trible", R.drawable.ie1 + "/6/Heart",
                R.drawable.if1 + "/2/Birds", R.drawable.ig1 + "/12/Ghost", R.drawable.ih1 + "/7/Fairy",
                R.drawable.ii1 + "/8/Flower", R.drawable.ij1 + "/5/Horoscope"), items(new TattoAdapter(context, 1)));

        // Position 3 is Trible; its image is checked by the resource its drawable was made from.
        ViewGroup cell = cell(colour, 3);
        assertEquals(R.drawable.d1, shadowOf(((ImageView) cell.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals("Trible", ((TextView) cell.getChildAt(1)).getText().toString());
    }

    @Test
    public void appendsDownloadedPagesAfterTheBundledOnesUntilTheEndMessage() throws InterruptedException {
        TattoAdapter colour = new TattoAdapter(context, 0);
        colour.gettattos();
        colour.gettattos(); // the first is still running: this one starts none
        assertEquals(10, colour.getCount()); // the page joins the list on the main thread only
        idle();
        // Colour page one adds Skull 21 and Anchor 22 after the bundled ten, each with drawable id
        // 0 and an image URL instead.
        assertEquals(Arrays.asList("0/21/Skull", "0/22/Anchor"), items(colour).subList(10, colour.getCount()));
        assertEquals("http://tattoo-api.example/TattoMyPhoto/images/color/21.png",
                ((Sticker_Photo) colour.getItem(10)).getImageName());
        // A downloaded cell's image is loaded by Picasso, so the looper clock is moved on until a
        // drawable is set.
        ImageView image = (ImageView) cell(colour, 10).getChildAt(0);
        idleUntil(() -> image.getDrawable() != null);

        // Page two lies beyond the two listed categories, so the server sends its end message; the
        // count stays 12 and pnumber is 2 afterwards.
        colour.gettattos();
        idle();
        assertEquals(12, colour.getCount());
        assertEquals(2, colour.pnumber);

        // The plain set downloads its own pair, Rose 31 and Compass 32.
        TattoAdapter plain = new TattoAdapter(context, 1);
        plain.gettattos();
        idle();
        assertEquals(Arrays.asList("0/31/Rose", "0/32/Compass"), items(plain).subList(10, plain.getCount()));
    }
}
