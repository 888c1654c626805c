/*
 * Points center built on PointActivity's layout and list. It renames the title and shows the
 * points line. On each resume it displays the cached MyApp.points, then refreshes it through
 * getDayInfo when a user is logged in.
 */
package com.lorribex.jlr.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorribex.global.MyApp;
import com.lorribex.pointsdk.PointSDKManager;
import com.lorribex.pointsdk.UIHandler;
import com.lorribex.pointsdk.model.AppOpenModel;

/**
 * 积分中心：用户的积分和赚积分的途径
 */
public class MyCentActivity extends PointActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titlebar.setTitle("积分中心");
		tv_point.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cached value is shown first, so the line is filled even before, or without, a server
		// reply.
		tv_point.setText("我的积分：" + MyApp.points);
		if (!TextUtils.isEmpty(MyApp.user.uid)) {
			getDayInfo(this, tv_point);
		}
	}

	/** 取当天的积分信息存进 MyApp，tv 不为 null 时显示积分 */
	static void getDayInfo(Context context, final TextView tv) {
		// On success, both MyApp.appModel and MyApp.points are replaced. Errors are ignored, which
		// keeps the old values. MainActivity1 also calls this with tv null.
		PointSDKManager.getPointSDKManager(context).getdayInfo("40", "2", MyApp.user.uid, "2",
				new UIHandler<AppOpenModel>() {
					@Override
					public void onSuccess(AppOpenModel model) {
						MyApp.appModel = model;
						MyApp.points = model.upoint;
						if (tv != null) {
							tv.setText("我的积分：" + MyApp.points);
						}
					}

					@Override
					public void onError(Exception error) {
					}
				});
	}
}
