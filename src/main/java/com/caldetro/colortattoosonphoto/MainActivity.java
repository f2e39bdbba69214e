/*
 * Keeps one GridView and swaps its adapter between a category list and one category's images. The
 * images field being null marks that the categories are showing. Clicks, paging and the back key
 * all branch on that field. A click builds the image adapter, back drops it again, and scrolling
 * to the end asks whichever adapter is shown for its next page.
 */
package com.caldetro.colortattoosonphoto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.caldetro.colortattoosonphoto.adapters.Sticker_Photo;
import com.caldetro.colortattoosonphoto.adapters.TattoAdapter;
import com.caldetro.colortattoosonphoto.adapters.Tatto_c_adapter;

/**
 * Shows the categories of the chosen set (intent extra "select": 0, the default, for colour) and,
 * once one is tapped, its images; both load further pages when scrolled to the end.
 */
public class MainActivity extends Activity {

	private GridView grid;
	private View progress;
	private int select;
	private TattoAdapter categories;
	/**
	 * Non-null only while a category's images are shown.
	 */
	private Tatto_c_adapter images;
	/**
	 * Category id of the shown images, kept so that later pages are asked for the same category.
	 */
	private String cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		grid = findViewById(R.id.grid);
		progress = findViewById(R.id.progress);
		select = getIntent().getIntExtra("select", 0);
		categories = new TattoAdapter(this, select);
		grid.setAdapter(categories);
		// Starts the first download at once; the bundled categories are already listed before it
		// returns.
		categories.gettattos();

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on an image cell does nothing; only a category cell opens an image
				// adapter.
				if (images == null) {
					cid = ((Sticker_Photo) categories.getItem(position)).getCategoryId();
					// A third of the screen width, e.g. 360 for a 1080-pixel display, handed to
					// the image adapter.
					int width = getResources().getDisplayMetrics().widthPixels / 3;
					images = new Tatto_c_adapter(MainActivity.this, width, select, position, cid, progress);
					grid.setAdapter(images);
				}
			}
		});
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pages only when scrolling has stopped with the last cell visible; e.g. with 31
				// cells the last visible position must be 30.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (images == null) {
						categories.gettattos();
					} else {
						images.gettattos(cid);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Reattaches the same category adapter, so its loaded pages stay; a second back leaves as
		// usual.
		if (images != null) {
			images = null;
			grid.setAdapter(categories);
		} else {
			super.onBackPressed();
		}
	}
}
