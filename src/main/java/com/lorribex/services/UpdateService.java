/*
 * Started service that downloads apk files. Each start with a new apkName creates a
 * DownloadUpdateFilesTask, adds it to MyApp.allDownTasks and runs it on a pool thread. The task
 * reports progress through report, which on the main thread updates that file's notification and
 * pings the static handler. running counts unfinished tasks. The service stops itself when the
 * last task ends, or when a start brings no new work while nothing is running.
 */
package com.lorribex.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorribex.global.MyApp;
import com.lorribex.jlr.activity.DownManagerActivity;
import com.pei.util.ThreadPoolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载积分墙的 apk（extras：apkUrl、apkName、icon）。任务放在 MyApp.allDownTasks，
 * 进度变化时向 setHandler 给的 handler 发 256，通知栏点开下载管理。
 */
public class UpdateService extends Service {
	private static final String CHANNEL = "download";
	private static Handler handler;
	private Handler main = new Handler(Looper.getMainLooper());
	private NotificationManager nm;
	/**
	 * Changed only on the main thread, in onStartCommand and in the runnable posted by report, so
	 * it needs no synchronisation.
	 */
	private int running = 0;

	public static void setHandler(Handler h) {
		handler = h;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification channels exist from Android O; earlier versions use the builder without a
		// channel below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "下载",
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String name = intent == null ? null : intent.getStringExtra("apkName");
		// A name still in allDownTasks is not downloaded again, whether that task is running,
		// paused or finished; failed tasks are removed, so they can be requested again.
		if (name != null && find(name) == null) {
			File dir = new File(MyApp.getCachePath(this), "apk");
			dir.mkdirs();
			DownloadUpdateFilesTask task = new DownloadUpdateFilesTask(
					intent.getStringExtra("apkUrl"), name, intent.getStringExtra("icon"),
					new File(dir, name + ".apk").getPath());
			task.service = this;
			MyApp.allDownTasks.add(task);
			running++;
			report(task);
			ThreadPoolUtil.executor(task);
		} else if (running == 0) {
			// stopSelf(startId) stops the service only if no later start has arrived.
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	private DownloadUpdateFilesTask find(String name) {
		for (DownloadUpdateFilesTask task : MyApp.allDownTasks) {
			if (task.getApkName().equals(name)) {
				return task;
			}
		}
		return null;
	}

	/** 在主线程更新通知并通知下载管理；ended 为 true 时任务已结束 */
	private void report(final DownloadUpdateFilesTask task, final boolean ended) {
		main.post(new Runnable() {
			@Override
			public void run() {
				// The notification id comes from the file path, so each apk has its own
				// notification and later updates replace it.
				int id = task.path.hashCode();
				// For a cancelled task, only the notification is removed; this method does not
				// take the task out of allDownTasks.
				if (task.cancelled) {
					nm.cancel(id);
				} else {
					// Failed downloads leave the list so the same apk can be requested again;
					// completed ones stay, so a new start with that name is ignored.
					if (ended && task.progress < 100) {
						MyApp.allDownTasks.remove(task);
					}
					// E.g. progress 42 while running shows "42%", an ended task at 100 shows the
					// completed text, and an ended task below 100 shows the failed text.
					String text = task.progress == 100 ? "下载完成"
							: ended ? "下载失败" : task.progress + "%";
					Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
							? new Notification.Builder(UpdateService.this, CHANNEL)
							: new Notification.Builder(UpdateService.this);
					// Auto-cancel is set only on the final notification, so a tap does not dismiss
					// one that is still in progress.
					b.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(task.apkName)
							.setContentText(text).setAutoCancel(ended)
							.setContentIntent(PendingIntent.getActivity(UpdateService.this, 0,
									new Intent(UpdateService.this, DownManagerActivity.class),
									PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
					if (!ended) {
						b.setProgress(100, task.progress, false);
					}
					nm.notify(id, b.build());
				}
				if (handler != null) {
					handler.sendEmptyMessage(256);
				}
				// The decrement happens only on the ended report, which each task's run sends at
				// its end, so running reaches zero after the last task finishes.
				if (ended && --running == 0) {
					stopSelf();
				}
			}
		});
	}

	private void report(DownloadUpdateFilesTask task) {
		report(task, false);
	}

	/** 一个 apk 的下载：state 0 下载中，1 已暂停；progress 为百分比，100 为下载完成 */
	public static class DownloadUpdateFilesTask implements Runnable, Serializable {
		private static final long serialVersionUID = 1L;
		private String url;
		private String apkName;
		private String icon;
		private String path;
		/**
		 * volatile because it is written on the pool thread and read on the main thread and by
		 * callers of getProgress.
		 */
		private volatile int progress;
		/**
		 * Written by setState from another thread and polled by the pause loop in run.
		 */
		private volatile int state;
		private transient volatile boolean cancelled;
		/**
		 * Set by onStartCommand before the task runs; because it is transient, a deserialized copy
		 * has no service.
		 */
		private transient UpdateService service;

		DownloadUpdateFilesTask(String url, String apkName, String icon, String path) {
			this.url = url;
			this.apkName = apkName;
			this.icon = icon;
			this.path = path;
		}

		@Override
		public void run() {
			File file = new File(path);
			try {
				URLConnection conn = new URL(url).openConnection();
				// Returns -1 when the server sends no length; progress then stays 0 until the
				// download completes.
				long length = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					long done = 0;
					int n;
					while (!cancelled && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						// Scaled to 99 so that 100 is reached only after the stream ends without
						// cancellation, e.g. 5,000 of 10,000 bytes gives 495,000 / 10,000 = 49.
						int p = length > 0 ? (int) (done * 99 / length) : 0;
						// Reports only when the percentage changes, so a download posts at most
						// 100 progress updates.
						if (p != progress) {
							progress = p;
							service.report(this);
						}
						// Pausing polls state every 300 ms; cancel also ends this wait and then
						// the outer loop.
						while (state == 1 && !cancelled) {
							Thread.sleep(300);
						}
					}
				} finally {
					in.close();
					out.close();
				}
				// A cancelled download keeps its partial progress, so the check below deletes its
				// file.
				if (!cancelled) {
					progress = 100;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any incomplete file, whether left by a failure or by a cancel, is removed before the
			// final report.
			if (progress < 100) {
				file.delete();
			}
			service.report(this, true);
		}

		/**
		 * Sets the flag the running loop checks. For a download already at 100 it also deletes the
		 * apk, because no run remains to do so.
		 */
		public void cancel(boolean mayInterruptIfRunning) {
			cancelled = true;
			if (progress == 100) {
				new File(path).delete();
			}
		}

		public int getProgress() {
			return progress;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public String getApkName() {
			return apkName;
		}

		public String getIcon() {
			return icon;
		}

		public File getApkPath() {
			return new File(path);
		}
	}
}
