/*
 * Shows the download tasks held in the shared MyApp.allDownTasks list on two tabs: tasks still
 * downloading (progress below 100) and finished tasks (progress exactly 100). A radio group
 * switches one ListView between MyAdapter and MyAdapter2. The title-bar button flips edit mode on
 * both adapters, which turns each row's button into a delete button. Each adapter rebuilds its
 * filtered list inside getCount and writes the new count into its tab label; MyAdapter2 also
 * stores its list in mf under "taskfinished". The handler is registered with UpdateService in
 * onCreate and onResume and cleared in onPause, so progress messages refresh both lists only while
 * the screen is in front.
 */
package com.lorribex.jlr.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.allen.utils.ViewHolder;
import com.allen.view.TitleBar;
import com.android.volley.toolbox.ImageLoader;
import com.lorribex.global.MyApp;
import com.lorribex.services.UpdateService;
import com.lorribex.services.UpdateService.DownloadUpdateFilesTask;
import com.loopj.android.image.VolleyImageCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownManagerActivity extends BaseActivity {
	RadioGroup rg;
	ListView lv;

	private TitleBar titlebar;
	MyAdapter adapter1;
	MyAdapter2 adapter2;
	RadioButton rb1;
	RadioButton rb2;
	ImageLoader mloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downmanager);
		showLoadingDialog();
		titlebar = new TitleBar(this, true, true, false);
		titlebar.init(this);
		titlebar.setTitle("下载管理");
		// Both adapters start with edit mode off and flip together on each click, so the two tabs
		// always share the same mode.
		titlebar.setRight("编辑", new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (adapter1.isEdit) {
					adapter1.setEdit(false);
				} else {
					adapter1.setEdit(true);
				}

				if (adapter2.isEdit) {
					adapter2.setEdit(false);
				} else {
					adapter2.setEdit(true);
				}

			}
		});

		rg = (RadioGroup) findViewById(R.id.rg);
		// The first two children of the radio group are taken as the in-progress and finished tab
		// buttons.
		rb1 = (RadioButton) rg.getChildAt(0);
		rb1.setChecked(true);
		rb2 = (RadioButton) rg.getChildAt(1);
		lv = (ListView) findViewById(R.id.listview);
		// Row icons are loaded through Volley's ImageLoader, backed by the VolleyImageCache
		// instance.
		mloader = new ImageLoader(request,
				VolleyImageCache.getInstance(this));
		adapter1 = new MyAdapter();
		// MyAdapter2's constructor writes to rb2, so it has to run after rb2 is assigned above.
		adapter2 = new MyAdapter2();

		UpdateService.setHandler(handler);
		lv.setAdapter(adapter1);
		hideLoadingDialog();
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the first child's shows the finished list.
				if (group.getChildAt(0).getId() == checkedId) {
					lv.setAdapter(adapter1);
				} else {
					lv.setAdapter(adapter2);
				}
			}
		});

		// Calling adapter1.getCount here rebuilds its list, which also sets rb1's label and
		// refreshes adapter2.
		rb1.setText("正在下载(" + adapter1.getCount() + ")");

	}

	@Override
	protected void onResume() {
		super.onResume();
		showLoadingDialog();
		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
		hideLoadingDialog();
		// The handler is registered again here because onPause clears it.
		UpdateService.setHandler(handler);
	}

	@Override
	protected void onPause() {
		// The handler is cleared before super.onPause so service messages stop reaching the list
		// once the screen leaves the foreground.
		UpdateService.setHandler(null);
		super.onPause();
	}

	class MyAdapter extends BaseAdapter {
		boolean isEdit = false;

		/**
		 * Filtered snapshot of allDownTasks, rebuilt on every getCount; getView indexes into it,
		 * so positions refer to the latest rebuild.
		 */
		ArrayList<DownloadUpdateFilesTask> taskin;

		public MyAdapter() {
			taskin = new ArrayList<DownloadUpdateFilesTask>();
		}

		public boolean isEdit() {
			return isEdit;
		}

		public void setEdit(boolean isEdit) {
			this.isEdit = isEdit;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// For example, tasks at 40, 100 and 99 percent leave taskin holding the 40 and 99
			// tasks, and the label shows (2). adapter2 is then notified so the finished tab
			// recounts; the null check covers calls made before adapter2 is assigned.
			taskin.clear();
			Iterator<DownloadUpdateFilesTask> it = MyApp.allDownTasks
					.iterator();
			while (it.hasNext()) {
				DownloadUpdateFilesTask gxt = it.next();
				if (gxt.getProgress() < 100) {
					taskin.add(gxt);
				}
			}
			rb1.setText("正在下载(" + taskin.size() + ")");
			if (adapter2 != null)
				adapter2.notifyDataSetChanged();
			return taskin.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.down_manager_item, null);
			}
			final DownloadUpdateFilesTask taskInfo = taskin.get(position);

			final ImageView icon = ViewHolder.get(convertView, R.id.icon);
			final TextView tv = ViewHolder.get(convertView, R.id.tv);
			TextView status = ViewHolder.get(convertView, R.id.tv2);
			final Button btn = ViewHolder.get(convertView, R.id.btn);

			final String imgurl = taskInfo.getIcon();
			mloader.get(imgurl,
					ImageLoader.getImageListener(icon, 0, 0));

			ProgressBar progress = ViewHolder.get(convertView, R.id.progress);
			progress.setProgress(taskInfo.getProgress());
			tv.setText(taskInfo.getApkName());

			// 0 = downloading, 1 = paused
			final int state = taskInfo.getState();

			// With edit mode off, a state other than 0 or 1 leaves the status text and button as
			// they were.
			if (!isEdit) {
				if (state == 0) {
					status.setText(taskInfo.getProgress() + "%");
					btn.setBackgroundResource(R.drawable.huianniu);
					btn.setText("暂停");
					btn.setTextColor(getResources().getColor(R.color.Black));
				} else if (state == 1) {
					status.setText("已暂停");
					btn.setBackgroundResource(R.drawable.jixu);
					btn.setText("继续");
					btn.setTextColor(getResources().getColor(R.color.White));
				}
				// Clears the close icon that edit mode may have left on a recycled row.
				btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				btn.setBackgroundResource(R.drawable.huianniu);
				btn.setText("删除");
				btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.guanbi, 0,
						0, 0);
				btn.setTextColor(getResources().getColor(R.color.Black));
			}
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete cancels the task, then removes the first entry in allDownTasks with
					// the same apk name, so when several tasks share a name only one is removed.
					if (isEdit) {
						taskInfo.cancel(true);
						for (int i = 0; i < MyApp.allDownTasks.size(); i++) {
							if (MyApp.allDownTasks.get(i).getApkName()
									.equals(taskInfo.getApkName())) {
								MyApp.allDownTasks.remove(i);
								break;
							}
						}
					} else {
						// state was captured when the row was bound; the click flips it between 0
						// and 1, and notifyDataSetChanged redraws the row.
						if (state == 0) {
							taskInfo.setState(1);
						} else if (state == 1) {
							taskInfo.setState(0);
						}
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	class MyAdapter2 extends BaseAdapter {
		boolean isEdit = false;
		List<PackageInfo> packages;
		ArrayList<DownloadUpdateFilesTask> taskfinished;

		public MyAdapter2() {
			taskfinished = new ArrayList<DownloadUpdateFilesTask>();
			// Seeds the list from the saved "taskfinished" value so the tab label has a count
			// before the first getCount; getCount then replaces the contents.
			Object obj = mf.get("taskfinished");
			if (obj != null) {
				taskfinished.addAll((ArrayList<DownloadUpdateFilesTask>) obj);
			}
			rb2.setText("下载完成(" + taskfinished.size() + ")");
		}

		public boolean isEdit() {
			return isEdit;
		}

		public void setEdit(boolean isEdit) {
			this.isEdit = isEdit;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The installed-package list is refreshed on every count so that getView can mark
			// tasks whose app is already installed.
			packages = getPackageManager().getInstalledPackages(0);
			taskfinished.clear();
			Iterator<DownloadUpdateFilesTask> it = MyApp.allDownTasks
					.iterator();
			while (it.hasNext()) {
				DownloadUpdateFilesTask gxt = it.next();
				if (gxt.getProgress() == 100) {
					taskfinished.add(gxt);
				}
			}
			// The finished list is saved on every count; the constructor reads it back from here.
			mf.write("taskfinished", taskfinished);
			int num = taskfinished.size();
			rb2.setText("下载完成(" + num + ")");
			return num;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.down_manager_item, null);
			}
			final DownloadUpdateFilesTask taskInfo = taskfinished
					.get(position);

			final ImageView icon = ViewHolder.get(convertView, R.id.icon);
			final TextView tv = ViewHolder.get(convertView, R.id.tv);
			TextView status = ViewHolder.get(convertView, R.id.tv2);
			final Button btn = ViewHolder.get(convertView, R.id.btn);

			final String imgurl = taskInfo.getIcon();
			mloader.get(imgurl,
					ImageLoader.getImageListener(icon, 0, 0));

			((ProgressBar) ViewHolder.get(convertView, R.id.progress))
					.setVisibility(View.GONE);
			tv.setText(taskInfo.getApkName());
			status.setText("已下载(100%)");
			if (isEdit) {
				btn.setBackgroundResource(R.drawable.huianniu);
				btn.setText("删除");
				btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.guanbi, 0, 0,
						0);
				btn.setTextColor(getResources().getColor(R.color.Black));
			} else {
				btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				btn.setBackgroundResource(R.drawable.huianniu);
				btn.setText("安装");
				// Tag 0 lets the click handler start installation; the loop below may overwrite it
				// with 1.
				btn.setTag(0);
				btn.setTextColor(getResources().getColor(R.color.Black));

			}
			// Tag 1 marks an app that is already installed
			Iterator<PackageInfo> it = packages.iterator();
			while (it.hasNext()) {
				PackageInfo app = it.next();
				// An installed app is matched by comparing its label with the task's apk name, and
				// the first match ends the loop.
				if (app.applicationInfo.loadLabel(getPackageManager())
						.equals(taskInfo.getApkName())) {
					if (isEdit) {
						btn.setBackgroundResource(R.drawable.huianniu);
						btn.setText("删除");
						btn.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.guanbi, 0, 0, 0);
						btn.setTextColor(getResources().getColor(R.color.Black));
					} else {
						btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						btn.setText("已安装");
						btn.setBackgroundResource(R.drawable.yianzhuang);
						btn.setTextColor(getResources().getColor(R.color.White));
						btn.setTag(1);
					}
					break;
				}

			}
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("-----click--------");
					Integer tag = (Integer) v.getTag();
					if (isEdit) {
						taskInfo.cancel(true);
						for (int i = 0; i < MyApp.allDownTasks.size(); i++) {
							if (MyApp.allDownTasks.get(i).getApkName()
									.equals(taskInfo.getApkName())) {
								MyApp.allDownTasks.remove(i);
								break;
							}
						}
						notifyDataSetChanged();
					} else {

						// Only tag 0 installs. Tag 1 (already installed) and a null tag do
						// nothing.
						if (tag != null && tag == 0) {
							// A task with no apk file makes the click do nothing.
							File file = taskInfo.getApkPath();
							if (file != null) {
								// 通过Intent安装APK文件
								Uri uri = Uri.fromFile(file);
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(uri,
										"application/vnd.android.package-archive");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						}
					}
				}
			});
			return convertView;
		}
	}

	// Refreshes both lists when the update service reports progress (what == 256)
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 256) {
				adapter1.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
			}
		};
	};
}
