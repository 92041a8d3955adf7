/*
 * Shows one page per platform key from the intent's "datas" bundle and lets the user add mentions
 * to each platform's name list. On creation it binds the views, reads the bundle into mDatas and
 * mKeys, then asks ShareManager to load members for every platform, with MentionHandler as its
 * callback. refreshAdapter promotes a platform's pending list to mLoadedPages and creates or
 * updates that page's adapter. Confirm merges mSelectedMentions into mDatas, and confirm, cancel,
 * the close view and Back all return mDatas as a RESULT_OK intent keyed by platform.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.phototaker.activity.BaseActivity;
import com.cydalin.newpowerselfie.phototaker.share.model.TopicCount;
import com.cydalin.newpowerselfie.phototaker.share.picker.ShareManager;
import com.cydalin.newpowerselfie.phototaker.share.platform.PlatformFactory;
import com.cydalin.newpowerselfie.phototaker.share.platform.SharePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MentionActivity extends BaseActivity implements View.OnClickListener, LazyListListener {
    /* 第一级数据（platform） */
    HashMap<String, LazyListView> mPageViews = new HashMap<String, LazyListView>();
    /* 已加载更多信息的第二级集合 */
    HashMap<String, ArrayList<TopicCount>> mLoadedPages = new HashMap<String, ArrayList<TopicCount>>();
    /* 已获取到信息，但是暂未与UI交互的第二级集合 */
    HashMap<String, ArrayList<TopicCount>> mPendingLists = new HashMap<String, ArrayList<TopicCount>>();

    /**
     * Per-platform names returned as the result. These start as the intent's lists, with null
     * replaced by empty, and grow on confirm.
     */
    HashMap<String, ArrayList<String>> mDatas = new HashMap<String, ArrayList<String>>();
    /**
     * Per-platform selections; they reach mDatas only when the confirm button is pressed.
     */
    HashMap<String, ArrayList<String>> mSelectedMentions = new HashMap<String, ArrayList<String>>();
    /**
     * Platform keys in bundle iteration order; finishWithResult walks this list to write the
     * result extras.
     */
    ArrayList<String> mKeys = new ArrayList<String>();

    MentionHandler mMentionListener;
    ShareManager mSender;

    private ViewPager mViewPager;

    private MentionPagerAdapter mPagerAdapter;

    private String mDefaultTag = null;

    EditText mInputText;

    private Button mConfirmButton;
    private Button mCancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view comes first because initShareHelpers calls initViews, which looks views
        // up. mViewPager must exist before loadIntentData sets its adapter.
        setContentView(R.layout.mentionfriend);

        initShareHelpers();

        loadIntentData(getIntent());
        sendMentionRequests();

        super.onCreate(savedInstanceState);
    }

    /**
     * Requires a "datas" bundle extra. mDefaultTag ends as the last key in iteration order whose
     * list is non-empty; with keys a (empty) and b (two names) it is b. An empty bundle finishes
     * the activity without setting a result.
     */
    private void loadIntentData(Intent intent) {
        Bundle bundle = intent.getBundleExtra("datas");
        Iterator i = bundle.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            mKeys.add(key);
            ArrayList list = bundle.getStringArrayList(key);
            if (list == null) {
                list = new ArrayList();
            }

            if (list.size() != 0) {
                mDefaultTag = key;
            }
            mDatas.put(key, list);
        }
        if (mDatas.size() == 0) {
            finish();
        } else {
            if (mPagerAdapter == null) {
                mPagerAdapter = new MentionPagerAdapter(this);
                mViewPager.setAdapter(mPagerAdapter);
            } else {
                mPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Both caches are emptied before new requests go out. Each platform's first load passes null
     * and false, while onRefresh passes the pending list and true.
     */
    private void sendMentionRequests() {
        mLoadedPages.clear();
        mPendingLists.clear();
        Iterator i = mDatas.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            SharePlatform platform = PlatformFactory.getPlatformByName(this, key);
            mSender.loadMembers(platform, null, false);
        }
    }

    private void initShareHelpers() {
        mMentionListener = new MentionHandler(this);
        mSender = ShareManager.getInstance(mMentionListener, this);

        initViews();
    }

    private void initViews() {
        ScreenUtil.adaptView(findViewById(R.id.f));

        mInputText = (EditText) findViewById(R.id.pq);
        mConfirmButton = (Button) findViewById(R.id.pt);
        mCancelButton = (Button) findViewById(R.id.ps);

        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        findViewById(R.id.h).setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.pu);
        mViewPager.setOffscreenPageLimit(3);
    }

    /**
     * A platform's pending list moves to mLoadedPages only the first time; later calls keep the
     * loaded list and just notify the adapter. Once loaded, the platform's page must already be in
     * mPageViews.
     */
    void refreshAdapter(String platform) {
        if (mLoadedPages != null && mPendingLists != null) {
            if (!mLoadedPages.containsKey(platform)) {
                if (mPendingLists.containsKey(platform)) {
                    ArrayList list = (ArrayList) mPendingLists.get(platform);
                    mLoadedPages.put(platform, list);
                }
            }
        }

        if (mLoadedPages != null && mLoadedPages.containsKey(platform)) {
            BaseAdapter adapter = mPageViews.get(platform).getAdapter();
            if (adapter == null) {
                adapter = new MentionAdapter(this, platform);
                mPageViews.get(platform).setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close view and cancel also return mDatas as it stands, without the current
            // selection.
            case R.id.h:
                finishWithResult();
                break;
            case R.id.ps:
                finishWithResult();
                break;
            case R.id.pt:
                // Appends each selected name to the same platform's list in mDatas, which must
                // already hold that key. For example, mDatas a=[x] with selection a=[y, z] gives
                // a=[x, y, z].
                int count = mSelectedMentions.size();
                Iterator i = mSelectedMentions.entrySet().iterator();
                for (int m = 0; m < count; m++) {
                    Map.Entry p = (Map.Entry) i.next();
                    String key = (String) p.getKey();
                    ArrayList list = (ArrayList) p.getValue();
                    for (int n = 0; n < list.size(); n++) {
                        ((ArrayList) mDatas.get(key)).add(list.get(n)) ;
                    }
                }
                finishWithResult();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(LazyListView list) {
        // The page's tag must be its platform key. The refresh reuses that platform's pending list
        // and passes true.
        String tag = list.getTag().toString();
        mSender.loadMembers(PlatformFactory.getPlatformByName(this, tag), (ArrayList) mPendingLists.get(tag), true);
    }

    private void finishWithResult() {
        // Only non-null lists are written, each as a string-list extra named by its platform key.
        Intent intent = new Intent();
        Iterator i = mKeys.iterator();
        while (i.hasNext()) {
            String tag = (String) i.next();
            ArrayList list = (ArrayList) mDatas.get(tag);
            if (list != null) {
                intent.putStringArrayListExtra(tag, list);
            }
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onDestroy() {
        // Pending lists are handed to saveFriendGroups before the caches are cleared.
        mSender.saveFriendGroups(mPendingLists);
        BitmapUtils.recycleCachedBitmaps();
        mLoadedPages.clear();
        mPendingLists.clear();
        super.onDestroy();
    }
}
