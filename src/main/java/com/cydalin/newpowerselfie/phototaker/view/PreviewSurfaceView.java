/*
 * Hosts a GL preview surface that accepts only a BaseEffectRenderer and renders on demand.
 */
package com.cydalin.newpowerselfie.phototaker.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.cydalin.newpowerselfie.phototaker.capturemodule.BaseEffectRenderer;
import com.cydalin.util.DeviceUtil;

import java.security.InvalidParameterException;

public class PreviewSurfaceView extends GLSurfaceView {
	private int mEGLContextClientVersion;

	public BaseEffectRenderer mRenderer;

	private void init(Context context) {
		// Pick the GLES client version the device supports.
		if (DeviceUtil.isGles3Supported(context)) {
			mEGLContextClientVersion = 2;
		}  else if (DeviceUtil.isGles2Supported(context)) {
			mEGLContextClientVersion = 2;
		} else {
			mEGLContextClientVersion = 1;
		}
		setEGLContextClientVersion(mEGLContextClientVersion);
	}

	public PreviewSurfaceView(Context context) {
		super(context);
		init(context);
	}

	public PreviewSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Rejects any renderer that is not a BaseEffectRenderer with InvalidParameterException.
	 */
	@Override
	public void setRenderer(Renderer renderer) {
		if (!(renderer instanceof BaseEffectRenderer)) {
			throw new InvalidParameterException("Only support OpenGLRenderer");
		}
		getHolder().setFormat(PixelFormat.RGBA_8888);
		// An RGBA 8888 config with a 16-bit depth buffer and no stencil; GLSurfaceView needs the
		// config chooser set before the renderer.
		super.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		super.setRenderer(renderer);
		// Frames are drawn only on requestRender, so one request is made here to get the first
		// frame drawn.
		super.setRenderMode(RENDERMODE_WHEN_DIRTY);
		super.requestRender();

		mRenderer = (BaseEffectRenderer) renderer;
	}
}
