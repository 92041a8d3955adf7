/*
 * Wraps an output stream so every write is passed to the underlying stream and then counted. After
 * each write call, the running byte total is stored in the given ShareTask and the listener is
 * notified. The value set on the task is always the absolute total so far, not the size of the
 * latest chunk.
 */
package app.share.task;

import wshz.share.ShareTaskListener;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that reports the number of bytes written so far to the listener.
 */
public class ProgressOutputStream extends FilterOutputStream {
	final ProgressMultipartEntity engine;
	private final ShareTaskListener listener;
	private final ShareTask task;
   
    private long offset = 0;
    private long bytesWritten;
   
    public ProgressOutputStream(ProgressMultipartEntity engine, OutputStream out, ShareTaskListener listener, ShareTask task) {
        super(out);
        this.engine = engine;
        this.listener = listener;
        this.task = task;
        bytesWritten = 0;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
        // The count grows only after the underlying write returns, so a write that throws leaves
        // the total unchanged.
        bytesWritten += length;
        
        if(listener != null && task != null){
        	task.setProgress(bytesWritten);
        	listener.onTaskProgressChanged(task);
        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        bytesWritten ++;
        if(listener != null && task != null){
        	task.setProgress(bytesWritten);
        	listener.onTaskProgressChanged(task);
        }
    }
}
