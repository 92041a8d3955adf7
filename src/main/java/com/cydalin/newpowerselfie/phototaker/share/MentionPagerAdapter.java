/*
 * Pager adapter that builds one page per platform category in mKeys order; each page holds a
 * LazyListView stored in mPageViews, with the activity as its refresh listener. It also attaches a
 * watcher to the shared search box. Non-empty text unpauses the mention handler, starts a search
 * over the category's pending list and turns pull-to-refresh off. Empty text pauses the handler,
 * drops the loaded page, refreshes the adapter and turns pull-to-refresh back on.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.share.picker.SimpleTextWatcher;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareStrings;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;

import java.util.ArrayList;

//ViewPager适配
class MentionPagerAdapter extends PagerAdapter {
    final MentionActivity activity;


    MentionPagerAdapter(MentionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Page count is the number of entries in mDatas; mKeys must hold at least that many
        // categories.
        return activity.mDatas.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String category = activity.mKeys.get(position);
        View view = View.inflate(activity, R.layout.activity_body_at, null);
        container.addView(view);
        // The input is shared by every page, so each call re-tags it and adds another watcher for
        // this page's category; all added watchers fire on each text change.
        activity.mInputText.setTag(category);
        watchSearchInput(activity.mInputText);

        LazyListView listView = (LazyListView) view.findViewById(R.id.lv_pager_content);
        listView.setTag(category);
        listView.setLazyListListener(activity);

        activity.mPageViews.put(category, listView);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {

    }

    @Override
    public boolean isViewFromObject(View view, Object arg1) {
        return view == arg1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the hint string stored at the platform's index.
        return ShareStrings.hints[ShareUtils.indexOfPlatform(activity.mKeys.get(position))];
    }

    private void watchSearchInput(EditText input) {
        // The category is captured when the watcher is added, so later re-tagging doesn't change
        // which page this watcher updates.
        final String category = (String) input.getTag();
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                if (!string.equals("")) {
                    activity.mMentionListener.setPaused(false);
                    activity.mSender.search(category, (ArrayList) activity.mPendingLists.get(category), string);
                    activity.mPageViews.get(category).enableRefresh(false);
                } else {
                    activity.mMentionListener.setPaused(true);
                    activity.mLoadedPages.remove(category);
                    activity.refreshAdapter(category);
                    activity.mPageViews.get(category).enableRefresh(true);
                }
            }
        });
    }

}
