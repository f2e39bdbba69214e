/*
 * Tests Tatto_c_adapter, which lists one category's images. It starts with six bundled drawables
 * chosen by set and category position, followed by downloaded pages of 25, and shows the progress
 * view while the first page loads. It also checks that a failed download adds nothing and that the
 * next request gets the same page again.
 */
package com.caldetro.colortattoosonphoto.adapters;

import static com.caldetro.colortattoosonphoto.TattooApi.idle;
import static com.caldetro.colortattoosonphoto.TattooApi.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.caldetro.colortattoosonphoto.R;
import com.caldetro.colortattoosonphoto.TattooApi;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tattooapi.TattooApiServer;

@RunWith(RobolectricTestRunner.class)
public class Tatto_c_adapterTest {

    @Rule
    public TattooApi api = new TattooApi();

    private final Context context = RuntimeEnvironment.getApplication();
    private final View progress = new View(context);

    private static Sticker_Photo item(Tatto_c_adapter adapter, int position) {
        return (Sticker_Photo) adapter.getItem(position);
    }

    @Test
    public void aBundledCategoryStartsWithItsSixImages() {
        // Arguments are context, a 200-pixel width, set, category position and id; colour position
        // 2 picks the c drawables, plain position 4 the ie ones.
        Tatto_c_adapter colour = new Tatto_c_adapter(context, 200, 0, 2, "12", progress);
        Tatto_c_adapter plain = new Tatto_c_adapter(context, 200, 1, 4, "6", progress);
        int[] c = {R.drawable.c1, R.drawable.c2, R.drawable.c3, R.drawable.c4, R.drawable.c5, R.drawable.c6};
        int[] ie = {R.drawable.ie1, R.drawable.ie2, R.drawable.ie3, R.drawable.ie4, R.drawable.ie5, R.drawable.ie6};
        for (int i = 0; i < 6; i++) {
            assertEquals(c[i], item(colour, i).ImageId);
            assertEquals(ie[i], item(plain, i).ImageId);
        }
    }

    @Test
    public void appendsDownloadedImagesPageByPage() throws InterruptedException {
        // By the counts below, Butterfly, id 3, has 28 images on the server: 25 on page one and 3
        // on page two.
        Tatto_c_adapter butterfly = new Tatto_c_adapter(context, 200, 0, 0, "3", progress);
        // The constructor starts the first download itself, so the progress view is visible before
        // any idle.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(6, butterfly.getCount()); // the page joins the list on the main thread only
        idle();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(6 + 25, butterfly.getCount());
        // Index 5 is the last bundled image and index 6 the first downloaded one, image 1.
        assertEquals(R.drawable.a6, item(butterfly, 5).ImageId);
        assertEquals("http://tattoo-api.example/TattoMyPhoto/images/color/3/1.png", item(butterfly, 6).getImageName());
        assertEquals("http://tattoo-api.example/TattoMyPhoto/thumbs/color/3/25.png",
                item(butterfly, 30).getImageThumbnail());

        // Cell 6 loads its thumbnail through Picasso; the wait ends when the cell's second child
        // turns GONE.
        ViewGroup cell = (ViewGroup) butterfly.getView(6, null, null);
        System.gc(); // Picasso holds the cell's Target only weakly
        idleUntil(() -> cell.getChildAt(1).getVisibility() == View.GONE);

        // Page two adds the last 3; the next call gets the end message and adds none.
        butterfly.gettattos("3");
        idle();
        assertEquals(6 + 28, butterfly.getCount());
        butterfly.gettattos("3");
        idle();
        assertEquals(6 + 28, butterfly.getCount());

        // Position 10 lies past the ten bundled categories, so only the 25 downloaded images are
        // listed.
        Tatto_c_adapter rose = new Tatto_c_adapter(context, 200, 1, 10, "31", progress);
        idle();
        assertEquals(25, rose.getCount());
        assertEquals("http://tattoo-api.example/TattoMyPhoto/thumbs/plain/31/1.png", item(rose, 0).getImageThumbnail());
    }

    @Test
    public void anUnreachableServerAddsNothingAndTheSamePageIsAskedAgain() throws IOException {
        // With the server down, both requests fail: the image adapter stays empty and hides the
        // progress view again, and the categories keep their bundled ten.
        api.server.stop();
        Tatto_c_adapter rose = new Tatto_c_adapter(context, 200, 1, 10, "31", progress);
        TattoAdapter categories = new TattoAdapter(context, 1);
        categories.gettattos();
        idle();
        assertEquals(0, rose.getCount());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(10, categories.getCount());

        // A fresh server starts on a free port; the retried requests receive page one, so the
        // first downloaded items appear at index 0 and 10.
        api.server = TattooApiServer.start(0);
        rose.gettattos("31");
        categories.gettattos();
        idle();
        assertEquals("http://tattoo-api.example/TattoMyPhoto/images/plain/31/1.png", item(rose, 0).getImageName());
        assertEquals(25, rose.getCount());
        assertEquals("31", ((Sticker_Photo) categories.getItem(10)).getCategoryId());
    }
}
