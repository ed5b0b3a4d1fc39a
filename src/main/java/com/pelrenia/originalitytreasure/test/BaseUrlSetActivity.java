/*
 * Lets a tester choose the server base URL, stored under key url in the private SharedPreferences
 * file test_url. Three preset buttons each write a fixed URL and show it in the label and the
 * input. The submit button writes whatever was typed, with spaces removed, and after two seconds
 * opens MainAct when Constants.hashLogin() is true or LoginAct otherwise, then finishes.
 * showContent loads the stored value into both views when the screen is shown.
 */
package com.pelrenia.originalitytreasure.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

public class BaseUrlSetActivity extends BaseActivity {
    /**
     * Shows the saved URL; base_url_set_input is the editable copy that submit reads.
     */
    TextView base_url_set_content;
    EditText base_url_set_input;
    private Button aliyunBtn;  //阿里云
    private Button devBtn;  //开发环境
    private Button localBtn;    //本地环境
    private Button submitBtn;  //上方表单里的提交
    private String oldUrl;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_base_url_set;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        base_url_set_content = (TextView) findViewById(R.id.base_url_set_content);
        base_url_set_input = (EditText) findViewById(R.id.base_url_set_input);
        aliyunBtn = (Button) findViewById(R.id.button_testact_aliyun);
        aliyunBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset writes, reads back and compares; apply updates the in-memory
                // preferences at once and writes to disk later, so the read-back normally sees the
                // new value right away.
                SharedPreferences sharedPreferences = getSharedPreferences("test_url", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                String url = "https://company.app.example";
                editor.putString("url", url);
                editor.apply();
                // The default string is returned only when the key is missing; it never equals
                // url, so that case shows the failure toast.
                String testUrl = sharedPreferences.getString("url", "There is no test url!");
                if (testUrl.equals(url)) {
                    base_url_set_content.setText(url);
                    base_url_set_input.setText(url);
                    showToast("更改成功！");
                } else {
                    showToast("更改失败，请重新提交！");
                }
            }
        });
        devBtn = (Button) findViewById(R.id.button_testact_dev);
        devBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same write-and-verify steps as aliyunBtn, with a different fixed URL.
                SharedPreferences sharedPreferences = getSharedPreferences("test_url", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                String url = "https://company-v3.app.example";
                editor.putString("url", url);
                editor.apply();
                String testUrl = sharedPreferences.getString("url", "There is no test url!");
                if (testUrl.equals(url)) {
                    base_url_set_content.setText(url);
                    base_url_set_input.setText(url);
                    showToast("更改成功！");
                } else {
                    showToast("更改失败，请重新提交！");
                }
            }
        });
        localBtn = (Button) findViewById(R.id.button_testact_local);
        localBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same write-and-verify steps as the other presets, with its own fixed URL.
                SharedPreferences sharedPreferences = getSharedPreferences("test_url", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                String url = "https://192.168.1.";
                editor.putString("url", url);
                editor.apply();
                String testUrl = sharedPreferences.getString("url", "There is no test url!");
                if (testUrl.equals(url)) {
                    base_url_set_content.setText(url);
                    base_url_set_input.setText(url);
                    showToast("更改成功！");
                } else {
                    showToast("更改失败，请重新提交！");
                }
            }
        });
        submitBtn = (Button) findViewById(R.id.base_url_set_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every space is removed, not just leading and trailing ones: " a b c " becomes
                // "abc"; a blank or all-space input stores an empty string.
                String base_url = base_url_set_input.getText().toString().replace(" ", "");
                SharedPreferences sharedPreferences = getSharedPreferences("test_url", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("url", base_url);
                editor.apply();
                String url = sharedPreferences.getString("url", "There is no test url!");
                // Unlike the presets, only the label is refreshed here, and this is the only path
                // that leaves the screen.
                if (url.equals(base_url)) {
                    base_url_set_content.setText(base_url);
                    showToast("更改成功！");
                    // The 2000 ms delay keeps this screen and its toast visible before the next
                    // activity starts; the Runnable runs on the main thread that created this
                    // Handler.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Constants.hashLogin()) {
                                startActivity(MainAct.newIntent(BaseUrlSetActivity.this));
                            } else {
                                // 跳转到登录界面
                                startActivity(LoginAct.newIntent(BaseUrlSetActivity.this));
                            }
                            // Finishing removes this screen from the back stack, so Back from the
                            // new activity does not return here.
                            finish();
                        }
                    }, 2000);

                } else {
                    showToast("更改失败，请重新提交！");
                }
            }
        });
    }

    @Override
    protected void showContent() {
        // findViews must already have bound both views, since showURL writes to them.
        showURL();
    }

    private void showURL() {
        // Reads the same file and key the buttons write. With nothing saved, oldUrl is the
        // non-empty default message and is shown as text; only an empty stored value, such as from
        // a blank submit, leaves the views unchanged.
        SharedPreferences sharedPreferences = getSharedPreferences("test_url", Context.MODE_PRIVATE);
        oldUrl = sharedPreferences.getString("url", "There is no test url!");
        if (!TextUtils.isEmpty(oldUrl)) {
            base_url_set_content.setText(oldUrl);
            base_url_set_input.setText(oldUrl);
        }
    }
}
