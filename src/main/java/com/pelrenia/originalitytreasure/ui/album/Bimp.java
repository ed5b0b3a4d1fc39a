package com.pelrenia.originalitytreasure.ui.album;

import java.util.ArrayList;

/**
 * 已选图片, shared by the album, the camera and the create-picture screen
 */
public class Bimp {

    /**
     * 当前选中的图片 (最多 PublicWay.num 张)
     */
    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
