/*
 * Lets the user pick which share platforms take part in one-click sharing. The constructor builds
 * the list and restores the saved selection. Tapping a platform whose label preference is true
 * toggles it; tapping any other starts that platform's share flow with this dialog as
 * ResultListener. A successful onResult marks the platform authorized, selects it and saves at
 * once. Confirm saves the selection under "one_click_selected" and reports true to the
 * SelectionListener, and cancel reports false. onStop clears and nulls selectedItems, after which
 * taps and results no longer change the selection.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.share.ResultListener;
import com.cydalin.newpowerselfie.phototaker.share.platform.PlatformFactory;
import com.cydalin.newpowerselfie.phototaker.share.platform.SharePlatform;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareStrings;
import com.cydalin.util.Toaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Share select dialog.
 */
public class ShareSelectDialog extends Dialog implements View.OnClickListener , AdapterView.OnItemClickListener, ResultListener {
    private RelativeLayout rootLayout;
    private Button confirmButton;
    private Button cancelButton;
    private ListView listView;

    /**
     * Labels of selected platforms, read by the adapter; its toString form is what gets persisted.
     */
    ArrayList selectedItems = new ArrayList();
    private SelectionListener listener;
    private ShareListAdapter adapter;
    LayoutInflater inflater;
    private Activity activity;
    int[] iconIds;

    public ShareSelectDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.dialog_share_select, null);
        setContentView(rootView);
        // Seven icons, in the order the adapter pairs with ShareStrings.labels and hints by
        // position.
        iconIds = new int[]{R.drawable.sina, R.drawable.qzone, R.drawable.tencent, R.drawable.renren,
                R.drawable.douban, R.drawable.facebook, R.drawable.twitter};
        rootLayout = (RelativeLayout) findViewById(R.id.shutter_buttonbar);
        cancelButton = (Button) rootLayout.findViewById(R.id.share_negative);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) rootLayout.findViewById(R.id.share_positive);
        confirmButton.setOnClickListener(this);

        listView = (ListView)rootLayout.findViewById(R.id.share_select_list);

        adapter = new ShareListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        setTitle(R.string.setting_one_click_share);
        loadSelected();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    private void loadSelected() {
        String items = SharedPrefsUtil.getString("one_click_selected", null);
        if (items != null) {
            // stored as ArrayList.toString(), e.g. "[a, b]"
            String[] strings = items.substring(1, items.length() - 1).split(", ");
            // Only entries that are still authorized and are known labels are restored, so a saved
            // platform that has since lost authorization or is no longer listed is dropped.
            List list = Arrays.asList(ShareStrings.labels);
            for (String s : strings) {
                if (SharedPrefsUtil.getBoolean(s, false) && list.contains(s)) {
                    selectedItems.add(s);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_positive:
                // The selection is written before dismissal, so the stored list is already current
                // when the listener hears true.
                SharedPrefsUtil.putString("one_click_selected", selectedItems.toString());
                dismiss();
                if (listener != null) {
                    listener.onSelectionChanged(true);
                }
                break;
            case R.id.share_cancel_x:
            case R.id.share_negative:
                dismiss();
                if (listener != null) {
                    listener.onSelectionChanged(false);
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String item = ShareStrings.labels[position];
        // Authorized platforms toggle in place. Others launch share(this, activity), whose outcome
        // comes back through onResult.
        if (SharedPrefsUtil.getBoolean(item,false)){
            if (selectedItems != null) {
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                } else {
                    selectedItems.add(item);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            PlatformFactory.getPlatformByName(activity, item).share(this,activity);
        }
    }

    @Override
    public void onResult(int platformId, boolean success) {
        final SharePlatform platform = PlatformFactory.getPlatformById(activity.getApplicationContext(), platformId);
        if (success) {
            // Following the official account runs on a new thread when the "follow_us" preference
            // is true or absent, keeping that call off the caller's thread.
            if (SharedPrefsUtil.getBoolean("follow_us", true)) {
                new Thread() {
                    @Override
                    public void run() {
                        platform.followOfficialAccount();
                    }
                }.start();
            }

            // The platform is marked authorized and added to the selection, which is saved right
            // away instead of waiting for confirm.
            SharedPrefsUtil.putBoolean(platform.getPlatformName(), true);
            if (selectedItems != null) {
                selectedItems.add(platform.getPlatformName());
                SharedPrefsUtil.putString("one_click_selected", selectedItems.toString());
                adapter.notifyDataSetChanged();
            }
        } else {
            Toaster.showToast(R.string.cm_auth_failed, Toast.LENGTH_SHORT);
        }
    }
}
