/*
 * Drives MainActivity through Robolectric against the rule's local server. It checks the category
 * grid of both sets, opens the first colour category, and asks for the next image page through the
 * grid's scroll listener. It then walks back out. Background work runs inline, so each idle() is
 * what moves a downloaded page into an adapter.
 */
package com.caldetro.colortattoosonphoto;

import static com.caldetro.colortattoosonphoto.TattooApi.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.caldetro.colortattoosonphoto.adapters.Sticker_Photo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as its launcher does; with `mvn test -Dtest=MainActivityTest` it is the README's start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TattooApi api = new TattooApi();

    private static String categoryId(ListAdapter adapter, int position) {
        return ((Sticker_Photo) adapter.getItem(position)).getCategoryId();
    }

    @Test
    public void showsCategoriesThenACategorysImagesAndBack() {
        // Extra select 1 picks the plain set, whose first bundled category has id 17; it is read
        // before any idle, so only bundled items are there.
        MainActivity plainActivity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("select", 1)).setup().get();
        assertEquals("17", categoryId(((GridView) plainActivity.findViewById(R.id.grid)).getAdapter(), 0));

        // No extra, so select falls back to 0, the colour set.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        GridView grid = activity.findViewById(R.id.grid);
        ListAdapter categories = grid.getAdapter();
        idle();
        // Ten bundled categories plus a downloaded page of two, the first of which sits at index
        // 10 with id 21.
        assertEquals(12, categories.getCount());
        assertEquals("3", categoryId(categories, 0));
        assertEquals("21", categoryId(categories, 10));

        // Position 0 is Butterfly, id 3; the new adapter lists its six bundled images, then the
        // server's first page of 25.
        grid.performItemClick(null, 0, 0);
        idle();
        ListAdapter images = grid.getAdapter();
        assertEquals(6 + 25, images.getCount());
        assertEquals(R.drawable.a1, ((Sticker_Photo) images.getItem(0)).ImageId);

        grid.setSelection(images.getCount() - 1);
        idle();
        // The listener is read from the grid's own field so that the idle scroll state can be sent
        // directly; with the last cell visible this fetches page two, the remaining three images.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
        assertEquals(6 + 28, images.getCount());

        // The first back restores the very same category adapter with its 12 items; the second
        // finishes the activity.
        activity.onBackPressed();
        assertSame(categories, grid.getAdapter());
        assertEquals(12, categories.getCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
