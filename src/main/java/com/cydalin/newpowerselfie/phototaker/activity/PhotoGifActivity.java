/*
 * Builds animation frames from the image paths passed in the launching intent and starts
 * background threads that write a video, a GIF, or both. setupFrameSize, normally reached through
 * updateFrameSizeFromImages, must run before loadFrame. It fixes even frame dimensions from the
 * first readable image and the quality index, and allocates the frameBitmap and canvas that
 * loadFrame draws into and copies from. A seek bar sets a per-frame delay that is saved in
 * preferences, and its label fades two seconds after the last change. A button reverses frame
 * order.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.BitmapUtils;
import com.cydalin.newpowerselfie.phototaker.camera.Size;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.dialog.ProgressDialog;
import com.cydalin.util.Toaster;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PhotoGifActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private Handler mainHandler = new Handler();

	int counter = 0;
	//帧尺寸
	public static final int[] frameSizes = {2 * 80, 3 * 80, 4 * 80, 5 * 80, 6 * 80, 8 * 80};

	private Canvas canvas = null;
	/**
	 * Scratch frame 8 pixels wider and taller than the frame; loadFrame only copies out its
	 * top-left frameWidth x frameHeight area.
	 */
	private Bitmap frameBitmap = null;


	/** ----视图及绘图对象----*/
	int delayTime;
	boolean reverse;
	/**
	 * Index into frameSizes read in onResume; a stored value outside 0 to 5 makes the lookup
	 * throw.
	 */
	private int quality;
	boolean dirty;
	SurfaceView surfaceView;
	SurfaceDrawThread frameThread;

	PaintFlagsDrawFilter drawFilter;
	private PorterDuffXfermode xfermode;
	private Paint paint;

	private SeekBar seekBar;
	TextView delayLabel;
	/** ----视图及绘图对象----*/

	//标识若当前是否为双模式编码
	boolean dualMode = false;
	int frameCount = 0;
	//位图缓存
	Map bitmapCache;
	//当前帧尺寸
	int frameWidth, frameHeight;

	int pendingFrames = 0;
	GifEncodeThread videoThread;
	private GifCreateThread gifThread;
	ArrayList imagePaths;
	private wshz.GifHelper.VideoSharePopup videoEncoder;
	private wshz.GifHelper.GifSharePopup gifEncoder;

	MessageHandler uiHandler;
	ProgressDialog settings;

	String gifPath;
	String videoPath;

	int lastClickedId;
	int lastValue = 0;

	//缓存全局参数用
	private static FrameState gifParams = new FrameState();
	private Rect srcRect, dstRect;

	//模式状态
	int mode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_method);

		delayTime = SharedPrefsUtil.getInt("gif_delay_time", 500);

		initViews();

		uiHandler = new MessageHandler(this);

		paint = new Paint();
		paint.setAntiAlias(true);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		paint.setXfermode(xfermode);
		srcRect = new Rect();
		dstRect = new Rect();

		bitmapCache = new HashMap();
	}

	private void initViews() {
		View backButton = findViewById(R.id.btn_back);
		View videoButton = findViewById(R.id.btn_share);
		View gifButton = findViewById(R.id.btn_gif);
		delayLabel = (TextView) findViewById(R.id.tv2);

		backButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);
		gifButton.setOnClickListener(this);

		View rookButton = findViewById(R.id.btn_dir);
		((Button) rookButton).setBackgroundResource(reverse ? R.drawable.bt_rookie_g : R.drawable.bt_rookie_f);
		rookButton.setOnClickListener(this);
		surfaceView = (SurfaceView) findViewById(R.id.surface);
		surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		SurfaceCallback surfaceCallback = new SurfaceCallback(this);
		surfaceView.getHolder().addCallback(surfaceCallback);

		seekBar = (SeekBar) findViewById(R.id.seek);
		seekBar.setMax(9);
		// Progress is delayTime / 100, so the default 500 ms gives 5; the listener is attached
		// afterwards, so this call does not rewrite delayTime.
		seekBar.setProgress(delayTime * 10 / 1000);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		//停止编码线程
		stopEncodeThread();

		recycleBitmap(frameBitmap);

		//回收预览BITMAP
		if (bitmapCache != null) {
			// The raw map is read as String to Bitmap by unchecked cast; each non-null bitmap is
			// recycled before the map is dropped.
			Set<Map.Entry<String, Bitmap>> entrySet = bitmapCache.entrySet();
			for (Map.Entry<String, Bitmap> entry : entrySet) {
				Bitmap bitmap = entry.getValue();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			bitmapCache.clear();
			bitmapCache = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Screens 480 px wide or less default to index 4 (480 px frames), others to index 5 (640
		// px).
		if (ScreenUtil.getScreenWidth() <= 480)  // 屏幕小
			quality = SharedPrefsUtil.getInt("gif_quality", 4);
		else
			quality = SharedPrefsUtil.getInt("gif_quality", 5);
		Intent intent = getIntent();
		imagePaths = intent.getStringArrayListExtra("imagePaths");
		if (null == imagePaths) {
			finish();
		} else {
			dirty = false;
			paused = false;
			cancelDecode();
		}
	}

	boolean paused;

	@Override
	protected void onPause() {
		paused = true;
		// Drops queued what-2 and what-3 messages so they are not handled while paused.
		uiHandler.removeMessages(2);
		uiHandler.removeMessages(3);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_dir:
			// Flipping the order changes which image updateFrameSizeFromImages reads first.
			reverse = !reverse;
			((Button) v).setBackgroundResource(reverse ? R.drawable.bt_rookie_g : R.drawable.bt_rookie_f);
			dirty = false;
			break; 
		case R.id.btn_share:
			onVideoClick(v);
			break;
	
		case R.id.btn_gif:
			onGifClick(v);
			break;
		}
	}

	public void onVideoClick(View v) {
		lastClickedId = v.getId();
		// With popups disabled the video is encoded at once; the GIF button always goes through
		// its popup.
		if (ScreenUtil.isPopupEnabled()) {
			videoEncoder = wshz.GifHelper.VideoSharePopup.show(videoEncoder,
					findViewById(R.id.root), PhotoGifActivity.this);
		} else {
			startVideoEncode();
		}
	}

	public void shareGif() {
		if (gifPath != null) {
			try {
				Uri uri = Uri.fromFile(new File(gifPath));
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/gif");
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
						(R.string.photo_share)));
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivityForResult(
						Intent.createChooser(intent, getTitle()), 1);
				// Finishes right after the chooser is launched; if building or starting the intent
				// throws, the error is only printed and the activity stays open.
				finish();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	private void onGifClick(View v) {
		lastClickedId = v.getId();
		gifEncoder = wshz.GifHelper.GifSharePopup.show(gifEncoder,
				findViewById(R.id.root), PhotoGifActivity.this);
	}

	//输出视频
	public void startVideoEncode() {
		mode = 0;
		if (imagePaths.size() > 0) {
			// uiHandler gets what-1002 before the thread starts.
			uiHandler.sendEmptyMessage(1002);
			videoThread = new GifEncodeThread(PhotoGifActivity.this);
			videoThread.start();
		}
	}

	public void startGifEncode() {
		mode = 1;
		if (imagePaths.size() > 0) {
			uiHandler.sendEmptyMessage(1002);
			gifThread = new GifCreateThread(PhotoGifActivity.this);
			gifThread.start();
		}
	}

	//同时输出视频和GIF
	public void startBothEncode() {
		mode = 2;
		if (imagePaths.size() > 0) {
			uiHandler.sendEmptyMessage(1002);
			dualMode = true;
			videoThread = new GifEncodeThread(PhotoGifActivity.this);
			videoThread.start();
			gifThread = new GifCreateThread(PhotoGifActivity.this);
			gifThread.start();
		}
	}

	/** ----编码相关的基本操作----*/
	//确保编码线程执行完毕
	private void stopEncodeThread() {
		//停止编码线程
		if (videoThread != null) {
			// Sets the thread's flag, then join blocks the caller until the thread ends; if the
			// join is interrupted, videoThread stays non-null.
			videoThread.cancelled = true;
			try {
				videoThread.join();
				videoThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	//加载并合成位图到编码帧上
	synchronized Bitmap loadFrame(String key) {
		Bitmap ret = null;
		Size sz = BitmapUtils.getImageSize(key);
		if (null != sz) {
			int per = sz.width * sz.height;
			int total = frameSizes[quality];
			Bitmap decoded = null;
			// Sources over three times total squared pixels are decoded at 1/k scale; e.g.
			// 4000x3000 with total 640: k = sqrt(12,000,000 / 409,600) ≈ 5.41, so the target is
			// 739x554.
			if (per > total * (3 * total)) {
				double k = Math.sqrt(1.0 * per / (total * total));
				decoded = BitmapUtils.decodeSized(key, (int) (sz.width / k), (int) (sz.height / k), Bitmap.Config.ARGB_8888);
			} else {
				decoded = BitmapUtils.decodeSized(key, total, total, Bitmap.Config.ARGB_8888);
			}
			//从位图合成前景帧
			if (decoded != null) {
				int retW = frameWidth, retH = frameHeight;

				Bitmap cropped = BitmapUtils.cropCenterScaled(decoded, retW,
						retH);
				// cropCenterScaled may return its input; the decoded bitmap is recycled only when
				// the result is a different bitmap.
				if (cropped != decoded) {
					recycleBitmap(decoded);
				}

				// Source and destination are the same rectangle at the origin, so the crop is
				// drawn unscaled into the top-left of frameBitmap.
				srcRect.set(0, 0, retW, retH);
				dstRect.left = (retW - retW) / 2;
				dstRect.top = (retH - retH) / 2;
				dstRect.right = dstRect.left + retW;
				dstRect.bottom = dstRect.top + retH;
				if (cropped != null && !cropped.isRecycled()) {
					canvas.save();
					canvas.setDensity(0);
					canvas.setDrawFilter(drawFilter);
					canvas.drawBitmap(cropped, srcRect, dstRect, null);
					canvas.restore();
				}

				recycleBitmap(cropped);

				// Copies only the frame area and leaves the 8-pixel margin; frameBitmap is reused
				// for the next call.
				if (frameBitmap != null && !frameBitmap.isRecycled()) {
					ret = Bitmap.createBitmap(frameBitmap, 0, 0, frameWidth,
							frameHeight);
				}
			}
		}
		return ret;
	}

	/** ----编码相关的基本操作----*/

	/** ----编解码时的绘图基本操作----*/
	final void updateFrameSizeFromImages() {
		// Used when no size can be read: width 240 (k), height 320 (j).
		int i = 0, j = 320, k = 240;
		int count = imagePaths.size();
		for (i = 0; i < count; i++) {
			int t = 0;
			// Scans in playback order, so with reverse set the last path is tried first; the first
			// readable size wins.
			if(reverse){
				t = count - i - 1;
			}else{
				t = i;
			}
			String key = (String) imagePaths.get(t);
			Size sz = BitmapUtils.getImageSize(key);
			if (sz != null) {
				j = sz.height;
				k = sz.width;
				break;
			}
		}
		setupFrameSize(k, j);
	}

	/**
	 * Clamps the aspect ratio between 9:16 and 16:9 and puts k on the longer side. With k = 640:
	 * 4000x3000 gives 640x480; 900x2000 gets s=9, t=16, so 360x640; 2000x900 gets s=16, t=9, so
	 * 640x360.
	 */
	private synchronized void setupFrameSize(int w, int h) {
		// s : t 为帧的宽高比
		int t = 9, s, r;
		if (w * 16 < h * 9) {
			r = 16;
			s = 9;
		} else {
			r = h;
			s = w;
		}
		if (w * 9 > h * 16) {
			s = 16;
		} else {
			t = r;
		}
		int k = frameSizes[quality];
		if (s < t) {
			frameWidth = k * s / t;
			frameHeight = k;
		} else {
			frameWidth = k;
			frameHeight = k * t / s;
		}
		// Rounds down to even values, e.g. 641 becomes 640.
		frameWidth &= ~0x01;
		frameHeight &= ~0x01;
		// 计算帧BITMAP

		if (frameBitmap == null || frameBitmap.isRecycled()
				|| frameBitmap.getWidth() != frameWidth + 8
				|| frameBitmap.getHeight() != frameHeight + 8) {
			recycleBitmap(frameBitmap);
			frameBitmap = Bitmap.createBitmap(frameWidth + 8, frameHeight + 8,
					Bitmap.Config.ARGB_8888);
		}

		canvas = new Canvas(frameBitmap);
		canvas.setDrawFilter(drawFilter);
	}

	//处理instagram分享
	final void shareToInstagram() {

		// Sends the video only to the package checked below if it is installed, otherwise shows a
		// toast; the activity finishes in both cases.
		if (videoPath != null) {
			Uri uri = Uri.fromFile(new File(videoPath));
			String type = "video/*";

			Intent mIntent = new Intent(Intent.ACTION_SEND);

			PackageInfo packageInfo = null;
			try {
				mIntent.setType(type);
				mIntent.putExtra(Intent.EXTRA_STREAM, uri);
				packageInfo = getPackageManager().getPackageInfo("com.instagram.android",
						0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (packageInfo != null) {
				mIntent.setPackage("com.instagram.android");
				startActivity(mIntent);
			} else {
				Toaster.showToast(
						R.string.toast_share_instagram_incomplete,
						Toast.LENGTH_LONG);
			}

			finish();
		}
	}

	/**
	 * Scales the frame uniformly and centres it in a w x h box; a surface wider than tall matches
	 * its height to frameWidth. E.g. surface 1080x1920, frame 640x480: scales 1.6875 and 4, the
	 * smaller wins, and the rect is (0, 555, 1080, 1365). Before layout ret is returned unchanged.
	 */
	final Rect fitRectToSurface(Rect ret, int w, int h) {
		if (surfaceView.getWidth() == 0 || surfaceView.getHeight() == 0)
			return ret;

		float scaleW = 1.0f;
		float scaleH = 1.0f;
		float scale = 1.0f;
		if (surfaceView.getWidth() > surfaceView.getHeight()) {
			scaleW = surfaceView.getHeight() * 1.0f / this.frameWidth;
			scaleH = surfaceView.getWidth() * 1.0f / this.frameHeight;
		} else {
			scaleW = surfaceView.getWidth() * 1.0f / this.frameWidth;
			scaleH = surfaceView.getHeight() * 1.0f / this.frameHeight;
		}

		scale = scaleW < scaleH ? scaleW : scaleH;
		scaleW = scale;
		scaleH = scale;

		int dw = (int) (scaleW * this.frameWidth);
		int dh = (int) (scaleH * this.frameHeight);
		ret.left = (w - dw) / 2;
		ret.top = (h - dh) / 2;
		ret.right = w - (w - dw) / 2;
		ret.bottom = h - (h - dh) / 2;

		return ret;
	}

	//恢复绘制
	final void cancelDecode() {
		uiHandler.removeMessages(5);
		// 恢复SURFACE 绘图
		if (frameThread != null && frameThread.isAlive()) {
			frameThread.wakeUp();
		}
	}

	/** ----编解码时的绘图基本操作----*/

	//保存当前参数
	void saveParams(String saveDir) {
		// Stores quality, the reverse flag and delayTime in speed, done and count; frames is
		// cleared first so repeated saves do not pile up.
		gifParams.speed = quality;
		gifParams.done = reverse;
		gifParams.count = delayTime;
		gifParams.path = saveDir;
		gifParams.frames.clear();
		for (int i = 0; i < imagePaths.size(); i++) {
			String key = (String) imagePaths.get(i);
			gifParams.frames.add(key);
		}
	}

	private void recycleBitmap(Bitmap bmp) {
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Progress 0 to 9 maps to 100 to 1000 ms, e.g. 4 gives 500; the value is saved on every
		// change.
		delayTime = 100 + progress * 100;
		SharedPrefsUtil.putInt("gif_delay_time", delayTime);

		showDelayLabel(delayTime);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	private Runnable hideLabelTask = new Runnable() {
		@Override
		public void run() {
			Animation anim = new AlphaAnimation(1, 0);
			anim.setDuration(1000);
			anim.setAnimationListener(fadeListener);

			delayLabel.startAnimation(anim);
		}
	};

	boolean labelFading = false;

	final Animation.AnimationListener fadeListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			labelFading = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Hiding the label at the end stops it showing again at full opacity once the
			// animation is over.
			labelFading = false;
			if (delayLabel.getVisibility() == View.VISIBLE) {
				delayLabel.setVisibility(View.GONE);
			}
		}
	};

	protected void showDelayLabel(int time) {

		// During a fade a change only cancels the animation; the text and hide timer stay as they
		// were.
		if (labelFading) {
			delayLabel.clearAnimation();
		} else {

			if (delayLabel.getVisibility() == View.GONE) {
				delayLabel.setVisibility(View.VISIBLE);
			}

			// Restarting the timer means the fade begins 2 s after the last change.
			mainHandler.removeCallbacks(hideLabelTask);
			mainHandler.postDelayed(hideLabelTask, 2000);

			// Seconds with one decimal, e.g. 600 ms shows 0.6.
			DecimalFormat numFormat = new DecimalFormat("#0.0");
			delayLabel
					.setText(numFormat.format(time * 1.0f / 1000) + getString(R.string.rookie_deep));
		}
	}
}
