/*
 * Bookshelf screen that shows books in tabs, with one grid page per tab inside a ViewPager and a
 * sliding highlight under the tab titles. On resume it loads the tab list: only from local storage
 * when offline, and from both local storage and the remote book API when online. Every worker
 * thread posts its result to the shared `handler`, which builds the pages or updates cells.
 * Tapping a book opens purchase, opens the reader, or fetches its directory and queues a download.
 * Long-pressing deletes a downloaded copy after confirmation. `DownLoadServer` sends its progress
 * messages to this handler only between `onResume` and `onPause`.
 */
package com.lorribex.jlr.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allen.view.MyGridView;
import com.allen.view.MyToast;
import com.allen.view.TitleBar;
import com.epub.runbao.des.Des;
import com.lorribex.adapter.ShuJiaAdapterAllen;
import com.lorribex.database.DireDBOpera;
import com.lorribex.database.DownListDBOpera;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.AllBookTabBean;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.DireInInfo;
import com.lorribex.mr.data.DireInfo;
import com.lorribex.mr.data.ShuJiaProgressBean;
import com.lorribex.adapter.sjToData;
import com.lorribex.reader.thread.BooksThread;
import com.lorribex.reader.thread.Directorythread;
import com.lorribex.reader.thread.ShuJiaLocThread;
import com.lorribex.services.DownLoadServer;
import com.pei.util.MoveBgUtil;
import com.pei.util.NetWorkUtil;
import com.pei.util.PhoneUtil;
import com.pei.util.ThreadPoolUtil;
import com.pei.view.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShuJiaActivity extends BaseActivity implements View.OnClickListener {
	private HorizontalScrollView hscroll;
	private LinearLayout hscroll_linear;
	private List<TextView> top_texts;
	private List<DireInfo> dires;
	private List<AllBookTabBean> allTabs;
	private ViewPager vp;
	private LayoutInflater inflater;
	private ArrayList<GridView> pageViews;
	private ImageView img1, line;
	private int avg_width;
	private int startX = 0;
	private ShuJiaAdapterAllen adapter;
	private List<ShuJiaAdapterAllen> adapters;
	/**
	 * Message `what` codes for `handler`: 768 marks a finished cache deletion, 256 a fetched
	 * directory, and 769 a loaded tab list. Their values must stay distinct from each other and
	 * from the literal codes the handler also checks.
	 */
	public static final int DELETE_CACHE_BOOK = 256 * 3;
	public static final int GET_DIRECENT_LIST = 256 * 1;
	public static final int GET_SHUJIA_LIST = 256 * 3 + 1;
	private TitleBar titlebar;
	private DownListDBOpera downlist_db;
	private DireDBOpera dire_db;
	private ArrayList<DireInInfo> book_infos;
	/**
	 * Index of the selected tab. It is kept in step with the ViewPager by `onPageSelected`.
	 * Handler branches use it to search only the visible grid for a book's cell.
	 */
	private int currentPage = 0;
	/**
	 * Last scroll state reported by `onPageScrollStateChanged`. It starts at -100 so that no real
	 * state matches before the first drag.
	 */
	private int state1 = -100;
	private Context This_Context = this;

	private void deleteBookListView(ShuJiaProgressBean v) {
		// Resets a cell after its cache is deleted: the progress overlay is hidden, the label
		// reads "not downloaded", and the time badge turns red.
		v.getLoad_view().setVisibility(View.INVISIBLE);
		v.getTv_price().setText("未下载");
		v.getTv_time().setBackgroundResource(R.drawable.booktime_bg_red);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each tab title and the slider are one third of the screen wide. For example, a 720 px
		// screen gives 240 px per tab, so three tabs fit on screen before the strip scrolls.
		this.avg_width = screenWidth / 3;
		setContentView(R.layout.shujia);
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void load() {
		// Two loaders post under the same `what` code, so whichever finishes later rebuilds the
		// pages from its own list. Both go through `createActionBar`, which clears the old views
		// first.
		ThreadPoolUtil.executor(new ShuJiaLocThread(this, GET_SHUJIA_LIST,handler));
		Map<String, String> rawParams = new HashMap<String, String>();
		try {
			// Every request value except `devtype` is DES-encrypted. The `uid` field is sent only
			// when a user id is present. An encryption failure is only logged, so the request
			// still goes out with whatever fields were added before the failure.
			rawParams.put("qkid",Des.encryptDES("44", "YOUR_DES_KEY"));
			rawParams.put("devtype", "1");
			if(!TextUtils.isEmpty(MyApp.user.uid)){
				rawParams.put("uid", Des.encryptDES(MyApp.user.uid, "YOUR_DES_KEY"));
			}
			rawParams.put("appid", Des.encryptDES("YOUR_APP_ID", "YOUR_DES_KEY"));
			rawParams.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this), "YOUR_DES_KEY"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ThreadPoolUtil.executor(new BooksThread(this,GET_SHUJIA_LIST,handler, "http://api.example/tuwen/newapi/book", rawParams));
	}

	private void init() {
		titlebar = new TitleBar(this, true, true, true);
		titlebar.init(this);
		titlebar.setIcon(R.drawable.bookmark_icon);
		titlebar.setTitle("书城");
		titlebar.setRight("编辑", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Edit/Done toggle acts only on the adapter of the page currently shown, and
				// the title text follows that adapter's edit state.
				adapter = adapters.get(vp.getCurrentItem());
				if (!adapter.isEdit()) {
					adapter.setEdit();
					titlebar.setRightText("完成");
				} else {
					adapter.hideEdit();
					titlebar.setRightText("编辑");
				}
			}
		});

		//说明图
		if(mf.readInt("book_store", 0)==0){
			// The two-image guide is shown only while the stored `book_store` flag is 0. Writing 1
			// right after means it appears once per install.
			new CustomDialog(ShuJiaActivity.this, new int[] { R.drawable.guid_bookstore_1,R.drawable.guid_bookstore_2 }).show();
			mf.write("book_store", 1);
		}

		hscroll_linear = (LinearLayout) findViewById(R.id.hscroll_linear);
		hscroll = (HorizontalScrollView) findViewById(R.id.hscroll);

		pageViews = new ArrayList<GridView>();
		top_texts = new ArrayList<TextView>();
		adapters = new ArrayList<ShuJiaAdapterAllen>();
		downlist_db = new DownListDBOpera(this);
		book_infos = new ArrayList<DireInInfo>();
		dire_db = new DireDBOpera(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Offline, the list is read from the database synchronously and the page resets to the
		// first tab. A local loader thread is also queued, and its message then triggers the
		// build.
		if (!NetWorkUtil.hasNetWork(this)) {
			try {
				this.allTabs = db.getshuJiaList();
				currentPage = 0;
				ThreadPoolUtil.executor(new ShuJiaLocThread(this, GET_SHUJIA_LIST, handler));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showLoadingDialog();
			load();
		}
		// The download service's callbacks are attached here and detached in `onPause`, so
		// progress messages reach this screen only while it is in the foreground.
		DownLoadServer.setHandler(handler);
	}

	private Map<String, String> getParams_2() {
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("qikanId", "44");
		rawParams.put("userName", MyApp.username==null?"":MyApp.username);
		return rawParams;
	}

	@Override
	protected void onPause() {
		// Detaching before `super.onPause` stops progress messages from updating a screen that is
		// no longer visible.
		DownLoadServer.setHandler(null);
		super.onPause();
	}

	private void setSdcardError(ShuJiaProgressBean v, int value) {
		// Marks a cell as "download failed" with grey text, hides the overlay and delete icon, and
		// turns the time badge red. The `value` argument is not used here.
		v.getIv_del().setVisibility(View.INVISIBLE);
		v.getTv_price().setText("下载失败");
		v.getTv_price().setTextColor(getResources().getColor(R.color.fontGray));
		v.getLoad_view().setVisibility(View.INVISIBLE);
		v.getTv_time().setBackgroundResource(R.drawable.booktime_bg_red);
	}

	private void setDownValue(ShuJiaProgressBean v, int value) {
		// A value of 100 means finished: the label reads "downloaded" and the overlay is hidden.
		// Any other value shows the overlay with the percentage, for example "37%". This branch
		// also closes the loading dialog opened by `getDirecList` once the first progress arrives.
		if (value == 100) {
			v.getTv_price().setText("已下载");
			v.getTv_price().setTextColor(getResources().getColor(R.color.White));
			v.getTv_price().setBackgroundResource(R.drawable.shujia_down);
			v.getLoad_view().setVisibility(View.INVISIBLE);
			v.getTv_time().setBackgroundResource(R.drawable.booktime_bg_red);
			v.getIv_del().setVisibility(View.INVISIBLE);
		} else {
			v.getTv_price().setText("下载中");
			hideLoadingDialog();
			v.getTv_price().setTextColor(getResources().getColor(R.color.White));
			v.getTv_price().setBackgroundResource(R.drawable.shujia_down);
			v.getLoad_view().setVisibility(View.VISIBLE);
			v.getTv_time().setBackgroundResource(R.drawable.booktime_bg_gray);
			v.getTv_progress().setText(value + "%");
			v.getIv_del().setVisibility(View.INVISIBLE);
		}
	}

	/** 创建actionbar **/
	@SuppressLint("ResourceAsColor")
	private void createActionBar() {
		// Rebuilds everything from `allTabs`. Views, title texts and adapters are cleared first so
		// that repeated loads do not add duplicate tabs. All three lists stay index-aligned by
		// page number.
		hscroll_linear.removeAllViews();
		inflater = LayoutInflater.from(this);
		img1 = (ImageView) findViewById(R.id.img1);
		line = (ImageView) findViewById(R.id.line);
		this.pageViews.clear();
		this.top_texts.clear();
		this.adapters.clear();
		int page = 0;

		for (AllBookTabBean bean : allTabs) {
			// 添加标题
			createActionTitle(bean.getTabName(), page);
			List<BookInfo> infos = bean.getAll();
			LinearLayout view1 = (LinearLayout) inflater.inflate(R.layout.list_shujia, null);
			//创建gridview
			MyGridView list = (MyGridView) view1.findViewById(R.id.shujia_list); 

			// Rows are set to the ceiling of books divided by columns, and never fewer than 1. For
			// example, 5 books in 2 columns gives 5 / 2 + 1 = 3 rows. Screens narrower than 800 px
			// use 2 columns, and all others fall into the 3-column branch.
			if (screenWidth < 800) {
				list.setNumColumns(2);
				if (infos.size() < 2) {
					list.setNumber(1);
				} else {
					list.setNumber(infos.size() % 2 == 0 ? infos.size() / 2 : infos.size() / 2 + 1);
				}
			} else if (screenWidth >= 800 || screenWidth < 1000) {
				list.setNumColumns(3);
				if (infos.size() < 3) {
					list.setNumber(1);
				} else {
					list.setNumber(infos.size() % 3 == 0 ? infos.size() / 3 : infos.size() / 3 + 1);
				}
			}
			
			
			// The grid is detached from its inflated wrapper so that the ViewPager can add it
			// directly as a page.
			view1.removeAllViews();
			list.setTag(page);
			adapter = new ShuJiaAdapterAllen(this, infos, page, handler,list);
			// Only the first page gets its adapter now. The other pages are filled lazily by the
			// page-change listener once they are selected or become neighbours.
			if (page < 1)
				list.setAdapter(adapter);
			adapters.add(adapter);
			this.pageViews.add(list);
			page++;
		}
		// The divider line spans every tab, so 4 tabs at 240 px give a 960 px line.
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(avg_width * page, 1);
		lineParams.addRule(RelativeLayout.BELOW, R.id.hscroll_linear);
		line.setLayoutParams(lineParams);
		
		this.initViewPage();
		
		top_texts.get(currentPage).setTextColor(getResources().getColor(R.color.White));
 
		// 滑块高度随标题栏高度调整
		hscroll_linear.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Runs once after layout, when the title strip's measured height is known.
						// It sizes the slider image to one tab width and that height, then
						// unregisters itself.
						int h = hscroll_linear.getMeasuredHeight();
						RelativeLayout.LayoutParams img1Params = new RelativeLayout.LayoutParams(avg_width, h);
						if (img1.getLayoutParams().height != h)
							img1.setLayoutParams(img1Params);
						hscroll_linear.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	// 滚动标题
	private void createActionTitle(String name, int position) {
		View view = inflater.inflate(R.layout.hscroll_text_item, null);
		TextView tv = (TextView) view.findViewById(R.id.hscroll_text);
		tv.setLayoutParams(new LinearLayout.LayoutParams(avg_width, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// The tab name "-1" is shown as "free" instead of the raw value.
		if (name.equals("-1")) {
			tv.setText("免费");
		} else {
			tv.setText(name);
		}
		hscroll_linear.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		top_texts.add(tv);
		// The tag holds the page index, which `onClick` reads to switch pages.
		view.setTag(position);
		view.setOnClickListener(this);
	}

	/** 初始化ViewPage **/
	private void initViewPage() {
		this.vp = (ViewPager) findViewById(R.id.viewpager_shujia);
		// A limit of 1 keeps only the neighbours of the current page attached. This matches the
		// lazy adapter loading in `ViewPageChangeListener`.
		vp.setOffscreenPageLimit(1);
		vp.setAdapter(new ViewPageAdapter());
		vp.setOnPageChangeListener(new ViewPageChangeListener());
		vp.setCurrentItem(currentPage);
	}

	public void deleteBookCache(final String bookno) {
	
		// The confirmation appears only for books recorded as downloaded. For any other book, a
		// long press does nothing here.
		boolean result = downlist_db.downListIsDownLoaded(bookno);
		if (result) {
			AlertDialog.Builder ab = new AlertDialog.Builder(ShuJiaActivity.this);
			ab.setMessage("确定删除?");
			ab.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ab.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Deletion runs on a pool thread. The progress dialog shown here is closed by
					// the handler, which calls `hideProgressDialog` after every message.
					ShuJiaActivity.this.showProgressDialog("处理中...");
					ThreadPoolUtil.executor(new deleteBookThread(bookno));
				}
			});
			AlertDialog dialog = ab.create();
			dialog.show();
		}
	}

	class deleteBookThread implements Runnable {
		String bookid;
		public deleteBookThread(String bookid) {
			this.bookid = bookid;
		}
		@Override
		public void run() {
			// Removes the database records first, then any running download entry, then posts
			// `DELETE_CACHE_BOOK` so that the view reset happens on the main thread.
			downlist_db.downListDeleteItem1(bookid);
			downlist_db.downListDeleteItem(bookid);
			if (DownLoadServer.down_item.containsKey(bookid)) {
				DownLoadServer.down_item.remove(bookid);
				DownLoadServer.down_sum.remove(bookid);
			}
			Message msg=handler.obtainMessage();
			msg.what=DELETE_CACHE_BOOK;
			msg.obj=bookid;
			handler.sendMessage(msg);
		}
	}


	private void getDirecList(final String bookid,final String bookno) {
		showLoadingDialog();
		// Cached chapters from the local directory table are queued for download straight away.
		// With no cached directory, a thread fetches it remotely, and the handler's
		// `GET_DIRECENT_LIST` branch queues the download instead.
		book_infos.clear();
		dires = dire_db.getDiresList(bookno);
		if (dires.size() != 0) {
			for (DireInfo item : dires) {
				book_infos.addAll(item.getDire_infos());
			}
			DownLoadServer.addDownLoadTask(bookno, book_infos);
			hideLoadingDialog();
		} else {
			ThreadPoolUtil.executor(new Directorythread(this,GET_DIRECENT_LIST, handler, "http://api.example/tuwen/api/lm", getDiresParams(bookid,bookno)));
		}

	}
	
	/**
	 * 目录请求参数
	 * 
	 * @return
	 */
	private Map<String, String> getDiresParams(String bookid,String bookno) {
		Map<String, String> rawParams = new HashMap<String, String>();
		try {
			rawParams.put("book_id", Des.encryptDES(bookid, "YOUR_DES_KEY"));
			rawParams.put("book_no", Des.encryptDES(bookno, "YOUR_DES_KEY"));
			rawParams.put("devtype", "1");
			rawParams.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this), "YOUR_DES_KEY"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rawParams;
	}

	private void toRead(BookInfo info, List<BookInfo> infos, int position) {
		String id = info.getBookid();
		String name = info.getBookname();
		List<BookInfo> reads = new ArrayList<BookInfo>();
		int i = 0;
		int pos = 0;
		// Builds the reading list from books whose price string is not "1", and records the
		// clicked book's index in that filtered list. For example, with [A free, B priced, C free]
		// and C clicked, `reads` is [A, C] and `pos` is 1.
		for (BookInfo item : infos) {
			if (!item.getBookprice().equals("1")) {
				reads.add(item);
				if (item.getBookid().equals(id)) {
					pos = i;
				}
				i++;
			}
		}
		Intent intent = new Intent();
		intent.setClass(this, MainActivity1.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("from_to_main", 256 * 16);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("year", (Serializable) reads);
		intent.putExtra("pos", pos);
		
		// The same data is also placed in static fields on `MainActivity1`, with its other source
		// cleared, alongside the intent extras.
		sjToData sjdata = new sjToData();
		sjdata.id = id;
		sjdata.name = name;
		sjdata.year = (Serializable) reads;
		sjdata.pos = pos;
		MainActivity1.bydata = null;
		MainActivity1.sjdata = sjdata;
		
		startActivity(intent);
	}

	private void toBuy(List<BookInfo> infos, String bookno) {
		Intent intent = new Intent(this, BuyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除其他Activity
		intent.putExtra("from_to_buy", BuyActivity.SHUJIA_ACTIVITY);
		intent.putExtra("buy_list", (Serializable) infos);
		intent.putExtra("bookno", bookno);
		startActivity(intent);
	}

	

	// *****************************************************************************************************
	@Override
	public void onClick(View v) {
		// The tag is the page index from `createActionTitle`. The slider target is that index
		// times the tab width, so tab 2 at 240 px moves to 480.
		int pos = (Integer) v.getTag();
		this.vp.setCurrentItem(pos);
		int argv = pos * avg_width;
		moveImageBg(argv);
	}

	private void clearTextColor() {
		for (TextView tv : top_texts) {
			tv.setTextColor(getResources().getColor(R.color.Black));
		}
	}

	@SuppressLint("ResourceAsColor")
	private void clearLineBackground() {
		for (int i = 0; i < hscroll_linear.getChildCount(); i++) {
			if (i == currentPage) {
				hscroll_linear.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.download_progress_bg_color));
			} else {
				hscroll_linear.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.White));
			}
		}
	}

	private void moveImageBg(final int argv) {
		hscroll.post(new Runnable() {
			@Override
			public void run() {
				// Scrolling to one tab width left of the target keeps the previous title visible.
				// For a target of 480 the strip scrolls to 240, and for tab 0 the negative value
				// is clamped by the scroll view.
				hscroll.scrollTo(argv - avg_width, 0);
			}
		});
		// The slider animates from the last x to the new one. `startX` is then updated so that the
		// next move starts from here.
		MoveBgUtil.moveFrontBg(img1, startX, argv, 0, 0);
		ShuJiaActivity.this.clearTextColor();
		top_texts.get(currentPage).setTextColor(getResources().getColor(R.color.White));
		startX = argv;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_SHUJIA_LIST) {
				// A null list, for example from a failed load, leaves the current pages unchanged.
				// The progress-dialog cleanup at the end is also skipped in that case.
				allTabs =  (List<AllBookTabBean>) msg.obj;
			  if(allTabs==null){
				  return;
			  }
			 
				try {
					createActionBar();
					hideLoadingDialog();
				} catch (Exception e) {
					e.printStackTrace();
					hideLoadingDialog();
				}
			} else if (msg.what == 256 * 2) {
				// A progress update for a book. A fresh bean built from the book id with zeroed
				// positions is passed to `findViewWithTag`, which matches tags by `equals`. The
				// found view's real tag then supplies the book's grid position, so its stored
				// progress and cell can be updated. Only the visible page is searched.
				int value = msg.arg1;
				String bookid = (String) msg.obj;
				ShuJiaProgressBean tag = new ShuJiaProgressBean(bookid, 0, 0);
				if (pageViews.size() == 0) {
					return;
				}
				TextView tv_progress = (TextView) pageViews.get(currentPage).findViewWithTag(tag);
				if (tv_progress != null) {
					ShuJiaProgressBean v = (ShuJiaProgressBean) tv_progress.getTag();
					allTabs.get(currentPage).getAll().get(v.getCurrentPos()).setDownValue(value);
					setDownValue(v, value);
				}
			} else if (msg.what == 256 * 2 + 3) {
				// Uses the same tag lookup as the progress branch, but marks the cell as failed.
				// It closes the loading dialog even when the book is not on the visible page.
				int value = msg.arg1;
				String bookid = (String) msg.obj;
				ShuJiaProgressBean tag = new ShuJiaProgressBean(bookid, 0, 0);
				TextView tv_progress = pageViews.size() == 0 ? null : (TextView) pageViews.get(currentPage).findViewWithTag(tag);
				if (tv_progress != null) {
					ShuJiaProgressBean v = (ShuJiaProgressBean) tv_progress.getTag();
					allTabs.get(currentPage).getAll().get(v.getCurrentPos()).setDownValue(value);
					setSdcardError(v, value);
				}
				hideLoadingDialog();
			} else if (msg.what == DELETE_CACHE_BOOK) {
				// After a background delete, this resets the matching cell, shows "deleted
				// successfully", and takes the current page and title back out of edit mode.
				String bookid = (String) msg.obj;
				ShuJiaProgressBean tag = new ShuJiaProgressBean(bookid, 0, 0);
				TextView tv_progress = pageViews.size() == 0 ? null : (TextView) pageViews.get(currentPage).findViewWithTag(tag);
				if (tv_progress != null) {
					ShuJiaProgressBean v = (ShuJiaProgressBean) tv_progress.getTag();
					deleteBookListView(v);
				}
				MyToast.show(ShuJiaActivity.this, "删除成功", Toast.LENGTH_LONG);
				if (adapters.size() > 0) {
					adapter = adapters.get(vp.getCurrentItem());
					adapter.hideEdit();
				}
				titlebar.setRightText("编辑");
				hideLoadingDialog();
			} else if (msg.what == 2184) {
				// Shows the delete confirmation for the book number carried in the message.
				String bookno = (String) msg.obj;
				deleteBookCache(bookno);
				hideLoadingDialog();
			} else if (msg.what == GET_DIRECENT_LIST) {
				// `book_infos` was cleared in `getDirecList` before the fetch. The queued book
				// number comes from the `bookno` field set by the last item click.
				dires = (List<DireInfo>) msg.obj;
				for (DireInfo item : dires) {
					book_infos.addAll(item.getDire_infos());
				}
				PhoneUtil.getPhoneId(ShuJiaActivity.this);
				DownLoadServer.addDownLoadTask(bookno, book_infos);

			} else {
				// Any other code is treated as a network error and shown as a toast.
				tu.showDefultToast(getString(R.string.network_yic));
				hideLoadingDialog();
			}
			hideProgressDialog();
			super.handleMessage(msg);
		}
	};

	// *****************************************************************************************************
	// viewpage adapter
	class ViewPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Page count follows `pageViews`, which `createActionBar` fills one grid per tab.
			return ShuJiaActivity.this.pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes the grid for `position` from the pager.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(ShuJiaActivity.this.pageViews.get(position));
			ShuJiaActivity.this.pageViews.get(position).setOnItemClickListener(new ShuJiaItemListener(position));
			ShuJiaActivity.this.pageViews.get(position).setOnItemLongClickListener(new ShuJiaItemLongListener(position));
			return ShuJiaActivity.this.pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}
	}

	// viewpage change listener
	class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Updates `currentPage` before the lazy loads below, which attach adapters to the
			// selected grid and its immediate neighbours if they still have no children.
			ShuJiaActivity.this.currentPage = position;
			int argv = position * avg_width;
			moveImageBg(argv);
			if (ShuJiaActivity.this.pageViews.get(currentPage).getChildCount() == 0) {
				ShuJiaActivity.this.pageViews.get(currentPage).setAdapter(adapters.get(currentPage));
			}
			if ((currentPage + 1) < adapters.size() && ShuJiaActivity.this.pageViews.get(currentPage + 1).getChildCount() == 0) {
				ShuJiaActivity.this.pageViews.get(currentPage + 1).setAdapter(adapters.get(currentPage + 1));
			}
			if ((currentPage - 1) >= 0 && ShuJiaActivity.this.pageViews.get(currentPage - 1).getChildCount() == 0) {
				ShuJiaActivity.this.pageViews.get(currentPage - 1).setAdapter(adapters.get(currentPage - 1));
			}
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// While the first page is being dragged, the second page's adapter is attached early
			// so that its content is visible during the swipe.
			if (ShuJiaActivity.this.currentPage == 0 && (currentPage + 1) < adapters.size() && ShuJiaActivity.this.pageViews.get(currentPage + 1).getChildCount() == 0) {
				ShuJiaActivity.this.pageViews.get(currentPage + 1).setAdapter(adapters.get(currentPage + 1));
			}
			// A drag on page 0 with zero offset closes the screen. This happens when the user
			// swipes toward the left edge of the first tab.
			if ((int) positionOffset + positionOffsetPixels == 0 && (state1 == 1 && position == 0)) {
				ShuJiaActivity.this.finish();
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			ShuJiaActivity.this.state1 = state;
		}
	}

	@Override
	protected void onDestroy() {
		pageViews.removeAll(adapters);
		super.onDestroy();
	}

	// listener
	class ShuJiaItemListener implements AdapterView.OnItemClickListener {
		private int page;

		public ShuJiaItemListener(int page) {
			this.page = page;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A price of "1" or "1.0" opens purchase with the whole tab list. A book with
			// downloaded data opens the reader unless the page is in edit mode. Anything else
			// starts a directory fetch and download.
			List<BookInfo> infos = ShuJiaActivity.this.allTabs.get(page).getAll();
			BookInfo info = infos.get(position);
			if (info.getBookprice().equals("1") || info.getBookprice().equals("1.0")) {
				ShuJiaActivity.this.toBuy(infos, infos.get(position).getBookno());// 购买接口
			} else if (ShuJiaActivity.this.downlist_db.downListSize(info.getBookno()) > 0.0) {// 下载完成
				if (!ShuJiaActivity.this.adapters.get(currentPage).isEdit()) {
					ShuJiaActivity.this.toRead(info, infos, position);
				}
			} else {
				DownLoadServer.setHandler(handler);
				ShuJiaActivity.this.bookid = info.getBookid();
				ShuJiaActivity.this.bookno = info.getBookno();
				ShuJiaActivity.this.getDirecList(ShuJiaActivity.this.bookid,ShuJiaActivity.this.bookno);
			}
		}
	}

	/**
	 * Book of the last click that started a download. The `GET_DIRECENT_LIST` handler branch reads
	 * `bookno` when the fetched directory arrives.
	 */
	String bookid=null;String bookno=null;

	// 长按删除书籍缓存
	class ShuJiaItemLongListener implements AdapterView.OnItemLongClickListener {
		private int page;

		public ShuJiaItemLongListener(int page) {
			this.page = page;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The long press returns false, so the gesture is not consumed and the regular click
			// listener may still run after it.
			BookInfo info = ShuJiaActivity.this.allTabs.get(page).getAll().get(position);
			ShuJiaActivity.this.deleteBookCache(info.getBookno());
			return false;
		}
	}

}
