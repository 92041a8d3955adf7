/*
 * A multipart body whose writeTo wraps the target stream in a ProgressOutputStream built from this
 * entity, the listener and the task, so every part is written through that wrapper.
 */
package app.share.task;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

import wshz.share.ShareTaskListener;

public class ProgressMultipartEntity extends MultipartEntity {

	private final ShareTaskListener session;
	private final ShareTask shareTask;

	public ProgressMultipartEntity(ShareTaskListener session, ShareTask shareTask) {
		super();
		this.session = session;
		this.shareTask = shareTask;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new ProgressOutputStream(this, outstream, session, shareTask));
	}

}
