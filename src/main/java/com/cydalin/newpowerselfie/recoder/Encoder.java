/*
 * Contract for recording encoders: start, stop, query state, and reconfigure with a new session.
 */
package com.cydalin.newpowerselfie.recoder;

public interface Encoder {

	boolean isRecording();
	void startRecording();
	void stopRecording();
	void reset(SessionConfig config);

}
