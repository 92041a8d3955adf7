/*
 * Lets the user post one or more image files with a status text to social sites, or hand the
 * images to any app through the system share chooser. Images arrive through the launching intent,
 * either a system send action or the "image_path"/"image_paths" extras, and are kept in
 * imagePaths, which PhotosView displays and which instance state saves along with the status text.
 * Ticking site checkboxes fills selectedSites, which is persisted in its ArrayList toString form
 * under "last_sns_selection"; ticking a site whose stored flag is not set starts that platform's
 * authorization instead, and the outcome arrives in onResult. Chosen @mentions are kept per site
 * in selectedFriends, and the lists of unticked sites wait in savedFriends until the site is
 * ticked again. Confirming a share builds one ShareTask per existing image for each selected site,
 * from the status, the mentions and the optional location.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.activity.BaseActivity;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoTakerActivity;
import com.cydalin.newpowerselfie.phototaker.dialog.ConfirmDialog;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.location.GeoAddress;
import com.cydalin.newpowerselfie.phototaker.share.picker.SimpleTextWatcher;
import com.cydalin.newpowerselfie.phototaker.share.picker.TopicPopup;
import com.cydalin.newpowerselfie.phototaker.share.picker.TopicSelectListener;
import com.cydalin.newpowerselfie.phototaker.share.picker.TopicStore;
import com.cydalin.newpowerselfie.phototaker.share.platform.PlatformFactory;
import com.cydalin.newpowerselfie.phototaker.share.platform.SharePlatform;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareStrings;
import com.cydalin.newpowerselfie.phototaker.share.platform.ShareUtils;
import com.cydalin.newpowerselfie.phototaker.share.location.LocationActivity;
import com.cydalin.util.Toaster;
import app.share.task.ShareTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own click and checked-change listener for the wired views, as the ResultListener
 * given to platform authorization, and as the listener of the PhotosView it creates.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ResultListener, PhotoSelectListener {
    private ListView listView;

    /**
     * Labels from ShareStrings.labels of the ticked sites; onCheckedChanged skips a label that is
     * already present, and the list is written to preferences after every change.
     */
    ArrayList selectedSites = new ArrayList();

    /**
     * File paths of the images to share; PhotosView receives this same list and it is saved under
     * "photos" on recreation.
     */
    private ArrayList imagePaths = new ArrayList();
    /**
     * ShareTask entries rebuilt from scratch by resetShareState each time sharing is confirmed;
     * its size decides whether the confirm dialog appears.
     */
    private ArrayList shareItems = new ArrayList();

    private ShareTargetAdapter adapter;
    private PhotosView photosView;

    EditText statusEdit;
    TextView charCountView;
    private ImageView locationButton;
    private TextView selectedCountView;
    private CheckBox roundCheckBox;

    private View rootView;
    private TopicPopup sharePopup;
    private Resources resources;

    InputMethodManager inputMethodManager;
    private ImageView sendButton;

    /**
     * Makes adjustLayout run once, on the first window focus gain, when the status field has its
     * measured size.
     */
    private boolean layoutAdjusted = false;

    /**
     * Place returned by LocationActivity for request 102; while null, buildShareItems passes empty
     * strings for the address and coordinates.
     */
    private GeoAddress location;

    private HashMap selectedFriends = new HashMap();
    private HashMap savedFriends = new HashMap();

    ConfirmDialog confirmDialog;

    /**
     * Order matters: views must be bound before handleIntent pushes paths into photosView and text
     * into statusEdit, and restoreState runs last so that saved photos and status replace what the
     * intent supplied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        initViews();
        bindViews();

        handleIntent(getIntent(), true);

        adapter = new ShareTargetAdapter(this);
        listView.setAdapter(adapter);

        restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photosView.reset();
    }

    /**
     * On recreation the saved "photos" list replaces the intent's images, and the saved status is
     * restored only when it is non-empty.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            imagePaths.clear();
            imagePaths.addAll(savedInstanceState.getStringArrayList("photos"));
            photosView.setPhotos(imagePaths);

            String status = savedInstanceState.getString("status");
            if (status != null && !status.equals("")) {
                statusEdit.setText(status);
            }
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.layout);
        ScreenUtil.applyStatusBarPadding(rootView);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        resources = getResources();
        // Loads the persisted site selection here, before any checkbox callback can add to
        // selectedSites.
        restoreSelectedSites();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same "photos" and "status" keys that restoreState reads.
        outState.putStringArrayList("photos", imagePaths);
        outState.putString("status", statusEdit.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // Redraws the site rows on every resume.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * An intent with any action is treated as an external send: EXTRA_TEXT becomes the status and
     * ShareUtils resolves a single image path. Without an action, the "image_path" extra takes
     * precedence, so an intent that carries both extras adds only the single path.
     */
    private void handleIntent(Intent intent, boolean clearPaths) {
        // Both callers pass true, so a new intent replaces the current images rather than adding
        // to them.
        if (clearPaths)
            imagePaths.clear();
        String text = null;
        String action = intent.getAction();
        if (action != null) {
            text = intent.getStringExtra(Intent.EXTRA_TEXT);
            imagePaths.add(ShareUtils.getSharedImagePath(intent, this));
        } else {
            String path = intent.getStringExtra("image_path");
            if (path != null)
                imagePaths.add(path);
            else if (intent.hasExtra("image_paths"))
                imagePaths.addAll(intent.getStringArrayListExtra("image_paths"));
        }

        // With no paths, setPhotos is not called, and with no text the current status is left as
        // it is.
        if (imagePaths.size() != 0)
            photosView.setPhotos(imagePaths);
        if (text != null)
            statusEdit.setText(text);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent, true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Sizing waits for focus because view widths and heights are still zero before the first
        // layout pass.
        if (hasFocus)
            adjustLayout();
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Splits the status row: photosView takes a third of the status field's measured width and the
     * field keeps the rest, both at the field's height. For example, a 900px field gives
     * photosView 297px (900 * 0.33, truncated) and leaves 603px for the field.
     */
    private void adjustLayout() {
        if (!layoutAdjusted) {
            View layout = findViewById(R.id.edittext_status);

            int layoutWidth = layout.getWidth();
            int layoutHeight = layout.getHeight();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photosView
                    .getLayoutParams();
            params.width = (int) (layoutWidth * 0.33);
            params.height = layoutHeight;
            photosView.setLayoutParams(params);

            RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            editParams.width = (layoutWidth - params.width);
            editParams.height = layoutHeight;

            layoutAdjusted = true;
        }
    }

    /**
     * The stored value is an ArrayList toString such as "[sina, twitter]"; removing the brackets
     * and splitting on ", " gives back the labels. A label is restored only if it is still in
     * ShareStrings.labels and the boolean stored under that label is true.
     */
    private void restoreSelectedSites() {
        String savedSelection = SharedPrefsUtil.getString("last_sns_selection", null);
        if (savedSelection != null) {
            savedSelection = savedSelection.substring(1, savedSelection.length() - 1);
            String[] split = savedSelection.split(", ");
            List asList = Arrays.asList(ShareStrings.labels);
            for (String s : split) {
                if (SharedPrefsUtil.getBoolean(s, false) && asList.contains(s))
                    selectedSites.add(s);
            }
        }
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard before the activity leaves the foreground.
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(),
                0);
        super.onPause();
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.list_targets);

        roundCheckBox = (CheckBox) findViewById(R.id.royal_el_save_original_check);
        // The round-corner option is shown only when ScreenUtil reports a navigation bar;
        // otherwise the box is hidden, but its state is still written to "check_round".
        if (ScreenUtil.hasNavigationBar()) {
            roundCheckBox.setVisibility(View.VISIBLE);
            roundCheckBox
                    .setText(getResources().getString(R.string.round_corner));
        } else {
            roundCheckBox.setVisibility(View.GONE);
        }
        // With instance saving off, the box comes up in its layout state on each creation, so
        // "check_round" is reset to that state right here.
        roundCheckBox.setSaveEnabled(false);
        roundCheckBox.setOnCheckedChangeListener(this);
        if (roundCheckBox.isChecked()) {
            SharedPrefsUtil.putBoolean("check_round", true);
        } else {
            SharedPrefsUtil.putBoolean("check_round", false);
        }

        ((ImageButton) findViewById(R.id.royal_el_cancel)).setOnClickListener(this);

        findViewById(R.id.royal_el_capture).setOnClickListener(this);

        findViewById(R.id.royal_el_edit).setOnClickListener(this);

        findViewById(R.id.btn_share_more).setOnClickListener(this);

        sendButton = (ImageView) findViewById(R.id.btn_share);
        sendButton.setOnClickListener(this);
        // Starts disabled; updateSendEnabled turns it on only while sina, tencent or twitter is
        // ticked, and the button opens the mention picker.
        sendButton.setEnabled(false);

        findViewById(R.id.btn_fleg).setOnClickListener(this);

        statusEdit = (EditText) findViewById(R.id.edittext_status);
        statusEdit.setSelection(statusEdit.getText().toString().length());
        // Counts against a 140-character limit and turns the count red above it, e.g. 141
        // characters show "141/140" in red.
        statusEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                final int editableLen = editable.length();
                charCountView.setText(String.format("%d/140", editableLen));
                if (editableLen <= 140)
                    charCountView.setTextColor(Color.BLACK);
                else
                    charCountView.setTextColor(Color.RED);
                super.afterTextChanged(editable);
            }
        });

        // PhotosView is built in code and inserted at index 0 of the status field's RelativeLayout
        // parent, left of the status field and above the location button; adjustLayout later sets
        // its real size.
        photosView = new PhotosView(this);
        RelativeLayout layout = (RelativeLayout) statusEdit.getParent();
        layout.addView(photosView, 0,
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photosView
                .getLayoutParams();
        params.addRule(RelativeLayout.LEFT_OF, R.id.edittext_status);
        params.addRule(RelativeLayout.ABOVE, R.id.imageview_location);
        photosView.setLayoutParams(params);
        photosView.setListener(this);

        locationButton = (ImageView) findViewById(R.id.imageview_location);
        locationButton.setOnClickListener(this);

        selectedCountView = (TextView) findViewById(R.id.selected_count);
        // Starts at 0 because no mentions have been chosen yet.
        selectedCountView.setText(String.valueOf(selectedFriends.size()));

        charCountView = (TextView) findViewById(R.id.share_char_count);
        charCountView.setText(String.format("%d/140", Integer.valueOf(0)));
    }

    /**
     * Site rows carry their index into ShareStrings.labels as an Integer tag. Ticking a site whose
     * flag is set adds it once and brings back any mention list kept in savedFriends. Ticking a
     * site without the flag unticks the box and starts that platform's authorization, which
     * reports back through onResult. Unticking moves the site's mentions into savedFriends.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
        switch (compoundButton.getId()) {
            case R.id.checkbox_site:
                int index = (Integer) compoundButton.getTag();
                String site = ShareStrings.labels[index];
                if (check) {
                    if (SharedPrefsUtil
                            .getBoolean(ShareStrings.labels[index], false)) {
                        if (!selectedSites.contains(site)) {
                            selectedSites.add(site);
                            // Brings back a mention list kept from when the site was last
                            // unticked, and refreshes the total count.
                            ArrayList friends = (ArrayList) savedFriends
                                    .get(site);
                            if (friends != null) {
                                selectedFriends.put(site, friends);
                                updateSelectedCount();
                            }
                            SharedPrefsUtil
                                    .putString("last_sns_selection",
                                            selectedSites.toString());
                        }
                    } else {
                        // The site stays unselectable until its flag is true, so the box is
                        // unticked before authorization starts.
                        compoundButton.setChecked(false);
                        SharePlatform platform = PlatformFactory
                                .getPlatformByName(this,
                                        ShareStrings.labels[index]);
                        platform.share(this, this);
                    }
                } else {
                    selectedSites.remove(site);
                    ArrayList friends = (ArrayList) selectedFriends
                            .remove(site);
                    if (friends != null) {
                        savedFriends.put(site, friends);
                        updateSelectedCount();
                    }
                    SharedPrefsUtil
                            .putString("last_sns_selection", selectedSites.toString());
                }
                updateSendEnabled();
                break;

            case R.id.royal_el_save_original_check:
                if (check) {
                    SharedPrefsUtil.putBoolean("check_round", true);
                } else {
                    SharedPrefsUtil.putBoolean("check_round", false);
                }
                break;
        }
    }

    /**
     * Shows the total number of mentions over all sites in selectedFriends, e.g. two names for
     * sina and one for twitter show 3.
     */
    private void updateSelectedCount() {
        int totalAtUserCount = 0;

        for (String key : (Set<String>) selectedFriends.keySet()) {
            ArrayList atUsers = (ArrayList) selectedFriends.get(key);
            totalAtUserCount += atUsers.size();
        }
        selectedCountView.setText(String.valueOf(totalAtUserCount));
    }

    private void updateSendEnabled() {
        // Only these three labels enable the mention picker; any other selection leaves the button
        // disabled.
        if (selectedSites.contains("sina") || selectedSites.contains("tencent")
                || selectedSites.contains("twitter")) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.royal_el_cancel:
                finish();
                break;
            case R.id.royal_el_edit:
                // show confirm dialog
                if (selectedSites.size() == 0) {
                    Toaster.showToast(R.string.no_sites_selected, Toast.LENGTH_SHORT);
                    break;
                }
                if (imagePaths.size() == 0) {
                    Toaster.showToast(R.string.no_image_selected, Toast.LENGTH_SHORT);
                    break;
                }
                if (ShareUtils.getNetworkType(this) == 0)
                    Toaster.showToast(R.string.network_unavailable, Toast.LENGTH_SHORT);
                else
                    confirmAndShare();
                break;
            case R.id.imageview_location:
                // Request 102 brings the chosen place back to onActivityResult, which sets or
                // clears location.
                startActivityForResult(new Intent(this, LocationActivity.class),
                        102);
                break;
            case R.id.royal_el_capture:
                Intent cameraIntent = new Intent(this, PhotoTakerActivity.class);
                startActivity(cameraIntent);
                // Finishing here discards this screen's current photos and status.
                finish();
                break;
            case R.id.btn_share_more:
                // Hands the images to any installed app through the system chooser, whatever sites
                // are selected.
                if (imagePaths.size() == 0) {
                    Toaster.showToast(R.string.no_image_selected, Toast.LENGTH_SHORT);
                    break;
                }
                shareImages();
                break;
            case R.id.btn_fleg:
                showTopicPopup(view);
                break;
            case R.id.btn_share:
                // The @mention picker for the selected sites that take mentions, the ones that
                // enable this button; its answer comes back as request 101.
                Bundle mentions = new Bundle();
                for (String site : (ArrayList<String>) selectedSites) {
                    if (site.equals("sina") || site.equals("tencent") || site.equals("twitter"))
                        mentions.putStringArrayList(site, (ArrayList<String>) selectedFriends.get(site));
                }
                startActivityForResult(new Intent(this, MentionActivity.class).putExtra("datas", mentions), 101);
                break;
        }
    }

    /**
     * Rebuilds the ShareTask list, then shows the confirm dialog only when at least one task
     * exists and "share_confirm" is true, its default. The dialog is created once and reused, and
     * its result handler only dismisses it.
     */
    private void confirmAndShare() {
        resetShareState();
        if (shareItems.size() > 0 && SharedPrefsUtil.getBoolean("share_confirm", true)) {
            if (confirmDialog == null) {
                confirmDialog = new ConfirmDialog(this, R.style.MilCameraDialog, "share_confirm");
                confirmDialog.setResultListener(new com.cydalin.newpowerselfie.phototaker.dialog.ResultListener() {
                    @Override
                    public void onResult(int opt) {
                        confirmDialog.dismiss();
                    }
                });
            }
            confirmDialog.show();
        }
    }

    /**
     * One image is sent as ACTION_SEND through a plain chooser, with the status as its text.
     * Several images are sent as ACTION_SEND_MULTIPLE: each activity that can take it gets its own
     * package-bound copy, the first copy becomes the chooser's main intent and the rest go in
     * EXTRA_INITIAL_INTENTS; this path attaches no status text.
     */
    private void shareImages() {
        if (imagePaths.size() == 1) {
            Uri fileURI = Uri.fromFile(new File((String) imagePaths.get(0)));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            intent.putExtra(Intent.EXTRA_SUBJECT,
                    resources.getString(R.string.share_selfie));
            intent.putExtra(Intent.EXTRA_STREAM, fileURI);
            intent.putExtra(Intent.EXTRA_TEXT,
                    statusEdit.getText().toString());

            startActivity(Intent.createChooser(intent, getTitle()));
        } else if (imagePaths.size() > 1) {
            ArrayList fileUris = new ArrayList();
            for (String imagePath : (ArrayList<String>) imagePaths) {
                fileUris.add(Uri.fromFile(new File(imagePath)));
            }

            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "From PowerCam");
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                    fileUris);
            List list = getPackageManager().queryIntentActivities(
                    sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
            ArrayList targetIntents = new ArrayList();
            for (Object aList : list) {
                ResolveInfo resolveInfo = (ResolveInfo) aList;
                String packageName = resolveInfo.activityInfo.packageName;
                Intent chooserIntent = new Intent(sendIntent)
                        .setPackage(packageName);
                targetIntents.add(chooserIntent);
            }
            // When no app matches, only a toast is shown and no chooser opens.
            if (targetIntents.size() == 0) {
                Toaster.showToast(R.string.no_sharable_app, Toast.LENGTH_LONG);
            } else {
                // Removing the first target keeps it from showing twice, once as the main intent
                // and again among the initial intents.
                Intent chooserIntent = Intent.createChooser(
                        (Intent) targetIntents.remove(0),
                        getResources().getString(R.string.share_selfie));
                chooserIntent
                        .putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                (Parcelable[]) targetIntents
                                        .toArray(new Parcelable[0]));
                startActivity(chooserIntent);
            }
        }
    }

    private void resetShareState() {
        shareItems.clear();
        // Persists the current selection before the tasks are built.
        SharedPrefsUtil.putString("last_sns_selection", selectedSites.toString());
        buildShareItems();
    }

    private void showTopicsFor(String statusContent) {
        // Passes the "#...#" spans found in the status to TopicStore.recordTopics.
        ArrayList hashList = extractTopics(statusContent);
        TopicStore topicStore = new TopicStore(this);
        topicStore.recordTopics(hashList);
    }

    // collects every "#topic#" span, pairing '#' characters in order
    private ArrayList extractTopics(String text) {
        ArrayList topics = new ArrayList();
        char[] chars = text.toCharArray();
        // For example, "a #x# b #y" yields only "#x#": the '#' at index 8 opens a span that never
        // closes, so it is dropped. "##" yields "##".
        int start = -1;
        for (int index = 0; index < chars.length; index++) {
            if (chars[index] == '#') {
                if (start == -1) {
                    start = index;
                } else {
                    topics.add(text.substring(start, index + 1));
                    start = -1;
                }
            }
        }
        return topics;
    }

    private void buildShareItems() {
        String textStatus = statusEdit.getText().toString();
        showTopicsFor(textStatus);

        String latitude = null;
        String longitude = null;
        String address = null;

        if (location != null) {
            latitude = location.latitude;
            longitude = location.longitude;
            address = location.name;
        } else {
            // Without a location, every ShareTask gets empty strings, not null.
            latitude = "";
            longitude = "";
            address = "";
        }

        for (String site : (ArrayList<String>) selectedSites) {
            StringBuilder prefix = new StringBuilder();

            ArrayList atUsers = (ArrayList) selectedFriends.get(site);
            if (atUsers != null) {
                for (String atUser : (ArrayList<String>) atUsers) {
                    prefix.append("@").append(atUser).append(" ");
                }
            }
            prefix.append(textStatus);
            String content = prefix.toString();
            int count = 0;
            for (String imagePath : (ArrayList<String>) imagePaths) {
                if (new File(imagePath).exists()) {
                    ShareTask item;
                    if (imagePaths.size() == 1)
                        item = new ShareTask(imagePath,
                                site, content, address, latitude, longitude,
                                String.valueOf(System.currentTimeMillis()));
                    else {
                        count++;
                        item = new ShareTask(imagePath,
                                site, content + " _" + count, address, latitude,
                                longitude, String.valueOf(System.currentTimeMillis()));
                    }
                    shareItems.add(item);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent resultData) {
        // For request 101, a result of -1 (RESULT_OK) replaces the list of each selected site that
        // appears in the result, and sites absent from it keep their old list. Any other result
        // clears every mention but leaves savedFriends alone. Codes other than 101 and 102 go
        // straight to the superclass.
        switch (requestCode) {
            case 101:
                if (resultCode == -1) {
                    for (String site : (ArrayList<String>) selectedSites) {
                        ArrayList chosenFriends = resultData
                                .getStringArrayListExtra(site);
                        if (chosenFriends != null) {
                            selectedFriends.put(site, chosenFriends);
                        }
                    }
                    updateSelectedCount();
                    break;
                }
                selectedFriends.clear();
                selectedCountView.setText(String.valueOf(0));
                break;
            case 102:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, resultData);
                return;
        }
        // Only request 101 and 102 reach this point; other codes return early. Only the place
        // picker's answer (102) sets or clears the location.
        if (requestCode == 102) {
            // A cancelled or failed pick also clears a location chosen earlier.
            if (resultCode == RESULT_OK) {
                location = (GeoAddress) resultData.getParcelableExtra("location");
            } else {
                location = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onResult(int platformId, boolean success) {
        // Outcome of an authorization started from onCheckedChanged. On success a true flag is
        // stored under the platform's name, and when "follow_us" is true, its default,
        // followOfficialAccount runs on a new background thread.
        final SharePlatform platform = PlatformFactory.getPlatformById(getApplicationContext(), platformId);
        if (success) {
            if (SharedPrefsUtil.getBoolean("follow_us", true)) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        platform.followOfficialAccount();
                    }
                };
                thread.start();
            }

            SharedPrefsUtil.putBoolean(platform.getPlatformName(),
                    true);
        } else {
            Toaster.showToast(R.string.failed_to_authorize, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onPhotoSelected(String path) {
        // Called by PhotosView; the path is removed from imagePaths, so later sharing and saved
        // state no longer include it.
        imagePaths.remove(path);
    }

    private void showTopicPopup(final View anchor) {
        // Needs at least one selected site. The popup's "more" choice inserts an empty "##" at the
        // cursor, places the cursor between the two marks and toggles the soft keyboard; picking a
        // topic inserts that topic at the cursor.
        if (selectedSites.size() == 0) {
            Toaster.showToast(R.string.no_sites_selected, Toast.LENGTH_LONG);
        } else {
            sharePopup = new TopicPopup(anchor, new TopicSelectListener() {
                @Override
                public void onMoreSelected() {
                    Pair pair = insertText(statusEdit, "##");

                    // With the cursor at 5, "##" fills positions 5 and 6, pair.first is 5, and the
                    // cursor lands at 6, between the marks.
                    statusEdit.setSelection(1 + (Integer) pair.first);
                    inputMethodManager.toggleSoftInput(2, 1);
                }

                @Override
                public void onTopicSelected(String hash) {
                    insertText(statusEdit, hash);
                }
            });
            sharePopup.selectMore();
        }
    }

    /**
     * Inserts at the selection end, so a selected range stays in place, and leaves the cursor just
     * after the inserted text; returns the inserted range as (start, end). For example, "ab" with
     * the cursor at 1 and text "#x#" becomes "a#x#b", with the cursor at 4 and the pair (1, 4).
     */
    private Pair insertText(EditText editText, String text) {
        int start = editText.getSelectionEnd();
        StringBuilder old = new StringBuilder(editText.getText());
        old.insert(start, text);
        editText.setText(old);
        editText.setSelection(text.length() + start);
        return new Pair(Integer.valueOf(start), Integer.valueOf(start
                + text.length()));
    }
}
