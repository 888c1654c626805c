/*
 * Lists the ways to earn points and opens the screen for the tapped entry. WAYS and TARGETS are
 * parallel arrays indexed by list position. titlebar and tv_point are protected so MyCentActivity
 * can reuse this screen.
 */
package com.lorribex.jlr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.allen.view.TitleBar;
import com.lorribex.adapter.PointWallAdapter;

/**
 * 赚积分：列出得积分的途径，点一项进入对应页面
 */
public class PointActivity extends BaseActivity {
	/**
	 * Must stay the same length and order as TARGETS. The second and third entries both open
	 * BindActivity.
	 */
	private static final String[] WAYS = { "每日登陆送积分", "注册账号送积分", "绑定第三方账号送积分", "下载推荐应用送积分" };
	private static final Class<?>[] TARGETS = { AccountActivity.class, BindActivity.class, BindActivity.class,
			GridItemActivity.class };
	protected TitleBar titlebar;
	protected TextView tv_point;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point);
		titlebar = new TitleBar(this, true, false, false);
		titlebar.init(this);
		titlebar.setTitle("赚积分");
		tv_point = (TextView) findViewById(R.id.tv_point);
		ListView list = (ListView) findViewById(R.id.point_list);
		list.setAdapter(new PointWallAdapter(this, WAYS));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes TARGETS directly, so tapping the fourth row opens
				// GridItemActivity.
				startActivity(new Intent(PointActivity.this, TARGETS[position]));
			}
		});
	}
}
