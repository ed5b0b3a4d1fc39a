/*
 * Handles the resubmit dialog button: a click restarts the whole upload by calling the fragment's
 * fileUpload with the same path and OriginalityInfo, reached through the ErrorActionListener's
 * task, then closes the dialog.
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.content.DialogInterface;

import com.pelrenia.originalitytreasure.model.OriginalityInfo;

class RetryClickListener implements DialogInterface.OnClickListener {


    private final String path;
    private final OriginalityInfo info;
    final ErrorActionListener actionListener;

    RetryClickListener(ErrorActionListener actionListener, String path, OriginalityInfo info) {
        this.actionListener = actionListener;
        this.path = path;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        actionListener.task.frag.fileUpload(path, info);
        dialog.dismiss();
    }
}
