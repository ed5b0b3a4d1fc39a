/*
 * Holds one album's display data: its folder name, an item count and its image items.
 */
package com.pelrenia.originalitytreasure.ui.album;

import java.util.List;

/**
 * 选择相册
 * 用来展示相册界面class(布局和对应的数据)
 */
public class ImageBucket {
	public int count = 0;    // 显示的个数
	public String bucketName;   // 相册名称(文件夹的名字)
	public List<ImageItem> imageList;
}
