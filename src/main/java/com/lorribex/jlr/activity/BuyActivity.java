/*
 * Lets a signed-in user choose one issue of a periodical and subscribe to 1, 3, 6 or 12 issues,
 * paying through Alipay or with points. onCreate starts background threads that load the issue
 * list and, at most once per distinct stored date, the customer-service contact details. Every
 * thread reports to the single handler, which hides the progress dialog and then branches on
 * msg.what. A purchase runs as a chain: a click sets buyNum, subject, body, price and payway;
 * buyBook starts a check thread; BUY_BOOK_CHECK then either submits a pay-server order, whose
 * reply goes to AlipayUtil, or calls the points SDK. The parameter builders read selectBook and
 * buyNum, so both must be set before buyBook runs.
 */
package com.lorribex.jlr.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.view.MyToast;
import com.allen.view.TitleBar;
import com.epub.runbao.des.Des;
import com.lorribex.adapter.PopupDialogAdapter;
import com.lorribex.global.MyApp;
import com.lorribex.jlr.R;
import com.lorribex.mr.data.AllBookTabBean;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.BuyBookResultBean;
import com.lorribex.mr.data.MyPreference;
import com.lorribex.pointsdk.PointSDKManager;
import com.lorribex.pointsdk.UIHandler;
import com.lorribex.pointsdk.model.AppOpenModel;
import com.lorribex.reader.thread.AboutThread;
import com.lorribex.reader.thread.BooksThread;
import com.lorribex.reader.thread.BuyBookCheckThread;
import com.lorribex.reader.thread.BuyRecordThreadNew;
import com.lorribex.reader.thread.PayServerThread;
import com.lorribex.reader.thread.ShuJiaLocThread;
import com.pei.util.AlipayUtil;
import com.pei.util.PhoneUtil;
import com.pei.util.SpUtil;
import com.pei.util.ThreadPoolUtil;
import com.pei.view.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 订阅
 * 
 * 
 */
public class BuyActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Most of these constants are message codes: they are handed to worker threads and matched in
	 * the handler's switch. MAIN1_ACTIVIT and SHUJIA_ACTIVITY are different: they are values of
	 * the "from_to_buy" intent extra.
	 */
	public final static int GET_ABOUT = 1281;
	/**
	 * 订阅书架结果
	 */
	public final static int BUY_BOOK_RESULE = 257;
	/**
	 * 订阅查询中间结果
	 */
	public final static int BUY_BOOK_CHECK = 513;
	/**
	 *  订阅记录的处理结果
	 */
	public final static int BUY_RECORD_RESULT_CHECK = 514;
	/**
	 * 从主页面过来的订阅
	 */
	public final static int MAIN1_ACTIVIT = 8196;
	
	/**
	 * 从书架过来的订阅
	 */
	public final static int SHUJIA_ACTIVITY = 8195;
	/**
	 * 支付成功
	 */
	public final static int PAY_RESULT_SUCCESS = 8194;
	/**
	 * 订阅书架
	 */
	public final static int GET_SHUJIA_LIST = 8197;
	/**
	 * 刷新书架的订阅书架
	 */
	public final static int GET_SJSHUJIA_LIST = 8199;
	/**
	 * 支付结果
	 */
	public final static int PAY_SERVER_RESULT = 8198;
	/**
	 * 参数加密用的 DES 密钥
	 */
	private final static String DES_KEY = "YOUR_DES_KEY";
	/**
	 * 应用 id
	 */
	private final static String APP_ID = "YOUR_APP_ID";
	/**
	 * 标题栏
	 */
	private TitleBar titlebar;
	/**
	 * Built only by initMenu, after the issue list arrives. Until then show() does nothing.
	 */
	private PopupWindow menu = null;
	private LayoutInflater inflater;
	private View layout;
	
	private ListView qikan_buy_list;
	private PopupDialogAdapter adapter;
	/**客服相关信息*/
	private TextView keqq,ketel,kemail,worktime;
	/**本地客服信息的版本号 与服务器的去对比 判断是否需要更新*/
	private int version;
	/**
	 * 弹出框的宽度,为父布局宽度一半
	 */
	private int popupWidth = -1;
	/**
	 * 当前选定的
	 */
	private BookInfo selectBook = null;
	/**
	 * books is later assigned the same list object as all. When all is cleared on a reload, books
	 * empties too.
	 */
	private List<BookInfo> books;
	private List<BookInfo> all;
	/**
	 * 一个期刊下面的所有的书 包括 tab 和 全部期刊
	 */
	private List<AllBookTabBean> allTabs;
	
	/**
	 * 当前的买的多少期的 1,3,6, or 12
	 */
	private int buyNum = -1;
	/**
	 * 列表选中的项
	 */
	private int current_pos = -1;
	private TextView qikan_list;
	private ImageView jiantou;
	private LinearLayout sipnner_buy;
	/**
	 * Holds the latest check or purchase result, whichever message came last.
	 */
	private BuyBookResultBean result = null;
	private TextView buyTV11,buyTV12,buyTV21,buyTV22,buyTV31,buyTV32,buyTV41,buyTV42;
	private ProgressDialog mProgress = null;
	/**
	 * Points purchase button. It is disabled for the newest issues and while the points model is
	 * unknown.
	 */
	private RelativeLayout  buy_point;
	private TextView tv_point;
	private TextView ty_buy;
	private RelativeLayout layout_earn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before the threads start, because the handler writes into the views it
		// looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		init();
		Intent intent = getIntent();
		// Only the home-page entry sets current_pos to 0. The bookshelf entry instead finds the
		// position by bookno once the list arrives.
		from_to_buy = intent.getIntExtra("from_to_buy", -1);
		if(from_to_buy == MAIN1_ACTIVIT){//主页点击过来的,获取订阅书架列表
			current_pos = 0;
			showProgressDialog("获取订阅信息...");
			// The local thread and the network thread report with the same code. Whichever arrives
			// first fills the list, and the second one rebuilds it and the popup.
			ThreadPoolUtil.executor(new ShuJiaLocThread(this,GET_SHUJIA_LIST,handler));
			ThreadPoolUtil.executor(new BooksThread(this,GET_SHUJIA_LIST,handler,"http://www.publisher.example/tuwen/newapi/book",getShuJiaParams()));
		}else if(from_to_buy == SHUJIA_ACTIVITY){//书架刷新过来的,获取订阅书架列表
				// bookno is set only on this path. It is read only in the GET_SJSHUJIA_LIST case.
				bookno = intent.getStringExtra("bookno");
				ThreadPoolUtil.executor(new ShuJiaLocThread(this,GET_SJSHUJIA_LIST,handler));
					ThreadPoolUtil.executor(new BooksThread(this,GET_SJSHUJIA_LIST,handler,"http://www.publisher.example/tuwen/newapi/book",getShuJiaParams()));
				
		}
		/**客服信息的更新*/
		SpUtil.FILE_NAME = "about";
		String date =  (String) SpUtil.get(this, "Date", "");
		
		// Captured before the fetch so GET_ABOUT can tell whether the thread stored a newer
		// version.
		version = (Integer) SpUtil.get(this,"version", 0);
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String NewDate = sdf.format(new Date());
		
		// The fetch is skipped only when the stored "Date" equals today formatted as yyyy-MM-dd.
		// The empty default never matches, so a first run always fetches.
		if(!NewDate.equals(date)){
			ThreadPoolUtil.executor(new AboutThread(this,GET_ABOUT,handler,"http://www.publisher.example/tuwen/apiapp/aboutus",null));
		}
	}
	private String bookno;
	private int from_to_buy = -1;//从哪里过来的订阅
	
	
	private void init(){
		titlebar = new TitleBar(this,true,true,true);
		titlebar.init(this);
		titlebar.setIcon(R.drawable.order_icon);
		titlebar.setRightIcon(R.drawable.accountbt);
		titlebar.setTitle("订阅");
		// Shows the point balance as it is when the screen opens. Only a successful points
		// purchase refreshes this text later.
		titlebar.setRightText("积分:" + MyApp.points);
		titlebar.setRightIcon(R.drawable.point_right_btn);
		buyTV11 = (TextView) findViewById(R.id.buytxt11);
		buyTV12 = (TextView) findViewById(R.id.buytxt12);
		
		buyTV21 = (TextView) findViewById(R.id.buytxt21);
		buyTV22 = (TextView) findViewById(R.id.buytxt22);
		
		buyTV31 = (TextView) findViewById(R.id.buytxt31);
		buyTV32 = (TextView) findViewById(R.id.buytxt32);
		
		buyTV41 = (TextView) findViewById(R.id.buytxt41);
		buyTV42 = (TextView) findViewById(R.id.buytxt42);
		
		// These fixed labels mirror the prices set in buyActivityClick, for example 12.0 for one
		// issue. Change both places together.
		buyTV11.setText("订阅本期");
		buyTV12.setText("￥12.0");
		
		buyTV21.setText("订阅3期");
		buyTV22.setText("￥25.0");
		
		buyTV31.setText("订阅6期");
		buyTV32.setText("￥45.0");
		
		buyTV41.setText("订阅12期");
		buyTV42.setText("￥73.0");
		
		SpUtil.FILE_NAME ="about";
		// The second arguments are fallbacks, shown until contact data has been saved.
		String kfqq=(String) SpUtil.get(this,"kfqq","123456789");
		String kftel=(String) SpUtil.get(this,"kftel","000-00000000");
		String kfemail=(String) SpUtil.get(this,"kfemail","service@publisher.example");
		String kworktime=(String) SpUtil.get(this,"worktime", "周一至周五(9:00-17:30)");
		
		keqq=(TextView) findViewById(R.id.bkeqq);
		ketel=(TextView) findViewById(R.id.bketel);
		kemail=(TextView) findViewById(R.id.bkemail);
		worktime=(TextView) findViewById(R.id.bworktime);
		
		keqq.setText("客服  QQ："+kfqq);
		ketel.setText("客服电话："+kftel);
		kemail.setText("联系邮箱："+kfemail);
		worktime.setText("工作时间："+kworktime);
		
		//首次进入时显示引导图
		if(new MyPreference(this).readInt("order_pull", 0) == 0){
			new CustomDialog(this,new int[]{R.drawable.order_guid, R.drawable.order_pull_guid}).show();
			new MyPreference(this).write("order_pull", 1);
		}
		all = new ArrayList<BookInfo>();
		qikan_list = (TextView) findViewById(R.id.account_user);
		jiantou = (ImageView) findViewById(R.id.imageView1);
		sipnner_buy= (LinearLayout) findViewById(R.id.sipnner_buy);
		// popupWidth stays -1 until the first layout pass. The listener stays registered, so each
		// later layout recomputes half the container width.
		ViewTreeObserver vto = sipnner_buy.getViewTreeObserver();
		 vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				popupWidth = sipnner_buy.getMeasuredWidth() / 2;
			}
		});
		
		buy_point = (RelativeLayout) findViewById(R.id.buy_point);
		tv_point = (TextView) findViewById(R.id.tv_point);
		ty_buy = (TextView) findViewById(R.id.tv_jfbuy);
		layout_earn=(RelativeLayout) findViewById(R.id.buy_earn);
		layout_earn.setOnClickListener(this);
		//积分
		if (MyApp.appModel!=null) {
			tv_point.setText(MyApp.appModel.mpoints+"积分");
		}
		mf.write("point", MyApp.points+"");
	}
	/**
	 * 点击购买的按钮
	 */
	private void buyBook(){
		// Users who are not logged in get the login prompt and no request. Otherwise the check
		// thread answers with BUY_BOOK_CHECK.
		if(MyApp.username == null){
			MyApp.AlertLogin(this);
		}else{
			showProgressDialog("检查是否可订阅...");
			ThreadPoolUtil.executor(new BuyBookCheckThread(this,BUY_BOOK_CHECK,handler,getAndroidParams()));
		}
		
	}
	/**
	 * 订阅的各种参数
	 * @return
	 */
	  private Map<String,String> getAndroidParams(){
		  Map<String,String> params = new HashMap<String, String>();
		  params.put("devtype", "1");
		  try {
			params.put("devid", URLEncoder.encode(Des.encryptDES(PhoneUtil.getPhoneId(this), DES_KEY)));
			params.put("uid", URLEncoder.encode(Des.encryptDES(MyApp.user.uid, DES_KEY)));
			params.put("qikanid", URLEncoder.encode(Des.encryptDES("44", DES_KEY)));
			params.put("appid", URLEncoder.encode(Des.encryptDES(APP_ID, DES_KEY)));
			params.put("year", URLEncoder.encode(Des.encryptDES(selectBook.getYear(), DES_KEY)));
			params.put("month", URLEncoder.encode(Des.encryptDES(selectBook.getMooth(), DES_KEY)));
			params.put("kanhao",  URLEncoder.encode(Des.encryptDES(selectBook.getKantypeindex(), DES_KEY)));
			params.put("book_no", URLEncoder.encode(Des.encryptDES(selectBook.getBookno(), DES_KEY)));
			params.put("num",  URLEncoder.encode(Des.encryptDES(buyNum+"", DES_KEY)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		  
		  return params;
	  }
	private Map<String, String> getParams_2(){
		Map<String,String> params = new HashMap<String, String>();
		params.put("appid",APP_ID);
		params.put("qikanid", "44");
		params.put("username", MyApp.username);
		params.put("devid",   PhoneUtil.getPhoneId(this));
		params.put("year", selectBook.getYear());
		params.put("month", selectBook.getMooth());
		params.put("kanhao",  selectBook.getKantypeindex());
		params.put("num", buyNum+"");//订阅的期数
		return params;
	}
	private String subject = null;
	private String body = null;
	private String price = null;
	/**
	 * Built without a Looper argument, so it is bound to the thread that creates the activity, the
	 * UI thread. That makes the view updates below legal.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message, success or error, first hides the spinner, so each request needs
			// exactly one reply to clear it.
			hideProgressDialog();
			switch (msg.what) {
			case GET_SJSHUJIA_LIST://刷新书架
				allTabs = (List<AllBookTabBean>) msg.obj;
				all.clear();//首先将列表中的清空
				// Tabs named "-1" are skipped and the rest are concatenated in order. For example,
				// tabs A (3 books), "-1" (2) and B (4) give 7 entries: A at 0–2 and B at 3–6.
				for (AllBookTabBean bean : allTabs) {
					if(!bean.getTabName().equals("-1")){
						all.addAll(bean.getAll());
					}
				}
				// current_pos becomes the index of the first book whose number matches. Without a
				// match it keeps its earlier value.
				for(int i = 0 ;i < all.size();i++){
					if(bookno.equals(all.get(i).getBookno())){
						current_pos = i;
						break;
					}
				}
				books = all;
				
				selectBook = books.get(current_pos);
				qikan_list.setText(selectBook.getBookname());
				// Rebuilds the popup with a fresh adapter and recomputes the points-button state
				// for current_pos.
				initMenu();
				break;
			case GET_SHUJIA_LIST://订阅书架
				allTabs = (List<AllBookTabBean>) msg.obj;
				all.clear();//首先将列表中的清空
				for(AllBookTabBean bean : allTabs){
					if(!bean.getTabName().equals("-1")){//-1是另一个tab（接口返回）的
						all.addAll(bean.getAll());
					}
				}
				books = all;
				selectBook = books.get(current_pos);
				qikan_list.setText(selectBook.getBookname());
				initMenu();
				break;
			case PAY_SERVER_RESULT:
				String info = (String) msg.obj;
				 // AlipayUtil gets this same handler, so its outcome can come back as a message
				 // handled here.
				 new AlipayUtil(BuyActivity.this, handler).pay(info);
				break;
			case PAY_RESULT_SUCCESS:
				AlertDialog dialog = new AlertDialog.Builder(BuyActivity.this).setMessage("支付成功，网络有可能延迟，请刷新书城，以便及时查看！").setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("立即刷新书城", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(MyApp.username != null){
							Intent intent1 = new Intent(BuyActivity.this,ShuJiaActivity.class);
							// CLEAR_TOP removes activities above an existing bookshelf instance,
							// so the bookshelf reloads instead of stacking a copy.
							intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent1);
						}else{
							MyApp.AlertLogin(BuyActivity.this);
						}
					}
				}).create();
				dialog.show();
				
				break;
			case GET_ABOUT://客服电话
				/**客服信息的更新*/
				int kfversion =  (Integer) SpUtil.get(BuyActivity.this, "version", 0);
				// The labels refresh when the thread stored a higher version than the one read in
				// onCreate, or when none had been stored (0).
				if(kfversion>version||version==0)
				{
				keqq.setText("客服  QQ："+(String) SpUtil.get(BuyActivity.this,"kfqq",""));
				ketel.setText("客服电话："+(String) SpUtil.get(BuyActivity.this,"kftel",""));
				kemail.setText("联系邮箱："+(String) SpUtil.get(BuyActivity.this,"kfemail",""));
				worktime.setText("工作时间："+(String) SpUtil.get(BuyActivity.this,"worktime", ""));
				
				}
				break;
			case BUY_RECORD_RESULT_CHECK:
				List<BookInfo> objs = (List<BookInfo>) msg.obj;
				try {
					// Purchased issues are written to the local database. The screen closes
					// whether or not the insert fails.
					db.buyInsert(objs);
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
				break;
			case BUY_BOOK_RESULE:
				result = (BuyBookResultBean) msg.obj;
				String str = result.getResult();
				// The server spells failure as "faild". Any other value counts as success and
				// starts the record thread.
				if(str.equals("faild")){
					tu.showDefultToast("订阅失败:"+catResultStr(result));
				}else{
					showProgressDialog("订阅成功,处理中...");
					ThreadPoolUtil.executor(new BuyRecordThreadNew(BuyActivity.this,BUY_RECORD_RESULT_CHECK,handler,getBuyParams()));
				}
				
				break;
			case BUY_BOOK_CHECK:
				result = (BuyBookResultBean) msg.obj;
				String str1 = result.getResult();
				
				// Here "faild" means the issue is already subscribed, and the toast adds what the
				// user already owns.
				if(str1.equals("faild")){
					tu.showDefultToast("已经订阅,不能重复订阅"+catResultStr(result));
				}else{
					if(payway.equals("alipay")){
						// If any of subject, body or price is still null, nothing is sent and no
						// message is shown.
						if(subject !=null && body != null && price != null){
							showProgressDialog("提交订单...");
							ThreadPoolUtil.executor(new PayServerThread(BuyActivity.this, PAY_SERVER_RESULT, handler, "http://www.publisher.example/chinapay/AliSecurity/trade.php", getPayServerParams(subject,body,price)));
						}
					}else{
						//积分支付
						showLoadingDialog("正在订阅...");
						// Sends the points model ids and the selected issue. Only a "stats" of
						// "true" replaces the local balance with "upoint" and refreshes the title.
						// The server's "log" text is shown either way.
						PointSDKManager.getPointSDKManager(BuyActivity.this).pointBuy(MyApp.appModel.uid,MyApp.appModel.mid, 
								selectBook.getYear(), selectBook.getMooth(), selectBook.getBookname(),selectBook.getBookno(), 
								PhoneUtil.getPhoneId(BuyActivity.this), MyApp.username, new UIHandler<JSONObject>(){

									@Override
									public void onSuccess(JSONObject t) {
										if (t.optString("stats").equals("true")) {
											MyApp.points=t.optInt("upoint");
											titlebar.setRightText("积分:" + MyApp.points);
										}
										MyToast.show(BuyActivity.this, t.optString("log"),1);
										hideLoadingDialog();
									}
									@Override
									public void onError(Exception error) {
										hideLoadingDialog();
									}
									
								
							});
						
					}
				}
				break;
			// Codes 4096, 4097 and 0 carry thread failures; the toasts report a parse error, a
			// timeout and a network error.
			case 4096:
				tu.showDefultToast("数据解析错误");
				break;
			case 4097:
				tu.showDefultToast("请求超时");
				break;
			case 0:
				tu.showDefultToast(getString(R.string.network_yic));
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 获取调用支付的各种参数
	 * @param subject
	 * @param body
	 * @param price
	 * @return
	 */
	  private Map<String,String> getPayServerParams(String subject,String body,String price){
		  Map<String,String> params = new HashMap<String, String>();
		  params.put("subject", subject);
		  // The body argument is not used; a fixed value is sent instead.
		  params.put("body", "newsys_point");
		  params.put("total_fee", price);
		  params.put("UserID", MyApp.user.uid);
		  params.put("UserName", MyApp.user.username);
		  params.put("app_key", APP_ID);
		  // getAndroidParams values are already URL-encoded, and urlCat encodes them again. For
		  // example, a "+" in DES output becomes "%2B" and then "%252B".
		  params.put("params", urlCat(getAndroidParams()));//以Get的格式出现
		  
		  return params;
	  }	  

	/**
	 * 订阅书架的 各种参数
	 * @return
	 */
	  private Map<String,String> getShuJiaParams(){
		  Map<String,String> params = new HashMap<String, String>();
		  try {
			params.put("qkid", Des.encryptDES("44", DES_KEY));
			params.put("devtype", "1");
			// uid is added only when present, so users who are not logged in still get the list.
			if(!TextUtils.isEmpty(MyApp.user.uid)){
				  params.put("uid",  Des.encryptDES(MyApp.user.uid, DES_KEY));
			  }
			params.put("appid", Des.encryptDES(APP_ID, DES_KEY));
			params.put("devid",Des.encryptDES(PhoneUtil.getPhoneId(this),DES_KEY));
		} catch (Exception e) {
			e.printStackTrace();
		}
		  
		  return params;
	  }
	  /**
	   * Parameters for the purchase-record request. Values are DES-encrypted but, unlike
	   * getAndroidParams, not URL-encoded.
	   */
	  private Map<String,String> getBuyParams(){
		  Map<String,String> map = new HashMap<String,String>();
		  try {
			map.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this),DES_KEY));
			if(!TextUtils.isEmpty(MyApp.user.uid)){
				map.put("uid",  Des.encryptDES(MyApp.user.uid, DES_KEY));
			  }
			map.put("devtype", "1");
			map.put("qikanid", Des.encryptDES("44", DES_KEY));
		} catch (Exception e) {
			e.printStackTrace();
		}
		  return map;
	  }
	
	/**
	 * 获取订阅结果 str
	 * @param bean
	 * @return
	 */
	private String catResultStr(BuyBookResultBean bean) {
		// For example, if getYiBuy() returns "3期", the text is "您已订阅3期".
		String str = "您已订阅" + bean.getYiBuy();
		return str;
	}
	/**
	 * 初始化 popupwindow menu 
	 */
	private void initMenu(){
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		 layout = inflater.inflate(R.layout.popup_dialog, null);
		 qikan_buy_list = (ListView)  layout.findViewById(R.id.qikan_buy_list);
		adapter = new PopupDialogAdapter(this, books,R.layout.popup_dialog_item);
		//积分
		if (MyApp.appModel!=null) {
			// The points button is enabled only at positions at or past unchange. For example,
			// with unchange 3, positions 0, 1 and 2 are disabled.
			if (current_pos<MyApp.appModel.unchange) {
				buy_point.setEnabled(false);
				ty_buy.setTextColor(Color.parseColor("#c6c9cc"));
				tv_point.setTextColor(Color.parseColor("#c6c9cc"));
			}else {
				buy_point.setEnabled(true);
				ty_buy.setTextColor(Color.parseColor("#FFFFFF"));
				tv_point.setTextColor(Color.parseColor("#FFFFFF"));
			}
		}else {
			// getPoint runs asynchronously and the button stays disabled. The new model is only
			// used at the next selection or rebuild.
			getPoint(MyApp.user.uid);
			buy_point.setEnabled(false);
		}
		 qikan_buy_list.setAdapter(adapter);
		 qikan_buy_list.setSelection(current_pos);
		// selectedItem is what the points click checks. It must track the list selection,
		// including this initial one.
		selectedItem = current_pos;
		 qikan_buy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectBook = books.get(position);
				qikan_list.setText(selectBook.getBookname());
				selectedItem = position;
				if (MyApp.appModel!=null) {
					
					if (position<MyApp.appModel.unchange) {
						buy_point.setEnabled(false);
						ty_buy.setTextColor(Color.parseColor("#c6c9cc"));
						tv_point.setTextColor(Color.parseColor("#c6c9cc"));
					}else {
						buy_point.setEnabled(true);
						ty_buy.setTextColor(Color.parseColor("#FFFFFF"));
						tv_point.setTextColor(Color.parseColor("#FFFFFF"));
					}
				}else {
					buy_point.setEnabled(false);
				}
				menu.dismiss();
			}
		});
		 // The popup is popupWidth wide and a fixed 800 pixels tall, anchored to the spinner row.
		 menu = new PopupWindow(sipnner_buy,popupWidth,800);
		 menu.setContentView(layout);
		menu.setBackgroundDrawable(getResources().getDrawable(R.drawable.buy_popup_bg));
		 menu.setFocusable(true);
	}
	
	private void show(){
		if(menu!=null){
			// x offset is a quarter of the row width minus 48. For example, a 400-pixel row gives
			// 52.
			menu.showAsDropDown(sipnner_buy, sipnner_buy.getMeasuredWidth() / 4 - 48, 0);
		}
	}
	String pointprice="";
	/**
	 * payway decides the branch in BUY_BOOK_CHECK. Each buy button sets it before calling buyBook.
	 */
	String payway="alipay";
	int selectedItem=0;
	public void buyActivityClick(View view){
		int id = view.getId();
		String appName = getResources().getString(R.string.app_name);
		AlertDialog b;
		switch (id) {
		case R.id.sipnner_buy:
			show();
			break;
		case R.id.buy_point://积分购买本期杂志
			// The newest unchange issues cannot be bought with points. A cost (mpoints) above the
			// balance is refused, for example 500 needed against 300 held.
			if (selectedItem<MyApp.appModel.unchange) {
				MyToast.show(context, "抱歉:积分暂不支持兑换最新的"+MyApp.appModel.unchange+"期杂志!", 1);
			}else {
				if (MyApp.appModel.mpoints>MyApp.points) {
					MyToast.show(context, "抱歉，您的积分不足!", 1);
					return;
				}
				// A points purchase is always one issue. It still calls buyBook, so the same
				// availability check runs first.
				buyNum = 1;
				subject = "订阅"+appName+"1期";
				body = "订阅"+appName+"1期";
				price = "3.00";
				pointprice = MyApp.appModel.mpoints + "";
				payway="point";
				b = new AlertDialog.Builder(this).setMessage("确定使用"+pointprice+"积分订阅本期杂志?").setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("立即订阅", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buyBook();
					}
				}).create();
				b.show();
			}
			break;
		case R.id.buy_one:
			// Each plan sets the issue count, order text and price, then runs the check. The
			// Alipay order is built only after the check reply arrives.
			buyNum = 1;
			subject = "订阅"+appName+"1期";
			body = "订阅"+appName+"1期";
			price = "12.0";
			payway="alipay";
			buyBook();
			break;
		case R.id.buy_two:
			buyNum = 3;
			subject = "订阅"+appName+"3期";
			body = "订阅"+appName+"3期";
			payway="alipay";
			price = "25.0";
			buyBook();
			break;
		case R.id.buy_three:
			buyNum = 6;
			subject = "订阅"+appName+"6期";
			body = "订阅"+appName+"6期";
			payway="alipay";
			price = "45.0";
			buyBook();
			break;
		case R.id.buy_four:
			buyNum = 12;
			subject = "订阅"+appName+"12期";
			body = "订阅"+appName+"12期";
			payway="alipay";
			price = "73.0";
			buyBook();
			break;
		case R.id.buy_jilu:
			// The records page requires login. Otherwise the point info is requested and the login
			// prompt shown.
			if(MyApp.username != null){
				Intent intent = new Intent(BuyActivity.this,BuyRecordActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else {
				getPoint(MyApp.user.uid); 
				MyApp.AlertLogin(BuyActivity.this);
			}
			default:
			break;
		}
	}
			
	/**
	 * 得到一个view的宽度和高度
	 * @param imageView
	 * @return
	 */
	public static Point getImageViewWidth(View imageView) {   
		// Measures with UNSPECIFIED specs, so the result is the view's natural size, ignoring its
		// parent. The call also overwrites the view's measured size.
		int w = View.MeasureSpec.makeMeasureSpec(0,   
		                    View.MeasureSpec.UNSPECIFIED);   
		int h = View.MeasureSpec.makeMeasureSpec(0,   
		                    View.MeasureSpec.UNSPECIFIED);   
		imageView.measure(w, h);   
		int height = imageView.getMeasuredHeight();   
		int width = imageView.getMeasuredWidth();   
		Point point = new Point(width, height); 
		return point;   
	}  
	  
	    /**
	     * 将参数 转换为 xxx=&nnn=&pppp的形式 主要是为支付服务的
	     * @param params
	     * @return
	     */
	    protected String urlCat(Map<String, String> params) {
	        // Each key and value is UTF-8 encoded and joined as key=value&, leaving a trailing
	        // "&". For example, {a=1, b=x y} gives "a=1&b=x+y&", in HashMap order. A null map
	        // gives "".
	        StringBuilder sb = new StringBuilder();
	        String urlStr = null;
	        if (params != null) {
	            for (Map.Entry<String, String> entry : params.entrySet()) {
	                String key = entry.getKey();
	                String value = entry.getValue();
	                try {
	                    sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
	                            .append(URLEncoder.encode(value, "UTF-8"))
	                            .append("&");
	                } catch (UnsupportedEncodingException e) {
	                    e.printStackTrace();
	                    // If the charset is unsupported, null is returned instead of a partial
	                    // string.
	                    return urlStr;
	                }
	            }
	        }
	        urlStr = sb.toString();
	        return urlStr;
	    }
	    /**
	     * 获取用户积分信息
	     * @param uid
	     */
	  void getPoint(String uid){
	    	// Asynchronous. On success it replaces the global points model and balance but updates
	    	// no views. Errors are ignored.
	    	PointSDKManager.getPointSDKManager(getApplicationContext()).getdayInfo(APP_ID,"2", uid, "2",new UIHandler<AppOpenModel>() {
			@Override
			public void onSuccess(AppOpenModel model) {
				MyApp.appModel=model;
				MyApp.points=MyApp.appModel.upoint;
			}
			@Override
			public void onError(Exception error) {
				
			}
			
		});
	    	
	    }
	@Override
	public void onClick(View v) {
		// Only R.id.buy_earn uses this intent, which opens the points page. R.id.main_home closes
		// the screen.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if ((v.getId()==R.id.buy_earn)) {
			intent.setClass(this, PointActivity.class);
			startActivity(intent);
		}
		if (v.getId()==R.id.main_home) {
			finish();
		}
		
	}
}
