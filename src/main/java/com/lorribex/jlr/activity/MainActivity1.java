/*
 * Home screen for one selected issue. loadBook takes the issue from whichever static holder is
 * set, sjdata first, then bydata. It shows the contents stored through DireDBOpera, or else
 * fetches them on a pool thread and receives them in handler. showDires flattens the columns into
 * two parallel lists, articles and favorites, and the item click uses them to open
 * SCReadingActivity at the matching article. For a logged-in user, MyCentActivity.getDayInfo
 * refreshes MyApp.appModel and points.
 */
package com.lorribex.jlr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allen.view.TitleBar;
import com.epub.runbao.des.Des;
import com.lorribex.adapter.SitesAdapter;
import com.lorribex.adapter.sjToData;
import com.lorribex.database.DireDBOpera;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.BuyToData;
import com.lorribex.mr.data.DireInInfo;
import com.lorribex.mr.data.DireInfo;
import com.lorribex.mr.data.FavoriteBean;
import com.lorribex.reader.thread.Directorythread;
import com.pei.util.PhoneUtil;
import com.pei.util.ThreadPoolUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页：所选一期（书城 sjdata 或订阅记录 bydata）的栏目和文章，点文章进入阅读
 */
public class MainActivity1 extends BaseActionContentActivity {
	/**
	 * When both sjdata and bydata are null, loadBook returns early and the list stays empty.
	 */
	public static sjToData sjdata;
	public static BuyToData bydata;
	/**
	 * The what code of a successful directory fetch; it equals 256.
	 */
	public static final int GET_DIRES = 256 * 1;
	private TitleBar titlebar;
	private BookInfo book;
	private String[] colors;
	/**
	 * articles and favorites are filled together, so index i in one matches index i in the other.
	 */
	private List<DireInInfo> articles = new ArrayList<DireInInfo>();
	private ArrayList<FavoriteBean> favorites = new ArrayList<FavoriteBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 父类的 onCreate 会马上查找菜单按钮，所以先放好布局
		setContentView(R.layout.action_content);
		super.onCreate(savedInstanceState);
		titlebar = new TitleBar(this, false, true, false);
		titlebar.init(this);
		titlebar.setTitle(getString(R.string.app_name));
		titlebar.setRight("书城", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity1.this, ShuJiaActivity.class));
			}
		});
		int[] ints = getResources().getIntArray(R.array.item_colors);
		colors = new String[ints.length];
		for (int i = 0; i < ints.length; i++) {
			// Only the RGB bits are kept, so 0xFFFF8800 becomes "#ff8800".
			colors[i] = String.format("#%06x", ints[i] & 0xffffff);
		}
		viewActionsList = (ListView) findViewById(R.id.actions_list);
		viewActionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the clicked row back to its article. Rows not in articles give -1 and are
				// ignored; otherwise pos indexes the parallel favorites list.
				int pos = articles.indexOf(actionsAdapter.getItem(position));
				if (pos >= 0) {
					Intent intent = new Intent(MainActivity1.this, SCReadingActivity.class);
					intent.putExtra("favorite", favorites);
					intent.putExtra("favorite_pos", pos);
					intent.putExtra("favorite_colors", colors);
					startActivity(intent);
				}
			}
		});
		loadBook();
		// 已登录的用户一进首页就取当天的积分信息，积分墙和安装回报都要用 MyApp.appModel
		if (!TextUtils.isEmpty(MyApp.user.uid)) {
			MyCentActivity.getDayInfo(this, null);
		}
	}

	@SuppressWarnings("unchecked")
	private void loadBook() {
		// year holds a List<BookInfo> and pos the chosen index into it. sjdata wins when both
		// holders are set.
		Serializable year = sjdata != null ? sjdata.year : bydata != null ? bydata.year : null;
		if (year == null) {
			return;
		}
		book = ((List<BookInfo>) year).get(sjdata != null ? sjdata.pos : bydata.pos);
		titlebar.setTitle(book.getBookname());
		List<DireInfo> dires = new DireDBOpera(this).getDiresList(book.getBookno());
		// A non-empty stored directory skips the network request entirely.
		if (dires.size() != 0) {
			showDires(dires);
			return;
		}
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("book_id", Des.encryptDES(book.getBookid(), "YOUR_DES_KEY"));
			params.put("book_no", Des.encryptDES(book.getBookno(), "YOUR_DES_KEY"));
			params.put("devtype", "1");
			params.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this), "YOUR_DES_KEY"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The handler below reads obj as List<DireInfo> when the message is GET_DIRES, and treats
		// any other code as a network failure.
		ThreadPoolUtil.executor(new Directorythread(this, GET_DIRES, handler, "http://api.example/tuwen/api/lm", params));
	}

	// 目录的每篇文章做成阅读页用的 FavoriteBean，栏目颜色做标题栏颜色
	private void showDires(List<DireInfo> dires) {
		articles.clear();
		favorites.clear();
		for (int i = 0; i < dires.size(); i++) {
			String color = dires.get(i).getColor();
			// A column color without a leading "#" is replaced by the palette entry for the
			// column's position. With 5 palette colors, the seventh column (i = 6) gets colors[1].
			if (color == null || !color.startsWith("#")) {
				color = colors[i % colors.length];
			}
			for (DireInInfo in : dires.get(i).getDire_infos()) {
				FavoriteBean fb = new FavoriteBean();
				// Each article becomes a FavoriteBean for the current uid, with appid "40",
				// devtype "1" and its column's color.
				fb.setUserName(MyApp.user.uid);
				fb.setFid(in.getBid());
				fb.setFno(in.getBno());
				fb.setContent(book.getBookname());
				fb.setFdir(in.getBookdir());
				fb.setFzip(in.getZippath());
				fb.setTitle(in.getName());
				fb.setInfo(in.getInfo());
				fb.setFthumb(in.getThumb());
				fb.setFcolor(color);
				fb.setAppid("40");
				fb.setDevid(MyApp.DEVID);
				fb.setDevtype("1");
				articles.add(in);
				favorites.add(fb);
			}
		}
		actionsAdapter = new SitesAdapter(this, dires);
		viewActionsList.setAdapter(actionsAdapter);
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The dialog is hidden for every message, success or failure.
			hideLoadingDialog();
			if (msg.what == GET_DIRES) {
				showDires((List<DireInfo>) msg.obj);
			} else {
				tu.showDefultToast(getString(R.string.network_yic));
			}
		}
	};
}
