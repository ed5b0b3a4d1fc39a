/*
 * Lets the user crop an image file to a given aspect ratio, then uploads the crop to OSS and hands
 * the object key back to the caller. newIntent packs the path, output file name and ratio, and
 * initData decodes a roughly screen-sized bitmap, builds a CropImage over the view with mHandler
 * and applies the angle from BitmapUtil.readPictureDegree. Save writes the crop to the temp
 * directory and starts fileUpload, whose OSS callbacks only post messages to mHandler, so the
 * toast, setResult and finish run on the main thread. onDestroy recycles the bitmap, cancels any
 * upload and drops queued messages.
 */
package com.pelrenia.originalitytreasure.multimedia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.jalneto.enterprise.R;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.util.BitmapUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.widget.imageCrop.CropImage;
import com.pelrenia.originalitytreasure.widget.imageCrop.CropImageView;

import java.util.Date;

public class CropImageAct extends BaseActivity implements View.OnClickListener {

    private CropImage mCrop;
    private Bitmap mBitmap = null;

    // 原路径 bitmap 的路径
    private String mPath = "CropImageAct";
    private String fileName;

    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * Answers RESULT_OK with the uploaded image's key in "result".
     *
     * @param ptWidth  宽高比的宽
     * @param ptHeight 宽高比的高
     */
    public static Intent newIntent(Context context, String path, String fileName, int ptWidth, int ptHeight) {
        Intent intent = new Intent(context, CropImageAct.class);
        intent.putExtra("path", path);
        intent.putExtra("fileName", fileName);
        intent.putExtra("ptWidth", ptWidth);
        intent.putExtra("ptHeight", ptHeight);
        return intent;
    }

    private CropImageView mImageView;
    private ProgressBar mProgressBar;

    // 上传图片使用
    private TaskHandler mTaskHandler;

    /**
     * Created on the main thread when the activity is built, so every case runs there. Codes 1 and
     * 2 come from fileUpload; 2000 and 2001 are not sent in this class, but the handler is handed
     * to CropImage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideLoadingView();
                    showToast("图片上传失败");
                    break;

                case 2:
                    Intent intent = new Intent();
                    // The caller reads the OSS object key, carried in msg.obj, from the "result"
                    // extra.
                    intent.putExtra("result", (String)msg.obj);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                // 显示进度条
                case 2000:
                    mProgressBar.setVisibility(View.VISIBLE);
                    break;
                // 隐藏进度条
                case 2001:
                    // Drops any show request still queued, so a delayed 2000 cannot bring the bar
                    // back after it has been hidden.
                    mHandler.removeMessages(2000);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    @Override
    protected int getContentViewResId() {
        return R.layout.act_crop_image;
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void initData() {
        mImageView = ((CropImageView) findViewById(R.id.gl_modify_avatar_image));
        ImageView cancel = ((ImageView) findViewById(R.id.gl_modify_avatar_cancel));
        ImageView save = ((ImageView) findViewById(R.id.gl_modify_avatar_save));
        ImageView rotate = ((ImageView) findViewById(R.id.gl_modify_avatar_rotate_right));
        cancel.setOnClickListener(this);
        save.setOnClickListener(this);
        rotate.setOnClickListener(this);

        Bundle bun = getIntent().getExtras();
        if (bun == null) {
            LogUtils.e("参数未传递！");
            finish();
        } else {
            
            mPath = bun.getString("path");
            fileName = bun.getString("fileName");
            // 宽高比
            int ptWidth = bun.getInt("ptWidth", 1); // 默认是 1:1
            int ptHeight = bun.getInt("ptHeight", 1);
            
            LogUtils.i("得到的图片的路径是 = " + mPath);

            try {
                // Decoded no larger than about the screen size (see createBitmap); a null result
                // means the file could not be read or decoded.
                mBitmap = createBitmap(mPath, Constants.screenWidth, Constants.screenHeight);
                if (mBitmap == null) { // 获取照片失败
                    showToast(R.string.fail_to_get_picture);
                    finish();
                } else {
                    resetImageView(mBitmap, ptWidth, ptHeight);
                }
                // 照片需要旋转的角度
                int degree = BitmapUtil.readPictureDegree(mPath);
                LogUtils.e(" 裁剪 degree:" + degree);
                if (degree != 0) {
                    mCrop.startRotate(degree);
                }
            } catch (Exception e) {
                showToast(R.string.fail_to_get_picture);
                LogUtils.e(e.toString());
                finish();
            }
            // Added last and left invisible; addContentView lays it over the inflated layout,
            // centred.
            addProgressbar();
        }
    }

    @Override
    protected void showContent() {
    }

    /**
     * Clears the view before loading the new bitmap, then builds a fresh CropImage tied to this
     * view, mHandler and the ratio, and starts cropping. mCrop is set only here, so the click
     * handlers depend on this having run.
     */
    private void resetImageView(Bitmap b, int ptWidth, int ptHeight) {
        mImageView.clear();
        mImageView.setImageBitmap(b);
        mImageView.setImageBitmapResetBase(b, true);
        mCrop = new CropImage(this, mImageView, mHandler, ptWidth, ptHeight);
        mCrop.crop(b);
    }

    protected void addProgressbar() {
        mProgressBar = new ProgressBar(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addContentView(mProgressBar, params);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 得到合适屏幕的宽高的 Bitmap (照片)
     * 
     * @param path 照片存储的url path
     * @param w 需要的宽
     * @param h 需要的高
     */
    private Bitmap createBitmap(String path, int w, int h) {
        Bitmap bitmap;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the dimensions, with no pixel memory. If the file cannot
            // be decoded, outWidth and outHeight stay -1, so no scaling is chosen and the second
            // decode returns null.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);

            int nw = opts.outWidth;
            int nh = opts.outHeight;
            double beSampleSize; // 缩放比
            int destWidth; // 目标宽
            int destHeight; // 目标高
            // Scales only when both sides reach the target, dividing the longer side by its target
            // length. For example, a 4000x3000 photo on a 1080x1920 screen gives 4000/1080 = 3.70,
            // so destWidth is 1080, destHeight is 810, and inSampleSize becomes 3 + 1 = 4,
            // decoding 1000x750. A 2000x1000 photo on the same screen fails the height test and is
            // decoded at full size.
            if (nw >= w && nh >= h) {
                if (nw > nh) { // 长宽
                    beSampleSize = (double)nw / w;
                    destWidth = w;
                    destHeight = (int)(nh / beSampleSize);
                } else {// 宽长
                    beSampleSize = (double)nh / h;
                    destHeight = h;
                    destWidth = (int)(nw / beSampleSize);
                }
            } else {
                beSampleSize = 0;
                destWidth = nw;
                destHeight = nh;
            }
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // Truncating and then adding 1 makes the factor larger than the exact ratio, and 0
            // becomes 1, meaning no scaling. The decoder rounds values that are not powers of 2
            // down to one: a factor of 2.5 gives 3, which is applied as 2, leaving the bitmap
            // somewhat larger than the target.
            newOpts.inSampleSize = (int) beSampleSize + 1; // 表示为缩放的倍数。
                                                           // 当值<1时,将作为1处理，表示不缩放。
            newOpts.inJustDecodeBounds = false;
            newOpts.outHeight = destHeight;
            newOpts.outWidth = destWidth;
            bitmap = BitmapFactory.decodeFile(path, newOpts);
        } catch (Exception e) {
            LogUtils.w(e);
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves without setResult, so the caller receives RESULT_CANCELED with no data.
            case R.id.gl_modify_avatar_cancel: {
                mCrop.cropCancel();
                finish();
                break;
            }
            case R.id.gl_modify_avatar_save: {
                // 头像 存入 应用的内存卡目录下
                Constants.makeDirectoriesIngoreMedia();
                // The directories are made just above so the TEMP folder exists before saveToLocal
                // writes there. The name is the fileName extra plus ".jpg", so a second save with
                // the same name targets the same file.
                String path = mCrop.saveToLocal(mCrop.cropAndSave(), Constants.Directorys.TEMP  + fileName + ".jpg");
                LogUtils.i("截取后图片的路径是 = " + path);
                fileUpload(path);
                break;
            }
            case R.id.gl_modify_avatar_rotate_right: {
                // Each tap turns the crop a further 90 degrees.
                mCrop.startRotate(90.0F);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 上传头像
     */
    private void fileUpload(String path) {
        showLoadingView(R.string.is_uploading_info);
        // The object key is the current time in milliseconds plus the local extension; for
        // example, time 123456789 and path /x/a.jpg give "123456789.jpg". The path must contain a
        // '.' for this substring to work.
        int index = path.lastIndexOf(".");
        String name = new Date().getTime() + path.substring(index);
        // Only one upload runs at a time: a previous one still in progress is cancelled before the
        // new one starts.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
        }
        mTaskHandler = OSSUtil.getInstance().uploadFile(name, path, null, new SaveCallback() {
            int _totalSize;

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                _totalSize = totalSize;
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                // Posts code 1 instead of touching views here, so the toast and hiding the loading
                // view happen on the main thread.
                mHandler.sendEmptyMessage(1);

                if (ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                    String exp = ossException.toString();
                    ossException.getLocalException();
                    LogUtils.w(exp);
                }
                // Cleared after each outcome, so onDestroy and the next fileUpload do not cancel a
                // finished task.
                mTaskHandler = null;
            }

            @Override
            public void onSuccess(String objectKey) {
                LogUtils.d("success::" + objectKey);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = objectKey;
                mHandler.sendMessage(msg);
                mTaskHandler = null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;

        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }

        // Removes messages already queued, so a pending 1 or 2 is not handled after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
