/*
 * Lets the user browse a directory tree and pick a file, returning its path to the caller under
 * the "url" extra. The directory comes from the launching intent's "url" extra, and its entries
 * are loaded off the UI thread by a LoadFilesTask that onDestroy cancels. Tapping a directory
 * (type 13) opens another instance of this activity for a result. Tapping a file row returns that
 * path. The adapter's own click listener instead opens the file in an external viewer.
 * onActivityResult passes a child's chosen path up, so every open instance in the chain finishes
 * in turn.
 */
package com.pelrenia.originalitytreasure.ui.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalneto.enterprise.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.FileInfo;
import com.pelrenia.originalitytreasure.ui.testify.SelectFileAdapter;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;

import java.io.File;
import java.util.ArrayList;

public class SelectFileAct extends BaseActivity {
    SelectFileAdapter mAdapter;

    @ViewInject(R.id.list_view)
    ListView mListView;

    @ViewInject(R.id.def_view)
    DefaultView mDefView;

    private AsyncTask<String, Void, ArrayList<FileInfo>> mLoadTask;

    /**
     * With no path given, browsing starts at the SD card directory constant.
     */
    public static Intent newIntent(Context context) {
        return newIntent(context, Constants.Directorys.SDCARD);
    }

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, SelectFileAct.class);
        // The "url" key does two jobs: onCreate reads it here to pick the directory to list, and
        // the same key carries the selected path back in results.
        intent.putExtra("url", url);

        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_select_file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initHeader("文件选择");
        mAdapter = new SelectFileAdapter(SelectFileAct.this);
        // This listener is given to the adapter for clickable views inside rows, and each such
        // view's tag must hold its FileInfo. Directories still drill down, but a plain file is
        // opened in an external viewer chosen by MIME type rather than being returned as the
        // selection.
        mAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                FileInfo fileInfo = (FileInfo) view.getTag();
                // 类型 13 为目录
                if (fileInfo.getType() == 13) {
                    // Request code 1 is never checked in onActivityResult; any RESULT_OK from the
                    // child is treated as a completed selection.
                    startActivityForResult(newIntent(SelectFileAct.this, fileInfo.getUrl()), 1);
                } else {
                    File file = new File(fileInfo.getUrl());
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //Intent.FLAG_ACTIVITY_NEW_TASK 启动新的Activity的标志
                    intent.setAction(Intent.ACTION_VIEW); //设置Intent的动作为 显示给用户
                    String type = Util.getMIMEType(file);
                    intent.setDataAndType(Uri.fromFile(file), type); //设置Intent类型
                    startActivity(intent);
                }
            }
        });
        mListView.setAdapter(mAdapter);

        // A whole-row tap is the selection path: a directory opens a nested picker, and any other
        // entry ends this picker with its path as the result.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                FileInfo fileInfo = (FileInfo) mAdapter.getItem(position);
                if (fileInfo.getType() == 13) {
                    startActivityForResult(newIntent(SelectFileAct.this, fileInfo.getUrl()), 1);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("url", fileInfo.getUrl());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        mDefView.setStatus(DefaultView.Status.loading);
        loadData(getIntent().getStringExtra("url"));
    }

    private void loadData(String pathSD) {
        // 开启一个异步任务检索指定目录下的文件
        mLoadTask = new LoadFilesTask(SelectFileAct.this);
        // The task is kept in mLoadTask so onDestroy can cancel it if the activity closes before
        // loading ends.
        TaskUtils.executeAsyncTask(mLoadTask, pathSD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Suppose the user goes root → A → B and picks a file in B. B finishes with the url, A
        // receives RESULT_OK and forwards the same url and finishes, then root does the same, so
        // the original caller gets the path. A child closed with back returns RESULT_CANCELED, so
        // this level stays open.
        if (resultCode == RESULT_OK) {
            String targetUrl = data.getStringExtra("url");
            Intent intent = new Intent();
            intent.putExtra("url", targetUrl);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadTask != null) {
            // Cancelling with true allows the background work to be interrupted. Nulling the field
            // drops the reference to the finished activity's task.
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
    }
}
