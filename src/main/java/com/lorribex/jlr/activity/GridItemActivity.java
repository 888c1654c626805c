/*
 * Shows a grid of downloadable apps that earn points, topped by one promoted app. onCreate runs
 * DownTuijianThread on the shared pool and shows a loading dialog; the handler gets back a
 * two-entry list (promoted items, then all items), binds the grid adapter and the promotion panel,
 * and hides the dialog. Grid taps and the promotion button both use the same path: a link without
 * ".apk" opens in a viewer, otherwise a confirm dialog starts UpdateService with the item's url,
 * name, icon and points. A package add/remove receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.lorribex.jlr.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allen.utils.MyInstalledReceiver;
import com.allen.utils.ViewHolder;
import com.android.volley.toolbox.ImageLoader;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.DownItem;
import com.lorribex.reader.thread.DownTuijianThread;
import com.lorribex.services.UpdateService;
import com.loopj.android.image.VolleyImageCache;
import com.pei.util.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridItemActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * what value the handler matches to recognise the download-list result posted by
	 * DownTuijianThread.
	 */
	public static final int GET_TUIJIAN_LIST = 769;
	GridView gv;
	/**
	 * Declared as a list of DownItem but, once loaded, holds two lists: index 0 is the promotion
	 * list and index 1 is the full download list.
	 */
	ArrayList<DownItem> infos;
	ImageLoader mLoader;
	List tuiguang;// 推广
	List alllist; // 所有下载数据

	/**
	 * Set from the first promotion entry in tuiGuang and onResume; onClick reads it, so the
	 * promotion button only works after data has loaded.
	 */
	DownItem tuiguangitem = null;// 推广项目
	private ImageView tui_icon;// 推广图标
	private TextView tui_tv;// 推广标题
	private TextView tui_desc;// 推广描述
	private Button tui_btn;// 推广下载
	private TextView sys_btn_point;// 积分显示
	MyInstalledReceiver installedReceiver = null;
	ScrollView scrollview;// 盛装所有的布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.griditem);
		// The image loader must exist before data arrives, because both the promotion icon and
		// every grid cell load through loadBitmap.
		mLoader = new ImageLoader(request,
				VolleyImageCache.getInstance(this));
		init();
		ThreadPoolUtil.executor(new DownTuijianThread(
				GridItemActivity.this ,GET_TUIJIAN_LIST, handler, getParams_2()));
		showLoadingDialog();
		// 注册监听APK安装广播
		installedReceiver = new MyInstalledReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		// Registered here and released in onDestroy; the null check there keeps unregistering tied
		// to this registration.
		registerReceiver(installedReceiver, filter);
	}

	private void init() {
		gv = (GridView) findViewById(R.id.list);
		infos = new ArrayList<DownItem>();
		alllist = new ArrayList<DownItem>();
		tuiguang = new ArrayList<DownItem>();
		scrollview = (ScrollView) findViewById(R.id.scrollviewid);
		tui_icon = (ImageView) findViewById(R.id.tui_icon);
		tui_tv = (TextView) findViewById(R.id.tui_tv);
		tui_desc = (TextView) findViewById(R.id.tui_desc);
		tui_btn = (Button) findViewById(R.id.tui_btn);
		sys_btn_point = (TextView) findViewById(R.id.sys_btn_point);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 说明是从其他页面跳过来的
		if (alllist.size() != 0) {
			gv.setAdapter(new GvAdapter(this, alllist));
			sys_btn_point.setText("积分:" + MyApp.points);
		}
		// Re-checks only whether the promoted app is now installed; if it was removed, the button
		// text set earlier is left as it is.
		if (tuiguang.size() != 0) {
			tuiguangitem = (DownItem) tuiguang.get(0);
			boolean isinstall = checkApkExist(context,
					tuiguangitem.getPackageName());
			if (isinstall) {
				tui_btn.setText("已赚取");
				tui_btn.setClickable(false);
				tui_btn.setFocusable(false);
				tui_btn.setFocusableInTouchMode(false);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(installedReceiver!=null)
		unregisterReceiver(installedReceiver);
		// Empties the shared MyApp.urls collection when this page goes away.
		MyApp.urls.clear();
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == GET_TUIJIAN_LIST) {
				// Scrolls back to the top and closes the dialog opened in onCreate before the
				// lists are replaced.
				scrollview.scrollTo(0, 0);
				hideLoadingDialog();
				infos = (ArrayList<DownItem>) msg.obj;
				tuiguang = (List) infos.get(0);
				alllist = (List) infos.get(1);
				gv.setAdapter(new GvAdapter(GridItemActivity.this, alllist));
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter adds one blank cell when the count is odd, so a tap on
						// position list.size() lands here and is ignored.
						if (position >= alllist.size()) {
							return;
						}
						final DownItem info = (DownItem) alllist.get(position);
						// Paths without ".apk" are treated as web links and handed to any app that
						// can view them, with no points dialog.
						if (info.getApkpath().indexOf(".apk") == -1) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(info.getApkpath()));
							startActivity(intent);
						} else {
							AlertDialog alertDialog = new AlertDialog.Builder(
									GridItemActivity.this)
									.setMessage(
											"下载" + info.getAppname() + ",将获取"
													+ info.getPoint() + "积分")
									.setCancelable(false)
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											})
									.setPositiveButton("开始下载",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The service is given the download url, display
													// name, icon url and point value as extras.
													Intent intent = new Intent(context,
															UpdateService.class);
													intent.putExtra("apkUrl",
															info.getApkpath());
													intent.putExtra("apkName",
															info.getAppname());
													intent.putExtra("icon", info.getPic());
													intent.putExtra("point", info.getPoint());
													context.startService(intent);
												}
											}).create();// 创建
							alertDialog.show();// 显示
						}
					}
				});

				// 显示推广
				tuiGuang();

				sys_btn_point.setText("积分:" + MyApp.points);
			}
		}
	};

	/**
	 * 加载推广
	 */
	private void tuiGuang() {
		tuiguangitem = (DownItem) tuiguang.get(0);
		tui_tv.setText(tuiguangitem.getAppname());
		tui_desc.setText(tuiguangitem.getDescription());
		loadBitmap(tui_icon, tuiguangitem.getPic());
		// The click listener is attached only here, after tuiguangitem is set, so onClick never
		// sees it unset.
		tui_btn.setOnClickListener(this);

		boolean isinstall = checkApkExist(context,
				tuiguangitem.getPackageName());

		if (isinstall) {
			tui_btn.setText("已赚取");
			tui_btn.setBackgroundResource(R.drawable.down_gay_btn);
			tui_btn.setClickable(false);
			tui_btn.setFocusable(false);
			tui_btn.setFocusableInTouchMode(false);
		} else {
			tui_btn.setText("下载获得" + tuiguangitem.getPoint() + "积分");
		}
	}


	/**
	 * Handles clicks routed by view id; only sys_back does anything, and it closes this page.
	 */
	public void accountClick(View view){
		Intent intent=new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		switch (view.getId()) {
		case R.id.sys_back:
			finish();
			break;
	
		default:
			break;
		}
	}
	
	/**
	 * Request parameters for the download-list thread: a fixed qikanId and the current user's uid
	 * as userName.
	 */
	private Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("qikanId", "44");
		params.put("userName", MyApp.user.uid);
		return params;
	}
	
	/**
	 * 加载图片
	 * 
	 * @param icon
	 * @param url
	 */
	private void loadBitmap(ImageView icon, String url) {
	
		// Zero resource ids mean Volley shows no placeholder while loading and no image on error.
		mLoader.get(url,
				ImageLoader.getImageListener(icon, 0 , 0));
	}

	// GridView显示适配器
	class GvAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<DownItem> list;
		Context context;

		public GvAdapter(Context context, List list) {
			this.list = list;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Rounds up to an even count: for 5 items this returns 6, and position 5 is drawn
			// blank.
			return list.size() % 2 == 0 ? list.size() : list.size() + 1;
		}

		public Object getItem(int position) {
			// Not safe for the padding position, since that index is past the end of the list.
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.down_item,
						null);
			}
			ImageView icon = ViewHolder
					.get(convertView, R.id.icon);
			TextView tv = ViewHolder.get(convertView, R.id.tv);

			Button btn = ViewHolder.get(convertView, R.id.btn);

			// A cell holds real data unless the count is odd and this is the padding position;
			// e.g. with 5 items, positions 0-4 take the first branch and position 5 the second.
			if (list.size() % 2 == 0 || list.size() != position) {
				final DownItem item = list.get(position);
				icon.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);
				btn.setVisibility(View.VISIBLE);
				tv.setText(item.getAppname());
				btn.setText("送" + item.getPoint() + "积分");
				loadBitmap(icon, item.getPic());

				boolean isinstall = checkApkExist(context,
						item.getPackageName());

				// Installed apps show "已赚取" on the grey background; other apps keep the points
				// text on the default button background.
				if (isinstall) {
					btn.setText("已赚取");
					btn.setBackgroundResource(R.drawable.down_gay_btn);
					btn.setClickable(true);
					btn.setFocusable(true);
					btn.setFocusableInTouchMode(true);
				} else {
					btn.setBackgroundResource(android.R.drawable.btn_default);
					btn.setClickable(false);
					btn.setFocusable(false);
					btn.setFocusableInTouchMode(false);
				}

			} else {
				// 奇数个时补齐的空白格
				icon.setVisibility(View.INVISIBLE);
				tv.setVisibility(View.INVISIBLE);
				btn.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * 检测包名软件是否安装
	 * 
	 * @param context
	 * @param packageName
	 * @return true 表示安装， false 表示没有安装
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tui_btn:
			final DownItem item = tuiguangitem;
			// Same choice as a grid tap: links without ".apk" open in a viewer, otherwise a
			// confirm dialog starts UpdateService for the promoted item.
			if (item.getApkpath().indexOf(".apk") == -1) {
				// 跳转到系统浏览器中
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(item.getApkpath()));
				startActivity(intent);
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(
						GridItemActivity.this)
						.setMessage(
								"下载" + item.getAppname() + "," + "将获取"
										+ item.getPoint() + "积分")
						.setCancelable(false)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								})
						.setPositiveButton("开始下载",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent(context,
												UpdateService.class);
										intent.putExtra("apkUrl",
												tuiguangitem.getApkpath());
										intent.putExtra("apkName",
												tuiguangitem.getAppname());
										intent.putExtra("icon",
												tuiguangitem.getPic());
										intent.putExtra("point",
												tuiguangitem.getPoint());
										context.startService(intent);
									}
								}).create();// 创建
				alertDialog.show();// 显示
			}
			break;
		default:
			break;
		}

	}
}
