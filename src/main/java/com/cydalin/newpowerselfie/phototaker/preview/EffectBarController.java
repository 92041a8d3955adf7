/*
 * Drives two linked horizontal strips: a thumbnail grid with one column per filter and a six-entry
 * category grid. Tapping a thumbnail selects it, highlights the category that holds it and sets
 * the activity's corner radius from that filter's item id. Tapping a category scrolls the
 * thumbnails to that category's first index. Scrolling the thumbnails re-highlights the category
 * of the first visible column. All index-to-pixel math uses the pitch cellWidth + spacing, so
 * computeSizes must run before the grids are sized.
 */
package com.cydalin.newpowerselfie.phototaker.preview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoPreviewActivity;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterItem;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterManager;
import com.cydalin.newpowerselfie.phototaker.view.HScrollView;

public class EffectBarController implements View.OnClickListener {

	private ImageView backButton;

	protected GridView thumbGrid;
	protected HScrollView thumbScroll;
	EffectAdapter thumbAdapter;

	protected GridView effectGrid;
	protected HScrollView effectScroll;
	EffectAdapter2 effectAdapter;

	PhotoPreviewActivity activity;

	private int firstVisible = 0;
	private int lastVisible = 0;

	private int columnCount;
	private int imageWidth = 218;
	private int imageHeight = 218;
	private int cellWidth;
	private int cellHeight;
	private int spacing;
	private int margin;
	private float textSize;

	private int[] labelIds = { R.string.effect_cat_none, R.string.effect_cat_warm, R.string.effect_cat_cool,
			R.string.effect_cat_punk, R.string.effect_cat_retro, R.string.effect_cat_hdr };

	/**
	 * These starting values are overwritten in the constructor; highlightEffect needs the final
	 * values to ascend.
	 */
	private int[] stopPositions = { 0, 16, 25, 40, 48, 60 };

	public EffectBarController(PhotoPreviewActivity activity) {
		super();
		// Entry i becomes the first thumbnail index of category i, and scrollToStop scrolls to
		// that index.
		for(int i = 0; i < stopPositions.length; ++i) {
			stopPositions[i] = FilterManager.indexOfPreset(i);
		}
		this.activity = activity;
		// highlightEffect also uses this count as the end of the last category's range.
		columnCount = FilterManager.getCurrentCount() - 1;
		backButton = (ImageView) activity.findViewById(R.id.btn_back_thumb);
		backButton.setOnClickListener(this);
		computeSizes();

		{
			thumbScroll = (HScrollView) activity.findViewById(R.id.ph_thumb_scroll);
			thumbGrid = (GridView) activity.findViewById(R.id.ph_thumb_list);
			thumbScroll.setPadding(0, 20, 0, 20);

			thumbGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			thumbGrid.setNumColumns(columnCount);
			ViewGroup.LayoutParams l = thumbGrid.getLayoutParams();
			if (l != null) {
				l.height = cellHeight;
				// Every column fits in one row so the enclosing HScrollView can scroll it; for
				// example, 40 columns at 240 + 30 pixels give 10800.
				l.width = columnCount * (cellWidth + spacing);
				thumbGrid.setLayoutParams(l);
			}
			thumbAdapter = new EffectAdapter(activity, this);
			thumbAdapter.setItemSize(cellWidth, cellHeight, spacing / 2);
			thumbGrid.setAdapter(thumbAdapter);
			thumbGrid.setVisibility(View.VISIBLE);
			thumbGrid.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			thumbGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					// Tapping the thumbnail that is already selected does nothing, so its filter
					// is not applied again.
					if (thumbAdapter.getSelectedPosition() != position) {
						thumbAdapter.setSelectedPosition(position);
						highlightEffect(position);
						FilterItem item = FilterManager.getCurrentItem(position);
						EffectBarController.this.activity.setCornerRadius(item.itemId);
					}
				}
			});
			thumbScroll.setOnScrollChangeListener(new HScrollView.OnScrollChangeListener() {
				@Override
				public void OnScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					onThumbScrolled(scrollX);
				}
			});
			firstVisible = 0;
			lastVisible = 3;
		}

		{
			effectScroll = (HScrollView) activity.findViewById(R.id.ph_thumb_scroll_2);
			effectGrid = (GridView) activity.findViewById(R.id.ph_thumb_list_2);

			effectGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			effectGrid.setNumColumns(labelIds.length);
			// Each category cell is 50dp wide and half a thumbnail tall, so six labels make a
			// 300dp wide grid.
			int width = ScreenUtil.dp(50);
			int height = cellHeight / 2;
			int totalWidth = width * labelIds.length;
			ViewGroup.LayoutParams l = effectGrid.getLayoutParams();
			if (l != null) {
				l.height = height;
				l.width = totalWidth;
				effectGrid.setLayoutParams(l);
			}
			effectAdapter = new EffectAdapter2(activity);
			effectAdapter.setLabelIds(labelIds);
			effectAdapter.setItemSize(width, height);
			effectGrid.setAdapter(effectAdapter);
			effectGrid.setVisibility(View.VISIBLE);
			effectGrid.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			effectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					effectAdapter.setSelectedIndex(position);
					scrollToStop(position);
				}
			});
		}
	}

	/**
	 * Maps a thumbnail index to the category whose range [stop i, stop i+1) holds it; the last
	 * range ends at columnCount - 1. With stops 0,16,25,40,48,60, index 20 gives 1 and index 60
	 * gives 5. Indexes outside every range give -1, which highlights nothing. The adapter is
	 * updated only on a change, which avoids rebinding every cell.
	 */
	public void highlightEffect(int position) {
		int newSelect;
		int oldSelect = effectAdapter.getSelectedIndex();
		if (position >= stopPositions[0] && position <= stopPositions[1] - 1) {
			newSelect = 0;
		} else if (position >= stopPositions[1] && position <= stopPositions[2] - 1) {
			newSelect = 1;
		} else if (position >= stopPositions[2] && position <= stopPositions[3] - 1) {
			newSelect = 2;
		} else if (position >= stopPositions[3] && position <= stopPositions[4] - 1) {
			newSelect = 3;
		} else if (position >= stopPositions[4] && position <= stopPositions[5] - 1) {
			newSelect = 4;
		} else if (position >= stopPositions[5] && position <= columnCount - 1) {
			newSelect = 5;
		} else {
			newSelect = -1;
		}
		if (oldSelect != newSelect) {
			effectAdapter.setSelectedIndex(newSelect);
		}
	}

	/**
	 * Scrolls so the category's first thumbnail sits at the left edge; for example, stop 16 with a
	 * 270-pixel pitch gives 4320. If that thumbnail is already first visible, nothing happens.
	 */
	final void scrollToStop(int idx) {
		int destPos = stopPositions[idx];
		if (destPos != firstVisible) {
			thumbScroll.scrollTo(destPos * (cellWidth + spacing), 0);
		}
	}

	/**
	 * The first assignments are overwritten below. If the asset can't be read, the 218x218
	 * defaults set the aspect ratio.
	 */
	private void computeSizes() {
		cellWidth = imageWidth;
		cellHeight = imageHeight;
		margin = cellWidth / 40;
		textSize = 18.0f;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int minSide = Math.min(dm.widthPixels, dm.heightPixels);

		try {
			Size imageSize = BitmapUtils.readImageSize(activity.getAssets().open("effect/none.png"));
			if (imageSize != null) {
				imageWidth = imageSize.width;
				imageHeight = imageSize.height;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final int columns = minSide < 480 ? 3 : 4;
		// Sizes each cell so that the chosen number of cells, each with one-eighth spacing, spans
		// the shorter side: 8*minSide/(9*columns). A 1080-pixel side with 4 columns gives a width
		// of 240 and spacing of 30; with a 218x218 asset the height is 240 and the text size is
		// about 19.8.
		cellWidth = minSide * 8 / (columns + columns * 8);
		cellHeight = cellWidth * imageHeight / imageWidth;
		margin = 0;
		spacing = cellWidth / 8;
		textSize = cellWidth * 18.0f / imageWidth;
	}

	/**
	 * With a 270-pixel pitch, scrollX 1000 and a 1080-pixel viewport, the first column is 3 and
	 * the last is 6, capped at the adapter's last item. A width of 0 before layout falls back to
	 * the screen width.
	 */
	final void onThumbScrolled(int scrollX) {
		int viewportWidth = thumbScroll.getWidth();
		if (viewportWidth == 0) {
			viewportWidth = ScreenUtil.getScreenWidth();
		}
		int fv = scrollX / (cellWidth + spacing);
		int lv = (viewportWidth + scrollX) / (cellWidth + spacing) - 1;
		if (lv > thumbAdapter.getCount() - 1) {
			lv = thumbAdapter.getCount() - 1;
		}
		if (lastVisible != lv || firstVisible != fv) {
			lastVisible = lv;
			firstVisible = fv;
		}
		highlightEffect(firstVisible);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 恢复到滤镜模式
		case R.id.btn_back_thumb:
			// A radius of 0 and a selection of -1 leave no thumbnail selected, so a later tap on
			// any thumbnail passes the click handler's change check.
			activity.setCornerRadius(0);
			thumbAdapter.setSelectedPosition(-1);
			break;
		}
	}
}
