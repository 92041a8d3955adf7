package wshz.share;

import app.share.task.ShareTask;

/**
 * 分享回调类
 */
public interface ShareTaskListener {
    void onShareStart();
    void onShareSuccess(ShareTask shareTask);
    void onShareComplete(ShareTask shareTask, boolean isFirst);
    void onShareCancel();
    void onShareError(ShareTask shareTask);
    void onAuthStart();
    void onAuthEnd();
}
