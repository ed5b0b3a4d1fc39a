/*
 * Adds a screen-width suffix to image URLs; init must run before getImageUrl, or the width stays 0
 * and the suffix reads @0w.
 */
package com.pelrenia.originalitytreasure.oss;

import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.multimedia.camera.DisplayUtil;

/**
 * 对图片质量进行控制
 */
public class ImageService {
    private int screedWidth;    //屏幕宽度

    public void init(){
        initScreenWidth();
    }
    private void initScreenWidth(){
        screedWidth = DisplayUtil.getScreenMetrics(App.getAppContext()).x;
    }

    /**
     * 构造处理过后的图片地址
     * @param originalUrl
     * @return
     */
    public String getImageUrl(String originalUrl,String nickName){
        // For example, with a 1080-pixel-wide screen, "a.jpg" becomes "a.jpg@1080w".
        StringBuffer sb = new StringBuffer();
        sb.append(originalUrl);

        //根据屏幕宽度，来处理
        sb.append("@").append(getImageWidth()).append("w");

        return sb.toString();
    }

    private int getImageWidth(){
        return screedWidth;
    }
}
