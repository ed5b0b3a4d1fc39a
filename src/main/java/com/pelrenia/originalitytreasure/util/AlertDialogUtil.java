/*
 * Builds and shows AlertDialogs on the spot: message dialogs with fixed 确定/取消 buttons, a one-item
 * option list, and single-line input boxes. Confirm buttons go through confirmClick, which accepts
 * a null ConfirmListener. Option and input dialogs call their AlertListener without a check, so it
 * must not be null. Every input variant funnels into showInputDialog, which adds a length filter,
 * password mode, hint and pre-filled text as asked. Results arrive only through the listeners when
 * a button or item is tapped.
 */
package com.pelrenia.originalitytreasure.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 通用对话框
 */
public class AlertDialogUtil {

    /**
     * 确认按钮回调
     */
    public interface ConfirmListener {
        void success();
    }

    /**
     * 确认按钮回调, content 为输入框内容(选项对话框为选项文字)
     */
    public interface AlertListener {
        void onSuccess(String content);
    }

    public static void showAlert(Context context, String msg, String posText,
            DialogInterface.OnClickListener listener) {
        // The cancel button has no listener, so it only dismisses; with a null listener the
        // positive button just closes the dialog too.
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(posText, listener)
                .setNegativeButton("取消", null).create().show();
    }

    public static void showAlert2(Context context, String title, String msg,
            DialogInterface.OnClickListener listener) {
        // This dialog has only one button. It stays cancellable by back or an outside tap, and in
        // that case listener is not called.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", listener).create().show();
    }

    /**
     * 标题 + 提示内容, 确定/取消
     */
    public static void showHintDialog(Context context, String title, String msg, ConfirmListener listener) {
        // Identical to showTitleMsgDialog, to which it delegates unchanged.
        showTitleMsgDialog(context, title, msg, listener);
    }

    /**
     * 标题 + 内容, 确定/取消
     */
    public static void showTitleMsgDialog(Context context, String title, String msg, ConfirmListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", confirmClick(listener))
                .setNegativeButton("取消", null).create().show();
    }

    /**
     * 内容, 确定/取消
     */
    public static void showMsgDialog(Context context, String msg, ConfirmListener listener) {
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton("确定", confirmClick(listener))
                .setNegativeButton("取消", null).create().show();
    }

    /**
     * 内容, 只有确定按钮, 不能取消 (必须点确定)
     */
    public static void showMsgConfirmDialog(Context context, String msg, ConfirmListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton("确定", confirmClick(listener)).create();
        // With cancel off, back and outside taps do nothing, so 确定 is the only way to close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 内容, 左边取消, 右边按钮文字为 rightText
     */
    public static void showMsgRightDialog(Context context, String msg, String rightText, ConfirmListener listener) {
        showMsgRightDialog(context, msg, rightText, 0, listener);
    }

    /**
     * rightColor 为 0 时右边按钮保持默认颜色
     */
    public static void showMsgRightDialog(Context context, String msg, String rightText, int rightColor,
            ConfirmListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg)
                .setNegativeButton("取消", null)
                .setPositiveButton(rightText, confirmClick(listener)).create();
        // A dialog's buttons exist only once it is shown, so the color is set after show;
        // getButton would return null before that.
        dialog.show();
        if (rightColor != 0) {
            // rightColor is a color value, not a resource id; 0 serves as no override.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(rightColor);
        }
    }

    /**
     * 以 title 为标题的单选项对话框 (如 删除)
     */
    public static void optionDialog(Context context, String title, int optionResId, final AlertListener listener) {
        // The resolved text is both the only list item and the value passed to listener. Tapping
        // it also dismisses the dialog.
        final String option = context.getString(optionResId);
        new AlertDialog.Builder(context).setTitle(title)
                .setItems(new CharSequence[]{option}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSuccess(option);
                    }
                }).create().show();
    }

    /**
     * 带字数限制的输入框, 超过 limit 时截断并提示 warnResId
     */
    public static void showCustomInputDialogWithLimit(Context context, int titleResId, int hintResId,
            int warnResId, String text, int limit, AlertListener listener) {
        showInputDialog(context, context.getString(titleResId), text, context.getString(hintResId),
                context.getString(warnResId), limit, false, listener);
    }

    public static void showCustomInputDialogWithLimit(Context context, int titleResId, int warnResId,
            int limit, AlertListener listener) {
        // No pre-filled text and no hint, only the length limit and its warning.
        showInputDialog(context, context.getString(titleResId), null, null, context.getString(warnResId),
                limit, false, listener);
    }

    /**
     * 输入框, 预填 text
     */
    public static void showCustomInputDialogWidthText(Context context, String title, String text, String hint,
            AlertListener listener) {
        // A limit of 0 means no length filter is installed.
        showInputDialog(context, title, text, hint, null, 0, false, listener);
    }

    /**
     * 密码输入框
     */
    public static void showCustomPwdInputDialog(Context context, int titleResId, AlertListener listener) {
        // Password mode with no limit, hint or pre-filled text.
        showInputDialog(context, context.getString(titleResId), null, null, null, 0, true, listener);
    }

    /**
     * 存证上传成功, oriInfo 为作品信息(可为空)
     */
    public static void showUploadOriSucess(Context context, String oriInfo, ConfirmListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("上传成功").setMessage(oriInfo)
                .setPositiveButton("确定", confirmClick(listener)).create();
        // Not cancellable: it closes only through 确定, which then runs listener if it isn't null.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 多个作品全部上传成功
     */
    public static void showUploadOriSucessDialog(Context context, ConfirmListener listener) {
        showUploadOriSucess(context, "作品已全部上传成功", listener);
    }

    /**
     * Wraps a ConfirmListener as a button listener; a null listener makes the button just dismiss.
     */
    private static DialogInterface.OnClickListener confirmClick(final ConfirmListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.success();
                }
            }
        };
    }

    private static void showInputDialog(final Context context, String title, String text, String hint,
            final String warn, int limit, boolean password, final AlertListener listener) {
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        if (password) {
            // The password variation takes effect only combined with the text class.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        if (limit > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit) {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                        int dstart, int dend) {
                    // LengthFilter returns null when the change fits whole, and the kept part
                    // otherwise. For example, with limit 5 and abcd already typed, inserting xy
                    // keeps only x and shows warn.
                    CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                    // A non-null result means the input was cut at the limit.
                    if (result != null && warn != null) {
                        // The toast appears on every cut insertion, so typing at the limit repeats
                        // it.
                        Toast.makeText(context, warn, Toast.LENGTH_SHORT).show();
                    }
                    return result;
                }
            }});
        }
        if (hint != null) {
            input.setHint(hint);
        }
        // The text is set after the filter, so pre-filled text longer than limit is cut as well;
        // the cursor then moves to its end.
        if (text != null) {
            input.setText(text);
            input.setSelection(input.getText().length());
        }
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands over the raw text, untrimmed and possibly empty; 取消 does not call
                        // listener.
                        listener.onSuccess(input.getText().toString());
                    }
                })
                .setNegativeButton("取消", null).create();
        // Asks for the keyboard to open with the dialog; getWindow is usable here because create
        // has already run.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }
}
