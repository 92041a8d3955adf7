/*
 * Feeds a grid of either solid colour swatches or texture thumbnails, chosen once by colorMode in
 * the constructor. In texture mode it decodes small RGB_565 thumbnails from drawable resources up
 * front. getTextureBitmap() decodes the full texture from the assets file "texture/<name>.png" for
 * the index stored in the "type_texture_index" preference, and caches it until that index changes.
 * In colour mode setColors() has to run before the adapter is used, because the count, item and
 * view methods read the colors array. The highlighted cell is tracked in selectedIndex and marked
 * with a check image.
 */
package com.cydalin.newpowerselfie.phototaker.preview;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

import java.io.File;
import java.io.IOException;

public class ColorTextureAdapter extends BaseAdapter {
    private Context context;
    /**
     * Fixed at construction; decides whether every item comes from colors or from textureBitmaps.
     */
    private boolean colorMode;
    /**
     * The highlighted position, 0 until setSelectedIndex is called; getSelectedColor and
     * getSelectedTextureName read the preferences instead.
     */
    private int selectedIndex;
    private int[] colors;

    /**
     * The cached full-size texture; textureIndex records which entry it was decoded for.
     */
    private Bitmap textureBitmap;
    private int textureIndex;
    /**
     * textureNames and textureBitmaps are parallel: thumbnail i belongs to the asset named at
     * index i.
     */
    private String[] textureNames;
    private Bitmap[] textureBitmaps;

    public ColorTextureAdapter(Context context, boolean colorMode) {
        this.context = context;
        this.colorMode = colorMode;

        // Thumbnails are decoded at full resolution in RGB_565.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Only texture mode fills the texture arrays; in colour mode they stay null.
        if (colorMode == false) {
            try {
                textureBitmaps = new Bitmap[]{
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_s, options),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.club_s, options),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_s, options),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.flower_s, options),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.garden_s, options),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.green_s, options),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.grid_s, options),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_s, options),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.kiss_s, options),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.lock_s, options),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.spot_s, options),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.star_s, options),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.white_s, options)
                };
            } catch (OutOfMemoryError e) {

            }

            textureNames = new String[]{"camera", "club", "flag", "flower", "garden", "green", "grid", "heart", "kiss", "lock", "spot", "star", "white"};
        }

        // Starts from the saved texture index; getTextureBitmap() still decodes on its first call
        // because textureBitmap is null.
        textureIndex = SharedPrefsUtil.getInt("type_texture_index", 0);
    }

    public void setColors(int color1, int color2, int color3) {
        // The caller's three colours always take indexes 0 to 2, followed by a fixed list of
        // packed colour ints; each call builds a new array.
        colors = new int[]{color1, color2, color3, -1, -16777216, -660023, -12416257, -9385329, -52656, -14029, -5400377, -6322584, -221798, -1094217,
                -3783428, -15084035, -14851600, -11342393, -10893317, -7865232, -16002280, -9396, -13054, -22528, -432354, -41414, -54935,
                -13948117, -11908534, -7828592, -2302753};
    }

    @Override
    public int getCount() {
        return colorMode ? colors.length : textureBitmaps.length;
    }

    @Override
    public Object getItem(int position) {
        return colorMode ? colors[position] : textureBitmaps[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Indexes the palette with the saved preference index, not with selectedIndex.
     */
    public int getSelectedColor() {
        return colors[SharedPrefsUtil.getInt("type_color_index", 0)];
    }

    public String getSelectedTextureName() {
        return textureNames[SharedPrefsUtil.getInt("type_texture_index", 0)];
    }

    public Bitmap getTextureBitmap() {
        int index = SharedPrefsUtil.getInt("type_texture_index", 0);

        // Decodes again only when nothing is cached or the saved index differs from the one
        // cached.
        if (textureBitmap == null || index != textureIndex) {
            textureIndex = index;

            // The previous texture is recycled before a new one is decoded.
            if (textureBitmap != null) {
                BitmapUtils.recycleBitmap(textureBitmap);
                textureBitmap = null;
            }

            AssetManager asset = context.getAssets();
            // E.g. index 7 gives "texture/heart.png".
            String filePath = "texture" + File.separator + textureNames[textureIndex] + ".png";
            try
            {
                // If the asset cannot be opened, null is returned and the next call tries again,
                // since the cache is still empty.
                textureBitmap = BitmapFactory.decodeStream(asset.open(filePath));
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        return textureBitmap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new cell inflates the layout and stores its two ImageViews in a ViewHolder tag;
        // recycled cells reuse the tag.
        if(convertView == null){
            viewHolder = new ViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.edit_background_item, null);
            viewHolder.image = (ImageView)convertView.findViewById(R.id.background);
            viewHolder.check = (ImageView)convertView.findViewById(R.id.backgroudn_sel);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if(colorMode)
        {
            // Colour mode creates a new swatch bitmap, filled with the colour, on every getView
            // call, sized from the item dimensions.
            int w = (int)context.getResources().getDimension(R.dimen.edit_background_width);
            int h = (int)context.getResources().getDimension(R.dimen.edit_background_height);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(colors[position]);

            viewHolder.image.setImageBitmap(bitmap);
        }
        else
        {
            viewHolder.image.setImageBitmap(textureBitmaps[position]);
        }

        if(selectedIndex == position)
        {
            viewHolder.check.setVisibility(View.VISIBLE);

            // A selected texture is darkened with a multiply filter; unselected cells clear the
            // filter, because a recycled view may still carry it.
            if(colorMode == false)
            {
                Drawable drawable = viewHolder.image.getDrawable();
                drawable.setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
                viewHolder.image.setImageDrawable(drawable);
            }
        }
        else
        {
            viewHolder.check.setVisibility(View.INVISIBLE);

            if(colorMode == false)
                viewHolder.image.clearColorFilter();
        }

        return convertView;
    }

    /**
     * Changing the selection triggers a redraw so the check mark moves.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;

        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Recycles the cached full texture and every thumbnail, then nulls the references.
     */
    public void releaseBitmaps() {
        BitmapUtils.recycleBitmap(textureBitmap);
        textureBitmap = null;

        for (int i = 0; i < textureBitmaps.length; i++) {
            BitmapUtils.recycleBitmap(textureBitmaps[i]);
            textureBitmaps[i] = null;
        }
    }
}
