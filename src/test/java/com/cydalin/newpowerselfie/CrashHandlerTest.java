/*
 * Checks that the default uncaught-exception handler, in place once the application starts, is a
 * CrashHandler, and that calling it writes exactly one file under the uncaught folder of
 * PhotoPaths.getLogDir, named by a timestamp and holding the exception's trace.
 */
package com.cydalin.newpowerselfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.newpowerselfie.helper.PhotoPaths;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The handler the application registers writes an uncaught exception's trace. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionWritesItsTraceUnderLogUncaught() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);

        // Called directly instead of by throwing, so the test thread lives on to read the log.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("lens stuck"));

        File[] logs = new File(PhotoPaths.getLogDir(), "uncaught").listFiles();
        // Exactly one file, so the folder must hold no earlier logs.
        assertEquals(1, logs.length);
        // Four digits and then five two-digit groups, joined by hyphens, with no extension.
        assertTrue(logs[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d"));
        String trace = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(trace.startsWith("java.lang.IllegalStateException: lens stuck"));
        assertTrue(trace.contains("at com.cydalin.newpowerselfie.CrashHandlerTest"));
    }
}
