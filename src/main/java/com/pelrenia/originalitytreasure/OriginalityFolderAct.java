/*
 * Carries the folder id, name and option in its intent extras. It shows the name in the header and
 * hosts a MainFrag in its container. The fragment reads the extras and, for a pick, sets the
 * activity's result.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.base.BaseFragActivity;
import com.pelrenia.originalitytreasure.ui.main.MainFrag;

/**
 * The creations of one folder, shown by MainFrag, which reads this screen's "folderId" and
 * "option" extras. Option 1 browses them; option 2 is a pick, where a tap returns that creation's
 * name and id with RESULT_OK.
 */
public class OriginalityFolderAct extends BaseFragActivity {

    /**
     * Callers start this screen with startActivityForResult when option is 2, since only then is a
     * result set.
     */
    public static Intent newFolderIntent(Context context, String folderId, String folderName, int option) {
        Intent intent = new Intent(context, OriginalityFolderAct.class);
        intent.putExtra("folderId", folderId);
        intent.putExtra("folderName", folderName);
        intent.putExtra("option", option);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_originality_folder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(getIntent().getStringExtra("folderName"));
        // After recreation the fragment manager restores MainFrag by itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_originality_folder_container, new MainFrag())
                    .commit();
        }
    }
}
