/*
 * Builds a grid collage preview from several image files. The constructor decodes each path to fit
 * the requested size, retrying at half size after an OutOfMemoryError. It reads the column and row
 * counts from the "multi_grid_type" preference and makes a square centre-cropped thumbnail from
 * the first image. compose() tiles the decoded bitmaps row by row into one bitmap, puts a
 * watermarked copy of the last image in the bottom-right cell, adds border lines, and shows either
 * the full collage or a screen-width scaled copy over a background. rotate() and flip() change the
 * per-image bitmaps and the inherited rotation and flipMode state, which become visible only when
 * compose() redraws; refresh() instead hands the paths and settings to an ImageProcessor batch.
 */
package com.cydalin.newpowerselfie.phototaker.preview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.jni.BitmapEngine;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoPreviewActivity;
import com.cydalin.newpowerselfie.phototaker.camera.Size;

import java.util.ArrayList;
import java.util.List;

public class CollagePreview extends BasePreview {

	/**
	 * Raw list of path Strings, cast on each read; its order fixes the cell order, because
	 * compose() uses index = columns * row + column.
	 */
	private List imagePaths;          //图片的路径
	/**
	 * Decoded images in the same order as imagePaths; index 0 sets the cell size and the last
	 * entry is the one copied for the watermark.
	 */
	private List bitmaps;           //存放原图
	/**
	 * columns and rows come from a Size parsed from the grid preference; compose() reads
	 * bitmaps.get(columns * rows - 1), so the list needs at least columns * rows entries.
	 */
	private int columns;                        //列
	private int rows;                           //行
	private Paint paint;

	/**
	 * Replaced on every compose(); the previous one is recycled only after the view has been given
	 * the new one.
	 */
	private Bitmap collageBitmap;       //拼图后的bitmap
	
	public CollagePreview(PhotoPreviewActivity activity, ImageView imagePreview, ImageView opaPreview,
							int width, int height, List imgPaths, float scale){
		super(activity, imagePreview, opaPreview, scale);
		imagePaths = imgPaths;
		
		// On OutOfMemoryError, release() frees what was decoded and drops the list, then one retry
		// runs at half size, e.g. 1080x1440 becomes 540x720; loadBitmaps builds a new list each
		// time.
		try{
			loadBitmaps(imagePreview, width, height);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			release();
			loadBitmaps(imagePreview, width / 2, height / 2);
		}
		
		paint = new Paint();
		// Used only for the grid and frame lines, in the inherited lineColor; compose() sets its
		// stroke width.
		paint.setColor(lineColor);
	}
	
	/**
	 * Decodes every path as RGB_565 fitted into width x height, takes the cell size from the first
	 * image, reads the grid, and from the first image sets the activity background colours and the
	 * square thumbnail.
	 */
	private void loadBitmaps(ImageView imagePreview, int width, int height){
		bitmaps = new ArrayList();
		
		Bitmap bitmap;
		int w;
		int h;
		
		int previewWidth;
		int previewHeight;

        for(int index = 0; index < imagePaths.size(); index++)
        {
            bitmap = BitmapUtils.loadBitmapFitted((String) imagePaths.get(index), width, height, Bitmap.Config.RGB_565);
            bitmaps.add(bitmap);
        }

        // Only the first bitmap sets imageWidth and imageHeight; the other images are drawn at
        // their own size from their cell's top-left corner.
        if(bitmaps.get(0) != null)
        {
            imageWidth = ((Bitmap)bitmaps.get(0)).getWidth();
            imageHeight = ((Bitmap)bitmaps.get(0)).getHeight();
        }
			
		Size gridSize = new Size(SharedPrefsUtil.getString("multi_grid_type", "2x2"));
		columns = gridSize.width;
		rows = gridSize.height;
		
		bitmap = (Bitmap) bitmaps.get(0);

		if (bitmap != null) {
			sampleColors(bitmap);
			activity.setBackgroundColor(sampleColor1, sampleColor2, sampleColor3);
			
			w = bitmap.getWidth();
			h = bitmap.getHeight();
			
			// The thumbnail side is the smaller collage dimension, so it is square; e.g. a 3x2
			// grid of 400x300 images gives 1200x600, so the thumbnail is 600x600 cropped from the
			// centre of the first image.
			previewWidth = columns * w;
			previewHeight = rows * h;

			if(previewWidth <= previewHeight)
				previewHeight = previewWidth;
			else
				previewWidth = previewHeight;
			
			thumbnail =	BitmapUtils.cropCenterScaled(bitmap, previewWidth, previewHeight);
		}
	}

	@Override
	public void compose() {
		// Drops the watermarked copy from the last call before a new one is made.
		BitmapUtils.recycleBitmap(markedBitmap);
		markedBitmap = null;

		// Holds the old collage so it can be recycled only after the view shows the new one;
		// recycling it first could leave the view drawing a recycled bitmap.
		Bitmap collageBitmapCopy = collageBitmap;

		// The watermark is rebuilt only when it is missing or the "water_mark" preference no
		// longer matches watermarkType, and it is sized for the whole collage.
		if(watermarkBitmap == null || watermarkType != SharedPrefsUtil.getInt("water_mark", 1))
		{
			int w = ((Bitmap)bitmaps.get(0)).getWidth();
			int h = ((Bitmap)bitmaps.get(0)).getHeight();
			w = columns * w;
			h = rows * h;

			watermarkBitmap = createWatermark(w, h);
		}

		try{
			if (watermarkBitmap != null) {
				// A mutable copy keeps the original tile unchanged; the watermark sits 5 px plus
				// borderWidth in from the bottom-right corner so it clears the frame line.
				markedBitmap = ((Bitmap)bitmaps.get(bitmaps.size() - 1)).copy(Bitmap.Config.RGB_565, true);

				Canvas cvs = new Canvas(markedBitmap);
				cvs.drawBitmap(watermarkBitmap, markedBitmap.getWidth() - watermarkBitmap.getWidth() - 5 - borderWidth, markedBitmap.getHeight() - watermarkBitmap.getHeight() - 5 - borderWidth, null);
			}
			
			collageBitmap = Bitmap.createBitmap(imageWidth * columns, imageHeight * rows, Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(collageBitmap);
			int indexX;
			int indexY;
			int index;
			
			if(borderWidth > 0){
				paint.setStrokeWidth(borderWidth);
			}
			
			// Despite their names, indexX walks rows and indexY walks columns; e.g. in a 2x2 grid,
			// row 1, column 0 draws bitmaps.get(2).
			for (indexX = 0; indexX < rows; indexX++){
				for(indexY = 0; indexY < columns; indexY++){
					index = columns * indexX + indexY;

					// The bottom-right cell shows markedBitmap, which is a copy of the last list
					// entry; that is the same image the cell would show when the list holds
					// exactly columns * rows bitmaps.
					if(indexY == (columns - 1) && indexX == (rows - 1) && markedBitmap != null)   //最后一格放入加了水印的图
						canvas.drawBitmap(markedBitmap, indexY * imageWidth, indexX * imageHeight, null);
					else
						canvas.drawBitmap((Bitmap) bitmaps.get(index), indexY * imageWidth, indexX * imageHeight, null);

					// Each cell draws only its top and left edges; the right and bottom edges of
					// the grid come from the frame drawn after the loop.
					if(borderWidth > 0){
						canvas.drawLine(indexY * imageWidth, indexX * imageHeight, (indexY + 1) * imageWidth, indexX * imageHeight, paint);
						canvas.drawLine(indexY * imageWidth, indexX * imageHeight, indexY * imageWidth, (indexX + 1) * imageHeight, paint);
					}
				}
			}
			
			if(borderWidth > 0){
				// The stroke is centred on the line, so half of a frame line at the bitmap edge is
				// cut off; doubling the width keeps the visible part about as wide as the inner
				// lines.
				paint.setStrokeWidth(borderWidth * 2);
				
				canvas.drawLine(0, 0, 0, rows * imageHeight, paint);
				canvas.drawLine(0, 0, columns * imageWidth, 0, paint);
				canvas.drawLine(0, rows * imageHeight, columns * imageWidth, rows * imageHeight, paint);
				canvas.drawLine(columns * imageWidth, 0, columns * imageWidth, rows * imageHeight, paint);
			}
			
			// With a border, the collage is scaled so its longer side equals the screen width,
			// then shrunk by scalePercent; e.g. on a 1080 px screen a 1600x1200 collage becomes
			// 1080x810, or 972x729 at 90 percent.
			if (borderType != 0) {
				BitmapUtils.recycleBitmap(scaledBitmap);
				scaledBitmap = null;
				
				if((imageWidth * columns) > (imageHeight * rows)){
					int w = ScreenUtil.getScreenWidth();
					int h = (ScreenUtil.getScreenWidth() * (imageHeight * rows)) / (imageWidth * columns);
					
					scaledBitmap = Bitmap.createScaledBitmap(collageBitmap, w * scalePercent / 100, h * scalePercent / 100, true);
				}
				else{
					// Tall or square collages take the screen width as their height and keep their
					// proportions in the width.
					int w = (ScreenUtil.getScreenWidth() * (imageWidth * columns)) / (imageHeight * rows);
					int h = ScreenUtil.getScreenWidth();
					
					scaledBitmap = Bitmap.createScaledBitmap(collageBitmap, w * scalePercent / 100, h * scalePercent / 100, true);
				}
				
				// switchImage is used only when animation is on and both bitmaps exist; otherwise
				// the bitmap is set directly.
				if(animated && scaledBitmap != null && collageBitmap != null)
					switchImage(imageView, collageBitmap, scaledBitmap);
				else
					imageView.setImageBitmap(scaledBitmap);
				
				// The bordered layout shows backgroundBitmap behind the image; the borderless
				// branch clears the background view.
				backgroundView.setImageBitmap(backgroundBitmap);
			} else {
				if(animated && scaledBitmap != null && collageBitmap != null)
					switchImage(imageView, scaledBitmap, collageBitmap);
				else
					imageView.setImageBitmap(collageBitmap);

				backgroundView.setImageBitmap(null);
			}

			// The old collage is recycled only if a new one replaced it and is no longer shown.
			if(collageBitmapCopy != collageBitmap)
				BitmapUtils.recycleBitmap(collageBitmapCopy);
			
		} catch (OutOfMemoryError e) {

		}
	}

	@Override
	public void rotate(int rt) {
		// busy makes overlapping calls return without doing anything; rotation % 360 keeps the
		// sign of the sum, so the result lies in -359..359.
		if(!busy){
			rotation += rt;
			rotation %= 360;

			busy = true;

			// The cell size swaps on every call, so compose() lays out the turned images with
			// width and height exchanged.
			int tmp = imageWidth;
			imageWidth = imageHeight;
			imageHeight = tmp;

			// On quarter turns, flip values 1 and 2 trade places: (~1) & 3 = 2 and (~2) & 3 = 1;
			// values 0 and 3 are left unchanged.
			if(Math.abs(rt) == 90 || Math.abs(rt) == 270){
				if(flipMode == 1 || flipMode == 2)
					flipMode = (~flipMode) & 3;
			}

            for(int index = 0; index < bitmaps.size(); index++)
            {
                // Remove and re-insert at the same index keeps the list order, and so the cell
                // order, unchanged.
                Bitmap bitmap = (Bitmap)bitmaps.remove(index);
                bitmap = BitmapRotator.rotateBitmap(bitmap, rt);
                bitmaps.add(index, bitmap);
            }

			busy = false;
		}
	}

	@Override
	public void flip(int fp) {
		if(!busy)
		{
			busy = true;

			// XOR toggles the bits in fp, so two flips with the same value restore flipMode.
			flipMode ^= fp;

            for(int index = 0; index < bitmaps.size(); index++)
            {
                Bitmap bitmap = (Bitmap)bitmaps.get(index);
                BitmapEngine.flip(bitmap, fp);
            }

			busy = false;
		}
	}

	@Override
	public void refresh() {
		// The processor is created once and reused by later refreshes.
		if(processor == null) {
            processor = new ImageProcessor(activity, PhotoPreviewActivity.captureSession, activity);
        }
		
		// The grid is read again from the preference here rather than from columns and rows.
		String despKey = SharedPrefsUtil.getString("multi_grid_type", "2x2");
		Size despSize = new Size(despKey);
		processor.prepareBatch(despSize.width, despSize.height, imagePaths);
		processor.setFilter(flipMode);
		processor.setRotation(rotation);
		processor.setOffsetY(lineColor);
		// Border width and the watermark inset (border plus 5 px, as in compose()) are multiplied
		// by scaleFactor before being passed to the processor.
		processor.setOffsetX((int)(borderWidth * scaleFactor));
		processor.setScale(scaleX * scaleFactor, scaleY * scaleFactor);
		processor.setWatermark(true, (int)((borderWidth + 5) * scaleFactor));

        // The texture scale is the collage's larger full-size side over the screen width, in
        // percent; e.g. 1000x750 images in a 2x2 grid give 2000x1500, and 2000 / 1080 gives 185.
        if(borderType == 3)   //texture
        {
            textureBitmap = activity.getTextureBitmap();

            Size size = BitmapUtils.getImageSize((String)imagePaths.get(0));
            int w = size.width * despSize.width;
            int h = size.height * despSize.height;

            if(w <= h)
                w = h;

            float proportion = (w * 1.0f) / ScreenUtil.getScreenWidth();
            processor.setSourceBitmap(textureBitmap, (int) (proportion * 100));
        }

		// Border type 1 passes the solid colour background built by setBorderColor as the overlay.
		if(borderType == 1)
        {
            processor.setOverlayBitmap(backgroundBitmap);
        }

        processor.setBorder(borderType, scalePercent, borderColor, blurRadius);
		// Started only after all of the settings above have been passed.
		processor.startBatch();
	}

	@Override
	public void release() {
		// Recycles every decoded image and drops the list, then recycles the collage and sets it
		// to null.
		super.release();

        for(int index = 0; index < bitmaps.size(); index++)
        {
            BitmapUtils.recycleBitmap((Bitmap)bitmaps.get(index));
        }

        if(bitmaps != null)
        {
            bitmaps.clear();
            bitmaps = null;
        }

        BitmapUtils.recycleBitmap(collageBitmap);
        collageBitmap = null;

        System.gc();
	}

	@Override
	public void setBorderColor(int color){
        borderColor = color;

		// The background is a square bitmap with a side equal to the screen width; it is created
		// once and shared with setTexturePattern, so whichever of the two runs last sets its
		// content.
		int previewWidth = ScreenUtil.getScreenWidth();

        if(backgroundBitmap == null)
            backgroundBitmap = Bitmap.createBitmap(previewWidth, previewWidth, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(backgroundBitmap);
        canvas.drawColor(color);
	}

	@Override
	public void setOpacity(int opacity) {

	}

	@Override
	public void setTexturePattern(Bitmap pattern) {
        // The texture preference is stored even when pattern is null.
        textureType = SharedPrefsUtil.getInt("type_texture_index", 0);

        if (pattern != null) {
			int previewWidth = ScreenUtil.getScreenWidth();
			int previewHeight = previewWidth;
			
			// Tile counts add one tile past what fits, e.g. (1080 + 200) / 200 = 6 tiles covering
			// 1200 px; the canvas clips the overflow.
			int widthCount = (previewWidth + pattern.getWidth()) / pattern.getWidth();
			int heightCount = (previewHeight + pattern.getHeight()) / pattern.getHeight();

            if(backgroundBitmap == null)
                backgroundBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(backgroundBitmap);

			for (int j = 0; j < heightCount; j++) {
				for (int i = 0; i < widthCount; i++) {
					canvas.drawBitmap(pattern, i * pattern.getWidth(), j * pattern.getHeight(), null);
				}	
			} 
		}
	}
}
