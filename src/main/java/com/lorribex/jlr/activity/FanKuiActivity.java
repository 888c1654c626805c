/*
 * Feedback screen that loads the user's message thread from a remote endpoint when it opens and
 * posts new messages. Both requests run on threads from ThreadPoolUtil and report back to handler
 * with GETFANKUI/ADDANKUI or the matching failure codes. Request fields are DES-encrypted with
 * DES_KEY, except devtype and the message text. The list shows one header row with contact details
 * read from the SpUtil "about" file, with defaults, and below it the messages. Each message is
 * drawn as the user's own bubble or as a support reply, depending on its type.
 */
package com.lorribex.jlr.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.epub.runbao.des.Des;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.FanKui;
import com.lorribex.reader.thread.AddFanKuiThread;
import com.lorribex.reader.thread.GetFanKuiThread;
import com.pei.util.PhoneUtil;
import com.pei.util.SpUtil;
import com.pei.util.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FanKuiActivity extends BaseActivity {
	private EditText fankui_content;
	private Button backbt, Submit;

	/**
	 * Each code ORs a small index with bit 12 (4096), so the four codes are 4097 to 4100.
	 */
	public final static int GETFANKUI = 0x00000001 | 1 << 12;
	public final static int ADDANKUI = 0x00000002 | 1 << 12;
	public final static int GETFANKUIFAIL = 0x00000003 | 1 << 12;
	public final static int ADDANKUIFAIL = 0x00000004 | 1 << 12;

	private final static String DES_KEY = "DES_KEY_PLACEHOLDER";

	private List<FanKui> flist;
	ListView listview;
	private FankuiAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui_lin);

		init();
	}

	private void init() {
		fankui_content = (EditText) findViewById(R.id.fankui_content);
		backbt = (Button) findViewById(R.id.fankui_home);
		backbt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Submit = (Button) findViewById(R.id.submit);
		Submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = fankui_content.getText().toString();
				// An empty message only shows a toast. Otherwise the field is cleared before the
				// post is queued.
				if (TextUtils.isEmpty(content)) {
					tu.showDefultToast("请输入您的留言！");
				} else {
					fankui_content.setText("");
					ThreadPoolUtil.executor(new AddFanKuiThread(
							FanKuiActivity.this, ADDANKUI, handler,
							"http://www.feedback-api.example/tuwen/apiyijian/addinfo",
							addFanKuiParams(content)));
				}
			}
		});

		// The list starts empty, so only the header row shows until GETFANKUI arrives.
		flist = new ArrayList<FanKui>();
		listview = (ListView) findViewById(R.id.fb_list);
		adapter = new FankuiAdapter(this, flist);
		listview.setAdapter(adapter);
		ThreadPoolUtil.executor(new GetFanKuiThread(this, GETFANKUI, handler,
				"http://www.feedback-api.example/tuwen/apiyijian/yijian",
				getFanKuiParams()));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETFANKUI:
				// Replaces the adapter's list with the fetched one; later ADDANKUI results are
				// appended to this same list object.
				flist = (List<FanKui>) msg.obj;
				adapter.update(flist);
				adapter.notifyDataSetChanged();
				break;
			case ADDANKUI:
				// Each returned message is appended to the end of the thread.
				List<FanKui> nlist = (List<FanKui>) msg.obj;
				for (int i = 0; i < nlist.size(); i++) {
					adapter.addData(nlist.get(i));
				}
				adapter.notifyDataSetChanged();
				break;
			case GETFANKUIFAIL:
				tu.showDefultToast("获取数据失败,请检查网络！");
				break;
			case ADDANKUIFAIL:
				tu.showDefultToast("发送失败,请重试！");
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	private Map<String, String> getFanKuiParams() {
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("uid", Des.encryptDES(MyApp.user.uid, DES_KEY));
			params.put("appid", Des.encryptDES("40", DES_KEY));
			params.put("devtype", "1");
			params.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this),
					DES_KEY));
			// A message_id of "0" is sent when the thread is fetched.
			params.put("message_id", Des.encryptDES("0", DES_KEY));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	private Map<String, String> addFanKuiParams(String info) {
		// SpUtil.FILE_NAME is static and picks the file for the next get. getTopView sets it to
		// "about", so it is set again here before reading "Message_id", which defaults to "0".
		SpUtil.FILE_NAME = "FANKUI";
		String message_id = (String) SpUtil
				.get(FanKuiActivity.this, "Message_id", "0");
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("uid", Des.encryptDES(MyApp.user.uid, DES_KEY));
			params.put("appid", Des.encryptDES("40", DES_KEY));
			params.put("devtype", "1");
			params.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this),
					DES_KEY));
			// The message text is sent as entered, without DES encryption.
			params.put("info", info);
			params.put("message_id",
					Des.encryptDES(message_id, DES_KEY));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	private class FankuiAdapter extends BaseAdapter {

		private Context context;
		private List<FanKui> flist;
		private View topview;

		private TextView femail, fworktime, kefuQQ;

		public FankuiAdapter(Context context, List<FanKui> flist) {
			this.context = context;
			this.flist = flist;
		}

		public void update(List<FanKui> flist) {
			this.flist = flist;
		}

		public void addData(FanKui fan) {
			this.flist.add(fan);
		}

		// The first row is the contact-info header
		@Override
		public int getCount() {
			// For example, three messages give four rows; row p (p > 0) maps to flist index p - 1.
			return flist.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Rows 0 and 1 both report id 0.
			return position == 0 ? 0 : position - 1;
		}

		@Override
		public int getItemViewType(int position) {
			// The header uses view type 1 and messages use type 0, so a recycled message view is
			// never handed to the header row or the reverse.
			return position > 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		private View getTopView(View convertView) {
			// The header view is inflated and filled only once, then reused; convertView is
			// ignored for row 0.
			if (topview == null) {
				topview = LayoutInflater.from(context).inflate(
						R.layout.fk_llistview_top, null);
				SpUtil.FILE_NAME = "about";
				String kfqq = (String) SpUtil.get(context, "kfqq",
						"123456789");
				String kfemail = (String) SpUtil.get(context, "kfemail",
						"support@helpdesk.example");
				String kworktime = (String) SpUtil.get(context, "worktime",
						"周一至周五(9:00-17:30)");

				kefuQQ = (TextView) topview.findViewById(R.id.kefuQQ);
				fworktime = (TextView) topview.findViewById(R.id.fworktime);
				femail = (TextView) topview.findViewById(R.id.femail);

				kefuQQ.setText("客服  QQ： " + kfqq);
				fworktime.setText("工作时间： " + kworktime);
				femail.setText("客服邮箱： " + kfemail);
			}
			return topview;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				convertView = getTopView(convertView);
			} else {
				ViewHolder holder = null;
				FanKui fan = flist.get(position - 1);
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.fb_item_client, parent, false);
					holder.myll = (LinearLayout) convertView
							.findViewById(R.id.myll);
					holder.kefull = (LinearLayout) convertView
							.findViewById(R.id.kefull);
					holder.replyContent = (TextView) convertView
							.findViewById(R.id.fb_item_tv_info);
					holder.replyDate = (TextView) convertView
							.findViewById(R.id.fb_item_tv_time);
					holder.kreplyContent = (TextView) convertView
							.findViewById(R.id.kefu_info);
					holder.kreplyDate = (TextView) convertView
							.findViewById(R.id.kefu_time);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Type 0 is shown in the user's own layout, and any other type in the
				// support-reply layout; the unused layout is hidden.
				if (fan.getType() == 0) {
					holder.myll.setVisibility(View.VISIBLE);
					holder.kefull.setVisibility(View.GONE);
					holder.replyContent.setText(fan.getInfo());
					holder.replyDate.setText(fan.getCreatetime());
				} else {
					holder.kefull.setVisibility(View.VISIBLE);
					holder.myll.setVisibility(View.GONE);
					holder.kreplyContent.setText(fan.getInfo());
					holder.kreplyDate.setText(fan.getCreatetime());
				}
			}

			return convertView;
		}

		/**
		 * Caches the row's views in the row's tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			LinearLayout myll, kefull;
			TextView replyContent;
			TextView replyDate;
			TextView kreplyContent;
			TextView kreplyDate;
		}
	}
}
