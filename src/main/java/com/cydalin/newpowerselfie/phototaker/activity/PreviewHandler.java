/*
 * Runs the preview screen's steps on the UI thread, chosen by message code. 1000 sets up the
 * preview, 1001 finishes after saving, 1002 shows a new popup, 1003 composes the image and 1004
 * starts location tagging. 1005 shows the share menu, 1006 scrolls the picker and 12001 writes
 * coordinates into a file. Cases 1001 to 1003 share the actionBarHelper popup field, and each
 * first dismisses any popup shown and clears the field.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.GpsThread;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.phototaker.capturemodule.ImageManager;
import com.cydalin.newpowerselfie.phototaker.dialog.PopupManager;
import com.cydalin.newpowerselfie.phototaker.preview.PhotoRenderer;
import com.cydalin.util.Toaster;

import java.util.Map;

class PreviewHandler extends Handler {
	final PhotoPreviewActivity activity;

	PreviewHandler(final PhotoPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message message) {
		switch (message.what) {
		case 1000: {
			this.activity.setupPreview();
			break;
		}
		// After a save, starts location tagging if the preference is on. A pending share then
		// shares the saved file and keeps the screen open. Otherwise an external image gets a
		// toast with its path and result 200, and the screen closes. With no output file, the
		// screen closes after a failure toast.
		case 1001: {
			if (this.activity.actionBarHelper != null) {
				this.activity.actionBarHelper.dismissPopup();
				this.activity.actionBarHelper = null;
			}
			if (this.activity.hasOutputFile()) {
				final boolean saveLocation = SharedPrefsUtil.getBoolean("save_photo_location", false);
				if (saveLocation) {
					new GpsThread(this.activity, this.activity.outputPath, this.activity.uiHandler)
							.start();
				}
				if (this.activity.pendingSave) {
					this.activity.pendingSave = false;
					this.activity.shareMenu.setImagePath(this.activity.outputPath);
					this.activity.shareMenu.dispatchShare();
					break;
				}
				if (this.activity.externalImage) {
					Toaster.showToast(
							this.activity.getResources().getString(R.string.edit_save_ok) + this.activity.outputPath, 1);
					this.activity.setResult(200);
				}
				this.activity.finish();
				break;
			} else {
				Toaster.showToast("save failed", 2000);
				this.activity.finish();
				break;
			}
		}
		case 1002: {
			if (this.activity.actionBarHelper != null) {
				this.activity.actionBarHelper.dismissPopup();
				this.activity.actionBarHelper = null;
			}
			// No new popup is shown once the activity is finishing.
			if (!this.activity.isFinishing()) {
				this.activity.actionBarHelper = new PopupManager(this.activity);
				this.activity.actionBarHelper.show(false, false);
			}
			break;
		}
		case 1003: {
			if (this.activity.actionBarHelper != null) {
				this.activity.actionBarHelper.dismissPopup();
				this.activity.actionBarHelper = null;
			}
			// The single photo gets its editor here, once the backdrop is loaded; a collage has
			// one already.
			if (this.activity.imageEditor == null && this.activity.backdropBitmap != null) {
				// The scale is outputWidth over the backdrop width, e.g. an output of 2000 over a
				// backdrop of 500 gives 4.0.
				this.activity.imageEditor = new PhotoRenderer(this.activity, this.activity.sourceImage,
						this.activity.previewImage, this.activity.backdropBitmap,
						this.activity.outputWidth / (float) this.activity.backdropBitmap.getWidth(),
						this.activity.externalImage);
			}
			if (this.activity.imageEditor != null) {
				this.activity.imageEditor.compose();
				// For a locked image, the lock icon and the share menu appear after composing.
				if (this.activity.imageLocked) {
					this.activity.lockIcon.setVisibility(View.VISIBLE);
					this.activity.showShareMenu();
				}
			}
			break;
		}
		case 1004: {
			if (this.activity.hasOutputFile()) {
				final boolean saveLocation = SharedPrefsUtil.getBoolean("save_photo_location", false);
				if (saveLocation) {
					new GpsThread(this.activity, this.activity.outputPath, this.activity.uiHandler)
							.start();
				}
			}
			break;
		}
		case 1005: {
			this.activity.showShareMenu();
			break;
		}
		case 1006: {
			// Scrolls to the selected entry of whichever adapter the picker grid is showing, 50 dp
			// per entry, so index 3 scrolls to 150 dp in pixels.
			final int selected = (this.activity.colorAdapter == this.activity.pickerGrid.getAdapter())
					? this.activity.colorAdapter.getSelectedIndex()
					: this.activity.textureAdapter.getSelectedIndex();
			this.activity.pickerScroll.scrollTo(selected * ScreenUtil.dpToPx(50), 0);
			break;
		}
		case 12001: {
			// obj must be a Map with a String "imagePath" and Double "longitude" and "latitude"; a
			// missing coordinate fails on unboxing.
			final Map map = (Map) message.obj;
			ImageManager.writeLocation((String) map.get("imagePath"), 0, ((Double) map.get("longitude")).doubleValue(),
					((Double) map.get("latitude")).doubleValue());
			break;
		}
		default:
			break;
		}
	}
}
