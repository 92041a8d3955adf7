/*
 * Builds SessionConfig presets for fixed output sizes and maps a small size index to them. Every
 * preset uses the caller's file path and orientation and a 192000 bit/s audio bitrate. The 320-
 * and 480-wide sizes use 3,000,000 bit/s video, and the 720-wide sizes use 6,000,000 bit/s.
 */
package com.cydalin.newpowerselfie.recoder;

public class ConfigUtils {
	
	public static SessionConfig create320x480pSessionConfig(String filePath, int orientationDegrees) {
		return new SessionConfig.Builder(filePath)
        .withVideoResolution(320, 480).withVideoBitrate(3000000)
        .withAudioBitrate(192000)
        .withOrientationDegress(orientationDegrees).build();
	}
	
	public static SessionConfig create320x320pSessionConfig(String filePath, int orientationDegrees) {
		return new SessionConfig.Builder(filePath)
        .withVideoResolution(320, 320).withVideoBitrate(3000000)
        .withAudioBitrate(192000)
        .withOrientationDegress(orientationDegrees).build();
	}
	
	public static SessionConfig create480x640pSessionConfig(String filePath, int orientationDegrees) {
		return new SessionConfig.Builder(filePath)
        .withVideoResolution(480, 640).withVideoBitrate(3000000)
        .withAudioBitrate(192000)
        .withOrientationDegress(orientationDegrees).build();
	}
	
	public static SessionConfig create480x480pSessionConfig(String filePath, int orientationDegrees) {
		return new SessionConfig.Builder(filePath)
        .withVideoResolution(480, 480).withVideoBitrate(3000000)
        .withAudioBitrate(192000)
        .withOrientationDegress(orientationDegrees).build();
	}
	
	public static SessionConfig create720x960pSessionConfig(String filePath, int orientationDegrees) {
		return new SessionConfig.Builder(filePath)
        .withVideoResolution(720, 960).withVideoBitrate(6000000)
        .withAudioBitrate(192000)
        .withOrientationDegress(orientationDegrees).build();
	}
	
	public static SessionConfig create720x720pSessionConfig(String filePath, int orientationDegrees) {
		return new SessionConfig.Builder(filePath)
        .withVideoResolution(720, 720).withVideoBitrate(6000000)
        .withAudioBitrate(192000)
        .withOrientationDegress(orientationDegrees).build();
	}
	
	/**
	 * wh selects a preset from 0 to 5 as listed below; for example, wh = 2 yields 720x960 at
	 * 6,000,000 bit/s.
	 */
	public static SessionConfig createSessionConfig(String filePath, int orientationDegrees, int wh) {
		SessionConfig config = null;
		switch (wh) {
		case 0: // 480x640
			config = create480x640pSessionConfig(filePath, orientationDegrees);
			break;
		case 1: // 480x480
			config = create480x480pSessionConfig(filePath, orientationDegrees);
			break;
		case 2: // 720x960
			config = create720x960pSessionConfig(filePath, orientationDegrees);
			break;
		case 3: // 720x720
			config = create720x720pSessionConfig(filePath, orientationDegrees);
			break;
		case 4: // 320x480
			config = create320x480pSessionConfig(filePath, orientationDegrees);
			break;
		case 5: // 320x320
			config = create320x320pSessionConfig(filePath, orientationDegrees);
			break;
		// Any other index leaves config null, and that null is returned, so callers must check the
		// result.
		default:
			break;
		}
		return config;
	}

}
