/*
 * Lets the user browse a directory and pick one file, returning it to the caller as a serialized
 * "fileInfo" extra. The directory comes from the "url" extra, and an AsyncTask lists its entries
 * sorted by name, skipping hidden ones. Tapping a folder row or a folder icon starts a nested
 * instance of this activity for a result. Tapping a file row returns that file, while tapping a
 * file's icon tries to open it in a viewer. Each level passes an OK result from below up to its
 * own caller and finishes, so the chosen file travels back through every level. onDestroy cancels
 * the load task so the task no longer updates the views.
 */
package com.pelrenia.originalitytreasure.ui.testify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.FileInfo;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class SelectFileAct extends BaseActivity {

    private HeaderView mHeaderView;
    private ListView mListView;
    private SelectFileAdapter mAdapter;
    DefaultView mDefView;
    private AsyncTask<String, Void, ArrayList<FileInfo>> mLoadTask;


    /**
     * The "url" extra is the directory path that setView passes to loadData.
     */
    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, SelectFileAct.class);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_select_file;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mListView = (ListView) findViewById(R.id.lv_select_file);
        mDefView = (DefaultView) findViewById(R.id.default_view);
        // setView needs the header, list and default view, so it must run only after they are
        // found here.
        setView();
    }

    private void setView() {
        mHeaderView.setTitle(R.string.tensity_select_file);
        mHeaderView.setArrowBackListener(new BackListener());

        mAdapter = new SelectFileAdapter(this);
        mAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's tag is the row's FileInfo, set by SelectFileAdapter.getItemView.
                FileInfo item = (FileInfo) v.getTag();
                // 13 = folder
                if (item.getType() == 13) {
                    // The request code 1 is not checked in onActivityResult; any OK result is
                    // passed up.
                    startActivityForResult(
                            newIntent(SelectFileAct.this, item.getUrl()), 1);
                } else {
                    File file = new File(item.getUrl());
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 设置intent的Action属性
                    intent.setAction(Intent.ACTION_VIEW);
                    // 获取文件file的MIME类型
                    String type = Util.getMIMEType(file);
                    // 设置intent的data和Type属性。
                    intent.setDataAndType(Uri.fromFile(file), type);
                    // 跳转
                    try {
                        startActivity(intent);
                    } catch (RuntimeException e) {
                        // No viewer for this type, or the system refuses a file Uri; the tap
                        // then does nothing.
                    }
                }
            }
        });
        mListView.setAdapter(mAdapter);
        // A tap on the row, not the icon, chooses a file: it returns the file as the result
        // instead of opening it.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo item = (FileInfo) mAdapter.getItem(position);
                if (item.getType() == 13) {
                    startActivityForResult(
                            newIntent(SelectFileAct.this, item.getUrl()), 1);
                } else {
                    Intent intent = new Intent();
                    // onActivityResult reads this back with getSerializableExtra, so the same key
                    // must be used at every level.
                    intent.putExtra("fileInfo", item);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        // The loading state stays until onPostExecute switches to showData.
        mDefView.setStatus(DefaultView.Status.loading);
        loadData(getIntent().getStringExtra("url"));
    }

    private void loadData(String pathSD) {
        mLoadTask = new AsyncTask<String, Void, ArrayList<FileInfo>>() {

            @Override
            protected ArrayList<FileInfo> doInBackground(String... params) {
                ArrayList<FileInfo> files = new ArrayList<FileInfo>();
                files.addAll(getFiles(params[0]));
                return files;
            }

            private ArrayList<FileInfo> getFiles(String filePath) {
                File root = new File(filePath);
                // listFiles returns null when the path is not a readable directory; both null
                // checks then lead to an empty list, which shows as no rows.
                File[] files = root.listFiles();
                if (files != null) {
                    // Names are compared with case-sensitive String.compareTo, so for example
                    // "Zeta" sorts before "alpha".
                    Arrays.sort(files, new Comparator<File>() {
                        public int compare(File lhs, File rhs) {
                            int i = 0;
                            try {
                                i = lhs.getName().compareTo(rhs.getName());
                            } catch (Exception e) {
                                // do nothing.
                            }
                            return i;
                        }
                    });
                }
                ArrayList<FileInfo> list = new ArrayList<FileInfo>();
                if (files != null) {
                    for (File file : files) {
                        // Hidden entries and any entry named exactly "chuangyibao" are left out of
                        // the list.
                        if (!file.isHidden() && !"chuangyibao".equals(file.getName())) {
                            FileInfo item = new FileInfo();
                            item.setName(file.getName());
                            item.setUrl(file.getAbsolutePath());
                            if (file.isDirectory()) {
                                // Type 13 marks a directory; both click handlers and the adapter's
                                // icon lookup check for it.
                                item.setType(13);
                            } else {
                                item.setType(FileUtil.getLocalFileType(file.getAbsolutePath()));
                            }
                            list.add(item);
                        }
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<FileInfo> result) {
                // After onDestroy cancels the task, the result is dropped, so the adapter and
                // default view of a destroyed activity are not touched.
                if (!isCancelled()) {
                    mAdapter.addAllDataAndNotify(result);
                    mDefView.setStatus(DefaultView.Status.showData);
                }
            }
        };
        TaskUtils.executeAsyncTask(mLoadTask, new String[]{pathSD});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result, for example when the user backs out of a subfolder, leaves this level
        // open so browsing continues here.
        if (resultCode == Activity.RESULT_OK) {
            FileInfo fileInfo = (FileInfo) data.getSerializableExtra("fileInfo");
            Intent intent = new Intent();
            intent.putExtra("fileInfo", fileInfo);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void showContent() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadTask != null) {
            // cancel(true) may interrupt the listing thread, and onPostExecute is then not called
            // with a result.
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
    }
}
