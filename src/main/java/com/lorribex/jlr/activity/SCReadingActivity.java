/*
 * Shows a horizontally paged reader over a list of saved favorites from the launching intent, with
 * one web view per item, starting at the favorite_pos index. Each item's files are cached under
 * MyApp.CACHE_BOOK in a folder named by an MD5 of user name plus item id. When the HTML file is
 * missing, a zip is downloaded on a worker thread and unpacked, and a Handler on the UI thread
 * then loads the page. After each load, injected JavaScript applies the chosen colours or night
 * mode, hides ad blocks and, for some items, reworks image layout. The favorite field follows the
 * shown page; bookmarking, pull-to-refresh favoriting and sharing act on it.
 */
package com.lorribex.jlr.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.allen.others.BrightnessListener;
import com.allen.others.MenuPop;
import com.allen.utils.ImageUtils;
import com.allen.utils.MyLogUtil;
import com.allen.utils.Toolkit;
import com.allen.view.ArrowHorizontalScrollView;
import com.allen.view.MulGestureViewGroup;
import com.allen.view.MyRadioGroup;
import com.allen.view.MyToast;
import com.allen.view.RefreshWebView;
import com.epub.runbao.des.Des;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.FavoriteBean;
import com.lorribex.reader.thread.AddFavoriteThread;
import com.lorribex.reader.thread.DelFavoriteThread;
import com.lorribex.reader.thread.ShareThread;
import com.pei.util.DensityUtils;
import com.pei.util.HttpConnent;
import com.pei.util.MD5Encoder;
import com.pei.util.SDCardUtil;
import com.pei.util.ThreadPoolUtil;
import com.pei.util.ZipUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * State is built in two steps: init builds the pager and web views, and initMenu wires the menus.
 * initMenu paints viewPager, which init looks up, so init must run first. The GestureDetector
 * callbacks exist so dispatchTouchEvent can feed touches to the detector, and only single taps
 * act.
 */
public class SCReadingActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {
	/**
	 * Sizes passed to setDefaultFontSize; pos indexes this array within 0..5, and the default
	 * stored 'font_size' index of 2 gives 18.
	 */
	public static final int[] FONT_SIZE = { 14, 16, 18, 20, 24, 26 };
	private static final String TAG = "ReadingActivity";
	// key used to DES-encrypt request parameters
	private static final String DES_KEY = "YOUR_DES_KEY";
	private String[] NtopColors;
	/**
	 * Count of web views built in init, one per favorite; the adapter reports it as the page
	 * count.
	 */
	private int pagenum = 0;
	private Context This_Context = this;
	/**
	 * Index into FONT_SIZE for the current font. getSetting loads it from mf, and the font buttons
	 * move it one step; setFontSize puts it back on 0 or 5 when a step leaves the range.
	 */
	private int pos = -1;
	private int[] topColors;
	private GestureDetector detector;
	private boolean night_mode = false;
	private List<FavoriteBean> favorites;
	/**
	 * Item on the page being shown. onPageSelected replaces it, and isExist, the favorite request
	 * builders, the bookmark pop-up, sharing and hand all read it.
	 */
	private FavoriteBean favorite;
	/**
	 * Starting page index from the intent; -1 when the extra is absent, so callers must pass an
	 * index that is valid for the favorites list.
	 */
	private int favorite_pos = -1;
	private Dialog dialog_pd;

	// webviews
	private ArrayList<WebView> pageViews;
	/**
	 * Message codes handled by hand. For CUTBITMAP_SUCCESS, msg.obj must hold the share URL, and
	 * the share dialog opens with it.
	 */
	public static final int CUTBITMAP_SUCCESS = 0x200;
	public static final int POPUPWINDOW_SHOW = 0x201;
	private Bitmap screenCut = null;
	private String shareContent = "";

	/**
	 * ADD_FAVORITE needs no work, because the row is inserted before the request is sent.
	 * DEL_FAVORITE deletes the local row, and DEL_ERROR sets its fstate to '2'.
	 */
	public static final int ADD_FAVORITE = 0x204;
	public static final int DEL_FAVORITE = 0x205;
	public static final int DEL_ERROR = 0x206;
	
	/**
	 * The intent must carry the favorites list and a valid favorite_pos, because favorites.get
	 * runs before any layout. init must come before initMenu, which reads viewPager and
	 * night_mode. width holds the screen width after DensityUtils.px2dp, and loadView sends it as
	 * the w parameter of the reader URL.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		favorites = (List<FavoriteBean>) getIntent().getSerializableExtra("favorite");
		favorite_pos = getIntent().getIntExtra("favorite_pos",-1);
		NtopColors = getIntent().getStringArrayExtra("favorite_colors");

		favorite = favorites.get(favorite_pos);
		setContentView(R.layout.reading);
		showLoadingDialog();
		init();
		initMenu();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int dwidth = dm.widthPixels;
		width = (int) DensityUtils.px2dp(this, dwidth);
	}

	private Drawable getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ImageUtils.bitmap2Drawable(image);
	}

	// menus
	View menu;
	View menu_setting;
	MenuPop bookmarkPop;
	View menu_font_set;
	View set_day;
	View set_night;
	View read_menu_bookmark;
	TextView tv_bookmark;
	private CheckBox checkbox_light;
	SeekBar seekbar;
	MyRadioGroup radioGroup;
	BrightnessListener brightlistener;

	/**
	 * Wires the bottom menu, the brightness controls, the background colour choice and the
	 * bookmark pop-up; both menu panels start hidden.
	 */
	void initMenu() {
		menu = findViewById(R.id.read_menu_main);
		menu_setting = findViewById(R.id.menu_setting);
		menu_font_set = findViewById(R.id.read_menu_font);
		read_menu_bookmark = findViewById(R.id.read_menu_bookmark);
		menu_setting.setVisibility(View.INVISIBLE);
		menu.setVisibility(View.GONE);
		set_day = findViewById(R.id.set_day);
		set_night = findViewById(R.id.set_night);
		checkbox_light = (CheckBox) findViewById(R.id.checkbox_brightness);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		brightlistener = new BrightnessListener(SCReadingActivity.this,
				checkbox_light);
		// A stored 'bright' of 0 means follow the system: the seek bar shows the current value and
		// the checkbox is ticked. Any other value is applied at once.
		int value = mf.readInt("bright", 0);
		if (value == 0) {
			int val = brightlistener.getNowBrightnessVaule();
			seekbar.setProgress(val);
			checkbox_light.setChecked(true);
		} else {
			seekbar.setProgress(value);
			brightlistener.setScreenBrightness(value);// 设置当前屏幕亮度值
		}
		seekbar.setOnSeekBarChangeListener(brightlistener);
		// Ticking hands brightness back to the default. Unticking reapplies the seek bar value, so
		// the slider position survives the round trip.
		checkbox_light
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							brightlistener.setScreenBrightness_defult();
						} else {
							brightlistener.setScreenBrightness(seekbar
									.getProgress());
						}
					}
				});
		// The day/night icons mirror night_mode, which init has already read from mf.
		if (night_mode) {
			set_day.setBackgroundResource(R.drawable.light_day);
			set_night.setBackgroundResource(R.drawable.light_night_s);
		} else {
			set_day.setBackgroundResource(R.drawable.light_day_s);
			set_night.setBackgroundResource(R.drawable.light_night);
		}
		// 'reading_bg' indexes colors, fontColor and rbId alike, so it must stay within 0..7. The
		// radio button is checked before the group listener is attached, so restoring the choice
		// does not call setReadingBg or show its dialog.
		int index = mf.readInt("reading_bg", 0);
		viewPager.setBackgroundColor(Color.parseColor(colors[index]));
		RadioButton rb = (RadioButton) findViewById(rbId[index]);
		rb.setChecked(true);
		radioGroup = (MyRadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				// Each of the eight buttons maps to the same index in colors and fontColor. For
				// example, rb7 gives index 6: a '#3a3436' background with '#e9e9e9' text.
				switch (checkedId) {
				case R.id.rb1:
					setReadingBg(0);
					break;
				case R.id.rb2:
					setReadingBg(1);
					break;
				case R.id.rb3:
					setReadingBg(2);
					break;
				case R.id.rb4:
					setReadingBg(3);
					break;
				case R.id.rb5:
					setReadingBg(4);
					break;
				case R.id.rb6:
					setReadingBg(5);
					break;
				case R.id.rb7:
					setReadingBg(6);
					break;
				case R.id.rb8:
					setReadingBg(7);
					break;
				}
			}
		});
		// The pop-up's add and cancel callbacks keep the top bookmark marker in step with the
		// stored bookmark.
		bookmarkPop = new MenuPop(SCReadingActivity.this, db, hand);
		bookmarkPop.setBookMarkListener(new MenuPop.BookMarkListener() {

			@Override
			public void onCancel() {
				tv_bookmark.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAdd() {
				tv_bookmark.setVisibility(View.VISIBLE);
			}
		});
		bookmarkPop.setMenuPopLisener(new MenuPop.MenuPopListener() {

			@Override
			public void onShow() {
				read_menu_bookmark.setBackgroundResource(R.drawable.menu_bookmark_s);
			}

			@Override
			public void onHide() {
				read_menu_bookmark.setBackgroundResource(R.drawable.menu_bookmark_selector);
			}
		});
		// The arrow image flips to point back once the scroll strip reaches its right edge, and
		// resets at the left edge.
		scrollview = (ArrowHorizontalScrollView) findViewById(R.id.scroll);
		iv_arrow = (ImageView) findViewById(R.id.arrow);
		scrollview.setOnScrollStopListner(new ArrowHorizontalScrollView.OnScrollStopListner() {
			
			@Override
			public void onScrollToRightEdge() {
				iv_arrow.setImageResource(R.drawable.main_item_arrow_left);
			}
			
			@Override
			public void onScrollToMiddle() {
				
			}
			
			@Override
			public void onScrollToLeftEdge() {
				iv_arrow.setImageResource(R.drawable.main_item_arrow);
			}
			
			@Override
			public void onScrollStoped() {
			}
		});
		
	}

	private ViewPager viewPager;

	private ArrowHorizontalScrollView scrollview;
	
	private ImageView iv_arrow;
	
	/**
	 * Builds one web view per favorite in list order, so index i in pageViews, index i in
	 * favorites and pager position i all name the same item. setJavaScriptBdiv and jsFunctiongkimg
	 * rely on that match.
	 */
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// night_mode is read before any page is built, so onPageFinished and initMenu see the
		// stored choice.
		night_mode = mf.readBoolean("night_mode", false);
		detector = new GestureDetector(this);
		dialog_pd = tu.getMyProgressDialog();
		
		viewPager = (ViewPager) findViewById(R.id.viewpager_reading);
		viewPager.setBackgroundColor(Color.parseColor("#FFFFFF"));
		pageViews = new ArrayList<WebView>();

		// Captured once from the starting item and shared by the callbacks of every page built
		// below.
		final String fbookno = favorite.getFno();
		
		for (int i = 0; i < favorites.size(); i++) {
			LinearLayout view = (LinearLayout) inflater.inflate(
					R.layout.webview_style, null);
			final RefreshWebView webview = (RefreshWebView) view
					.findViewById(R.id.webview);
			webview.setBackgroundColor(Color.parseColor("#FFFFFF"));
			// Pages stay hidden until something reveals them: the jscontrol callback for TW books,
			// or onPageFinished for URLs containing 'GK'.
			webview.setVisibility(View.INVISIBLE);
			// Pull-to-refresh toggles the favorite for the shown item. Removing hides the marker
			// and sends the request; the local row is deleted only when hand receives
			// DEL_FAVORITE. Adding inserts the local row first, so isExist changes at once.
			webview.setonRefreshListener(new RefreshWebView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					if (isExist()) {
						tv_bookmark.setVisibility(View.INVISIBLE);
						MyToast.show(SCReadingActivity.this, "取消收藏",Toast.LENGTH_LONG);
						ThreadPoolUtil.executor((new DelFavoriteThread(
								SCReadingActivity.this,DEL_FAVORITE,hand, "http://www.reader-api.example/tuwen/apisc/del", 
								delFavortieParpams())));
					} else {
						db.favoriteInsert(favorite);
						tv_bookmark.setVisibility(View.VISIBLE);
						MyToast.show(SCReadingActivity.this, "收藏成功",Toast.LENGTH_LONG);
						ThreadPoolUtil.executor((new AddFavoriteThread(
								SCReadingActivity.this,ADD_FAVORITE,hand, "http://www.reader-api.example/tuwen/apisc/add", 
								addFavortieParpams())));
					}
					webview.onRefreshComplete();
				}
			});
			// The two interfaces in this block are registered only when the starting item's number
			// begins with 'TW'.
			if(fbookno.startsWith("TW")){
			// The page script calls jscontrol.jsFunction to report it is ready. Interface calls
			// arrive off the UI thread, so visibility is changed through runOnUiThread.
			webview.addJavascriptInterface(new Object() {
	            public void jsFunction(int i) {
	            	 runOnUiThread(new Runnable() {
	                     @Override
	                     public void run() {
	                         webview.setVisibility(View.VISIBLE);
	                     }
	                 });
	            }    
	        }, "jscontrol");
			webview.setVisibility(View.INVISIBLE);
			
			webview.addJavascriptInterface(new Object() {
	            public void jsFunctionimg(final String i) {
	            	runOnUiThread(new Runnable() {
	                     @Override
	                     public void run() {
	                    	 	// The argument has the form 'current|url1,url2,...'. For
	                    	 	// 'b.jpg|a.jpg,b.jpg,c.jpg', str1 is 'b.jpg', arr holds three URLs
	                    	 	// and index ends at 1. With no match index stays 0, and with
	                    	 	// repeats the last match wins; limit 2 keeps any later '|' inside
	                    	 	// the list part.
	                    	 	String [] strarray=i.split("\\|",2);
		                     	String str1=strarray[0];
		                     	String[] arr=strarray[1].split(",");
		                     	int index=0;
		                     	if(arr!=null){
		                     		for(int i=0;i<arr.length;i++){
		                     			if(str1.equals(arr[i])){
		                     				index=i;
		                     			}
		                     		}
		                     	}
		                     	Intent intent=new Intent();
		                    	intent.setClass(SCReadingActivity.this, ImageActivity.class);
		                    	intent.putExtra("index", index);
		                    	intent.putExtra("imageurl", arr);
		                    	intent.putExtra("bookno", fbookno);
		                    	startActivity(intent);
	                     }
	                 });
	            }    
	        }, "jscontrolimg");
			}
			
			// Registered for every page, unlike the two interfaces above; it parses its argument
			// the same way as jsFunctionimg.
			webview.addJavascriptInterface(new Object() {
	            public void jsFunctiongkimg(final String i) {
	            	runOnUiThread(new Runnable() {
	                     @Override
	                     public void run() {
	                    	 	String [] strarray=i.split("\\|",2);
		                     	String str1=strarray[0];
		                     	String[] arr=strarray[1].split(",");
		                     	int index=0;
		                     	if(arr!=null){
		                     		for(int i=0;i<arr.length;i++){
		                     			if(str1.equals(arr[i])){
		                     				index=i;
		                     			}
		                     		}
		                     	}
		                     	// MD5 of the current page's user name plus id, the same key
		                     	// loadView uses to name the page's cache folder, is passed as
		                     	// md5url.
		                     	String md5Url = MD5Encoder.EncoderByMd5((favorites.get(SCReadingActivity.this.currentpage).getUserName()+favorites.get(SCReadingActivity.this.currentpage).getFid())); 
		                     	Intent intent=new Intent();
		                    	intent.setClass(SCReadingActivity.this, ImageActivity.class);
		                    	ImageActivity.IsTw = false;
		                    	intent.putExtra("index", index);
		                    	intent.putExtra("imageurl", arr);
		                    	intent.putExtra("bookno", fbookno);
		                    	intent.putExtra("md5url", md5Url);
		                    	startActivity(intent);
	                     }
	                 });
	            }    
	        }, "jscontrolgkimg");

			// The web view is inflated inside a LinearLayout. Detaching it here lets the pager add
			// it directly, since a view that still has a parent cannot be added to another.
			view.removeAllViews();
			getSetting(webview);

			pageViews.add(webview);
			pagenum++;
		}

		// currentpage must be set before the adapter and setTop are used, because the page
		// listener's edge toasts and jsFunctiongkimg read it.
		currentpage = favorite_pos;
		viewPager.setAdapter(new ViewPageAdapter());
		viewPager.setCurrentItem(currentpage);
		viewPager.setOnPageChangeListener(new ViewPageChangeListener());

		frame = (MulGestureViewGroup) findViewById(R.id.main_frame);
		// Gestures on the frame: up and down move brightness by 4 within 0..255 through the seek
		// bar, whose listener applies the value. Left opens ShuJiaActivity with
		// FLAG_ACTIVITY_CLEAR_TOP, and right closes this screen.
		frame.setGestrueHandler(new MulGestureViewGroup.MulGestureHandler() {

			@Override
			public void onActionUp() {
				int v = seekbar.getProgress();
				// For example, 253 + 4 = 257, which is held at 255.
				v += 4;
				if (v >= 255) {
					v = 255;
				}
				MyLogUtil.e(TAG, "up--->value" + v);
				seekbar.setProgress(v);
			}

			@Override
			public void onActionDown() {
				int v = seekbar.getProgress();
				v -= 4;
				if (v <= 0) {
					v = 0;
				}
				MyLogUtil.e(TAG, "down--->value" + v);
				seekbar.setProgress(v);
			}

			@Override
			public void onActionLeft() {
				Intent intent_ = new Intent();
				intent_.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent_.setClass(This_Context, ShuJiaActivity.class);
				startActivity(intent_);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}

			@Override
			public void onActionRight() {
				finish();
			}

		});

		topColors = getResources().getIntArray(R.array.item_colors);
		tv_top = (TextView) findViewById(R.id.top_tv);
		tv_title = (TextView) findViewById(R.id.top_tv_title);
		tv_bookmark = (TextView) findViewById(R.id.top_tv_bookmark);
		// favorite already matches currentpage here, so the marker check in setTop looks at the
		// right item.
		setTop(currentpage);
	}

	MulGestureViewGroup frame;
	TextView tv_top;
	TextView tv_title;

	/**
	 * Every touch reaches the detector before normal dispatch, so single taps can toggle the menu
	 * even when a web view also handles the touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	int currentpage;

	/**
	 * isLast is true only when the pager reaches idle without settling, that is, after a drag that
	 * did not change page. A normal swipe runs dragging, settling, idle: settling clears isLast,
	 * and that idle falls to the else branch and resets it. A drag at the first or last page goes
	 * from dragging straight to idle, so the edge toast shows; with one item both toasts show.
	 */
	class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
		boolean isLast = true;

		@Override
		public void onPageScrollStateChanged(int i) {
			if (i == ViewPager.SCROLL_STATE_SETTLING) {
				isLast = false;
			} else if (i == ViewPager.SCROLL_STATE_IDLE && isLast) {
				// 停止时仍在第一页或最后一页
				if (currentpage == 0) {
					tu.showDefultToast("已经是第一页了！");
				}
				if (currentpage == favorites.size() - 1) {
					tu.showDefultToast("已经是最后一页了！");
				}
			} else {
				isLast = true;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			setFavorite(position);
			setTop(position);
			currentpage = position;
		}
	}

	/**
	 * Serves the prebuilt web views. The pager calls instantiateItem again whenever a page comes
	 * back into range, so loadView reruns for that page. saveState returns null, so no pager state
	 * is kept.
	 */
	class ViewPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pagenum;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			try {
				// Load errors, such as DES failures while building parameters, are printed, and
				// the page is left as it is.
				loadView(pageViews.get(position), position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pageViews.get(position);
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

	/**
	 * Cache folder of the page loadView handled last, ending in a separator. It is shared across
	 * pages, so it matches only that last page.
	 */
	String bookPath;

	/**
	 * Request body for adding a favorite. User, app, device, book number and item id are
	 * DES-encrypted with DES_KEY; title, folder, zip and device type go plain. If encryption
	 * throws, the map keeps only the entries put before the failure and is still returned.
	 */
	private Map<String, String> addFavortieParpams() {
		Map<String, String> params = new HashMap<String, String>();
        try {
			params.put("uid",Des.encryptDES(favorite.getUserName(), DES_KEY));
			params.put("appid",Des.encryptDES(favorite.getAppid(), DES_KEY));
			params.put("devid",Des.encryptDES(favorite.getDevid(), DES_KEY)); 
			params.put("book_no",Des.encryptDES(favorite.getFno(), DES_KEY));
			params.put("booktitle",favorite.getContent());
			params.put("bookdir",favorite.getFdir()); 
			params.put("id",Des.encryptDES(favorite.getFid(), DES_KEY));
			params.put("zip", favorite.getFzip());
			params.put("devtype",favorite.getDevtype());
		} catch (Exception e) {
			e.printStackTrace();
		}
        return params;
	}
	
	/**
	 * Removal sends only the identifying fields, so title, folder and zip are left out.
	 */
	private Map<String, String> delFavortieParpams() {
		Map<String, String> params = new HashMap<String, String>();
        try {
			params.put("uid",Des.encryptDES(favorite.getUserName(), DES_KEY)); 
			params.put("appid",Des.encryptDES(favorite.getAppid(), DES_KEY));
			params.put("devid",Des.encryptDES(favorite.getDevid(), DES_KEY)); 
			params.put("book_no",Des.encryptDES(favorite.getFno(), DES_KEY));
			params.put("id",Des.encryptDES(favorite.getFid(), DES_KEY));
			params.put("devtype",favorite.getDevtype());
		} catch (Exception e) {
			e.printStackTrace();
		}
        return params;
	}
	/**
	 * Colours the top bar and the title from the item's fcolor, which must be a string
	 * Color.parseColor accepts, such as '#ff6600'. The marker shows when db.favoriteIsExsite
	 * reports the favorite field's item.
	 */
	private void setTop(int index) {
		String name = favorites.get(index).getContent();
		tv_top.setBackgroundColor(Color.parseColor(favorites.get(index)
				.getFcolor()));
		tv_title.setBackgroundColor(Color.parseColor(favorites.get(index)
				.getFcolor()));
		tv_title.setText("· " + name + " ·");
		if (isExist()) {
			tv_bookmark.setVisibility(View.VISIBLE);
		} else {
			tv_bookmark.setVisibility(View.GONE);
		}
	}

	private boolean isExist() {
		return db.favoriteIsExsite(favorite);
	}

	private void setFavorite(int position) {
		favorite = favorites.get(position);
	}

	/**
	 * Same order as colors and fontColor, so one index selects both the button and its colours.
	 */
	int[] rbId = { R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5,
			R.id.rb6, R.id.rb7, R.id.rb8 };
	String[] reading_bg = { "file:///android_asset/0.png",
			"file:///android_asset/1.png", "file:///android_asset/2.png",
			"file:///android_asset/3.png" };

	String[] res = { "0.png", "1.png", "2.png", "3.png" };
	private int width;

	/**
	 * Shared setup for every page. JavaScript is enabled because colours, ad hiding and image
	 * fixes are all done by injected scripts.
	 */
	private void getSetting(WebView webview) {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setAppCacheEnabled(true);

		int size = mf.readInt("font_size", 2);
		// pos is overwritten from mf for each page, so all pages start at the same stored size.
		pos = size;
		webview.getSettings().setDefaultFontSize(FONT_SIZE[pos]);

		// Consuming the long click stops the web view's own long-press handling.
		webview.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A transparent background lets the pager's colour show through while the page
				// loads.
				view.setBackgroundColor(Color.TRANSPARENT);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Styles are reapplied after every load, because each load replaces the document
				// that earlier scripts changed.
				int index = mf.readInt("reading_bg", 0);
				if (!night_mode) {
					setJavaScriptbgColor(view, colors[index], fontColor[index]);
				} else {
					setNightMode(view);
				}
				setAdHeight(view);
				hideLoadingDialog();
				// Pages whose URL contains 'GK' get their layout script and are revealed here; TW
				// pages wait for the jscontrol callback.
				if(url.indexOf("GK")!=-1){
					setJavaScriptBdiv(view);
					view.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	void compressWebImage(final WebView view) {
		ThreadPoolUtil.executor(new Runnable() {

			@Override
			public void run() {
				try {
					String path = bookPath + "index.html";
					final ArrayList<int[]> imgPaths = new ArrayList<int[]>();

					Document doc = Jsoup.parse(new FileInputStream(path),
							"gb2312", bookPath);
					Elements eles = doc.select("img");

					if (eles == null || eles.size() == 0)
						return;

					for (Element element : eles) {
						int[] ws = Toolkit.getBitmapDimenDisplay(SCReadingActivity.this, bookPath
								+ element.attr("src"));
						imgPaths.add(ws);
					}

					SCReadingActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							for (int[] ds : imgPaths) {
								setJavaScriptImageDimen(view, ds[0], ds[1]);
							}
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Loads page id into webView from the cache, downloading and unzipping it first if needed. The
	 * folder is CACHE_BOOK/fno/md5(userName + fid)/. TW items open the app's read.html with query
	 * parameters; others load index.html with its images stretched. Returns without loading when
	 * MyApp.CACHE_BOOK is null.
	 */
	public void loadView(final WebView webView, final int id) throws Exception {
		String md5Url = MD5Encoder.EncoderByMd5((favorites.get(id).getUserName()+favorites.get(id).getFid())); 
		final Map<String, String> params = new HashMap<String, String>(); 
		params.put("book_no",Des.encryptDES(favorites.get(id).getFno(), DES_KEY)); 
		params.put("bookdir",favorites.get(id).getFdir()); 
		params.put("id",Des.encryptDES(favorites.get(id).getFid(), DES_KEY)); 
		params.put("zip",favorites.get(id).getFzip()); 
		params.put("devtype","1"); 
		// devid comes from MyApp.DEVID, not from the item, unlike the favorite request builders.
		params.put("devid",Des.encryptDES(MyApp.DEVID, DES_KEY));
		if (MyApp.CACHE_BOOK == null)
			return;
		

		bookPath = MyApp.CACHE_BOOK + File.separator  + favorites.get(id).getFno() + File.separator +  md5Url + File.separator;
		 // For example, font index 2, width 360 and colour '#ff6600' give
		 // '...&fs=18&w=360&lc=ff6600'; substring(1) drops the '#'.
		 final String toRead=MyApp.APPROOT.getPath()+"/androidread/read.html?pagedir="+md5Url+"&bookdir=../book/"+favorites.get(id).getFno()+"&fs="+FONT_SIZE[pos]+"&w="+width+"&lc="+favorites.get(id).getFcolor().substring(1);
		final File dir = new File(bookPath);
		// mkdirs also creates any missing parent folders, including the one named by fno.
		if (!dir.exists())
			dir.mkdirs();

		final String bookno = favorites.get(id).getFno();
		String htmlpath = null;
		// TW items count as cached when info.html exists; other items need index.html.
		if(bookno.startsWith("TW")){
			htmlpath = bookPath + "info.html";
		}else{
			htmlpath = bookPath + "index.html";
		}
		final String path = htmlpath;

			final File htmlfile = new File(htmlpath);
			String zippath = bookPath + md5Url + ".zip";

			// Created on the UI thread during the adapter call, so handleMessage also runs there
			// and may touch the web view. msg.what is the download result, and 1 means success.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
					 // Even after a successful download, the page loads only if unpacking produced
					 // the HTML file; the progress dialog is closed either way.
					 if (htmlfile.exists()) {
						 if(bookno.startsWith("TW")){ 
							
							 webView.loadUrl("file:///" + toRead);
							
						 }else{
						String newHtmlContent = ChangeImageWidth(path);
						webView.loadDataWithBaseURL("file:///"+path,
								newHtmlContent, "text/html", "utf-8", null);
						 }
						// Records on the item where its page was loaded from.
						favorites.get(id).setCachePath(path);
					 }
					} else {
						tu.showDefultToast(getString(R.string.network_yic));
						hideLoadingDialog();
					}

					if (dialog_pd != null && dialog_pd.isShowing())
						dialog_pd.dismiss();
					super.handleMessage(msg);
				}
			};

			if (htmlfile.exists()) {
				if(bookno.startsWith("TW")){
					 webView.loadUrl("file:///" + toRead);
					}else{
						String newHtmlContent = ChangeImageWidth(path);
						webView.loadDataWithBaseURL("file:///"+path,
								newHtmlContent, "text/html", "utf-8", null);
						 }
				favorites.get(id).setCachePath(path);
			} else {
				// Only the visible page shows the progress dialog, so neighbours that the pager
				// builds in advance download without it.
				if (id == viewPager.getCurrentItem())
					dialog_pd.show();
				final String s =zippath;
				new Thread(new Runnable() {

					@Override
					public void run() {
						File zipfile = new File(s);
						// The zip is saved as md5.zip inside the page folder and unpacked beside
						// it. Unzip errors are printed, and the result 1 is still sent.
						int value = HttpConnent.download("http://www.reader-api.example/tuwen/apizip", params,zipfile);
						if (value == 1) {
							try {
							  ZipUtil.upZipFile(zipfile,
							  dir.getPath());
							} catch (ZipException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(value);
					}
				}).start();
			}}

	/**
	 * dispatchTouchEvent ignores the detector's return value, so these callbacks only need to
	 * exist.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * Back first closes an open menu and resets the font icon; it calls super only when no menu is
	 * showing. The menu key toggles the bottom menu, and closing it also hides the settings panel.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menu.getVisibility() == View.VISIBLE) {
				menu.setVisibility(View.GONE);
				menu_setting.setVisibility(View.INVISIBLE);
				menu_font_set.setBackgroundResource(R.drawable.menu_font_selector);
				return false;
			}
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menu.getVisibility() == View.VISIBLE) {
				menu.setVisibility(View.GONE);
				menu_setting.setVisibility(View.INVISIBLE);
				menu_font_set.setBackgroundResource(R.drawable.menu_font_selector);
			} else {
				menu.setVisibility(View.VISIBLE);
			}
			return false;// 拦截掉.因为不需要显示menu menu 展开
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Coming back from another activity leaves the reader with the menu closed.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
	}

	/**
	 * Taps toggle the menu: while it is hidden, any tap opens it; while it is open, only taps
	 * above the open panels close it. For example, with screenHeight 1920, menu 200 and settings
	 * 400, the menu closes for y below 1920 - 600 - 30 = 1290.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (menu.getVisibility() == View.VISIBLE
				&& menu_setting.getVisibility() == View.INVISIBLE) {
			if (e.getY() < screenHeight - menu.getMeasuredHeight()) {
				menu.setVisibility(View.GONE);
				menu_font_set
						.setBackgroundResource(R.drawable.menu_font_selector);
			}
		} else if (menu.getVisibility() == View.VISIBLE
				&& menu_setting.getVisibility() == View.VISIBLE) {
			if (e.getY() < screenHeight
					- (menu_setting.getMeasuredHeight() + menu
							.getMeasuredHeight()) - 30) {
				menu.setVisibility(View.GONE);
				menu_setting.setVisibility(View.INVISIBLE);
				menu_font_set
						.setBackgroundResource(R.drawable.menu_font_selector);
			}
		} else if (menu.getVisibility() == View.GONE) {
			menu.setVisibility(View.VISIBLE);
		}
		return false;
	}

	/**
	 * In day mode the colour is pushed to every page at once. In night mode it is only stored, and
	 * setDayNight and onPageFinished read it back once day mode returns.
	 */
	void setReadingBg(int index) {
		if (!night_mode) {
			for (WebView v : pageViews) {
				setJavaScriptbgColor(v, colors[index], fontColor[index]);
				viewPager.setBackgroundColor(Color.parseColor(colors[index]));
			}
			mf.write("reading_bg", index);
			showCustomDialog("设置成功！");
		} else {
			mf.write("reading_bg", index);
		}
	}

	String[] colors = { "#fdfdfd", "#cce9d0", "#f4e3e8", "#dcc59d", "#d7c7af",
			"#f3efe6", "#3a3436", "#061d2d" };
	String[] fontColor = { "#090909", "#090909", "#090909", "#090909",
			"#202321", "#202321", "#e9e9e9", "#e9e9e9" };

	/**
	 * Views carry their action as a numeric tag: 1 is a smaller font, 2 a larger one, and 3 and 4
	 * both toggle day and night, since setDayNight flips the value it is given. pos changes before
	 * setFontSize runs, so setFontSize must put it back in range.
	 */
	public void setting_item_click(View view) {
		int tag = Integer.parseInt(view.getTag().toString());
		switch (tag) {
		case 1:
			setFontSize(--pos);
			break;
		case 2:
			setFontSize(++pos);
			break;
		case 3:
			setDayNight(night_mode);
			break;
		case 4:
			setDayNight(night_mode);
			break;
		}
	}

	public void readClick(View view) {
		switch (view.getId()) {
		case R.id.read_menu_category:
			finish();
			break;
		case R.id.read_menu_bookmark:
			bookmarkPop.show(menu, favorite);
			break;
		case R.id.read_menu_font:
			if (menu_setting.getVisibility() == View.INVISIBLE) {
				menu_setting.setVisibility(View.VISIBLE);
				view.setBackgroundResource(R.drawable.menu_font_s);
				menu.setVisibility(View.VISIBLE);
			} else {
				menu_setting.setVisibility(View.INVISIBLE);
				view.setBackgroundResource(R.drawable.menu_font);
			}
			break;
		// Builds the share text from content and title; shareStrToLocal then requests a URL, and
		// hand opens the share dialog with it.
		case R.id.read_menu_share:
			shareContent = favorite.getContent()+"《"+favorite.getTitle() + "》------来自:"
					+ getResources().getString(R.string.app_name) + "Android客户端";
			shareStrToLocal();
			break;
		}
	}

	/**
	 * Collapses the 'ad' and 'adDiv' elements to zero height after each load.
	 */
	private void setAdHeight(WebView view) {
		String str = "javascript:document.getElementById(\"ad\").style.height ='0px';"
				+ "document.getElementById(\"adDiv\").style.height ='0px';";
		view.loadUrl(str);
	}

	private void setHtmlPadding(WebView view, String m) {
		String str = "javascript:" + "document.getElementById(\"content\").style.marginRight='"
				+ m + "px';document.getElementById(\"content\").style.marginLeft='"+m+"px';";
		view.loadUrl(str);
	}

	/**
	 * Sets night_mode to the opposite of its argument and restyles every page. The day branch
	 * reads the stored background index; the new mode is saved to mf.
	 */
	void setDayNight(boolean night) {
		night_mode = !night;
		if (night_mode) {
			set_day.setBackgroundResource(R.drawable.light_day);
			set_night.setBackgroundResource(R.drawable.light_night_s);
			for (WebView v : pageViews) {
				setNightMode(v);
			}
		} else {
			set_day.setBackgroundResource(R.drawable.light_day_s);
			set_night.setBackgroundResource(R.drawable.light_night);
			for (WebView v : pageViews) {
				int index = mf.readInt("reading_bg", 0);
				setJavaScriptbgColor(v, colors[index], fontColor[index]);
			}
		}
		mf.write("night_mode", night_mode);
		showCustomDialog(night_mode ? "夜间模式" : "白天模式");
	}

	/**
	 * An out-of-range step only shows a toast and puts pos back on the edge. For example, pos 5
	 * plus one is 6, which becomes 5 again with no font change. In range, every page gets the new
	 * default size and the index is stored.
	 */
	private void setFontSize(int size) {
		if (size > FONT_SIZE.length - 1) {
			MyToast.show(This_Context, "已经是最大字体", Toast.LENGTH_LONG);
			pos = FONT_SIZE.length - 1;
		} else if (size < 0) {
			MyToast.show(This_Context, "已经是最小字体", Toast.LENGTH_LONG);
			pos = 0;
		} else {

			if (size < 0)
				size = 0;
			if (size >= FONT_SIZE.length)
				size = FONT_SIZE.length - 1;

			for (WebView v : pageViews) {
				v.getSettings().setDefaultFontSize(FONT_SIZE[size]);
			}

				// Pages are resized through their page script as well, but only when the shown
				// item's number begins with 'TW'.
				if (favorite.getFno().startsWith("TW")) {
					for (WebView v : pageViews) {
						setTwFontSize(v, FONT_SIZE[size]);
					}
				}

			mf.write("font_size", size);
			showCustomDialog("字体：" + FONT_SIZE[size]);
		}
	}

	/**
	 * Shows a wait dialog and sends the encrypted book number, item id and colour through
	 * ShareThread with the CUTBITMAP_SUCCESS code; hand closes the dialog when that message
	 * arrives.
	 */
	public void shareStrToLocal() {
		showProgressDialog("请稍候...");
		Map<String, String> params = new HashMap<String, String>();
        try {
			params.put("bookno",Des.encryptDES(favorite.getFno(), DES_KEY));
			params.put("wzid", Des.encryptDES(favorite.getFid(), DES_KEY));
			params.put("devtype", "1"); 
			params.put("color",Des.encryptDES(favorite.getFcolor(), DES_KEY));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ThreadPoolUtil.executor((new ShareThread(SCReadingActivity.this,CUTBITMAP_SUCCESS, hand, "http://www.reader-api.example/kefu/apifx/t", params)));
	}

	/**
	 * With captureView false, the item thumbnail is used as the share image. A null platform skips
	 * setPlatform, so the dialog offers its own choice.
	 */
	private void showShare(boolean silent, String platform, boolean captureView,String url) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setTitle(favorite.getTitle());
		oks.setTitleUrl(url);
		oks.setText(favorite.getInfo());
		if (!captureView) {
			oks.setImageUrl(favorite.getFthumb());
		}
		oks.setUrl(url);
		oks.setSilent(silent);
		oks.setShareFromQQAuthSupport(false);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode();
		oks.show(this);
	}

	private String shot() {
		View view = getWindow().getDecorView();
		Display display = getWindowManager().getDefaultDisplay();
		view.layout(0, 0, display.getWidth(), display.getHeight());
		view.setDrawingCacheEnabled(true);
		screenCut = Bitmap.createBitmap(view.getDrawingCache());
		String path = null;
		try {
			path = saveMyBitmap(screenCut);
		} catch (IOException e) {
			e.printStackTrace();
			tu.showDefultToast("截屏失败");
			return null;
		}
		System.runFinalization();
		System.gc();
		return path;

	}

	private String saveMyBitmap(Bitmap mBitmap) throws IOException {
		String path = MyApp.getCachePath(this) + "/screenshot";
		SDCardUtil.createFolder(path);
		File f = new File(path + "/" + "readerImage" + ".png");
		if (!f.exists()) {
			f.createNewFile();
		}
		FileOutputStream fOut = new FileOutputStream(f, false);
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		if (!mBitmap.isRecycled())
			mBitmap.recycle();

		return f.getAbsolutePath();
	}

	/**
	 * Night colours are fixed, a '#282828' background and white text, and are applied to both the
	 * page body and the pager.
	 */
	private void setNightMode(WebView view) {

		viewPager.setBackgroundColor(Color.parseColor("#282828"));
		String str = String
				.format("javascript:document.getElementsByTagName(\"body\")[0].style.cssText ='background-color:%1$s;color:%2$s;margin:2px 2px;line-height:1.5'",
						"#282828", "#ffffff");
		view.loadUrl(str);
	}

	/**
	 * Replaces the whole body cssText, so margin and line height are rewritten together with the
	 * colours; %1$s is the background and %2$s the text colour.
	 */
	private void setJavaScriptbgColor(WebView view, String bg, String color) {
		String str = String
				.format("javascript:document.getElementsByTagName(\"body\")[0].style.cssText ='background-color:%1$s;color:%2$s;margin:2px 2px;line-height:1.5'",
						bg, color);
		view.loadUrl(str);
	}

	private void setJavaScriptbg(WebView view, String bg, String color) {
		String str = String
				.format("javascript:document.getElementsByTagName(\"body\")[0].style.cssText ='background:url(%1$s);color:%2$s;margin:2px 2px;line-height:1.5'",
						bg, color);
		view.loadUrl(str);
	}

	private void setJavaScriptImageDimen(WebView view, int w, int h) {
		String str = String
				.format("javascript:var images = document.getElementsByTagName(\"img\"); "
						+"for (var i = 0; i < images.length; i++) {"
						+"images[i].height = %1$s;" 
						+"images[i].width = %2$s;" 
						+"}",
						h, w);
		view.loadUrl(str);
	}

	private void ChangeBarColor(WebView view, String color) {

		viewPager.setBackgroundColor(Color.parseColor("#282828"));
		String str = String.format("javascript:changeBarColor('%1$s');",
				color);
		view.loadUrl(str);
	}

	private void setHtmlPadding(WebView view) {
		String str = String
				.format("javascript:document.getElementsByTagName(\"body\")[0].style.cssText=\"margin:0px 15px;line-height:1.5\";");
		view.loadUrl(str);
	}

	/**
	 * Calls the page's changeSize with a first value 10 above the size: size 18 sends
	 * changeSize(28,18).
	 */
	private void setTwFontSize(WebView view, int size) {
		String str = String
				.format("javascript:changeSize(%1$s,%2$s);", size + 10, size);
		view.loadUrl(str);
	}

	class cutBitmapThread implements Runnable {

		@Override
		public void run() {
			hand.sendEmptyMessage(CUTBITMAP_SUCCESS);
		}

	}

	/**
	 * Built on the UI thread with the activity; the worker threads post their results to it.
	 */
	private Handler hand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CUTBITMAP_SUCCESS:
				hideProgressDialog();
				String url = (String) msg.obj;
				showShare(false, null, false, url);
				break;
			case ADD_FAVORITE:
				break;
			case DEL_FAVORITE: 
				db.favoriteDelete(favorite);
				break;
			case DEL_ERROR: 
				db.favoriteUpdateFstate("2",favorite.getLbid(),favorite.getUserName(),favorite.getFid(),favorite.getFno());
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Defines and runs setbDiv inside the page to lay out the 'GK' content for the current width.
	 */
	private void setJavaScriptBdiv(WebView view){
		String str=String.format("javascript:document.getElementsByClassName('bgSize')[1].innerHTML='&nbsp;1';"+
		"document.getElementsByClassName(\"more\")[0].innerHTML='&nbsp;';");
		
		StringBuffer sb=new StringBuffer();
		sb.append("javascript:");
		// Images wider than the viewport go to 100% width. Those between half and full width lose
		// their size attributes and, if aligned, are centred with a left margin and followed by a
		// line break. It blanks bgSize and the first 'more' element and colours each bor-bar with
		// this page's fcolor. It drops body margin when bor-bar exists, justifies text and loads
		// gk.js by a path relative to the page.
		sb.append("function setbDiv(){"+
						"for(var i=0;i<document.getElementsByTagName('img').length;i++){"+
							"var getimg=document.getElementsByTagName('img')[i];"+
							"if(getimg.width>document.documentElement.clientWidth){getimg.removeAttribute('width'); getimg.removeAttribute('height');getimg.style.width='100%'; }"+
							"if(getimg.width>document.documentElement.clientWidth/2&&getimg.width<document.documentElement.clientWidth){getimg.removeAttribute('width'); getimg.removeAttribute('height');"+
								"if(getimg.getAttribute('align')){getimg.removeAttribute('align');getimg.style.marginLeft=(document.documentElement.clientWidth-getimg.width)/2+'px';var oP = document.createElement('br'); getimg.parentNode.insertBefore(oP, getimg.nextSibling)};}"+
						"}"+
						"for(i=0;i<document.getElementsByClassName('bgSize').length;i++){document.getElementsByClassName('bgSize')[i].innerHTML='&nbsp;';}"+
						"document.getElementsByClassName(\"more\")[0].innerHTML='&nbsp;';"+"for(i=0;i<document.getElementsByClassName('bor-bar').length;i++){"+
								"document.getElementsByClassName('bor-bar')[i].innerHTML='&nbsp;';"+
								"document.getElementsByClassName('bor-bar')[i].style.left='-8px';"+
								"document.getElementsByClassName('bor-bar')[i].style.backgroundColor='"+favorites.get(pageViews.indexOf(view)).getFcolor()+"';"+
								"}"+
						"if(document.getElementsByClassName('bor-bar').length>0){"+
							"document.getElementsByTagName(\"body\")[0].style.cssText='margin:0px;';} "+
						"document.getElementsByTagName('body')[0].style.textAlign='justify';  "+
						"var oHead = document.getElementsByTagName('head').item(0);"+
						"var oScript= document.createElement('script');"+
						"oScript.type = 'text/javascript'; oScript.src='../../../androidread/js/gk.js';"+
						"oHead.appendChild(oScript);"+
						"}");
		sb.append("setbDiv(");
		sb.append(");");
		view.loadUrl(sb.toString());
	}
	/**
	 * Sets every img to full width with height 'auto' and returns the whole document as a string.
	 * The file is read as gb2312, and null is returned if reading fails. For example, <img
	 * src='a.jpg'> becomes <img src='a.jpg' style='width:100%' height='auto'>, and any earlier
	 * style on the image is replaced.
	 */
	private String ChangeImageWidth(String htmlpath)
	{
		File file=new File(htmlpath);
		try {
			Document doc_Dis=Jsoup.parse(file,"gb2312", "");
			Elements ele_Img=doc_Dis.getElementsByTag("img");
			if(ele_Img.size()!=0)
			{
				for(Element e_Img:ele_Img)
				{
					e_Img.attr("style", "width:100%");
					e_Img.attr("height", "auto");
				}
			}
			return doc_Dis.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
