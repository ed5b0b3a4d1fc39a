/*
 * Implements ActionListener for an UploadTask. action() uploads the path through the task's
 * fragment with a RetryUploadListener, which feeds the result back into the fragment's handler.
 * error() hides the loading view, refreshes the list and shows a resubmit dialog wired to
 * RetryClickListener.
 */
package com.pelrenia.originalitytreasure.ui.main;

import com.ixdavan.lib.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.oss.ActionListener;

class ErrorActionListener implements ActionListener {


    private final String path;
    private final OriginalityInfo info;
    final UploadTask task;

    ErrorActionListener(UploadTask task, String path, OriginalityInfo info) {
        this.task = task;
        this.path = path;
        this.info = info;
    }

    @Override
    public void action() {
        task.frag.upload("正在上传文件", path, new RetryUploadListener(this, info));

    }

    @Override
    public void error() {
        task.frag.hideLoadingView();
        task.frag.mListView.triggerRefresh(true);
        AlertDialogUtil.showAlert(task.frag.getActivity(), "提交失败", "重新提交", new RetryClickListener(this, path, info));
    }
}
