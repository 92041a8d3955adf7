/*
 * Builds the collage options panel, which has two tabs. One is a single-row grid of nine layout
 * types inside a horizontal scroll view; the other is a row of spacing and frame-colour choices.
 * Choosing a layout stores its name under "multi_grid_type", has the host rebuild the collage, and
 * then resets the helper. Spacing and colour clicks store "frame_space" or "frame_color", and
 * updateOptionColors redraws the highlight from those stored values. Grid cells are sized from the
 * screen's short side and the aspect ratio of a drawable.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.CollageCaptureHelper;
import com.cydalin.newpowerselfie.phototaker.view.HScrollView;

import java.util.ArrayList;
import java.util.List;

public class FrameOptionsPanel implements View.OnClickListener {
    CollageCaptureFragment host;
    /**
     * Position of the layout last picked in the grid; it indexes gridTypeNames.
     */
    int selectedGridType;
    /**
     * Cell width in pixels, set by computeCellSize; cellHeight keeps the reference drawable's
     * aspect ratio.
     */
    int cellSize;
    int cellHeight;
    // drawable ids of the grid type icons
    int[] gridIconsNormal = new int[]{
            R.drawable.multi_grid_item_1_1x1_selecter, R.drawable.multi_grid_item_1_2x1_selecter, R.drawable.multi_grid_item_1_1x2_selecter,
            R.drawable.multi_grid_item_1_3x1_selecter, R.drawable.multi_grid_item_1_1x3_selecter, R.drawable.multi_grid_item_1_2x2_selecter,
            R.drawable.multi_grid_item_1_4x1_selecter, R.drawable.multi_grid_item_1_1x4_selecter, R.drawable.multi_grid_item_1_3x3_selecter
    };
    int[] gridIconsSelected = new int[]{
            R.drawable.multi_grid_item_1x1_selecter, R.drawable.multi_grid_item_2x1_selecter, R.drawable.multi_grid_item_1x2_selecter,
            R.drawable.multi_grid_item_3x1_selecter, R.drawable.multi_grid_item_1x3_selecter, R.drawable.multi_grid_item_2x2_selecter,
            R.drawable.multi_grid_item_4x1_selecter, R.drawable.multi_grid_item_1x4_selecter, R.drawable.multi_grid_item_3x3_selecter
    };
    List gridTypeNames = new ArrayList();
    CollageCaptureHelper collageHelper;
    /**
     * Layout codes in the same nine-entry order as gridTypeNames.
     */
    private String[] gridTypeCodes = new String[]{"1", "h2", "v2", "h3", "v3", "4", "v4", "h4", "9"};
    private GridTypeAdapter gridAdapter;
    private GridView gridView;
    private TextView gridTab;
    private TextView normalTab;
    protected HScrollView scrollView;
    protected LinearLayout optionRow;
    private View rootView;
    private TextView noneSpacingOption;
    private TextView lightSpacingOption;
    private TextView boldSpacingOption;
    private TextView whiteColorOption;
    private TextView blackColorOption;
    private TextView purpleColorOption;

    protected FrameOptionsPanel(CollageCaptureFragment host, View rootView) {
        this.host = host;
        this.rootView = rootView;

        // The grid position of a click indexes this list, so its order must match the icon arrays.
        this.gridTypeNames.add("1x1");
        this.gridTypeNames.add("2x1");
        this.gridTypeNames.add("1x2");
        this.gridTypeNames.add("3x1");
        this.gridTypeNames.add("1x3");
        this.gridTypeNames.add("2x2");
        this.gridTypeNames.add("4x1");
        this.gridTypeNames.add("1x4");
        this.gridTypeNames.add("3x3");
        this.scrollView = (HScrollView) this.rootView.findViewById(R.id.shifter_menu_shifter_scroll);
        this.optionRow = (LinearLayout) this.rootView.findViewById(R.id.shifter_menu_shifter_optionbar);
        this.gridView = (GridView) this.rootView.findViewById(R.id.shifter_menu_shifter_gridview);
        // One column per layout keeps all nine in a single row, which the horizontal scroll view
        // scrolls.
        this.gridView.setNumColumns(this.gridIconsNormal.length);
        this.normalTab = (TextView) this.rootView.findViewById(R.id.shifter_menu_normal_view);
        this.gridTab = (TextView) this.rootView.findViewById(R.id.shifter_menu_grid_view);
        this.noneSpacingOption = (TextView) this.rootView.findViewById(R.id.shifter_menu_space_none_view);
        this.lightSpacingOption = (TextView) this.rootView.findViewById(R.id.shifter_menu_space_mid_view);
        this.boldSpacingOption = (TextView) this.rootView.findViewById(R.id.shifter_menu_space_big_view);
        this.whiteColorOption = (TextView) this.rootView.findViewById(R.id.shifter_menu_color_white_view);
        this.blackColorOption = (TextView) this.rootView.findViewById(R.id.shifter_menu_color_black_view);
        this.purpleColorOption = (TextView) this.rootView.findViewById(R.id.shifter_menu_color_purple_view);
        this.noneSpacingOption.setOnClickListener(this);
        this.lightSpacingOption.setOnClickListener(this);
        this.boldSpacingOption.setOnClickListener(this);
        this.whiteColorOption.setOnClickListener(this);
        this.blackColorOption.setOnClickListener(this);
        this.purpleColorOption.setOnClickListener(this);
        // Highlights the spacing and colour already stored, before any click.
        this.updateOptionColors();
        this.normalTab.setOnClickListener(this);
        this.gridTab.setOnClickListener(this);
        // Starts on the layout tab, as a click on the normal tab would: manager_green marks the
        // active tab and option, and bright_green marks the others.
        Resources res = this.host.getActivity().getResources();
        this.gridTab.setTextColor(res.getColor(R.color.bright_green));
        this.normalTab.setTextColor(res.getColor(R.color.manager_green));
        this.optionRow.setVisibility(8);
        this.scrollView.setVisibility(0);
        // layoutGrid reads cellSize, so computeCellSize must run first.
        this.computeCellSize();
        this.layoutGrid();
        this.gridAdapter = new GridTypeAdapter(this);
        this.gridView.setAdapter(this.gridAdapter);
        this.gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MOVE (2) is consumed, so the GridView does not handle drags itself; down
                // and up still reach it, and item clicks work.
                return event.getAction() == 2;
            }
        });
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // Runs on every grid tap, even when the same layout is picked again.
                host.checkAutoStop();
                selectedGridType = position;
                host.showPanel((ViewGroup) null);
                SharedPrefsUtil.putString("multi_grid_type", (String) gridTypeNames.get(position));
                host.saveFlashMode();
                // The screen takes the new grid (count, indicator, helper) before the helper is reset.
                host.initCollage();
                // Needs setHelper to have been called before the first grid click.
                collageHelper.applyGridType();
            }
        });
    }

    public void setHelper(CollageCaptureHelper helper) {
        this.collageHelper = helper;
    }

    private void layoutGrid() {
        ViewGroup.LayoutParams params = this.gridView.getLayoutParams();
        // With no layout params yet, the grid keeps its size and padding.
        if (params != null) {
            // -1 is MATCH_PARENT. Each column gets a cell plus a fifth for spacing: with a
            // 225-pixel cell the width is (225 + 45) * 9 = 2430. The left padding is a tenth of a
            // cell, here 22.
            params.height = -1;
            params.width = (this.cellSize + this.cellSize / 5) * this.gridIconsNormal.length;
            this.gridView.setLayoutParams(params);
            this.gridView.setPadding(this.cellSize / 10, 0, 0, 0);
        }

    }

    private void computeCellSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.host.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int minSize = Math.min(metrics.widthPixels, metrics.heightPixels);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the drawable's bounds are decoded, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;

        try {
            BitmapFactory.decodeResource(this.host.getActivity().getResources(), R.drawable.panel_shifter_button_mul, options);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

        int width = 300;
        int height = 300;
        // If decoding yields no size, the 300 by 300 default makes the cell square.
        if (options.outWidth > 0 && options.outHeight > 0) {
            width = options.outWidth;
            height = options.outHeight;
        }

        // Screens whose short side is under 480 pixels fit three cells, others four, and each cell
        // then shrinks to five sixths. For example, a 1080-pixel short side gives 270, then 225; a
        // 320-pixel side gives 106, then 88 through integer division.
        this.cellSize = minSize / (minSize < 480 ? 3 : 4);
        this.cellSize = this.cellSize * 5 / 6;
        this.cellHeight = this.cellSize * height / width;
    }

    /**
     * The adapter reloads its data before the grid is told to redraw.
     */
    public void refresh() {
        this.gridAdapter.refresh();
        this.gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Resources res = this.host.getActivity().getResources();
        switch (v.getId()) {
            // The two tab cases swap colours and visibility, so only one of the grid scroller and
            // the option row is shown.
            case R.id.shifter_menu_normal_view:
                this.gridTab.setTextColor(res.getColor(R.color.bright_green));
                this.normalTab.setTextColor(res.getColor(R.color.manager_green));
                this.optionRow.setVisibility(8);
                this.scrollView.setVisibility(0);
                break;
            case R.id.shifter_menu_grid_view:
                this.gridTab.setTextColor(res.getColor(R.color.manager_green));
                this.normalTab.setTextColor(res.getColor(R.color.bright_green));
                this.optionRow.setVisibility(0);
                this.scrollView.setVisibility(8);
                break;
            case R.id.shifter_menu_space_none_view:
                SharedPrefsUtil.putString("frame_space", "none");
                break;
            case R.id.shifter_menu_space_mid_view:
                SharedPrefsUtil.putString("frame_space", "light");
                break;
            case R.id.shifter_menu_space_big_view:
                SharedPrefsUtil.putString("frame_space", "bold");
                break;
            case R.id.shifter_menu_color_black_view:
                SharedPrefsUtil.putString("frame_color", "black");
                break;
            case R.id.shifter_menu_color_white_view:
                SharedPrefsUtil.putString("frame_color", "white");
                break;
            case R.id.shifter_menu_color_purple_view:
                SharedPrefsUtil.putString("frame_color", "purple");
        }

        // Runs after every click, tab clicks included, so the highlight always follows the stored
        // preferences.
        this.updateOptionColors();
    }

    public void updateOptionColors() {
        // An unset spacing counts as "none". Any value other than "none" or "light" highlights the
        // bold option.
        String space = SharedPrefsUtil.getString("frame_space", "none");
        Resources res = this.host.getActivity().getResources();
        if ("none".equals(space)) {
            this.noneSpacingOption.setTextColor(res.getColor(R.color.manager_green));
            this.lightSpacingOption.setTextColor(res.getColor(R.color.bright_green));
            this.boldSpacingOption.setTextColor(res.getColor(R.color.bright_green));
        } else if ("light".equals(space)) {
            this.noneSpacingOption.setTextColor(res.getColor(R.color.bright_green));
            this.lightSpacingOption.setTextColor(res.getColor(R.color.manager_green));
            this.boldSpacingOption.setTextColor(res.getColor(R.color.bright_green));
        } else {
            this.noneSpacingOption.setTextColor(res.getColor(R.color.bright_green));
            this.lightSpacingOption.setTextColor(res.getColor(R.color.bright_green));
            this.boldSpacingOption.setTextColor(res.getColor(R.color.manager_green));
        }

        // An unset colour counts as "black". Any value other than "white" or "black" highlights
        // purple.
        String color = SharedPrefsUtil.getString("frame_color", "black");
        if ("white".equals(color)) {
            this.whiteColorOption.setTextColor(res.getColor(R.color.manager_green));
            this.blackColorOption.setTextColor(res.getColor(R.color.bright_green));
            this.purpleColorOption.setTextColor(res.getColor(R.color.bright_green));
        } else if ("black".equals(color)) {
            this.whiteColorOption.setTextColor(res.getColor(R.color.bright_green));
            this.blackColorOption.setTextColor(res.getColor(R.color.manager_green));
            this.purpleColorOption.setTextColor(res.getColor(R.color.bright_green));
        } else {
            this.whiteColorOption.setTextColor(res.getColor(R.color.bright_green));
            this.blackColorOption.setTextColor(res.getColor(R.color.bright_green));
            this.purpleColorOption.setTextColor(res.getColor(R.color.manager_green));
        }

    }
}
