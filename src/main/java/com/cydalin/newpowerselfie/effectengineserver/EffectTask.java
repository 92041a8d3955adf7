/*
 * One effect request: an effect id, input and output paths, and a completion callback. submit
 * queues the task. A worker thread later calls execute, which runs the native engine and stores an
 * EffectResult, and then notifyResult hands that result to the callback. The result field is
 * shared between the two calls, so notifyResult must follow execute or the callback receives null.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import android.graphics.Bitmap;

import com.cydalin.newpowerselfie.effectengineserver.jni.EffectEngine;

public class EffectTask {

	public final int effectId;
	public final String inputPath;
	public final String outputPath;
	public final EffectCallback callback;
	
	private EffectResult result = null;
	
	public EffectTask(int effectId, String inputPath, String outputPath, EffectCallback callback) {
		this.effectId = effectId;
		this.inputPath = inputPath;
		this.outputPath = outputPath;
		this.callback = callback;
	}
	
	EffectTask execute() {

		// invalid parameters until the engine reports otherwise
		result = new EffectResult(3);
		
		// If any check fails, the engine is skipped and the result keeps code 3.
		if (EffectRequirements.isRunnableEffectId(effectId) && inputPath != null && outputPath != null) {
			EffectEngine engine = new EffectEngine();
			
			engine.init(effectId);
			
			int code;
			
			if (EffectRequirements.needsExtraParam(effectId)) {
				// Ids 2049 to 4117 get an asset bitmap to merge. For example, 2074 loads
				// pf_bubble2.png, and ids missing from the asset table pass null.
				Bitmap extra = EffectBitmapProvider.loadBitmap(effectId);
				code = engine.doMergeFile(inputPath, outputPath, extra);
			} else {
				code = engine.doEffectFile(inputPath, outputPath);
			}
			
			// Any nonzero engine code becomes 1, so callers only ever see 0, 1 or 3.
			if (code == 0) {
				result.code = 0;
			} else {
				result.code = 1;
			}
			
			// Reached only if the engine call returns normally.
			engine.release();
		}
		return EffectTask.this;
	}
	
	EffectTask submit() {
		EffectTaskExecutor.post(this);
		return EffectTask.this;
	}
	
	EffectTask notifyResult() {
		if (callback != null) {
			callback.onComplete(result);
		}		
		return EffectTask.this;
	}
}
