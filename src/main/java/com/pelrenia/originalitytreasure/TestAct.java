/*
 * Lets a tester pick the server address the app stores under the key "url" in the private
 * preferences file "test_url". One button saves whatever is typed in et_url and three others save
 * fixed addresses. Each handler writes with commit, reads the key back and reports success only if
 * the stored value equals what was written; it then shows that value in tv_url. onCreate wires the
 * buttons and then shows the address already saved.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.base.BaseActivity;

public class TestAct extends BaseActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, TestAct.class);
        return intent;
    }

    private Button baseBtn,aliyunBtn,devBtn,localBtn;
    private String baseUrl = "https://203.0.113.1/";
    @ViewInject(R.id.test_url_input) EditText et_url;
    @ViewInject(R.id.test_url_content) TextView tv_url;


    @Override
    public int getContentViewResId() {
        return R.layout.activity_test;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.change_url);
        getWidgets();

        showURL();
    }

    /**
     * All four listeners repeat the same write, read-back and compare steps; they differ only in
     * where the address comes from and whether et_url is refreshed.
     */
    private void getWidgets() {

        baseBtn = (Button) findViewById(R.id.button_testact);
        baseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                SharedPreferences sp = getSharedPreferences("test_url", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // The typed text is saved as is, an empty string included; its format is not
                // checked.
                String url = et_url.getText().toString();
                editor.putString("url",url);
                // commit writes synchronously and returns when done, so the read just below sees
                // the new value; the default string comes back only if the key is missing.
                editor.commit();
                String urlSP = sp.getString("url", "There is no test url!");
                // If the read returns exactly the text written, the label updates and a success
                // message shows; otherwise only a failure message shows and the label keeps its
                // old text.
                if (urlSP.equals(url)){
                    tv_url.setText(url);

                    showMessage("更改成功！");
                } else {
                    showMessage("更改失败，请重新提交！");
                }

            }
        });
        // setOnClickListener makes a view clickable, so this later call is the one that decides
        // the button's clickable state.
        baseBtn.setClickable(false);

        aliyunBtn = (Button) findViewById(R.id.button_testact_aliyun);
        aliyunBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                SharedPreferences sp = getSharedPreferences("test_url", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                String url = "https://www.service.example";
                editor.putString("url",url);
                editor.commit();
                String urlSP = sp.getString("url", "There is no test url!");
                if (urlSP.equals(url)){
                    tv_url.setText(url);
                    // The fixed-address buttons also copy the address into et_url, so pressing the
                    // first button afterwards saves that same address again unless the text is
                    // edited.
                    et_url.setText(url);
                    showMessage("更改成功！");
                } else {
                    showMessage("更改失败，请重新提交！");
                }

            }
        });

        devBtn = (Button) findViewById(R.id.button_testact_dev);
        devBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                SharedPreferences sp = getSharedPreferences("test_url", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                String url = "https://test.service.example";
                editor.putString("url",url);
                editor.commit();
                String urlSP = sp.getString("url", "There is no test url!");
                if (urlSP.equals(url)){
                    tv_url.setText(url);
                    et_url.setText(url);
                    showMessage("更改成功！");
                } else {
                    showMessage("更改失败，请重新提交！");
                }

            }
        });

        localBtn = (Button) findViewById(R.id.button_testact_local);
        localBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                SharedPreferences sp = getSharedPreferences("test_url", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                String url = "https://192.168.1./cybWeb";
                editor.putString("url",url);
                editor.commit();
                String urlSP = sp.getString("url", "There is no test url!");
                if (urlSP.equals(url)){
                    tv_url.setText(url);
                    et_url.setText(url);
                    showMessage("更改成功！");
                } else {
                    showMessage("更改失败，请重新提交！");
                }

            }
        });

    }

    /**
     * Runs once from onCreate, after the widgets are set up.
     */
    private void showURL() {
        SharedPreferences sp = getSharedPreferences("test_url", Context.MODE_PRIVATE);
        String urlSP = sp.getString("url", "There is no test url!");
        // The default message is not empty, so with no saved key tv_url shows that message; only a
        // saved empty string leaves tv_url with its layout text.
        if (!TextUtils.isEmpty(urlSP)) {
            tv_url.setText(urlSP);
        }
    }
}
