/*
 * Static helpers that each build a new AlertDialog and show it at once, with fixed Chinese button
 * labels; callers pass the listener for the positive button or for the tapped list entry.
 */
package com.ixdavan.lib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogUtil {
	public static void showAlert(Context context, String title, String msg) {
		// A null listener leaves the confirm button only dismissing the dialog.
		showAlert2(context, title, msg, null);
	}

	public static void showAlert2(Context context, String title, String msg,
			DialogInterface.OnClickListener dis) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", dis).create().show();
	}

	public static void showAlert3(Context context, int msg,
			DialogInterface.OnClickListener dis) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("我知道了", dis).create().show();
	}
	
	public static void showAlert(Context context, String msg, String negText,
			DialogInterface.OnClickListener listener) {
		// negText labels the positive button, which gets the listener; the cancel button has no
		// listener and only closes the dialog.
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton(negText, listener)
				.setNegativeButton("取消", null).create().show();
	}

	public static void shoItemOption(Context context, CharSequence[] items,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setItems(items, listener).create()
				.show();
	}

	public static void showSingleChoiceItems(Context context, String title,
			int itemsId, int select, DialogInterface.OnClickListener listener) {
		// select is the index checked when the dialog opens; a tap calls the listener with its
		// index without closing the dialog.
		new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(itemsId, select, listener).create()
				.show();
	}

	public static void showAlert4(Context context, String title, String msg,
			DialogInterface.OnClickListener dis) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", dis).setNegativeButton("取消", null).create()
				.show();
	}
}
