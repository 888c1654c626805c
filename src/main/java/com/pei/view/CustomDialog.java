/*
 * Builds a dialog in one of two modes, chosen by the constructor. One is a centered white-on-dark
 * text panel whose text is set later. The other is a full-screen translucent image pager that
 * advances on each tap through guides and dismisses after the last image. textView is set only by
 * the theme constructor, and guides only by the pager one.
 */
package com.pei.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 两种对话框：CustomDialog(Context, theme) 是显示一段文字的提示框（setText）；
 * CustomDialog(Context, int[]) 是全屏引导图，点一下翻到下一张，最后一张后关闭。
 */
public class CustomDialog extends Dialog {
	private TextView textView;
	private int[] guides;
	private int page;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(16);
		textView.setBackgroundColor(0xCC333333);
		// 16 dp of padding in pixels: at density 2 that is 32 px on each side.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(pad, pad, pad, pad);
		setContentView(textView);
	}

	public CustomDialog(Context context, int[] guides) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.guides = guides;
		final ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setBackgroundColor(0x99000000);
		// guides must hold at least one image id; the first is shown at once.
		image.setImageResource(guides[0]);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// page starts at 0. With three guides, the first two taps show images 1 and 2, and
				// the third tap dismisses.
				page++;
				if (page < CustomDialog.this.guides.length) {
					image.setImageResource(CustomDialog.this.guides[page]);
				} else {
					dismiss();
				}
			}
		});
		setContentView(image);
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
