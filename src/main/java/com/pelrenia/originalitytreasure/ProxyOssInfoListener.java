/*
 * Continues a proxy submission once ProxyAct.getOSSInfo has run. On action() it works out the
 * photo's size and MD5 off the UI thread and starts the upload through owner.upload. On error() it
 * hides the loading view and offers a retry that starts again from fileUpload.
 */
package com.pelrenia.originalitytreasure;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixdavan.lib.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.util.Md5Util;

import java.io.File;
import java.text.DecimalFormat;

class ProxyOssInfoListener
  implements ActionListener
{
  ProxyOssInfoListener(ProxyAct act ,PatentDetails details,String path)
  {
      owner=act;
      info=details;
	this.path = path;
  }

  /**
   * Called after the credentials are cached, so the upload below can use them.
   */
  public void action()
  {
    owner.showLoadingView("正在计算文件MD5");
    TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, PatentDetails>() {
        @Override
        protected PatentDetails doInBackground(Void... params) {
            PatentDetails info1=new PatentDetails();
            DecimalFormat df = new DecimalFormat("0");
            double size = 0;
            File mPicpath=new File(path);
            size = mPicpath.length();//获取图片文件大小
            String sss = df.format(size);
            info1.setId(info.getId());//传递委托信息    
            info1.setNumber(info.getNumber());
            info1.setPath(path);//传递文件路径
            info1.setSize(sss);//传递文件大小
            String mFmd5 = Md5Util.getFileMD5(mPicpath);//获取图片MD5
            info1.setMd5(mFmd5);//传递文件MD5值
            return info1;
        }

        @Override
        protected void onPostExecute(PatentDetails info1) {
            if (info1 != null) {
                owner.hideLoadingView();
                owner.upload("上传委托书：",path,new ProxyOssUploadListener(owner, info1));
            }
        }
    });


  }



  /**
   * Covers network, parse, login and server-status failures alike with one retry dialog.
   */
  public void error()
  {
    owner.hideLoadingView();
    AlertDialogUtil.showAlert(owner, "提交失败", "重新提交",new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The retry goes back through fileUpload, so it fetches credentials again if they are
            // still not cached.
            owner.fileUpload(path, info);
            dialog.dismiss();
        }
    });
  }

    /**
     * 委托信息
     */
    private final PatentDetails info;
    /**
     * 原始路径
     */
    private final String path;
    /**
     * Uses the activity's package-private upload, fileUpload and mHandler, so this class stays in
     * the activity's package.
     */
    final ProxyAct owner;
}
