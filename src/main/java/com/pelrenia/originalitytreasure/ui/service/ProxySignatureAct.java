/*
 * Shows a power-of-attorney template for a trademark or patent case, lets the user draw a
 * signature on a pad dialog, and returns the signed image's file path to the calling screen. The
 * dialog listener shrinks the drawn bitmap and decodes the matching template from assets. It
 * overlays the signature at fixed fractional coordinates into the static complexBmp, then messages
 * the handler, which shows the result and relabels the sign button. Confirming in the header
 * writes complexBmp to a JPEG in the temp directory and finishes with RESULT_OK and a "path"
 * extra. onDestroy recycles the merged bitmap and drops pending handler messages.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.WritePadDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoView;

/**
 * <p><b>项目名称：</b>Cyb</p>
 * <p><b>类名称：</b>提交委托书时签名的界面</p>
 */
public class ProxySignatureAct extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the blank template first and, after each signature, the merged image.
     */
    private PhotoView ivSign;
    private TextView tvSign;
    private HeaderView mHeaderView;

    private String signPath, businessType;         //最终保存的签名图片路径，商标或专利

    /**
     * Static so the static handler and dialog listener can reach the result without holding the
     * activity; releaseMemory clears it on destroy.
     */
    private static Bitmap complexBmp;   //合成后的签名图片
    /**
     * Replaced on every initData so MyDialogListener, which posts through this static reference,
     * reaches the handler bound to the current activity.
     */
    private static MyHandler mHandler;


    /**
     * businessType "trademark" or "patent" picks the template; any other value leaves the preview
     * unset in findViews and falls back to the patent asset and offsets when merging.
     */
    public static Intent newIntent(Context context, String businessType) {
        Intent intent = new Intent(context, ProxySignatureAct.class);
        intent.putExtra("businessType", businessType);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_sign_power;
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            businessType = getIntent().getStringExtra("businessType");
        }
        mHandler = new MyHandler(this);
    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        ivSign = (PhotoView) findViewById(R.id.pv_enlarge_proxy);
        tvSign = (TextView) findViewById(R.id.tv_sign);
        if ("trademark".equals(businessType)) {
            ivSign.setImageResource(R.mipmap.model_proxy_trademark);
        } else if ("patent".equals(businessType)) {
            ivSign.setImageResource(R.mipmap.model_proxy_patent);
        }
        tvSign.setOnClickListener(this);
        setHeaderView();
        // The pad opens as soon as the screen is built; tapping tv_sign reopens it to sign again.
        showSignNameDialog();
    }

    @Override
    protected void showContent() {

    }

    private void setHeaderView() {
        mHeaderView.setTitle(R.string.proxy_sign_proxy);
        mHeaderView.setArrowBackListener(new BackListener());
        mHeaderView.setRightTextAndListener(R.string.common_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // createFile returns null until a signature has been merged, so confirming before
                // signing shows the not-signed tip instead of finishing.
                signPath = createFile();
                if (TextUtils.isEmpty(signPath) || !new File(signPath).exists()) {
                    showToast(R.string.proxy_tip_has_not_signed);
                } else {
                    Intent intent = new Intent();
                    // The caller reads the saved image location from the "path" extra.
                    intent.putExtra("path", signPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign:
                showSignNameDialog();
                break;
        }
    }

    /**
     * 弹出画板对话框
     */
    public void showSignNameDialog() {
        WritePadDialog writeTabletDialog = new WritePadDialog(this, new MyDialogListener(this,businessType));
        writeTabletDialog.show();
    }

    /**
     * 合成图片
     */
    private static Bitmap mergeBitmap(Bitmap firstBmp, Bitmap secondBmp, String bType) {
        Bitmap bitmap = null;
        int firstWidth = firstBmp.getWidth();
        int firstHeight = firstBmp.getHeight();
        Bitmap.Config config = firstBmp.getConfig();
        try {
            // The output takes the template's size and config, so any part of the signature drawn
            // past the edges is clipped. For a 1000x1400 trademark template the signature's
            // top-left lands at (516, 1012.2); for a patent one at (432, 912.8).
            bitmap = Bitmap.createBitmap(firstWidth, firstHeight, config);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(firstBmp, new Matrix(), null);
            if ("trademark".equals(bType)) {
                canvas.drawBitmap(secondBmp, firstWidth * 0.516f, firstHeight * 0.723f, null);
            } else {
                canvas.drawBitmap(secondBmp, firstWidth * 0.432f, firstHeight * 0.652f, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 读取assets中的图片
     */
    public static Bitmap getSourceBmp(InputStream is) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDither = false;
        opts.inPurgeable = true;
        // 12 KB scratch buffer used while decoding; decodeStream returns null when the stream
        // holds no decodable image.
        opts.inTempStorage = new byte[12 * 1024];
        return BitmapFactory.decodeStream(is, null, opts);
    }

    /**
     * 缩小图片
     */
    private static Bitmap shrinkBmp(Bitmap oldBmp) {
        Matrix m = new Matrix();
        // Halves the width and keeps 0.3 of the height, e.g. an 800x600 drawing becomes 400x180
        // before it is placed on the template.
        m.postScale(0.5f, 0.3f);
        Bitmap newBmp = Bitmap.createBitmap(oldBmp, 0, 0, oldBmp.getWidth(), oldBmp
                .getHeight(), m, true);
        // The input is recycled here, so callers must not use the bitmap they passed in
        // afterwards.
        if (!oldBmp.isRecycled()) {
            oldBmp.recycle();
        }

        return newBmp;
    }

    /**
     * 把合成的bitmap存入文件中
     */
    private String createFile() {
        if (complexBmp == null) {
            return null;
        }
        String path = null;
        ByteArrayOutputStream baos = null;
        try {
            // A timestamped name gives each confirm its own file; the delete only matters on a
            // name collision.
            path = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            baos = new ByteArrayOutputStream();
            // JPEG at quality 100; JPEG has no alpha channel, so transparent areas of the merged
            // bitmap are not kept as transparency.
            complexBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();
            if (bytes != null) {
                FileOutputStream fos = new FileOutputStream(new File(path));
                fos.write(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The path is returned even when writing failed, which is why the confirm handler also
        // checks that the file exists.
        return path;
    }

    /**
     * 释放内存
     */
    private void releaseMemory() {
        if (complexBmp != null && !complexBmp.isRecycled()) {
            complexBmp.recycle();
            // Clearing the reference makes a later createFile report that nothing was signed.
            complexBmp = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMemory();
        // Drops queued refresh messages so handleMessage does not run for this instance after it
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        System.gc();
    }

    public static class MyHandler extends Handler {
        private WeakReference<Context> weakReference;

        public MyHandler(Context context) {
            weakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The image comes from the static complexBmp, not from the message, which carries no
            // payload.
            ProxySignatureAct activity = (ProxySignatureAct) weakReference.get();
            activity.ivSign.setImageBitmap(complexBmp);
            activity.tvSign.setText(R.string.proxy_modify_signature);
        }
    }

    public static class MyDialogListener implements WritePadDialog.DialogListener {

        private WeakReference<Context> weakReference;
        private String businessType;

        public MyDialogListener(Context context, String businessType) {
            weakReference = new WeakReference<>(context);
            this.businessType = businessType;
        }

        @Override
        public void refreshActivity(Object object) {
            InputStream is = null;
            ProxySignatureAct activity = (ProxySignatureAct) weakReference.get();
            try {
                // shrinkBmp recycles the pad's original bitmap and returns a scaled copy.
                Bitmap dbmp = shrinkBmp((Bitmap) object);
                // Any businessType other than "trademark" loads the patent template, matching the
                // offsets mergeBitmap uses for the same value.
                if ("trademark".equals(businessType)) {
                    is = activity.getAssets().open("proxy_trademark.png");
                } else {
                    is = activity.getAssets().open("proxy_patent.jpg");
                }
                Bitmap sbmp = getSourceBmp(is);
                if (dbmp != null && sbmp != null) {
                    complexBmp = mergeBitmap(sbmp, dbmp, businessType);
                    if (complexBmp != null) {
                        // The view update is handed to the handler instead of touching the
                        // activity's views here.
                        mHandler.sendEmptyMessage(0);
                    }
                    // Both sources can be freed because mergeBitmap drew them into a separate
                    // bitmap.
                    if (!dbmp.isRecycled()) {
                        dbmp.recycle();
                    }
                    if (!sbmp.isRecycled()) {
                        sbmp.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
