/*
 * Static values shared by picture selection: a count of nine and a list of activities.
 */
package com.pelrenia.originalitytreasure.ui.album;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片界面系统常量
 */
public class PublicWay {

    public static int num = 9;
    public static List<Activity> activityList = new ArrayList<Activity>();


}
