/*
 * Sets up process-wide state when the process starts: the image loader, the device id, the cache
 * directory paths and the download service, then restores the user saved in preferences. The
 * public static fields are the shared state that activities read and write, such as
 * RegisterActivity replacing user and MyCentActivity updating appModel and points. AlertLogin is a
 * helper any screen can call to send a visitor to BindLoginActivity.
 */
package com.lorribex.global;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.lorribex.jlr.activity.BindLoginActivity;
import com.lorribex.mr.data.MyPreference;
import com.lorribex.mr.data.User;
import com.lorribex.pointsdk.model.AppOpenModel;
import com.lorribex.services.DownLoadServer;
import com.lorribex.services.UpdateService.DownloadUpdateFilesTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pei.util.PhoneUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局状态：当前用户（未登陆时为游客，uid 为空，username 为 null）、积分、缓存目录。
 */
public class MyApp extends Application {
	public static User user = new User();
	public static String username;
	public static AppOpenModel appModel;
	public static int points;
	public static Map<Integer, Boolean> binds = new HashMap<Integer, Boolean>();
	public static List<DownloadUpdateFilesTask> allDownTasks = new ArrayList<DownloadUpdateFilesTask>();
	public static List<String> urls = new ArrayList<String>();
	public static String shujiaStr;
	public static String DEVID;
	public static File APPROOT;
	public static File CACHE_PICTURE;
	public static File CACHE_BOOK;
	public static MyApp instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		DEVID = PhoneUtil.getPhoneId(this);
		// APPROOT must be set before the two subfolders below, which are built from it. These are
		// only File paths; nothing here creates the directories.
		APPROOT = getCachePath(this);
		CACHE_PICTURE = new File(APPROOT, "web_image_cache");
		CACHE_BOOK = new File(APPROOT, "book");
		DownLoadServer.init(this);
		// 读回上次登陆保存的用户
		MyPreference mf = new MyPreference(this);
		// Reads the same "uid" and "username" keys that RegisterActivity writes. The "" defaults
		// leave a visitor with an empty uid.
		user.uid = mf.readString("uid", "");
		user.username = mf.readString("username", "");
		// A visitor ends up with username null, while user.username stays "".
		username = TextUtils.isEmpty(user.username) ? null : user.username;
	}

	public static File getCachePath(Context context) {
		// getExternalCacheDir returns null when shared storage is unavailable; the internal cache
		// directory is used then.
		File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}

	/**
	 * The context must be able to host a dialog, such as an Activity. Cancel only dismisses the
	 * dialog; the positive button starts BindLoginActivity from that same context.
	 */
	public static void AlertLogin(final Context context) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage("您还没有登陆，请先登陆")
				.setNegativeButton("取消", null)
				.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, BindLoginActivity.class));
					}
				}).show();
	}
}
