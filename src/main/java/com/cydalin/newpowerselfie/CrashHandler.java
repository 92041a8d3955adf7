/*
 * Handles any throwable no other handler caught. It releases all cameras, cancels the app's
 * notifications, and logs a marker line through FileLogger. It then writes the stack trace to a
 * timestamped file and kills the process. The constructor stores the crash log directory in the
 * application's uncaughtLogDir field and creates that directory, so uncaughtException relies on
 * the constructor having run.
 */
package com.cydalin.newpowerselfie;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;

import com.cydalin.newpowerselfie.helper.FileLogger;
import com.cydalin.newpowerselfie.helper.PhotoPaths;
import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕捉
 * */

class CrashHandler implements Thread.UncaughtExceptionHandler {

	final PowerCamApplication app;
	
	/**
	 * Creates the directory up front so that writing the crash file later needs no directory
	 * handling while the app is failing.
	 */
	public CrashHandler(PowerCamApplication context) {
		app = context;
		context.uncaughtLogDir = PhotoPaths.getLogDir() + "uncaught/";
		File f = new File(context.uncaughtLogDir);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable ex) {
		// Cleanup runs before any logging so that cameras and notifications are freed even if a
		// later step throws.
		CameraHolder.releaseAll();
		((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		String classname = "WSApplication";
		FileLogger.error(classname, "============ A uncaught exception happened, detail as followed ===========");
		ex.printStackTrace();
		String log = null;
		{
			ByteArrayOutputStream baos = null;
			PrintStream ps = null;
			// Renders the stack trace into memory through a PrintStream. If this fails, log stays
			// null.
			try {	
				baos = new ByteArrayOutputStream();
				ps = new PrintStream(baos);
				ex.printStackTrace(ps);
				byte[] data = baos.toByteArray();
				log = new String(data);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (ps != null) {
						ps.flush();
						ps.close();
					}
					if (baos != null) {
						baos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		String errorLogFileName;
		try {
			// The name has one-second resolution, so two crashes within the same second map to one
			// file, and writeLogFile replaces the earlier one.
			errorLogFileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
		} catch (Exception e) {
			e.printStackTrace();
			errorLogFileName = "error";
		}
		File errorlog = new File(app.uncaughtLogDir + errorLogFileName);
		writeLogFile(errorlog, log);
		FileLogger.error(classname, "error log file is " + errorLogFileName);
		// Ends the process at once; the app does not keep running after a crash.
		Process.killProcess(Process.myPid());
	}
	
	/**
	 * Replaces any existing file, then writes the content with the platform default charset. Every
	 * exception is printed and swallowed. A null content makes getBytes throw inside the try,
	 * which leaves an empty file.
	 */
	private void writeLogFile(File logFile, String content) {
		FileOutputStream fos = null;
		try {	
			if (logFile.exists()) {
				logFile.delete();
			}
			logFile.createNewFile();
			fos = new FileOutputStream(logFile);
			fos.write(content.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	
}
