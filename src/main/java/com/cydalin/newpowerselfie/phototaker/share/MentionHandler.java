/*
 * Main-thread handler that applies mention-list results to the mention screen, holding the
 * activity weakly so it can be collected. arg1 is a platform index turned into a category name,
 * and the TopicCount items in obj become that page's rows. Message 1 is an initial load, which
 * also stores the list in mPendingLists, the list MentionPagerAdapter passes to searches. Message
 * 2 is a refreshed result, ignored while paused. Both paths end by telling the page's LazyListView
 * whether the refresh succeeded.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.share.model.TopicCount;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;
import com.cydalin.util.Toaster;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

class MentionHandler extends Handler {
    private WeakReference activityRef;
    /**
     * Set by MentionPagerAdapter's search watcher: true when the box is emptied, so a type 2
     * result arriving afterwards is dropped.
     */
    private boolean paused;

    public MentionHandler(MentionActivity activity) {
        activityRef = new WeakReference(activity);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void handleMessage(Message msg) {
        MentionActivity activity = (MentionActivity) activityRef.get();
        if (activity != null) {
            switch (msg.what) {
                case 1:
                    applyInitialLoad(activity, msg);
                    break;
                case 2:
                    if (!paused) {
                        applyRefreshed(activity, msg);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private void applyRefreshed(MentionActivity activity, Message msg) {
        String category = ShareUtils.getPlatformName(msg.arg1);
        ArrayList<TopicCount> lists = new ArrayList<TopicCount>();
        LazyListView listView = activity.mPageViews.get(category);
        if (msg.obj != null) {
            ArrayList<Object> source = (ArrayList<Object>) msg.obj;
            // Items that are not TopicCount are skipped, so only valid rows reach the page.
            for (Object obj : source) {
                if (obj instanceof TopicCount) {
                    lists.add((TopicCount) obj);
                }
            }
            // Orders rows by TopicCount's natural ordering before they replace the loaded page.
            Collections.sort(lists);
            activity.mLoadedPages.put(category, lists);
            activity.refreshAdapter(category);
            listView.notifyDidRefresh();
        } else {
            // A null obj signals failure, and the page shows its error state.
            listView.notifyRefreshError();
        }
    }


    private void applyInitialLoad(MentionActivity activity, Message msg) {
        String category = ShareUtils.getPlatformName(msg.arg1);
        ArrayList<TopicCount> lists = new ArrayList<TopicCount>();
        LazyListView listView = activity.mPageViews.get(category);
        if (msg.obj != null) {
            ArrayList<Object> source = (ArrayList<Object>) msg.obj;
            for (Object obj : source) {
                if (obj instanceof TopicCount) {
                    lists.add((TopicCount) obj);
                }
            }
            if (lists.size() >= 0) {
                // The same list object goes into both maps, so later changes to one are seen
                // through the other.
                activity.mPendingLists.put(category, lists);
                activity.mLoadedPages.put(category, lists);
                activity.refreshAdapter(category);
                listView.notifyDidRefresh();
                Toaster.showToast(R.string.favorite_loading_end, Toast.LENGTH_SHORT);
            }
        } else {
            // On failure the error view appears only when nothing is loaded yet; otherwise the
            // existing rows stay and the refresh just ends.
            Toaster.showToast(R.string.favorite_error, Toast.LENGTH_SHORT);
            if (activity.mLoadedPages.get(category) == null || activity.mLoadedPages.get(category).size() == 0) {
                listView.notifyRefreshError();
            } else {
                listView.notifyDidRefresh();
            }
        }
    }
}
