/*
 * Runs a share screen where the user picks social networks from a grid, writes a status of at most
 * 140 characters and attaches photos that arrive by intent, plus an optional place and per-network
 * mentions for "sina" and "tencent". onCreate sets up the views, reads the incoming photo path and
 * restores saved state; onResume rebuilds the grid's parallel name, key and icon lists, and
 * onPause clears them again. The chosen networks persist in the "last_sns_selection" preference as
 * an ArrayList.toString() string, and a network counts as bound when a boolean preference named by
 * its key is true. Submitting turns every selected network and existing photo into a ShareTask;
 * request code 101 returns mentions and 102 returns a place.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.util.Toaster;
import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.activity.BaseActivity;
import com.cydalin.newpowerselfie.phototaker.analytics.AnalyticsTracker;
import com.cydalin.newpowerselfie.phototaker.dialog.ActionDialog;
import com.cydalin.newpowerselfie.phototaker.dialog.DialogActionListener;
import com.cydalin.newpowerselfie.phototaker.location.GeoAddress;
import com.cydalin.newpowerselfie.phototaker.share.location.LocationActivity;
import com.cydalin.newpowerselfie.phototaker.share.picker.SimpleTextWatcher;
import com.cydalin.newpowerselfie.phototaker.share.picker.TopicPopup;
import com.cydalin.newpowerselfie.phototaker.share.picker.TopicSelectListener;
import com.cydalin.newpowerselfie.phototaker.share.picker.TopicStore;
import com.cydalin.newpowerselfie.phototaker.share.platform.PlatformFactory;
import com.cydalin.newpowerselfie.phototaker.share.platform.SharePlatform;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareStrings;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.wxapi.WxInstallChecker;
import app.share.task.ShareTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ShareMultiActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ResultListener, PhotoSelectListener {
    private GridView snsGrid;
    private PhotosView photosView;
    private EditText contentEdit;
    private RelativeLayout mainLayout, mentionLayout;
    private LinearLayout loginLayout;
    private TextView countBadge, lengthCounter, locationView;
    TextView mentionButton;
    private ImageView sendButton, locationButton;
    private CheckBox roundCheck;
    private InputMethodManager inputMethodManager;
    private View rootView;

    // hold the selected sns networks
    private ArrayList selectedSns = new ArrayList();

    /**
     * Paths of the photos to share, filled by handleIntent, replaced from saved state by
     * restoreState and shrunk by onPhotoSelected; buildShareItems reads it.
     */
    private ArrayList photoPaths = new ArrayList();

    /**
     * ShareTask objects built on submit; prepareShare empties it first so a repeated tap does not
     * queue the same shares twice.
     */
    private ArrayList pendingShares = new ArrayList();

    /**
     * Platform whose binding flow was last started from the grid; onKeyDown asks its share dialog
     * to show a blank page on back.
     */
    private SharePlatform currentPlatform;
    private Resources resources;
    /**
     * Keeps adjustLayoutWidth to one run, after the first window focus, when the edit field has a
     * measured size.
     */
    private boolean layoutAdjusted = false;
    private ShareMultiAdapter snsAdapter;

    /**
     * Maps "sina" and "tencent" to their lists of mention names; buildShareItems prefixes these to
     * the status and updateCount sums them.
     */
    private HashMap mentionsBySns = new HashMap();
    /**
     * Holds the "tencent" mention list while that network is deselected, so reselecting it brings
     * the names back in updateMentionState.
     */
    private HashMap tencentCache = new HashMap();
    /**
     * Holds the "sina" mention list while that network is deselected, so reselecting it brings the
     * names back in updateMentionState.
     */
    private HashMap sinaCache = new HashMap();
    private HashMap extraMentions = new HashMap();

    /**
     * Grid icons in the same order as ShareStrings' hints and labels; loadSnsLists copies them
     * into snsIconList at matching positions.
     */
    private int[] iconResIds = new int[]{
            R.drawable.send_share_sns_facebook, R.drawable.send_share_sns_weibo,
            R.drawable.send_share_sns_weixin, R.drawable.send_share_sns_qq,
            R.drawable.send_share_sns_qzone, R.drawable.send_share_sns_twitter};
    /**
     * Display names and keys from ShareStrings; a grid position indexes snsKeyList, whose keys are
     * also the preference names for bound state.
     */
    private String[] snsNames = ShareStrings.hints;
    private String[] snsKeys = ShareStrings.labels;
    /**
     * Refreshed on each onResume through WxInstallChecker.
     */
    private boolean wxInstalled = false;

    /**
     * Parallel lists behind the grid, rebuilt in onResume and emptied in onPause so repeated
     * resumes do not append duplicates.
     */
    ArrayList<String> snsNameList = new ArrayList<String>();
    ArrayList<String> snsKeyList = new ArrayList<String>();
    private ArrayList snsIconList = new ArrayList();

    private TopicPopup popup;

    /**
     * Text and cursor snapshot taken before each edit, used by the 140-character limiter to roll
     * an edit back.
     */
    String lastText = "";
    int lastSelection = 0;
    /**
     * Place picked in LocationActivity; null means none, and buildShareItems then sends empty
     * latitude, longitude and name.
     */
    GeoAddress location;

    /**
     * setContentView must come first since every later step looks views up by id; findViews must
     * run before handleIntent and restoreState, which call photosView.setPhotos and
     * contentEdit.setText.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_share_multi);
        initViews();
        findViews();
        handleIntent(getIntent(), true);
        restoreState(savedState);
    }

    /**
     * Appends rather than replaces, so it relies on onPause clearing the lists before the next
     * onResume calls it again; index i in all three lists describes the same network.
     */
    public void loadSnsLists() {
        for (int i = 0; i < snsNames.length; i++) {
            snsNameList.add(snsNames[i]);
        }
        for (int i = 0; i < snsKeys.length; i++) {
            snsKeyList.add(snsKeys[i]);
        }
        for (int i = 0; i < iconResIds.length; i++) {
            snsIconList.add(iconResIds[i]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        // Lets the photo strip release what it holds once the screen is gone.
        photosView.reset();
    }

    /**
     * Static, so every instance shares it; while it equals "loginPage" the back key returns from
     * the login layout to the share layout.
     */
    public static String currentPage = "sharePage";

    /**
     * Back is handled in three tiers: from the login page it restores the main layout; with the
     * toolbar grid hidden it shows the platform dialog's blank page; both cases consume the key.
     * Otherwise the activity finishes, and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPage.equals("loginPage")) {
                mainLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                currentPage = "sharePage";
                return true;
            }
            if (findViewById(R.id.toolbar_linearlayout_grid).getVisibility() == View.GONE) {
                if (currentPlatform != null && currentPlatform.getShareDialog() != null) {
                    currentPlatform.getShareDialog().showBlankPage();
                }
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Runs after handleIntent, so a saved photo list replaces whatever the relaunch intent
     * supplied; an empty saved status leaves the text field as it is.
     */
    private void restoreState(Bundle savedState) {
        if (savedState != null) {
            ArrayList<String> savedPhotos = savedState.getStringArrayList("photos");
            photoPaths.clear();
            photoPaths.addAll(savedPhotos);
            photosView.setPhotos(photoPaths);
            String text = savedState.getString("status");
            if (text != null && !text.equals(""))
                contentEdit.setText(text);
        }
    }

    /**
     * Clears the parked mention lists and restores the persisted network selection before any view
     * is wired.
     */
    private void initViews() {
        tencentCache.clear();
        sinaCache.clear();
        rootView = findViewById(R.id.multi_share_root_view);
        ScreenUtil.setStatusBarPadding(rootView);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        resources = getResources();

        restoreSelection();
    }

    /**
     * Writes the "photos" and "status" keys that restoreState reads back after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList("photos", photoPaths);
        outState.putString("status", contentEdit.getText().toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds the grid's lists and adapter on each resume because onPause clears them; the
     * transparent selector removes the default tap highlight, and updateMentionState resyncs the
     * send button with the current selection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadSnsLists();
        snsAdapter = new ShareMultiAdapter(this);
        snsGrid.setAdapter(snsAdapter);
        snsGrid.setOnItemClickListener(this);
        snsGrid.setSelector(new ColorDrawable(0x00000000));
        wxInstalled = WxInstallChecker.isWeChatInstalled(this);
        updateMentionState();
    }

    /**
     * Takes photos from two sources: an intent with any action goes through
     * ShareUtils.getSharedImagePath, while an in-app launch reads only the first entry of the
     * "image_paths" extra. With clean set, earlier photos are dropped first; both callers pass
     * true.
     */
    private void handleIntent(Intent intent, boolean clean) {
        if (clean)
            photoPaths.clear();
        String action = intent.getAction();
        if (action != null) {
            intent.getStringExtra(Intent.EXTRA_TEXT);
            photoPaths.add(ShareUtils.getSharedImagePath(intent, this));
        } else {
            if (intent.hasExtra("image_paths")) {
                ArrayList<String> imPaths = intent
                        .getStringArrayListExtra("image_paths");
                String p = imPaths.get(0);
                photoPaths.add(p);
            }
        }
        if (photoPaths.size() != 0) {
            // inJustDecodeBounds makes the decode fill only outWidth and outHeight without
            // allocating a bitmap; a side of 4000 px or more sets shouldCompressImagePath.
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            BitmapUtils.decodeFileWithOptions((String) photoPaths.get(0), boundsOptions);
            boolean shouldCompressImagePath = boundsOptions.outWidth >= 4000
                    || boundsOptions.outHeight >= 4000;
            if (shouldCompressImagePath) {
            }

        }
        // The photo strip is only updated when at least one path was collected.
        if (photoPaths.size() != 0) {
            photosView.setPhotos(photoPaths);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new share intent replaces the current photos rather than adding to them.
        handleIntent(intent, true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus)
            adjustLayoutWidth();
        super.onWindowFocusChanged(hasFocus);
    }

    // photos take a third of the edit area's width, the text field the rest
    private void adjustLayoutWidth() {
        // Example: an edit field 900 px wide gives the photo strip (int)(900 * 0.33) = 297 px and
        // leaves 603 px for the text, both at the field's height.
        if (!layoutAdjusted) {
            View windowView = findViewById(R.id.content_edit);
            int width = windowView.getWidth();
            int height = windowView.getHeight();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photosView
                    .getLayoutParams();
            params.width = (int) (width * 0.33);
            params.height = height;
            photosView.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) windowView
                    .getLayoutParams();
            params2.width = width - params.width;
            params2.height = height;

            // Flips the flag to true so later focus changes skip the resizing.
            layoutAdjusted = !layoutAdjusted;
        }
    }

    /**
     * Parses the stored "[a, b]" string by dropping the brackets and splitting on ", ", then keeps
     * only keys still marked bound in preferences and present in ShareStrings.labels. An empty
     * stored list "[]" yields one empty string, which matches no label. The filtered list is
     * written back.
     */
    private void restoreSelection() {
        String selectedSnsIds = SharedPrefsUtil
                .getString("last_sns_selection", null);
        if (selectedSnsIds != null) {
            // stored as ArrayList.toString(), e.g. "[a, b]"
            String[] split = selectedSnsIds.substring(1, selectedSnsIds.length() - 1).split(", ");
            List asList = Arrays.asList(ShareStrings.labels);
            for (String snsKey : split) {
                if (SharedPrefsUtil.getBoolean(snsKey, false))
                    if (asList.contains(snsKey))
                        selectedSns.add(snsKey);
            }
        }
        SharedPrefsUtil.putString("last_sns_selection", selectedSns.toString());
    }

    /**
     * Removes a network from the selection and persists the new list.
     */
    private void removeSelection(String key) {
        if (selectedSns != null) {
            selectedSns.remove(key);
            SharedPrefsUtil.putString("last_sns_selection", selectedSns.toString());
        }
    }

    /**
     * Adds a network once, never twice, and persists the list as its toString() form, which
     * restoreSelection parses.
     */
    private void addSelection(String key) {
        if (!selectedSns.contains(key))
            selectedSns.add(key);
        if (selectedSns != null) {
            SharedPrefsUtil.putString("last_sns_selection", selectedSns.toString());
        }
    }

    /**
     * Hides the keyboard while the window token is still valid, then clears the grid lists that
     * onResume rebuilds.
     */
    @Override
    protected void onPause() {
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        super.onPause();
        snsNameList.clear();
        snsKeyList.clear();
        snsIconList.clear();
    }

    /**
     * Looks up and wires every widget, and builds in code the photo strip and a small decoration
     * that both sit left of the text field.
     */
    private void findViews() {
        snsGrid = (GridView) findViewById(R.id.sns_grid);


        roundCheck = (CheckBox) findViewById(R.id.set_round);
        roundCheck.setText(getResources().getString(R.string.text_set_sqare_round));
        // Writes the checkbox's initial state to "check_round" at once so the preference matches
        // the screen, then keeps it updated on each change.
        if (roundCheck.isChecked())
            SharedPrefsUtil.putBoolean("check_round", true);
        else
            SharedPrefsUtil.putBoolean("check_round", false);
        roundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefsUtil.putBoolean("check_round", isChecked);
            }
        });

        ((ImageView) findViewById(R.id.back_share_multi_photos)).setOnClickListener(this);
        findViewById(R.id.cancel_share).setOnClickListener(this);

        sendButton = (ImageView) findViewById(R.id.share_multi_photos);
        sendButton.setOnClickListener(this);
        // Disabled until "sina" or "tencent" is selected; updateMentionState turns it on and off.
        sendButton.setEnabled(false);

        locationView = (TextView) findViewById(R.id.location_name);
        findViewById(R.id.emoji).setOnClickListener(this);
        mentionButton = (TextView) findViewById(R.id.social_mention_button);
        mentionButton.setOnClickListener(this);
        mentionLayout = (RelativeLayout) findViewById(R.id.social_mention);
        mentionLayout.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        // keeps the status text at no more than 140 characters
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Editable editable = contentEdit.getText();
                lastText = s.toString();
                lastSelection = Selection.getSelectionEnd(editable) - 1;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = contentEdit.getText();
                int len = contentEdit.length();
                if (len > 140) {
                    if (lastText.length() == 140) {
                        contentEdit.setText(lastText);
                        editable = contentEdit.getText();
                        len = editable.length();
                        if (lastSelection > len) {
                            lastSelection = len;
                        }
                        Selection.setSelection(editable, lastSelection);
                    } else {
                        String newTxt = editable.toString();
                        lastSelection = Selection.getSelectionEnd(editable);
                        String mText = newTxt.substring(0, 140);
                        contentEdit.setText(mText);
                        editable = contentEdit.getText();
                        len = editable.length();
                        if (lastSelection > len) {
                            lastSelection = len;
                        }
                        Selection.setSelection(editable, lastSelection);
                    }
                }
                // Shows the current length against the limit, e.g. "37/140".
                lengthCounter.setText(String.format("%d/140", len));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The photo strip goes in at index 0 of the text field's parent, laid out to its left; its
        // final width and height are set by adjustLayoutWidth.
        photosView = new PhotosView(this);
        RelativeLayout relativeLayout = (RelativeLayout) contentEdit.getParent();
        relativeLayout.addView(photosView, 0, new RelativeLayout.LayoutParams(-1, -1));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photosView
                .getLayoutParams();
        params.addRule(RelativeLayout.LEFT_OF, R.id.content_edit);
        photosView.setLayoutParams(params);

        // A 25 dp square decoration placed left of the text field, with 10 dp top margin and 5 dp
        // left padding.
        ImageView arrow = new ImageView(this);
        arrow.setImageResource(R.drawable.social_deco2);
        relativeLayout.addView(arrow, 0, new RelativeLayout.LayoutParams(
                ScreenUtil.dpToPx(this, 25.0f), ScreenUtil.dpToPx(this, 25.0f)));

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        params2.addRule(RelativeLayout.LEFT_OF, R.id.content_edit);
        arrow.setPadding(ScreenUtil.dpToPx(this, 5.0f), 0, 0, 0);
        params2.topMargin = ScreenUtil.dpToPx(this, 10.0f);

        arrow.setLayoutParams(params2);

        // PhotosView reports a photo to drop through onPhotoSelected.
        photosView.setListener(this);

        locationButton = (ImageView) findViewById(R.id.location_icon);
        locationButton.setOnClickListener(this);
        // Looks up the same social_mention_button view as mentionButton, so the mention count is
        // shown on that button; it starts at 0 and hidden.
        countBadge = (TextView) findViewById(R.id.social_mention_button);
        countBadge.setText(String.valueOf(0));
        countBadge.setVisibility(View.INVISIBLE);
        lengthCounter = (TextView) findViewById(R.id.content_length);
        lengthCounter.setText(String.format("%d/140", 0));
        mainLayout = (RelativeLayout) findViewById(R.id.share_main);
        loginLayout = (LinearLayout) findViewById(R.id.qrcode_login_layout);
    }

    /**
     * Shown when a place is already set. Action 0 clears the place and its label; action 1 reopens
     * LocationActivity with request code 102, passing the current place name when there is one.
     * The dialog is dismissed after either action.
     */
    private void showLocationDialog() {
        ActionDialog dialog = new ActionDialog(this, R.style.dialog_style);
        dialog.setConfirmText(R.string.login_send);
        dialog.setCancelText(R.string.cancel);
        dialog.getDividerView().setVisibility(View.VISIBLE);
        dialog.setTitle(getResources().getString(R.string.tip));
        dialog.getContentView().setTextColor(Color.rgb(204, 204, 204));
        dialog.setContent(locationView.getText().toString());

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog.getContentView()
                .getLayoutParams();
        params.width = -1;
        params.height = -2;
        params.gravity = Gravity.LEFT;
        dialog.getContentView().setLayoutParams(params);
        dialog.setListener(new DialogActionListener() {
            @Override
            public void onAction(int which, Dialog self) {
                if (which == 0) {
                    location = null;
                    locationView.setText("");
                } else if (which == 1) {
                    Intent intent = new Intent(ShareMultiActivity.this, LocationActivity.class);
                    if (location != null) {
                        intent.putExtra(LocationActivity.EXTRA_LOCATION, location.name);
                    }
                    startActivityForResult(intent, 102);
                }

                self.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sums the sizes of all mention lists, e.g. two sina names and one tencent name show 3. The
     * badge is visible only with a count above zero while the send button is enabled.
     */
    private void updateCount() {
        int count = 0;
        for (String key : (Set<String>) mentionsBySns.keySet()) {
            count += ((ArrayList) mentionsBySns.get(key)).size();
        }
        if (count > 0) {
            countBadge.setText(String.valueOf(count));
            if (sendButton.isEnabled())
                countBadge.setVisibility(View.VISIBLE);
            else
                countBadge.setVisibility(View.INVISIBLE);
        } else {
            countBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * For "sina" and then "tencent": when selected, a parked list comes back from its cache,
     * appended to the current list if that list lacks some of its names, else stored as the list,
     * and the send button is enabled. When deselected, the current list is parked in the cache and
     * removed from mentionsBySns. With neither selected the send button is disabled, and the badge
     * count is refreshed.
     */
    private void updateMentionState() {
        if (selectedSns.contains("sina")) {
            ArrayList sinaList = (ArrayList) sinaCache.get("sina");
            if (sinaList != null) {
                if (mentionsBySns.get("sina") != null
                        && !((ArrayList) mentionsBySns.get("sina"))
                                .containsAll(sinaList))
                    ((ArrayList) mentionsBySns.get("sina")).addAll(sinaList);
                else
                    mentionsBySns.put("sina", sinaList);
                sinaCache.remove("sina");
            }
            sendButton.setEnabled(true);

        } else {
            if (mentionsBySns.get("sina") != null)
                sinaCache.put("sina", mentionsBySns.get("sina"));
            mentionsBySns.remove("sina");
        }

        if (selectedSns.contains("tencent")) {
            ArrayList tencentList = (ArrayList) tencentCache.get("tencent");
            if (tencentList != null) {
                if (mentionsBySns.get("tencent") != null
                        && !((ArrayList) mentionsBySns.get("tencent"))
                                .containsAll(tencentList)) {
                    ((ArrayList) mentionsBySns.get("tencent")).addAll(tencentList);
                } else
                    mentionsBySns.put("tencent", tencentList);
                tencentCache.remove("tencent");
            }
            sendButton.setEnabled(true);

        } else {
            if (mentionsBySns.get("tencent") != null)
                tencentCache.put("tencent", mentionsBySns.get("tencent"));
            mentionsBySns.remove("tencent");
        }
        if (!selectedSns.contains("sina")
                && !selectedSns.contains("tencent")) {
            sendButton.setEnabled(false);
        }
        updateCount();
    }

    /**
     * The cancel_share id leads to submitting: it needs at least one network, at least one photo
     * and a network type other than 0, each failure showing its own toast. share_multi_photos
     * opens the mention picker directly, while social_mention only does so while the send button
     * is enabled.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_share_multi_photos:
            case R.id.dropbox_cancel_share:
                finish();
                break;
            case R.id.cancel_share:
                if (selectedSns.size() == 0) {
                    Toaster.showToast(R.string.please_select_sns, 0);
                    break;
                } else if (photoPaths.size() == 0) {
                    Toaster.showToast(R.string.please_select_photos, 0);
                    break;
                }
                if (ShareUtils.getNetworkType(this) == 0) {
                    Toaster.showToast(R.string.error_net, 0);
                    break;
                }
                submitShare();
                break;
            case R.id.location_icon:
                // With no place shown the picker opens at once; otherwise the dialog offers to
                // clear or change the place.
                if (locationView.getText().equals(""))
                    startActivityForResult(new Intent(this, LocationActivity.class),
                            102);
                else
                    showLocationDialog();
                break;
            case R.id.emoji:
                // The topic popup opens only below 139 characters; at 138, inserting "##" reaches
                // exactly 140.
                if (contentEdit.getText().length() < 139) {
                    showEmojiPopup(view);
                }
                break;
            case R.id.share_multi_photos:
                openMention();
                break;
            case R.id.social_mention:
                if (sendButton.isEnabled()) {
                    openMention();
                } else {
                    Toaster.showToast(R.string.mention_not_enabled, 0);
                }
                break;
            case R.id.social_cancel_btn:
                finish();
                break;
        }
    }

    /**
     * Builds the tasks; when ShareUtils.showLimitToastIfNeeded returns true, it broadcasts
     * "notification_shared" with success, returns RESULT_OK and closes. With no tasks, e.g. every
     * photo file missing, nothing happens.
     */
    private void submitShare() {
        prepareShare();
        if (pendingShares.size() > 0) {
            if (ShareUtils.showLimitToastIfNeeded(pendingShares, this)) {
                Intent intent = new Intent("notification_shared");
                intent.putExtra("success", true);
                sendBroadcast(intent);
                setResult(RESULT_OK);
                finish();
            }

        }
    }

    /**
     * Clears earlier tasks and persists the current selection before building new tasks.
     */
    private void prepareShare() {
        pendingShares.clear();
        SharedPrefsUtil.putString("last_sns_selection", selectedSns.toString());
        buildShareItems();
    }

    /**
     * Records each "#topic#" found in the content in a TopicStore; no dialog is shown here.
     */
    private void showTopicDialog(String content) {
        ArrayList<String> topics = extractTopics(content);
        TopicStore store = new TopicStore(this);
        store.recordTopics(topics);
    }

    // collects every "#topic#" pair in the text
    private ArrayList<String> extractTopics(String content) {
        // Each '#' opens a tag or, if one is open, closes it. Example: "a #b# c #d" opens at 2 and
        // closes at 4, giving "#b#"; the '#' at 8 never closes and is dropped. "##" yields "##".
        ArrayList<String> topics = new ArrayList<String>();
        char[] values = content.toCharArray();
        int tag = -1;
        for (int i = 0, n = values.length; i < n; i++) {
            if (values[i] != '#')
                continue;
            else if (tag == -1) {
                tag = i;
            } else if (tag != -1) {
                topics.add(content.substring(tag, i + 1));
                tag = -1;
            }
        }
        return topics;
    }

    private void buildShareItems() {
        String content = contentEdit.getText().toString();
        String orignalContent = content;
        showTopicDialog(orignalContent);
        String lat = "", lng = "", address = "";
        if (location != null) {
            lat = location.latitude;
            lng = location.longitude;
            address = location.name;
        }
        for (String snsLabel : (ArrayList<String>) selectedSns) {
            AnalyticsTracker.logEventWithParam("SocialWeb Share", snsLabel);
            StringBuilder builder = new StringBuilder();

            // add mentions to the status
            ArrayList<String> mentions = (ArrayList<String>) mentionsBySns.get(snsLabel);
            if (mentions != null) {
                for (String mention : mentions) {
                    builder.append("@").append(mention).append(" ");
                }
            }

            builder.append(orignalContent);
            content = builder.toString();
            int imageCount = 0;
            for (String path : (ArrayList<String>) photoPaths) {
                File shareImage = new File(path);
                if (!shareImage.exists())
                    continue;
                ShareTask shareData = null;
                // With several photos each status gets a running suffix, e.g. mentions [a, b],
                // text "hi" and two photos give "@a @b hi _1" and "@a @b hi _2"; missing files do
                // not advance the counter.
                if (photoPaths.size() == 1)
                    shareData = new ShareTask(path, snsLabel, content, address, lat, lng,
                            String.valueOf(System.currentTimeMillis()));
                else
                    shareData = new ShareTask(path, snsLabel, content + " _"
                            + String.valueOf(++imageCount), address, lat, lng,
                            String.valueOf(System.currentTimeMillis()));
                // The file length in bytes is narrowed to int before being stored.
                shareData.setRealSize((int) shareImage.length());
                pendingShares.add(shareData);
            }
        }
    }

    /**
     * Maps a grid position to its network key, selects it and redraws the grid.
     */
    private void addSnsAt(int position, boolean selected) {
        addSelection(snsKeyList.get(position));
        snsAdapter.notifyDataSetChanged();
    }

    /**
     * Request 101 (mentions): on RESULT_OK each selected network's list in the result replaces its
     * entry, and networks absent from the result keep theirs; any other result clears every
     * mention and hides the badge. Request 102 (place): builds a GeoAddress from the returned
     * extras and shows its address.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    for (String snsLabel : (ArrayList<String>) selectedSns) {
                        ArrayList<String> mentions = intent.getStringArrayListExtra(snsLabel);
                        if (mentions != null) {
                            mentionsBySns.put(snsLabel, mentions);
                        }
                    }
                    updateCount();
                } else {
                    mentionsBySns.clear();
                    countBadge.setText(String.valueOf(0));
                    countBadge.setVisibility(View.INVISIBLE);
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    location = new GeoAddress();
                    location.latitude = bundle.getString("latitude");
                    location.longitude = bundle.getString("longitude");
                    location.id = bundle.getString("id");
                    location.name = bundle.getString("name");
                    location.type = bundle.getString("type");
                    location.address = bundle.getString("address");
                    locationView.setText(location.address);
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Called after a platform's binding flow started from onItemClick. On success it may follow
     * the official account on a background thread when "follow_us" is true, which is its default.
     * It marks the platform bound under its name, selects it in the grid and refreshes the mention
     * state. Failure only shows a toast.
     */
    @Override
    public void onResult(final int platformId, boolean success) {
        SharePlatform platform = PlatformFactory.getPlatformById(getApplicationContext(),
                platformId);
        if (success) {
            final SharePlatform plat = platform;
            if (SharedPrefsUtil.getBoolean("follow_us", true)) {
                Thread followThread = new Thread() {
                    @Override
                    public void run() {
                        plat.followOfficialAccount();
                    }
                };
                followThread.start();
            }
            SharedPrefsUtil.putBoolean(platform.getPlatformName(), true);
            addSnsAt(ShareUtils.indexOfPlatform(platform.getPlatformName()), true);
            updateMentionState();
        } else {
            Toaster.showToast(R.string.binding_account_failed, 0);
        }
    }

    @Override
    public void onCancel() {

    }

    /**
     * Drops the path from the list buildShareItems reads; PhotosView calls this through
     * setListener.
     */
    @Override
    public void onPhotoSelected(String path) {
        photoPaths.remove(path);
    }

    /**
     * Needs at least one network. A selected sina or tencent with no entry gets a null entry so
     * MentionActivity gets a key for it. Every entry goes into a Bundle under "datas", and the
     * picker starts with request 101 only if there is at least one entry, so with neither network
     * selected nothing opens.
     */
    private void openMention() {
        if (selectedSns.size() == 0) {
            Toaster.showToast(R.string.please_select_sns, 1);
            return;
        }
        Intent mentionIntent = new Intent(this, MentionActivity.class);

        if (selectedSns.contains("sina")
                && !mentionsBySns.containsKey("sina"))
            mentionsBySns.put("sina", null);
        if (selectedSns.contains("tencent")
                && !mentionsBySns.containsKey("tencent"))
            mentionsBySns.put("tencent", null);
        if (mentionsBySns.size() > 0) {
            Bundle bundle = new Bundle();
            for (String key : (Set<String>) mentionsBySns.keySet()) {
                bundle.putStringArrayList(key, (ArrayList<String>) mentionsBySns.get(key));
            }
            mentionIntent.putExtra("datas", bundle);
            startActivityForResult(mentionIntent, 101);
        }
    }

    /**
     * A picked topic is inserted at the cursor; "more" inserts "##", puts the cursor between the
     * two marks and forces the soft keyboard up. selectMore is called as soon as the popup is
     * built.
     */
    private void showEmojiPopup(View anchor) {
        popup = new TopicPopup(anchor, new TopicSelectListener() {

            @Override
            public void onTopicSelected(String tag) {
                insertText(contentEdit, tag);
            }

            @Override
            public void onMoreSelected() {
                Pair pair = insertText(contentEdit, "##");
                contentEdit.setSelection((Integer) pair.first + 1);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            }
        });
        popup.selectMore();
    }

    /**
     * Inserts at the selection end and moves the cursor past the insert, returning (start, end);
     * e.g. cursor 5 and "##" give (5, 7). setText runs the 140-character watcher, so an insert
     * past the limit is trimmed there.
     */
    private Pair insertText(EditText contentEdit, String smily) {
        int start = contentEdit.getSelectionEnd();
        StringBuilder builtString = new StringBuilder(contentEdit.getText());
        builtString.insert(start, smily);
        contentEdit.setText(builtString);
        contentEdit.setSelection(smily.length() + start);
        return new Pair<Integer, Integer>(start, start + smily.length());
    }

    public View getRootView() {
        return findViewById(R.id.multi_share_root_view);
    }

    /**
     * A bound network (its key's preference is true) is toggled: if its key appears in the stored
     * selection string it is removed, else added. An unbound network starts that platform's
     * binding flow with this activity as listener, and onResult finishes it. Mention state and
     * grid are refreshed either way.
     */
    @Override
    public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
        String s = snsKeyList.get(position);

        if (SharedPrefsUtil.getBoolean(snsKeyList.get(position), false)) {

            if (SharedPrefsUtil.getString("last_sns_selection", null) != null
                    && SharedPrefsUtil.getString("last_sns_selection", null).contains(
                            s)) {
                removeSelection(s);
            } else {
                addSelection(s);
            }
        } else {
            currentPlatform = PlatformFactory.getPlatformByName(this, snsKeyList.get(position));
            currentPlatform.share(this, this);
        }
        updateMentionState();
        snsAdapter.notifyDataSetChanged();
    }
}
