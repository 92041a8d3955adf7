package app.share.task;

import java.io.OutputStream;

import wshz.share.ShareTaskListener;

public class ProgressMultipartEntity extends org.apache.http.entity.a.g {

	private final ShareTaskListener session;
	private final ShareTask shareTask;

	public ProgressMultipartEntity(ShareTaskListener session, ShareTask shareTask) {
		super();
		this.session = session;
		this.shareTask = shareTask;
	}

	/**
	 * Wraps the stream so bytes written while the entity is sent can be reported to the listener
	 * and task as progress.
	 */
	@Override
	public void writeTo(OutputStream outstream) {
		super.writeTo(new ProgressOutputStream(this, outstream, session, shareTask));
	}

}
