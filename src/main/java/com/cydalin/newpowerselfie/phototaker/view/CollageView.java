/*
 * Shows one or more photos as a grid collage on screen and writes a full-resolution JPEG of the
 * same layout. setCollageData reads the image paths, the grid size from preferences and the first
 * image's size; initBitmapSize then loads the photos, picks a scale that fits the grid into the
 * view, and fills two parallel lists: mBitmapOrgLists holds unmasked cell-sized copies and
 * mBitmapTmpLists holds the masked copies that onDraw paints. Each edit (color, rounded corners
 * and border, flip, rotation, watermark) changes shared fields, rebuilds the display bitmaps where
 * needed, clears mSucceed and posts a redraw. save decodes the source files again on a background
 * thread and applies the accumulated rotation, mask, flip, color and watermark at source
 * resolution.
 */
package com.cydalin.newpowerselfie.phototaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.jni.BitmapEngine;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoPreviewActivity;
import com.cydalin.newpowerselfie.phototaker.camera.Size;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CollageView extends View{
	
	/**
	 * Bounds of the first image only; every cell, on screen and in the saved file, is sized from
	 * these two values.
	 */
	private int mPicWidth;
	private int mPicHeight; //原图的长宽
	/**
	 * On-screen size of one grid cell, derived from mRate and swapped in aspect when mDegress is
	 * 90 or 270.
	 */
	private int mRateWidth; //排列的图片的长宽
	private int mRateHeight;
	/**
	 * Scale from source pixels to screen pixels, chosen in initBitmapSize so the whole grid fits
	 * the view.
	 */
	private float mRate = 1.0f;
	/**
	 * View size as last reported to onSizeChanged; layout and the single-image fit read it.
	 */
	private int mCurrentWidth;
	private int mCurrentHeight;
	/**
	 * Parallel lists indexed by cell: Org keeps the unmasked cell-sized bitmap that masks are
	 * rebuilt from, Tmp keeps the masked bitmap that is drawn.
	 */
	private ArrayList mBitmapOrgLists, mBitmapTmpLists;
	private Context mContext;
	private Paint mPaint;
	private Rect mRect;
	private int mColor; //颜色
	/**
	 * Accumulated flip bits; doFlip XORs each request in, so the same mode applied twice cancels
	 * out before saving.
	 */
	private int mMode; //翻转
	/**
	 * Total rotation so far, kept modulo 360 and replayed as one rotation when saving.
	 */
	int mDegress; //旋转角度
	/**
	 * Corner and border amounts; the border is divided by 400 of the cell width and the corner by
	 * 200 of the inner size.
	 */
	private int mRoundConnerAspect, mEdgeSizeAspect;
	private int mXCount, mYCount; //九宫格XY轴
	private int mTotalNum;
	private Bitmap mWaterMarkBitmap;
	/**
	 * Watermark margin in screen pixels; the save paths scale it by the output-to-screen ratio.
	 */
	private int mWaterMarkSpace = 5;
	/**
	 * Output file path; it is kept across saves so repeated saves write the same file until
	 * clearPath.
	 */
	String mDstPath;
	ArrayList mImagePaths;
	EditListener mListener;
	/**
	 * True only after a save succeeded with no edit since; every edit method sets it back to
	 * false.
	 */
	boolean mSucceed = false;
	
	public CollageView(Context context){
		super(context);
		mContext = context;
	}
	
	public CollageView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Recycles only a live bitmap, so the many cleanup paths may pass null or an already recycled
	 * bitmap.
	 */
	private void myRecycle(Bitmap bitmap){
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	
	/**
	 * The path list is kept, not copied, and index 0 supplies the reference size for all cells.
	 */
	public void setCollageData(ArrayList<String> drawables, int roundConner, int edgeSize){
		Log.i("CollageView","setCollageData");
		mPaint = new Paint();
		mColor = SharedPrefsUtil.getInt("color_picker", Color.WHITE);
		mPaint.setColor(mColor);
		mImagePaths = drawables;
		mRoundConnerAspect = roundConner;
		mEdgeSizeAspect = edgeSize;
		mBitmapOrgLists = new ArrayList();
		mBitmapTmpLists = new ArrayList();
		//第一次读取原图的高宽
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// Bounds-only decode: fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile((String) mImagePaths.get(0), opt);
        mPicWidth = opt.outWidth;
        mPicHeight = opt.outHeight;
		opt.inJustDecodeBounds = false;
		
		// Grid shape comes from the stored preference, default "2x2"; mTotalNum is the cell count
		// the save layout expects.
		Size size = new Size(SharedPrefsUtil.getString("multi_grid_type", "2x2"));
		mXCount = size.width; 
		mYCount = size.height;
		mTotalNum = size.width * size.height;
		mRect = new Rect();
		initBitmapSize();
	}
	
	public void setEditListener(EditListener listener){
		mListener = listener;
	}
	
	/**
	 * Called from the save thread, not the UI thread, with the result and the output path.
	 */
	public interface EditListener{
		void saveResult(boolean succeed, String path);
	}

	@Override
	protected void onDraw(Canvas canvas) {
        if (mBitmapTmpLists != null && mBitmapTmpLists.size() > 0) {
        	// Centers the grid: with a 1080x1440 view and 540x720 cells in a 2x2 grid, the rect is
        	// 0,0 to 1080,1440.
        	mRect.left = (mCurrentWidth-mRateWidth*mXCount)/2;
        	mRect.top = (mCurrentHeight-mRateHeight*mYCount)/2;
        	mRect.right = (mCurrentWidth-mRateWidth*mXCount)/2+mRateWidth*mXCount;
        	mRect.bottom = (mCurrentHeight-mRateHeight*mYCount)/2+mRateHeight*mYCount;
        	// Built lazily here because its size depends on the grid rect, which exists only after
        	// layout.
        	if(mWaterMarkBitmap == null) {
        		mWaterMarkBitmap = createWaterMark(mRect.width(), mRect.height());
        	}
        	// The grid rect is filled with the chosen color first, so rounded corners and borders
        	// show it.
        	canvas.drawRect(mRect, mPaint);
        	// More columns than rows lays cells left to right at x = i*mRateWidth, centered
        	// vertically; more rows stacks them top down from mRect.top, centered horizontally.
        	if(mXCount > mYCount) { 
        		//长图
        		for(int i=0; i<mXCount; i++) {
        			canvas.drawBitmap((Bitmap)mBitmapTmpLists.get(i), i*mRateWidth, (mCurrentHeight-mRateHeight)/2, null);
        		}
        	}else if(mXCount < mYCount) {
        		//宽图
        		for(int i=0; i<mYCount; i++) {
        			canvas.drawBitmap((Bitmap)mBitmapTmpLists.get(i), (mCurrentWidth-mRateWidth)/2, i*mRateHeight+mRect.top, null);
        		}
        	}else{
        		// Square grid: both loops use mXCount, and cell index is row*mXCount+column.
        		for(int i=0; i<mXCount; i++) {
        			for(int j=0; j<mXCount; j++) {
        				canvas.drawBitmap((Bitmap)mBitmapTmpLists.get(i*mXCount+j), (mCurrentWidth-mRateWidth*mYCount)/2+j*mRateWidth, 
        						(mCurrentHeight-mRateHeight*mXCount)/2+i*mRateHeight, null);
        			}
        		}
        	}
        	// Drawn last at the grid's bottom-right corner, inset by mWaterMarkSpace on both axes.
        	if(mWaterMarkBitmap != null) { 
        		canvas.drawBitmap(mWaterMarkBitmap, mRect.right-mWaterMarkBitmap.getWidth()-mWaterMarkSpace, mRect.bottom-mWaterMarkBitmap.getHeight()-mWaterMarkSpace, null);
        	}
        }
         super.onDraw(canvas);
	}

	//水印设置改变
	public void setWaterMark() {
		// mRect is zero until the first draw; before that onDraw creates the watermark itself.
		if(mRect.width()>0) {
			mSucceed = false;
			Bitmap tmp = mWaterMarkBitmap;
			mWaterMarkBitmap = createWaterMark(mRect.width(), mRect.height());
			postInvalidate();
			myRecycle(tmp);
		}
	}
	
	//初始化小图
	public void initBitmapTmpLists(){
		// On the first call from initBitmapSize the Org list is empty, so every entry takes the
		// second branch and Org is filled in order; later calls rescale from Org so quality comes
		// from the larger copy.
		if (mBitmapTmpLists != null ) {
			for(int i=0; i<mBitmapTmpLists.size(); i++){
				if(mBitmapOrgLists.size()>i) {
					// The scaled bitmap becomes the display copy, and its RGB_565 copy replaces
					// the Org entry, so both lists end at mRateWidth x mRateHeight.
					Bitmap resizedBitmap = Bitmap.createScaledBitmap((Bitmap) mBitmapOrgLists.get(i), mRateWidth, mRateHeight, true);
					Bitmap tmp = resizedBitmap.copy(Config.RGB_565, true);
					myRecycle((Bitmap)mBitmapTmpLists.remove(i));
					mBitmapTmpLists.add(i, resizedBitmap);
					myRecycle((Bitmap)mBitmapOrgLists.remove(i));
					mBitmapOrgLists.add(i, tmp);
				}else{
					// Decoded entries may be null when a file failed to load; those slots are
					// skipped and get no Org entry.
					if(mBitmapTmpLists.get(i)!=null) {
						Bitmap resizedBitmap = Bitmap.createScaledBitmap((Bitmap)mBitmapTmpLists.get(i), mRateWidth, mRateHeight,true); 
						Bitmap tmp = resizedBitmap.copy(Config.RGB_565, true);
						myRecycle((Bitmap)mBitmapTmpLists.remove(i));
						mBitmapTmpLists.add(i, resizedBitmap);
						mBitmapOrgLists.add(tmp);
					}
				}
			}
			// Display copies are rebuilt with the current mask, since the scaled copies above have
			// none.
			setRoundAndEdge(mRoundConnerAspect, mEdgeSizeAspect);
		}
	}
	
	//颜色改变
	public void setColor(int color) {
		// Only the paint changes; the cell bitmaps stay, because the color is drawn behind them in
		// onDraw and save.
		mColor = color;
		mPaint.setColor(mColor);
		postInvalidate();
	}
	
	//圆角和边 
	public void setRoundAndEdge(int roundCorner, int edgeSize) {
		mSucceed = false;
		mRoundConnerAspect = roundCorner;
		mEdgeSizeAspect = edgeSize;
		// With edgeSize 40 and corner 50 on a 540x720 cell: edge = 40*540/400 = 54, x =
		// (540-108)*50/200 = 108, y = (720-108)*50/200 = 153.
		int edge = edgeSize*mRateWidth/400;
		int x = (mRateWidth-edge*2)*roundCorner/200;
		int y = (mRateHeight-edge*2)*roundCorner/200;
		if (mBitmapTmpLists != null) {
			for(int i=0; i<mBitmapTmpLists.size(); i++){
				Bitmap output = Bitmap.createBitmap(mRateWidth, mRateHeight, Config.ARGB_8888);
	            Canvas canvas = new Canvas(output);
	            final Paint paint = new Paint();
	            paint.setAntiAlias(true);
	            final Rect src = new Rect(0, 0, mRateWidth, mRateHeight);
	            final Rect dst = new Rect(edge, edge, mRateWidth-edge, mRateHeight-edge);
	            // The rounded rect is drawn opaque first; SRC_IN then keeps the photo only where
	            // that shape is, leaving the border and corners transparent.
	            canvas.drawRoundRect(new RectF(dst), x, y, paint);
	            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	            // Draws from the unmasked Org copy, so repeated calls never stack masks on top of
	            // each other.
	            canvas.drawBitmap((Bitmap)mBitmapOrgLists.get(i), src, src, paint);
	            myRecycle((Bitmap)mBitmapTmpLists.remove(i));
	            mBitmapTmpLists.add(i, output);
			}
        }
        postInvalidate();            
	}
	
	//翻转
	public void doFlip(int mode) {
		// Only the new mode is applied to the bitmaps, because they already hold all earlier
		// flips.
		mMode ^= mode;
		mSucceed = false;
		if (mBitmapTmpLists != null){
			int i;
			for(i=0; i<mBitmapTmpLists.size(); i++){
				// Both copies are flipped in the same call and the return is not used, so the
				// lists keep the same bitmap objects.
				BitmapEngine.flip((Bitmap) mBitmapTmpLists.get(i), mode);
				BitmapEngine.flip((Bitmap) mBitmapOrgLists.get(i), mode);
			}
		}
		postInvalidate();
	}
	
	//旋转
	public void doRote(int degress) {
		mSucceed = false;
		// Only the delta is rotated into the bitmaps below; the running total decides the cell
		// aspect and the save rotation.
		mDegress = (mDegress+degress)%360;
		Matrix matrix = new Matrix();
		if (degress != 0){
			matrix.postRotate(degress);
		}
		if(mDegress == 90 || mDegress == 270) {//宽高改变
			// Width stays at mRate*mPicWidth and height becomes width*width/height: a 3000x4000
			// source at mRate 0.36 gives 1080x810.
			mRateWidth = (int) (mRate*mPicHeight*mPicWidth/mPicHeight);
			mRateHeight = (int) (mRate*mPicWidth*mPicWidth/mPicHeight);
			//只有一张独立处理
			if(mImagePaths.size() == 1) {
				// A single image is shrunk to fit the view, height first and then width, keeping
				// its aspect.
				if(mRateHeight>mCurrentHeight) {
					mRateWidth = mRateWidth*mCurrentHeight/mRateHeight;
					mRateHeight = mCurrentHeight;
				}
				if(mRateWidth>mCurrentWidth) {
					mRateHeight = mRateHeight*mCurrentWidth/mRateWidth;
					mRateWidth = mCurrentWidth;
				}
			}else if(mCurrentHeight > mRateHeight*mYCount) {
				if(mXCount==1) {
					mRateWidth = mRateWidth*mCurrentHeight/mYCount/mRateHeight;
					mRateHeight = mCurrentHeight/mYCount;
				}else{
					mRateWidth = mCurrentWidth/mXCount;
					mRateHeight = mRateWidth*mPicWidth/mPicHeight;
				}
			}
		}else{
			// At 0 or 180 degrees the cell returns to the source aspect at the current scale.
			mRateWidth = (int) (mRate*mPicWidth);
			mRateHeight = (int) (mRate*mPicHeight);
		}
		if (mBitmapTmpLists != null) {
			for(int i=0; i<mBitmapTmpLists.size(); i++){
				Bitmap b = (Bitmap)mBitmapTmpLists.get(i);
				Bitmap rotatedBitmap = null, scaledBitmap = null, rotatedOldBitmap = null, scaledOldBitmap = null;
				try {
					// A zero delta gives an identity matrix; sizes above still change but the
					// bitmaps are left as they are.
					if (!matrix.isIdentity()) {
						rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
						scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, mRateWidth, mRateHeight, true);
						myRecycle(rotatedBitmap);
						Bitmap bitmapOld = (Bitmap)mBitmapOrgLists.get(i);
						rotatedOldBitmap = Bitmap.createBitmap(bitmapOld, 0, 0, 
								bitmapOld.getWidth(), bitmapOld.getHeight(), 
								matrix, true);
						scaledOldBitmap = Bitmap.createScaledBitmap(rotatedOldBitmap, mRateWidth, mRateHeight, true);
						myRecycle(rotatedOldBitmap);
						myRecycle((Bitmap)mBitmapTmpLists.remove(i));
						mBitmapTmpLists.add(i, scaledBitmap);
						myRecycle((Bitmap)mBitmapOrgLists.remove(i));
						mBitmapOrgLists.add(i, scaledOldBitmap);
					}
				} catch (OutOfMemoryError e) {
					// Out of memory on one cell only logs; that cell keeps its old bitmaps and the
					// loop goes on.
					e.printStackTrace();
				}
			}
		}
		// Dropped so the next onDraw rebuilds it for the new grid rect.
		myRecycle(mWaterMarkBitmap);
		mWaterMarkBitmap = null;
		postInvalidate();
	}
	
	//判断是否存储
	public boolean hasSaved() {
		return mSucceed;
	}
	
	//获得结果路径
	public String getResultPath() {
		return mDstPath;
	}
	
	public void clearPath() {
		mDstPath = null;
	}
	//完成，保存图片
	public void save() {
		// Skipped while the last save still matches the current edits.
		if(!mSucceed) {
			Thread thread = new Thread() {
				@Override
				public void run(){
					// A name is made once from the first image's type and reused by later saves.
					if(mDstPath == null) {
						mDstPath = PhotoPaths.createPhotoName(PhotoPaths.getTypeFromName((String) mImagePaths.get(0)));
					}
					Matrix matrix = new Matrix();
					matrix.postRotate(mDegress);
					boolean ret;
					// One image uses the fitted single path; several use the grid path.
					if(mImagePaths.size() > 1) {
						ret = saveBitmaps(matrix);
					}else{
						ret = saveOneBitmap(matrix);
					}
					// The listener is told before mSucceed changes, so hasSaved may still be false
					// inside the callback.
					if(mListener != null) {
						mListener.saveResult(ret, mDstPath);
					}
					mSucceed = ret;
				}
			};
			thread.start();
		}
	}
	
	//保存一张图
	final boolean saveOneBitmap(Matrix matrix) {
		
		boolean ret = true;
		File output = null;
		FileOutputStream fo = null;
		Bitmap output2 = null, rotatedBitmap = null, b = null;
		
		try {
			BitmapFactory.Options configBounds = new BitmapFactory.Options();
			configBounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile((String) mImagePaths.get(0), configBounds);
			long maxMen = Runtime.getRuntime().maxMemory();
            // The decode limit is the smaller of an eighth of the heap and four bytes per source
            // pixel.
            long expectedPixels = Math.min(maxMen / 8, configBounds.outWidth * configBounds.outHeight * 4);
            b = BitmapUtils.decodeWithMemoryLimit((String)mImagePaths.get(0), expectedPixels, Config.ARGB_8888); 
            // The full accumulated rotation is applied to the freshly decoded image.
            rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            int width = rotatedBitmap.getWidth();
            int height = rotatedBitmap.getHeight();
            output2 = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            Canvas canvas = new Canvas(output2);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            final Rect src = new Rect(0, 0, width, height);
            // Same border and corner formulas as setRoundAndEdge, but on the output size, so they
            // scale with resolution.
            int edge = width*mEdgeSizeAspect/400;
            int x = (width-edge*2)*mRoundConnerAspect/200;
            int y = (height-edge*2)*mRoundConnerAspect/200;
            final Rect dst = new Rect(edge, edge, width-edge, height-edge);
            canvas.drawRoundRect(new RectF(dst), x, y, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(rotatedBitmap, src, src, paint);
            // DST_OVER fills only behind existing pixels, so the color shows in the border and
            // corners and the photo stays on top.
            canvas.drawColor(mColor, PorterDuff.Mode.DST_OVER);
			//翻转
			BitmapEngine.flip(output2, mMode);
			//水印
			if(mWaterMarkBitmap != null) {
				// Output-to-screen ratio; with a 3000-wide output and a 1080-wide cell, r is about
				// 2.78, so the 5 px margin becomes about 13.9 px.
				float r = width*1.0f/mRateWidth;
				Bitmap waterMark = createWaterMark(width, height);
				canvas.drawBitmap(waterMark, width-waterMark.getWidth()-mWaterMarkSpace*r, 
						height-waterMark.getHeight()-mWaterMarkSpace*r, null);
				myRecycle(waterMark);
			}
            // If the file cannot be opened the error is only logged and ret stays true.
            output = new File(mDstPath);
            try {
				fo = new FileOutputStream(output);
				output2.compress(Bitmap.CompressFormat.JPEG, 95, fo);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
            // Intermediate bitmaps are released on success here and on each failure path below.
            myRecycle(b);
    		myRecycle(rotatedBitmap);
    		myRecycle(output2);
    		System.gc();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ret = false;
			myRecycle(b);
			myRecycle(rotatedBitmap);
			myRecycle(output2);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
			myRecycle(b);
			myRecycle(rotatedBitmap);
			myRecycle(output2);
			System.gc();
		}
		
		return ret;
	}
	
	//保存一组图
	final boolean saveBitmaps(Matrix matrix) {
		
		File output = null;
		FileOutputStream fo = null;
		Bitmap output2 = null;
		boolean ret = true;
		
		try {
			ArrayList tmp = new ArrayList();
			int width, height;
			// Each output cell is as wide as the source; when rotated its height becomes
			// width*width/height, the same aspect as the on-screen cells.
			if(mDegress==90 || mDegress==270) {
				width = mPicWidth;
				height = mPicWidth*mPicWidth/mPicHeight;
			}else{
				width = mPicWidth;
				height = mPicHeight;
			}
			if(!createMultiBitmaps(width, height, tmp, matrix)) {
				ret = false;
			}else{
				for(int i=0; i<tmp.size(); i++){
					//翻转
					BitmapEngine.flip((Bitmap)tmp.get(i), mMode);
				}
				
        		// The canvas holds the whole grid; a 2x2 grid of 3000x4000 cells is 6000x8000
        		// ARGB_8888, 192,000,000 bytes.
        		output2 = Bitmap.createBitmap(width*mXCount, height*mYCount, Config.ARGB_8888);
				Canvas canvas = new Canvas(output2);
				canvas.drawColor(mColor);
				if(mXCount > mYCount) { 
					//长图
					for(int i=0; i<mTotalNum; i++) {
						canvas.drawBitmap((Bitmap)tmp.get(i), i*width, 0, null);
					}
				}else if(mXCount < mYCount) {
					//宽图
					for(int i=0; i<mTotalNum; i++) {
						canvas.drawBitmap((Bitmap)tmp.get(i), 0, i*height, null);
					}
				}else{
					for(int i=0; i<mXCount; i++) {
						for(int j=0; j<mXCount; j++) {
							canvas.drawBitmap((Bitmap)tmp.get(i*mXCount+j), j*width, i*height, null);
						}
					}
				}
				if(mWaterMarkBitmap != null) {
					Bitmap waterMark = createWaterMark(width*mXCount, height*mYCount);
					// Margin scaling as in saveOneBitmap, using one cell's width against the
					// on-screen cell width.
					float r = width*1.0f/mRateWidth;
					canvas.drawBitmap(waterMark, mXCount*width-waterMark.getWidth()-mWaterMarkSpace*r, 
							mYCount*height-waterMark.getHeight()-mWaterMarkSpace*r, null);
					myRecycle(waterMark);
				}
				output = new File(mDstPath);
    			try {
    				fo = new FileOutputStream(output);
    				output2.compress(Bitmap.CompressFormat.JPEG, 95, fo);
    			} catch (FileNotFoundException e1) {
    				e1.printStackTrace();
    			}
				// Tiles are recycled only after the JPEG is written, since the canvas drew from
				// them.
				for(int i=0; i<tmp.size(); i++){
					myRecycle((Bitmap)tmp.get(i));
				}
				tmp.clear();
    			myRecycle(output2);
				System.gc();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ret = false;
			myRecycle(output2);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
			myRecycle(output2);
			System.gc();
		}
		
		return ret;
	}
	
	//创建多张图，选出圆角和描边，旋转
	private boolean createMultiBitmaps(int width, int height, ArrayList bitmaps, Matrix matrix){
		boolean ret = true;
		Bitmap b = null, output = null, rotatedBitmap = null;
		// Each source is decoded at full resolution in RGB_565 to halve memory before rotating.
		for(int i=0; i<mImagePaths.size(); i++){
			try {
				BitmapFactory.Options options=new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
		        b = BitmapFactory.decodeFile((String) mImagePaths.get(i), options);
	            rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
	            output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
	            Canvas canvas = new Canvas(output);
	            final Paint paint = new Paint();
	            paint.setAntiAlias(true);
	            final Rect src = new Rect(0, 0, width, height);
	            int edge = width * mEdgeSizeAspect / 400;
	            int x = (width - edge * 2) * mRoundConnerAspect / 200;
	            int y = (height - edge * 2) * mRoundConnerAspect / 200;
	            final Rect dst = new Rect(edge, edge, width - edge, height
	                    - edge);
	            canvas.drawRoundRect(new RectF(dst), x, y, paint);
	            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	            // Unlike saveOneBitmap, the whole rotated image is scaled into the cell, so a
	            // source not matching the cell aspect is stretched.
	            canvas.drawBitmap(rotatedBitmap, new Rect(0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight()), src, paint);
	            bitmaps.add(output);
				myRecycle(b);
				myRecycle(rotatedBitmap);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				ret = false;
				myRecycle(b);
				myRecycle(rotatedBitmap);
				// On out of memory every tile made so far is recycled and the loop stops, so
				// saveBitmaps gets false and writes nothing.
				for(int j=0; j<bitmaps.size(); j++){
					myRecycle((Bitmap)bitmaps.get(j));
				}
				break;
			}
		}
		
		return ret;
	}
	
	public void clear(){
		// After this both lists are null, so onDraw paints nothing and edits that check the lists
		// skip their bitmap work.
		if (mBitmapTmpLists != null && mBitmapOrgLists.size()>0) {
			for (int i = 0; i < mBitmapTmpLists.size(); i++) {
				myRecycle((Bitmap)mBitmapTmpLists.get(i));
				myRecycle((Bitmap)mBitmapOrgLists.get(i));
			}
			mBitmapTmpLists.clear();
			mBitmapOrgLists.clear();
			mBitmapTmpLists = null;
			mBitmapOrgLists = null;
		}
		myRecycle(mWaterMarkBitmap);
		System.gc();
	}
	
	//创建水印
	private Bitmap createWaterMark(float width, float height){
		Bitmap bitmap = null;
		// Preference 0 means no watermark and the method returns null; other values index the
		// thumbnail resource table.
		int position = SharedPrefsUtil.getInt("water_mark", 1);
		if (position != 0) {
			Bitmap orgBitmap = BitmapFactory.decodeResource(mContext.getResources(), PhotoPreviewActivity.thumbnailResIds[position]);
			if(orgBitmap!=null) {
				int picWidth = orgBitmap.getWidth(), picHeight = orgBitmap.getHeight();
				Matrix matrix = new Matrix();
				// The watermark width becomes 15 percent of the shorter side, and the same factor
				// scales its height: a 1080x1440 area gives a 162-pixel-wide mark.
				float ratio = width>height?height*0.15f:width*0.15f;
				matrix.postScale(ratio/picWidth, ratio/picWidth);
				bitmap = Bitmap.createBitmap(orgBitmap, 0, 0, picWidth, picHeight, matrix, true);
				myRecycle(orgBitmap);
			}
		}
		return bitmap;
	}
	
	
	//记录View大小
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        // Stored for onDraw and initBitmapSize; no relayout of the bitmaps happens here.
        mCurrentWidth = w;
        mCurrentHeight = h;
	}
	
	//初始化小图列表，包括Bitmap大小的设定
	private void initBitmapSize(){
		// Frees any earlier bitmaps so a repeated setCollageData does not keep them alive.
		if (mBitmapTmpLists.size()>0) {
			for(int i=0; i<mBitmapTmpLists.size(); i++){
				myRecycle((Bitmap)mBitmapTmpLists.get(i));
			}
			mBitmapTmpLists.clear();
		}
        if (mBitmapOrgLists.size()>0 ) {
        	for(int i=0; i<mBitmapOrgLists.size(); i++){
				myRecycle((Bitmap)mBitmapOrgLists.get(i));
			}
			mBitmapOrgLists.clear();
		}
		// Several images are decoded at full size and shrunk to cell size afterwards; a single
		// image is loaded fitted to the current view size.
		if (mImagePaths.size() > 1) {
			for(int i=0; i<mImagePaths.size(); i++){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				Bitmap bitmap = BitmapFactory.decodeFile((String) mImagePaths.get(i), options);
				mBitmapTmpLists.add(bitmap);
			}
		}else{
			int width = mCurrentWidth;
			int heigth = mCurrentHeight;
			Bitmap bitmap = BitmapUtils.loadBitmapFitted((String)mImagePaths.get(0), width, heigth, Config.RGB_565);
			mBitmapTmpLists.add(bitmap);
		}
    	
    	// Scale to fill the width for wide or square grids and the height for tall ones; for a 2x2
    	// grid of 3000x4000 in a 1080x1440 view, mRate = 1080/6000 = 0.18.
    	if(mXCount>=mYCount) {
    		mRate = mCurrentWidth*1.0f/(mXCount*mPicWidth);
    	}else{
    		mRate = mCurrentHeight*1.0f/(mYCount*mPicHeight);
    	}
    	// If the grid would still be too tall, the height decides: 0.18*4000*2 = 1440 is not above
    	// 1440, so 0.18 stays.
    	if(mRate*mPicHeight*mYCount > mCurrentHeight) {
    		mRate = mCurrentHeight*1.0f/(mYCount*mPicHeight);
    	}
    	if (mDegress == 90 || mDegress == 270) {
    		mRateWidth = (int) (mRate*mPicHeight*mPicWidth/mPicHeight);
        	mRateHeight = (int) (mRate*mPicWidth*mPicWidth/mPicHeight);
		}else{
			mRateWidth = (int) (mRate*mPicWidth);
        	mRateHeight = (int) (mRate*mPicHeight);
		}
        // Sizes must be set before this call, since it scales every cell to mRateWidth x
        // mRateHeight and then applies the mask.
        initBitmapTmpLists();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		  // The spec sizes are taken as they are, whatever the measure mode.
		  int width = MeasureSpec.getSize(widthMeasureSpec);
		  int height = MeasureSpec.getSize(heightMeasureSpec);
		  setMeasuredDimension(width, height);
	 }
}
