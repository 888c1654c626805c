/*
 * Favorites screen. Each resume first shows the local favorites for MyApp.user.uid, sorted and
 * tinted per issue. It then queues network tasks and runs them one after another on a single pool
 * thread: deletes for rows in state "2", uploads for rows in state "0", and finally the server
 * list. Handlers created on the main thread receive the results. A successful delete removes its
 * local row, and the list reply makes refresh reload from the database.
 */
package com.lorribex.jlr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allen.view.TitleBar;
import com.epub.runbao.des.Des;
import com.lorribex.adapter.FavoriteAdapter;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.FavoriteBean;
import com.lorribex.reader.thread.FavoriteBookThread;
import com.lorribex.reader.thread.SycDelBookThread;
import com.lorribex.reader.thread.SyncBookThread;
import com.pei.util.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏：按期分组列出，先把离线时的删除("2")和添加("0")同步到服务器，再合并服务器的收藏
 */
public class ScActivity extends BaseActivity {
	private static final String DES_KEY = "YOUR_DES_KEY";
	private static final String URL = "http://www.reader-api.example/tuwen/apisc/";
	private ListView sc_list;
	private FavoriteAdapter adapter;
	/**
	 * This is the same list object the adapter was built with; refresh fills it in place.
	 */
	private ArrayList<FavoriteBean> favorites = new ArrayList<FavoriteBean>();
	private String[] colors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc);
		TitleBar titlebar = new TitleBar(this, true, false, true);
		titlebar.init(this);
		titlebar.setIcon(R.drawable.bookmark_icon);
		titlebar.setTitle("收藏");
		int[] ints = getResources().getIntArray(R.array.item_colors);
		colors = new String[ints.length];
		for (int i = 0; i < ints.length; i++) {
			colors[i] = String.format("#%06x", ints[i] & 0xffffff);
		}
		sc_list = (ListView) findViewById(R.id.sc_list);
		adapter = new FavoriteAdapter(this, favorites, colors);
		sc_list.setAdapter(adapter);
		sc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedPosition(position);
				Intent intent = new Intent(ScActivity.this, SCReadingActivity.class);
				// The intent gets a copy of the current list, not the list that refresh clears.
				intent.putExtra("favorite", new ArrayList<FavoriteBean>(favorites));
				intent.putExtra("favorite_pos", position);
				intent.putExtra("favorite_colors", colors);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refresh runs before sync, so the local list is visible while the requests are pending.
		refresh();
		sync();
	}

	// 排好序后每期一种颜色
	private void refresh() {
		favorites.clear();
		favorites.addAll(db.getFavoriteList(MyApp.user.uid));
		Collections.sort(favorites);
		// Items are tinted per run of equal getContent values. For example, contents A, A, B, C
		// with 3 colors give groups 0, 0, 1, 2 and colors[0], colors[0], colors[1], colors[2]; a
		// fourth issue would wrap to colors[0]. Only neighbouring equal items share a group, so
		// the result depends on how FavoriteBean sorts.
		int group = -1;
		for (int i = 0; i < favorites.size(); i++) {
			FavoriteBean f = favorites.get(i);
			if (i == 0 || !f.getContent().equals(favorites.get(i - 1).getContent())) {
				group++;
			}
			f.setFcolor(colors[group % colors.length]);
		}
		adapter.updateView(favorites, colors);
	}

	// 依次运行：删除、添加，然后取服务器的收藏
	private void sync() {
		final List<Runnable> tasks = new ArrayList<Runnable>();
		// Each delete gets its own Handler that captures f, so what 20 removes exactly that local
		// row. Any other code leaves the row for the next sync.
		for (final FavoriteBean f : db.getFavoriteList(MyApp.user.uid, "2")) {
			tasks.add(new SycDelBookThread(this, 20, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 20) {
						db.favoriteDelete(f);
					}
				}
			}, URL + "del", params(f)));
		}
		for (FavoriteBean f : db.getFavoriteList(MyApp.user.uid, "0")) {
			Map<String, String> p = params(f);
			p.put("booktitle", f.getContent());
			p.put("bookdir", f.getFdir());
			p.put("zip", f.getFzip());
			// Upload replies (what 18) go to handler, which ignores them.
			tasks.add(new SyncBookThread(this, 18, handler, URL + "add", p));
		}
		Map<String, String> p = new HashMap<String, String>();
		try {
			// The list request uses the current uid and device id, whereas params(f) uses the
			// values stored in each bean.
			p.put("uid", Des.encryptDES(MyApp.user.uid, DES_KEY));
			p.put("appid", Des.encryptDES("40", DES_KEY));
			p.put("devid", Des.encryptDES(MyApp.DEVID, DES_KEY));
			p.put("devtype", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		tasks.add(new FavoriteBookThread(this, 0x11, handler, URL + "list", p));
		// Calling run() directly keeps the tasks strictly in order on one pool thread, so the list
		// is requested only after every delete and add call has returned.
		ThreadPoolUtil.executor(new Runnable() {
			@Override
			public void run() {
				for (Runnable task : tasks) {
					task.run();
				}
			}
		});
	}

	/**
	 * Builds the encrypted fields shared by one favorite's requests; devtype is sent as is. If
	 * encryption throws, the map holds only the entries added before it.
	 */
	private Map<String, String> params(FavoriteBean f) {
		Map<String, String> p = new HashMap<String, String>();
		try {
			p.put("uid", Des.encryptDES(f.getUserName(), DES_KEY));
			p.put("appid", Des.encryptDES(f.getAppid(), DES_KEY));
			p.put("devid", Des.encryptDES(f.getDevid(), DES_KEY));
			p.put("book_no", Des.encryptDES(f.getFno(), DES_KEY));
			p.put("id", Des.encryptDES(f.getFid(), DES_KEY));
			p.put("devtype", f.getDevtype());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only 0x11 (17), the list reply, triggers a reload.
			if (msg.what == 0x11) {
				refresh();
			}
		}
	};
}
