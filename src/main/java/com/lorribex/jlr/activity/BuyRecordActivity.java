/*
 * Shows the magazines the current user has subscribed to. onCreate builds the grid over an empty
 * list, shows a progress dialog and runs a BuyRecordThreadNew with encrypted device, user and
 * magazine fields. The thread answers the handler with BUY_RECORD_RESULT and a List<BookInfo>, or
 * with 4096. The handler refills the shared books list in place and notifies the adapter. Tapping
 * an item passes that same list and the tapped position to MainActivity1.
 */
package com.lorribex.jlr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.allen.view.TitleBar;
import com.epub.runbao.des.Des;
import com.lorribex.adapter.PopupDialogAdapter;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.BuyToData;
import com.lorribex.reader.thread.BuyRecordThreadNew;
import com.pei.util.PhoneUtil;
import com.pei.util.ThreadPoolUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyRecordActivity extends BaseActivity{

	private TitleBar titlebar;
	private GridView buy_record_list;
	private PopupDialogAdapter adapter;
	/**
	 * The adapter also holds this list, so the handler clears and refills it instead of replacing
	 * it.
	 */
	private List<BookInfo> books;
	public static final int BUY_RECORD_RESULT = 0x1120;
	private TextView tv_size;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_record);
		init();
		showProgressDialog("获取购买记录...");
		Log.i("dirAdapter", "获取购买记录...:");
		ThreadPoolUtil.executor(new BuyRecordThreadNew(this, BUY_RECORD_RESULT, handler,getParams_2()));
	}
	
	private void init(){
		titlebar = new TitleBar(this, true, false, false);
		titlebar.init(this);
		titlebar.setTitle("订阅记录");
		tv_size = (TextView)findViewById(R.id.tv_size);
		buy_record_list = (GridView)findViewById(R.id.buy_record_list);
		books = new ArrayList<BookInfo>();
		adapter = new PopupDialogAdapter(this, books, R.layout.popup_dialog_item_allen);
		buy_record_list.setAdapter(adapter);
		buy_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An item with an empty book number only shows a toast and opens nothing.
				if(books.get(position).getBookno().equals("")){
					tu.showDefultToast("还没有提供,请您耐心等候!");
				}else{
				Intent i = new Intent(BuyRecordActivity.this,MainActivity1.class);
				i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				i.putExtra("from_to_main", 4098);
				// The list and position travel both as intent extras and through the static
				// MainActivity1.bydata; sjdata is set to null at the same moment.
				i.putExtra("year", (Serializable)BuyRecordActivity.this.books);
				i.putExtra("pos", position);
				BuyToData bydata = new BuyToData();
				bydata.pos = position;
				bydata.year = (Serializable)BuyRecordActivity.this.books;
				MainActivity1.sjdata = null;
				MainActivity1.bydata = bydata;
				startActivity(i);
				}
			}
		});
	}
	private Map<String, String> getParams_2() {
		Map<String,String> map = new HashMap<String,String>();
		try {
			map.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this), "DES_KEY_PLACEHOLDER"));
			// uid is added only when MyApp.user.uid is non-empty. qikanid is always the encrypted
			// value "44".
			if (!TextUtils.isEmpty(MyApp.user.uid)) {
				map.put("uid", Des.encryptDES(MyApp.user.uid, "DES_KEY_PLACEHOLDER"));
			}
			map.put("devtype", "1");
			map.put("qikanid", Des.encryptDES("44", "DES_KEY_PLACEHOLDER"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	private Handler handler = new Handler(){		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the progress dialog first, whatever its code.
			hideProgressDialog();
			Log.i("dirAdapter", "handleMessage...:"+msg.what);
			switch (msg.what) {
			case BUY_RECORD_RESULT:
				books.clear();
				books.addAll((List<BookInfo>)msg.obj);
				if(books.size()!=0){
				// With 3 books the heading shows the count 3 in red; an empty result shows the
				// no-record text instead.
				tv_size.setText(Html.fromHtml("<h2>您已订阅<font color='red' size='20'>"+books.size()+"</font>本杂志</h2>"));
				}else{
					tv_size.setText(Html.fromHtml("您没有订阅记录!"));
				}
				adapter.notifyDataSetChanged();
				break;
			case 4096:
				tu.showDefultToast("解析数据异常");
				break;

			default:
				break;
			}
		};
	};
	
}
