/*
 * Shows short toasts and builds, without showing, a loading dialog from the dialog_loading layout
 * and the myDialogTheme style. getMyProgressDialog returns that same dialog, set not to close on
 * an outside touch.
 */
package com.pei.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.lorribex.jlr.activity.R;

/** 提示：Toast 与加载中对话框 */
public class ToastUtil {
	private Context context;

	public ToastUtil(Context context) {
		this.context = context;
	}

	public void showDefultToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 加载中对话框，点击外面不消失 */
	public Dialog getMyProgressDialog() {
		// The dialog is only built; the caller must still call show.
		Dialog dialog = getMyProgressDialog2();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** 加载中对话框，文字在 tv_loadingMsg 里 */
	public Dialog getMyProgressDialog2() {
		Dialog dialog = new Dialog(context, R.style.myDialogTheme);
		dialog.setContentView(R.layout.dialog_loading);
		return dialog;
	}
}
