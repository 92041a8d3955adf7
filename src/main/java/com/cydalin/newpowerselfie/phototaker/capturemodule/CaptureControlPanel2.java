/*
 * Drives the capture screen's effect picker: a horizontally scrolling grid of effect thumbnails,
 * and a second grid of six category labels kept in step with it. The constructor sizes both grids
 * from the display and an asset image, then wires the clicks. Tapping a thumbnail selects it,
 * moves the category highlight and asks the CaptureFragment host to apply that filter; tapping a
 * category scrolls the thumbnail strip to that category's first index. Scroll callbacks track the
 * first and last visible thumbnail and re-derive the highlighted category from the first. Effect
 * names are flashed in large centered labels, either directly or through paired fade animations,
 * and both paths only record the request while deferUpdates is true.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterItem;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterManager;
import com.cydalin.newpowerselfie.phototaker.view.HScrollView;

import java.io.InputStream;

public class CaptureControlPanel2 implements View.OnClickListener
{
	private ImageView closeButton;
	protected TextView titleLabel;
	
	protected TextView subtitleLabel;
	protected LinearLayout infoPanel;
	protected TextView hintText;
	protected HScrollView modeScroll;
	protected GridView modeGrid;
	EffectThumbnailAdapter effectAdapter;
	protected HScrollView iconScroll;
	protected GridView iconGrid;
	LabelAdapter iconAdapter;
	
	
	/**
	 * Inclusive range of thumbnail indices currently on screen, recomputed by onScrolled; the
	 * constructor seeds it as 0..3 before any scroll happens.
	 */
	private int firstVisibleIndex = 0;
	private int lastVisibleIndex = 0;
	private View rootView;
	/**
	 * One fewer than FilterManager's current item count; used as the grid's column count and as
	 * the exclusive upper bound of valid indices in setSelectedIndex and updateLabelSelection.
	 */
	private int columnCount;
	/**
	 * Pixel size of the effect preview image; 218 holds until computeLayoutSizes reads the real
	 * size of effect/none.png.
	 */
	private int previewWidth = 218;
	private int previewHeight = 218;

	private int itemWidth;
	private int itemHeight;
	private int itemMargin;
	private float textScale;
	/**
	 * Gap between thumbnails, one eighth of itemWidth; itemWidth + itemSpacing is the stride used
	 * for every conversion between scroll offset and thumbnail index.
	 */
	private int itemSpacing;
	
	private int[] labelIds = new int[]{R.string.label_color, R.string.label_classic, 
			R.string.label_followme,R.string.label_gorgeous,R.string.label_artsy, R.string.label_others};
	/**
	 * First thumbnail index of each of the six categories; the constructor replaces these literals
	 * with FilterManager.indexOfPreset, and updateLabelSelection assumes they ascend.
	 */
	private int[] thresholds = new int[]{0, 16, 25, 40, 48, 60};
	/**
	 * Paired by position with thresholds: mapThresholdToValueId returns valueIds[i] for an index
	 * equal to thresholds[i].
	 */
	private int[] valueIds = new int[]{R.string.camcard_normal, R.string.effect_mode_lightred, 
			R.string.effect_mode_hotpink,R.string.effect_mode_kaleidoscope,R.string.effect_mode_rippledpond,
			R.string.effect_mode_whitebalance};
	
	/**
	 * Set while deferUpdates is true so the latest label request is kept; displayLabel stores -1
	 * here because it has no animation position.
	 */
	private int pendingIndex = -1;
	private int pendingText = -1;
	private boolean deferUpdates = false;
	private FilterItem currentItem;
	private Handler handler = new Handler();
	/**
	 * Hides and empties the title label; showLabel reposts it so the label disappears 1000 ms
	 * after the most recent showing.
	 */
	private Runnable hideLabelTask = new Runnable() {
		@Override
		public void run() {
			if (titleLabel.getVisibility() == View.VISIBLE) {
				titleLabel.setVisibility(View.GONE);
				titleLabel.setText("");
			}
		}
	};
	private Animation labelAnimation;
	boolean labelAnimating;
	private Animation hintAnimation;
	boolean hintAnimating;
	/**
	 * Last size chosen by setLabelLarge, reapplied to the title when the subtitle fade ends.
	 */
	boolean textLarge;
	
	CaptureFragment host;
	protected CaptureControlPanel2(CaptureFragment host, View rootView)
	{
		this.host = host;
		this.rootView = rootView;
		// Replace the literal category starts with the filter manager's preset indices before
		// anything reads them.
		for (int i = 0; i < this.thresholds.length; i++) {
            this.thresholds[i] = FilterManager.indexOfPreset(i);
        }
		columnCount = FilterManager.getCurrentCount() - 1;
		closeButton = (ImageView)this.rootView.findViewById(R.id.capturectrlpanel_backbtn);
		closeButton.setOnClickListener(this);
		titleLabel = (TextView)this.rootView.findViewById(R.id.capturectrlpanel_titletext);
		Typeface font = Typeface.createFromAsset(host.getActivity().getAssets(),
				"fonts/HelveticaNeue-new.ttf");
		titleLabel.setTypeface(font);
		
		// Title spans the screen width, 60dp tall, with its top at 0.382 of the screen height; on
		// a 1920 px tall screen topMargin is (int)(1920 * 0.382) = 733.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleLabel.getLayoutParams();
		if(null != params){
			int offsetHeight = ScreenUtil.getScreenHeight();
			params.height =  ScreenUtil.dpToPx(60);
			params.width =  ScreenUtil.getScreenWidth();
			float margin = 0.382f;
			params.topMargin = (int)(offsetHeight * margin);
			titleLabel.setLayoutParams(params);
		}
		
		subtitleLabel = (TextView)this.rootView.findViewById(R.id.capturectrlpanel_subtitletext);
		subtitleLabel.setTypeface(font);
		// The subtitle gets the same params object, so both labels share one position and size.
		subtitleLabel.setLayoutParams(params);
		
		infoPanel = (LinearLayout)this.rootView.findViewById(R.id.capturectrlpanel_info);
		infoPanel.setVisibility(View.GONE);
		hintText = (TextView)this.rootView.findViewById(R.id.capturectrlpanel_hint);
		
		// Must run before the grid setup below, which reads itemWidth, itemHeight and itemSpacing.
		computeLayoutSizes();
// value list to display effect's name
		modeScroll = (HScrollView)this.rootView.findViewById(R.id.capturectrlpanel_modescroll);		
		modeGrid = (GridView)this.rootView.findViewById(R.id.capturectrlpanel_modegrid);
		modeScroll.setPadding(0, 20, 0, 20);
		modeGrid.setSelector(new ColorDrawable(0));
		modeGrid.setNumColumns(columnCount);
		ViewGroup.LayoutParams gparams = this.modeGrid.getLayoutParams();
		if (gparams != null) {
			gparams.height = this.itemHeight;
			// Grid width covers every column, each a thumbnail plus its gap, giving the
			// surrounding HScrollView content to scroll; 40 columns of 240 + 30 px make 10800 px.
			gparams.width = (this.columnCount * (itemWidth + itemSpacing));
			this.modeGrid.setLayoutParams(gparams);
		}

		this.effectAdapter = new EffectThumbnailAdapter(this.host, this);
		this.effectAdapter.setItemSize(this.itemWidth, this.itemHeight,this.itemSpacing/2);
		this.modeGrid.setAdapter(effectAdapter);
		this.modeGrid.setVisibility(View.VISIBLE);
		
		// Returning false leaves the touch to the grid's normal handling, so item clicks still
		// fire.
		this.modeGrid.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		this.modeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Re-tapping the selected thumbnail does nothing; otherwise the highlight, the
				// category and the host's filter change together.
				if (effectAdapter.getSelectedIndex() != position) {
					effectAdapter.setSelectedIndex(position);
					updateLabelSelection(position);
					FilterItem item = FilterManager.getCurrentItem(position);
					host.selectEffect(item.itemId, false,0);
				}
			}
		});
		this.modeScroll.setOnScrollChangeListener(new HScrollView.OnScrollChangeListener() {
			
			@Override
			public void OnScrollChanged(int l, int t, int oldl, int oldt) {
				onScrolled(l);
			}
		});
		// Starting visible range until the first scroll event replaces it with values computed
		// from real widths.
		firstVisibleIndex = 0;
		lastVisibleIndex = 3;
		
		this.iconScroll = (HScrollView)rootView.findViewById(R.id.capturectrlpanel_iconscroll);
		this.iconGrid = (GridView)rootView.findViewById(R.id.capturectrlpanel_icongrid);
		iconGrid.setSelector(new ColorDrawable(0));
		iconGrid.setNumColumns(labelIds.length);
		// Each category cell is 50dp wide and half a thumbnail tall, and the grid is exactly as
		// wide as all six cells.
		int width_item = ScreenUtil.dpToPx(50);
		int height_item = itemHeight/2;
		gparams = iconGrid.getLayoutParams();
		if (gparams != null) {
			int nCount = labelIds.length;
			gparams.height = itemHeight/2;
			gparams.width = width_item * nCount;
			iconGrid.setLayoutParams(gparams);
		}
		this.iconAdapter = new LabelAdapter(host.getActivity());
		 iconAdapter.setLabelIds(labelIds);
		iconAdapter.setItemSize(width_item, height_item);
		iconGrid.setAdapter(iconAdapter);
		iconGrid.setVisibility(View.VISIBLE);
		iconGrid.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		this.iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index, long id) {
				// Highlights the tapped category and jumps the thumbnail strip to that category's
				// first effect.
				iconAdapter.setSelectedIndex(index);
				scrollToLabel(index);
			}
		});
	}
	
	private boolean isInVisibleRange(int index) {
		return index >= this.firstVisibleIndex && index <= this.lastVisibleIndex;
	}
	
	/**
	 * An index below 0 or at or past columnCount clears both highlights. Otherwise the strip
	 * scrolls only if the thumbnail is outside the visible range, putting it at the left edge
	 * (index 10 with a 270 px stride scrolls to x = 2700), then the thumbnail and its category are
	 * highlighted.
	 */
	protected void setSelectedIndex(int index) {
		if ((index < 0) || (index > columnCount -1)) {
			this.effectAdapter.setSelectedIndex(-1);
			this.iconAdapter.setSelectedIndex(-1);			
		} else {
			if (!isInVisibleRange(index)) {
				this.modeScroll.scrollTo((itemWidth + itemSpacing) * index, 0);
			}
			this.effectAdapter.setSelectedIndex(index);			
			updateLabelSelection(index);
		}
	}
	
	/**
	 * Returns -1 when the index is not the first index of any category.
	 */
	protected int mapThresholdToValueId(int index) {
		for (int i = 0; i < this.thresholds.length; i++) {
			if (index == this.thresholds[i]) {
				return this.valueIds[i];
			}
		}
		return -1;
	}
	
	/**
	 * Finds the half-open range [thresholds[k], thresholds[k+1]) that holds index, with the last
	 * category running to columnCount - 1. With thresholds {0,16,25,40,48,60}, index 30 falls in
	 * [25,40) and gives category 2. An index outside every range yields -1, which clears the
	 * highlight. The adapter is only updated when the category actually changes, avoiding a
	 * redundant redraw.
	 */
	public void updateLabelSelection(int index) {
		int newLabelIndex = -1;		
		int oldLabelIndex = this.iconAdapter.getSelectedIndex();
		if (index >= this.thresholds[0]
				&& index <= this.thresholds[1] - 1) {
			newLabelIndex = 0;
		} else if (index >= this.thresholds[1]
				&& index <= this.thresholds[2] - 1) {
			newLabelIndex = 1;
		} else if (index >= this.thresholds[2]
				&& index <= this.thresholds[3] - 1) {
			newLabelIndex = 2;
		} else if (index >= this.thresholds[3]
				&& index <= this.thresholds[4] - 1) {
			newLabelIndex = 3;
		} else if (index >= this.thresholds[4]
				&& index <= this.thresholds[5] - 1) {
			newLabelIndex = 4;
		} else if (index >= this.thresholds[5]
				&& index <= columnCount - 1) {
			newLabelIndex = 5;
		}
		if (oldLabelIndex != newLabelIndex) {
			this.iconAdapter.setSelectedIndex(newLabelIndex);
		}
	}

	/**
	 * labelIndex must be 0..5; the scroll is skipped when that category's first thumbnail already
	 * sits at the left edge.
	 */
	final void scrollToLabel(int labelIndex) {
		int start = this.thresholds[labelIndex];
		if (start != firstVisibleIndex) {
			modeScroll.scrollTo(start * (itemSpacing + itemWidth), 0);
		}
	}
	
	/**
	 * Fits n thumbnails per page, where n is 3 if the display's shorter side is under 480 px and 4
	 * otherwise. Each slot is a thumbnail plus an eighth of it as spacing, so itemWidth = minWidth
	 * * 8 / (n * 9). For minWidth 1080 and n = 4 that is 8640 / 36 = 240 px with 30 px spacing.
	 * The height keeps the preview image's aspect ratio.
	 */
	private void computeLayoutSizes()
    {
		// These first values are overwritten further down; what carries over is the preview size
		// read from the asset.
		itemWidth = previewWidth;
		itemHeight = previewHeight;
        this.itemMargin = (itemWidth / 40);
        this.textScale = 18.0F;
        
        DisplayMetrics dm = new DisplayMetrics();
        host.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int minWidth = Math.min(dm.widthPixels, dm.heightPixels);
        
        // If the asset cannot be opened or measured, the 218 x 218 defaults stay and the error is
        // only printed.
        try {
            InputStream is = host.getActivity().getAssets().open("effect/none.png");
            Size size = BitmapUtils.readImageSize(is);
            if (size != null) {
                this.previewWidth = size.width;
                this.previewHeight = size.height;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int itemNumPerPage = minWidth < 480 ? 3 : 4;
        itemWidth = minWidth * 8 / (itemNumPerPage + itemNumPerPage * 8);
        itemHeight = previewHeight * itemWidth / previewWidth;
        itemMargin = 0;
        itemSpacing = itemWidth / 8;
        textScale = itemWidth * 18.0F / previewWidth;
    }
	
	/**
	 * Converts the horizontal scroll offset to visible thumbnail indices by dividing by the
	 * stride, falling back to the root view's width while the scroll view reports zero. With
	 * offset 500, width 1080 and stride 270: first = 1 and last = 1580 / 270 - 1 = 4, clamped to
	 * the adapter's last index. The category highlight then follows the first visible thumbnail.
	 */
	final void onScrolled(int position) {
		int viewWidth = modeScroll.getWidth();
		if (viewWidth == 0) {
			viewWidth = rootView.getWidth();
		}
		int firstVisible = position / (itemWidth + itemSpacing);
        int lastVisible = (viewWidth + position) / (itemWidth + itemSpacing) - 1;
        if (lastVisible > effectAdapter.getCount() - 1) {
            lastVisible = effectAdapter.getCount() - 1;
        }
        if (lastVisibleIndex != lastVisible || firstVisibleIndex != firstVisible) {
            lastVisibleIndex = lastVisible;
            firstVisibleIndex = firstVisible;
        }
        updateLabelSelection(firstVisibleIndex);
	}

	/**
	 * The back button passes 0 to host.selectEffect and clears both highlights; clicks on any
	 * other view are ignored.
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.capturectrlpanel_backbtn:
			host.selectEffect(0, false, 0); 
			effectAdapter.setSelectedIndex(-1);
			iconAdapter.setSelectedIndex(-1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Records isLarge for the fade-end handler, then sets the subtitle when isValueText is true or
	 * the title otherwise, at 28sp when isLarge is true and 50sp otherwise.
	 */
	protected void setLabelLarge(boolean isLarge, int index, boolean isValueText) {
		this.textLarge = isLarge;
		if (isLarge) {
			if (!isValueText) {
				titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
			} else {
				subtitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
			}
			return;
		} else {
			if (!isValueText) {
				titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50.0f);
			} else {
				subtitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50.0f);
			}
		}
	}
	
	/**
	 * Clears any pending text and restarts the 1000 ms hide timer, so repeated calls keep the
	 * label up until one second after the last one.
	 */
	final void showLabel(FilterItem item, int displaytext) {
		pendingText = -1;
		handler.removeCallbacks(hideLabelTask);
		handler.postDelayed(hideLabelTask, 1000);
		if (titleLabel.getVisibility() == View.GONE) {
			titleLabel.setVisibility(View.VISIBLE);
		}
		titleLabel.setText(displaytext);
	}
	
	/**
	 * While deferUpdates is true, the request is only recorded and any running title animation is
	 * stopped.
	 */
	protected void displayLabel(FilterItem item, int displaytext) {
		if (deferUpdates) {
			pendingIndex = -1;
			pendingText = displaytext;
			currentItem = item;
			this.titleLabel.clearAnimation();
			return;
		}
		showLabel(item, displaytext);
	}
	
	/**
	 * Crossfades two labels: the subtitle shows the new text and fades out while the title fades
	 * in. Position 1 picks the fadeout/fadein animations, and any other position picks the ...0
	 * variants. When the subtitle fade ends, the title gets its fixed layout and recorded size
	 * back, showLabel sets the text and starts the hide timer, and the subtitle is hidden.
	 */
	protected void animateLabelChange(final FilterItem item,final int displaytext, int position) {
		if (deferUpdates) {
			pendingIndex = position;
			pendingText = displaytext;
			currentItem = item;
			titleLabel.clearAnimation();
			if (infoPanel.getVisibility() == View.VISIBLE) {
				infoPanel.clearAnimation();
			}
			return;
		}
		if (subtitleLabel.getVisibility() == View.GONE) {
			subtitleLabel.setVisibility(View.VISIBLE);
		}
		subtitleLabel.setText(displaytext);
		if (position == 1) {
			hintAnimation = AnimationUtils.loadAnimation(host.getActivity(), R.anim.fadeout);
		} else {
			hintAnimation = AnimationUtils.loadAnimation(host.getActivity(), R.anim.fadeout0);
		}
		hintAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				hintAnimating = false;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLabel
						.getLayoutParams();
				if (null != params) {
					int offsetHeight = ScreenUtil.getScreenHeight();
					params.height = ScreenUtil.dpToPx(60);
					params.width = ScreenUtil.getScreenWidth();
					float margin = 0.382f;
					params.topMargin = (int) (offsetHeight * margin);
					titleLabel.setLayoutParams(params);
				}
				if (textLarge)
					titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
				else
					titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50.0f);
				
				showLabel(item, displaytext);
				subtitleLabel.setVisibility(View.GONE);
				
			}
		});
		// Clearing first stops any crossfade still running from an earlier call before the new one
		// starts.
		subtitleLabel.clearAnimation();
		subtitleLabel.startAnimation(hintAnimation);
		hintAnimating = true;
		if (this.titleLabel.getVisibility() == View.GONE) {
			titleLabel.setVisibility(View.VISIBLE);
		}
		
		if (position == 1) {
			labelAnimation = AnimationUtils.loadAnimation(host.getActivity(), R.anim.fadein);
		} else {
			labelAnimation = AnimationUtils.loadAnimation(host.getActivity(), R.anim.fadein0);
		}
		labelAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				labelAnimating = false;
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
		
		titleLabel.clearAnimation();
		titleLabel.startAnimation(labelAnimation);
		labelAnimating = true;
	}

	protected void clearSelection() {
		effectAdapter.release();		
	}
}
