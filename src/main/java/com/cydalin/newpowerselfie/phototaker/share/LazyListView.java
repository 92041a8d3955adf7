/*
 * Builds a vertical pull-to-refresh list. The constructor inflates a header, a footer and an error
 * view from three layout resources given as view attributes, then adds the header, the error view
 * and an OverstepListView as children in that order. A HeaderTouchListener is registered as the
 * list's overstep listener, and package code drives the header through setHeaderState,
 * setHeaderHeight and requestRefresh. requestRefresh hands the reload to the LazyListListener,
 * which reports back through the notify methods; these post messages to a RefreshHandler instead
 * of touching views. mHeaderState records the last header state set.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;

public class LazyListView extends LinearLayout {
    /**
     * Message codes posted to mLazyHandler by the notify methods; MESSAGE_WHAT_SET_HEADER_HEIGHT
     * below is a fourth code.
     */
    public static final int MESSAGE_WHAT_DID_REFRESH = 1;
    public static final int MESSAGE_WHAT_DID_REFRESH_ERROR = -1;
    public static final int MESSAGE_WHAT_DID_FETCHING_MORE = 2;

    private static final String LOG_TAG = "FYH--LazyListView";
    private static final int AUTO_INCREMENTAL = 30;
    private static final int DEFAULT_HEADER_HEIGHT = 100;

    /**
     * Header states accepted by setHeaderState; any other value passed there is ignored. The
     * footer states use a separate range, 3 and 4.
     */
    private static final int HEADER_STATE_IDLE = -1;
    private static final int HEADER_STATE_PULL_TO_REFRESH = 0;
    private static final int HEADER_STATE_LOOSEN_TO_REFRESH = 1;
    private static final int HEADER_STATE_REFRESHING = 2;
    public static final int MESSAGE_WHAT_SET_HEADER_HEIGHT = 3;

    private static final int FOOTER_STATE_IDLE = 3;
    private static final int FOOTER_STATE_FECTING_MORE = 4;

    /**
     * Package-visible so other classes in this package can read them; in this class the refresh
     * flags change only through enableRefresh and requestRefresh.
     */
    boolean mEnalbleRefresh = true;
    boolean mIsRefreshing = false;
    private boolean mEnableFetchMore = true;
    boolean mIsFetchingMore = false;

    OverstepListView mInternalListView;
    View mHeaderView;
    ImageView mHeaderImageView;
    View mErrorView;
    private TextView mHeaderTextView;
    private ImageView mIVlargeprogress;
    private ImageView mIVsmallprogress;
    private LinearLayout.LayoutParams mHeaderViewParams;
    private View mFooterView;
    private TextView mFooterTextView;
    private ProgressBar mFooterProgress;

    private BaseAdapter mAdapter;
    private HeaderTouchListener mInternalListener;
    private LazyListListener mExternalListener;

    private RotateAnimation mRotateOTo180Animation;
    RotateAnimation mRotate180To0Animation;
    private Animation mlargeAnimation;
    private Animation msmallAnimation;
    RefreshHandler mLazyHandler;

    private Context context;

    /**
     * Starts idle even though the header is first laid out at DEFAULT_HEADER_HEIGHT; only
     * setHeaderState changes this value.
     */
    int mHeaderState = HEADER_STATE_IDLE;

    /**
     * prepareHeaderAndFooter must run before init, because init adds and configures the list,
     * header and footer views that it creates; a missing layout attribute makes the constructor
     * throw IllegalArgumentException.
     */
    public LazyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        prepareHeaderAndFooter(context, attrs);
        init();
    }

    /**
     * Stores the adapter so getAdapter can hand the same BaseAdapter back, and installs it on the
     * internal list.
     */
    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        mInternalListView.setAdapter(mAdapter);
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public void enableRefresh(boolean enalbleRefresh) {
        mEnalbleRefresh = enalbleRefresh;
    }

    public void enableFetchMore(boolean enable) {
        mEnableFetchMore = enable;
    }

    public void setLazyListListener(LazyListListener listener) {
        mExternalListener = listener;
    }

    public OverstepListView getListView() {
        return mInternalListView;
    }

    /**
     * Only posts a MESSAGE_WHAT_DID_REFRESH message; the header and list change wherever
     * RefreshHandler handles it.
     */
    public void notifyDidRefresh() {
        mLazyHandler.obtainMessage(MESSAGE_WHAT_DID_REFRESH).sendToTarget();
    }

    public void notifyRefreshError(){
        mLazyHandler.obtainMessage(MESSAGE_WHAT_DID_REFRESH_ERROR).sendToTarget();
    }

    /**
     * arg1 carries the flag: 1 when more items exist, 0 when not, so notifyDidFetchMore(false)
     * posts what 2 with arg1 0.
     */
    public void notifyDidFetchMore(boolean hasMore) {
        Message msg = mLazyHandler.obtainMessage(MESSAGE_WHAT_DID_FETCHING_MORE);
        msg.arg1 = hasMore ? 1 : 0;
        msg.sendToTarget();
    }

    /**
     * After these calls the children are the header at index 0, inserted by initHeader, then the
     * error view added during construction, then the list.
     */
    private void init() {
        setOrientation(VERTICAL);
        initListView();
        initHeader();
        initFooter();
        initAnimations();
        mLazyHandler = new RefreshHandler(this);
    }

    private void initListView() {
        mInternalListener = new HeaderTouchListener(this);
        mInternalListView.setOverstepListener(mInternalListener);
        // Rows are separated by a 1-pixel divider.
        mInternalListView.setDivider(context.getResources().getDrawable(R.drawable.m));
        mInternalListView.setDividerHeight(1);
        addView(mInternalListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void initHeader() {
        // The header starts at DEFAULT_HEADER_HEIGHT (100) pixels. setHeaderState and
        // setHeaderHeight mutate this same params object and reapply it to mHeaderView.
        mHeaderViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DEFAULT_HEADER_HEIGHT);
        addView(mHeaderView, 0, mHeaderViewParams);
    }

    private void initFooter() {
        setFooterState(FOOTER_STATE_IDLE);
    }

    /**
     * Only the two footer states change anything. IDLE hides the progress bar and shows the idle
     * text; FECTING_MORE shows the bar with the loading text. Other values are ignored.
     */
    final void setFooterState(int state) {
        switch (state) {
            case FOOTER_STATE_IDLE:
                mFooterProgress.setVisibility(View.GONE);
                mFooterTextView.setText(R.string.aas);
                break;
            case FOOTER_STATE_FECTING_MORE:
                mFooterProgress.setVisibility(View.VISIBLE);
                mFooterTextView.setText(R.string.share_loading_data);
                break;
        }
    }

    final void setHeaderState(int state) {
        switch (state) {
            // The pull state shows the arrow and hides both spinners, clearing their animations so
            // they stop running while hidden.
            case HEADER_STATE_PULL_TO_REFRESH:
                mHeaderState = HEADER_STATE_PULL_TO_REFRESH;
                mHeaderImageView.clearAnimation();
                mHeaderImageView.setVisibility(View.VISIBLE);
                mHeaderImageView.setVisibility(View.VISIBLE);
                mIVlargeprogress.clearAnimation();
                mIVsmallprogress.clearAnimation();
                mIVlargeprogress.setVisibility(View.GONE);
                mIVsmallprogress.setVisibility(View.GONE);
                mHeaderTextView.setText(R.string.fw);

                break;
            case HEADER_STATE_LOOSEN_TO_REFRESH:
                mHeaderState = HEADER_STATE_LOOSEN_TO_REFRESH;
                mHeaderTextView.setText(R.string.fy);
                // Flips the arrow 0 to 180 degrees; fillAfter keeps it at the flipped angle after
                // the animation ends.
                mHeaderImageView.startAnimation(mRotateOTo180Animation);
                break;
            // Refreshing hides the arrow, the list and the error view, so only the header with its
            // two running spinners shows; the height becomes 101, one more than the default.
            case HEADER_STATE_REFRESHING:
                mHeaderState = HEADER_STATE_REFRESHING;
                mHeaderImageView.clearAnimation();
                mHeaderImageView.setVisibility(View.GONE);
                mIVlargeprogress.startAnimation(mlargeAnimation);
                mIVsmallprogress.startAnimation(msmallAnimation);
                mIVlargeprogress.setVisibility(View.VISIBLE);
                mIVsmallprogress.setVisibility(View.VISIBLE);
                mInternalListView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.GONE);
                mHeaderTextView.setText(R.string.share_loading_data);
                mHeaderViewParams.height = DEFAULT_HEADER_HEIGHT + 1;
                mHeaderView.setLayoutParams(mHeaderViewParams);
                break;
            // Idle collapses the header to height 0 without changing its children.
            case HEADER_STATE_IDLE:
                mHeaderState = HEADER_STATE_IDLE;
                mHeaderViewParams.height = 0;
                mHeaderView.setLayoutParams(mHeaderViewParams);
                break;
        }
    }

    private void initAnimations() {
        // Both rotations pivot on the image centre, at 0.5 of its own width and height, and last
        // 250 ms.
        mRotateOTo180Animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateOTo180Animation.setDuration(250);
        mRotateOTo180Animation.setFillAfter(true);

        mRotate180To0Animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotate180To0Animation.setDuration(250);
        mRotate180To0Animation.setFillAfter(true);
    }

    /**
     * The list view is built with the same attributes as this layout. Attribute indexes 0, 1 and 2
     * give the header, footer and error layouts. When one is absent, -1 is returned, so any
     * negative id counts as missing and throws.
     */
    private void prepareHeaderAndFooter(Context context, AttributeSet attrs) {
        mInternalListView = new OverstepListView(context, attrs);

        TypedArray styleable = null;
        try {
            styleable = context.obtainStyledAttributes(attrs, R.styleable.C);
            /* Load the header view */
            int headerId = styleable.getResourceId(0, -1);
            if (headerId >= 0) {
                mHeaderView = LayoutInflater.from(context).inflate(headerId, null);
                mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.u);
                mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.s);
                mIVlargeprogress = (ImageView) mHeaderView.findViewById(R.id.sy);
                mIVsmallprogress = (ImageView) mHeaderView.findViewById(R.id.t);

                // The linear interpolator keeps the spinner rotation at a constant speed. The
                // spinners start at once, so a freshly inflated header shows them running until a
                // pull state clears them.
                LinearInterpolator lir = new LinearInterpolator();
                mlargeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.i);
                mlargeAnimation.setInterpolator(lir);
                msmallAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.k);
                msmallAnimation.setInterpolator(lir);

                mIVlargeprogress.startAnimation(mlargeAnimation);
                mIVsmallprogress.startAnimation(msmallAnimation);
            } else {
                throw new IllegalArgumentException("You must supply a header view");
            }

            int footerId = styleable.getResourceId(1, -1);
            if (footerId >= 0) {
                mFooterView = LayoutInflater.from(context).inflate(footerId, null);
                mFooterTextView = (TextView) mFooterView.findViewById(R.id.n);
                mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.m);
            } else {
                throw new IllegalArgumentException("You must supply a footer view");
            }

            /* Load the error view */
            int errorId = styleable.getResourceId(2, -1);
            if (errorId >= 0) {
                mErrorView = LayoutInflater.from(context).inflate(errorId, null);

                // The error view is added here during construction, before initListView adds the
                // list, so it sits above the list in the vertical layout.
                addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                throw new IllegalArgumentException("You must supply a error view");
            }

        } finally {
            // Recycled in finally so the TypedArray is released even when a missing layout throws.
            if (styleable != null) {
                styleable.recycle();
            }
        }
    }

    /**
     * Negative heights clamp to 0 and also switch to the idle state. For example, -20 gives IDLE
     * and height 0, while 40 just sets 40 and leaves mHeaderState unchanged.
     */
    final void setHeaderHeight(int height) {
        if (height < 0) {
            setHeaderState(HEADER_STATE_IDLE);
            height = 0;
        }
        mHeaderViewParams.height = height;
        mHeaderView.setLayoutParams(mHeaderViewParams);
    }

    /**
     * Requires setLazyListListener to have been called first, otherwise mExternalListener is null
     * and this throws NullPointerException. The listener runs before mIsRefreshing is set and
     * before the header switches to refreshing.
     */
    final void requestRefresh() {
        mExternalListener.onRefresh(this);
        mIsRefreshing = true;
        setHeaderState(HEADER_STATE_REFRESHING);
    }

}
