/*
 * Loads a list of help topics from a server and shows them as a numbered list. init sets up the
 * title bar and tip text and starts getHelpListThread on the thread pool. The thread parses the
 * JSON reply and posts the topic list to the handler, which stores it in hlist and binds a
 * HelpAdapter. A tap opens HelpInfoActivity with the tapped position, the topic id and the whole
 * list.
 */
package com.lorribex.jlr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.allen.view.TitleBar;
import com.epub.runbao.des.Des;
import com.lorribex.mr.data.HelpInfo;
import com.lorribex.reader.thread.PostBaseThread;
import com.pei.util.ThreadPoolUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相关帮助界面
 */
public class HelpActivity extends BaseActivity {
	/**
	 * message code the handler checks to recognise the help-list result from getHelpListThread.
	 */
	private static final int GETHELP = 0x301;
	private Button fankui_home;
	private HelpAdapter mAdapter;
	/**
	 * Starts empty so taps and adapter calls before loading see no rows; it is replaced by the
	 * thread's list when the result arrives.
	 */
	private List<HelpInfo> hlist;
	private ListView mlistview;
	private TextView toptitle ,wxts;
	private TitleBar titleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_main);
		init();
	}

	private void init() {
		titleBar = new TitleBar(this, true, false, true);
		titleBar.init(this);
		titleBar.setTitle("帮助中心");
		titleBar.setIcon(R.drawable.account_icon);
		titleBar.setLeft(null, null);
		hlist= new ArrayList<HelpInfo>();
		toptitle=(TextView) findViewById(R.id.top_tv);
		toptitle.getPaint().setFakeBoldText(true);
		mlistview=(ListView) findViewById(R.id.help_list);
		wxts=(TextView) findViewById(R.id.help_wx);
		wxts.setText(Html.fromHtml("<font color='#FF0000'>温馨提示：</font>尊敬的用户以上问题是否已解决您的问题？若没有，您还可以在 -- 意见反馈中进行咨询"));
		mlistview.setDivider(null);
		ThreadPoolUtil.executor(new getHelpListThread(HelpActivity.this,GETHELP,handler, "http://www.reader.example/tuwen/apihelp", getParams_2()));
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HelpInfo info=hlist.get(position);
				Intent intent=new Intent();
				intent.setClass(HelpActivity.this, HelpInfoActivity.class);
				intent.putExtra("lid", position);
				intent.putExtra("id",info.getId());
				// The list is passed whole, along with the tapped position as "lid", so the next
				// screen can move between topics without reloading them.
				intent.putExtra("alist", (Serializable) hlist);
				startActivity(intent);
			}
		});
		
	}
	
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what==GETHELP){
				// Replaces the activity's list with the parsed one, so later item taps index the
				// same list the adapter shows.
				hlist=(List<HelpInfo>) msg.obj;
				mAdapter= new HelpAdapter(HelpActivity.this, hlist);
				mlistview.setAdapter(mAdapter);
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The appid is DES-encrypted before sending. If encryption throws, the error is printed and
	 * the map comes back without appid or devtype, because devtype is added after it.
	 */
	private HashMap<String, String> getParams_2() {
		HashMap<String, String>params=new HashMap<String, String>();
		try {
			params.put("appid",Des.encryptDES("2", "DES_KEY_PLACEHOLDER"));
			params.put("devtype", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
		
	}
	
	/**
	 * Posts the form through PostBaseThread, then reads response once super.run() returns.
	 */
	public class getHelpListThread extends PostBaseThread {

		public getHelpListThread(Context context, int operaKey, Handler handler,
				String url, Map<String, String> params) {
			super(context, operaKey, handler, url, params);
		}

		@Override
		public void run() {
			super.run();
			// An empty response, or JSON that fails to parse, sends no message, so the list stays
			// empty.
			if (!TextUtils.isEmpty(response)) {
				List<HelpInfo>hlist=new ArrayList<HelpInfo>();
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					// Any status other than "ok" still sends a message, but with an empty list.
					if (obj.getString("status").equals("ok")) {
						JSONArray array=obj.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							HelpInfo info=new HelpInfo();
							JSONObject list=array.getJSONObject(i);
							info.setId(list.getString("id"));
							info.setTitle(list.getString("title"));
							hlist.add(info);
						}
					}
					msg.obj=hlist;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Shows each topic title with a 1-based number in front, e.g. position 0 shows "1、" followed
	 * by its title.
	 */
	private class HelpAdapter extends BaseAdapter {
		private List<HelpInfo> hlist;
		private LayoutInflater inflater;
		private Context context;

		public HelpAdapter(Context context,List<HelpInfo> hlist) {
			this.context=context;
			this.hlist = hlist;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return hlist.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holer = null;
			// New rows are inflated and given a holder in their tag; recycled rows reuse the
			// holder instead of looking the view up again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.help_list_item, parent,
						false);
				holer = new ViewHolder();
				holer.tv1=(TextView) convertView.findViewById(R.id.help_list_tv);
				convertView.setTag(holer);
			} else {
				holer = (ViewHolder) convertView.getTag();
			}
			holer.tv1.setText((position+1) + "、" + hlist.get(position).getTitle());
			return convertView;
		}

		class ViewHolder {
			TextView tv1;
		}
	}

}
