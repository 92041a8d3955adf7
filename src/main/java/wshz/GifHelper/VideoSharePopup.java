package wshz.GifHelper;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.activity.PhotoGifActivity;

/**
 * Bottom menu of the GIF screen's save button: save as GIF, as video, or both. The popup is
 * dismissed before the chosen encoding starts; cancel and the backdrop only close it.
 */
public class VideoSharePopup implements View.OnClickListener {
	private final PhotoGifActivity activity;
	private final PopupWindow popup;

	private VideoSharePopup(View anchor, PhotoGifActivity activity) {
		this.activity = activity;
		View contentView = View.inflate(activity, R.layout.popup_gif_integration, null);
		contentView.setOnClickListener(this);
		contentView.findViewById(R.id.save_gif).setOnClickListener(this);
		contentView.findViewById(R.id.save_video).setOnClickListener(this);
		contentView.findViewById(R.id.save_gif_video).setOnClickListener(this);
		contentView.findViewById(R.id.save_cancel).setOnClickListener(this);
		popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setOutsideTouchable(true);
		popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Closes the menu still open from an earlier tap, then shows a new one over the anchor.
	 */
	public static VideoSharePopup show(VideoSharePopup previous, View anchor, PhotoGifActivity activity) {
		if (previous != null && previous.popup.isShowing()) {
			previous.popup.dismiss();
		}
		return new VideoSharePopup(anchor, activity);
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
		// The activity's method names are crossed: startVideoEncode writes the GIF and
		// startGifEncode the MP4.
		int id = v.getId();
		if (id == R.id.save_gif) {
			activity.startVideoEncode();
		} else if (id == R.id.save_video) {
			activity.startGifEncode();
		} else if (id == R.id.save_gif_video) {
			activity.startBothEncode();
		}
	}
}
