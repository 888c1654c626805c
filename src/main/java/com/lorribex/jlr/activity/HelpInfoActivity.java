/*
 * Shows one help topic. The heading is built from the serialized list passed in the intent. The
 * answer is requested from the server by the topic's encrypted id and rendered as HTML when the
 * reply arrives.
 */
package com.lorribex.jlr.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.allen.utils.UIHandler;
import com.allen.view.TitleBar;
import com.epub.runbao.des.Des;
import com.lorribex.mr.data.HelpInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 一个帮助主题：标题取自帮助列表(alist 的第 lid 项)，解答按 id 向服务器取 {"status":"ok","content":"..."}
 */
public class HelpInfoActivity extends BaseActivity {
	private TextView tv_content;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_info);
		TitleBar titleBar = new TitleBar(this, true, false, true);
		titleBar.init(this);
		titleBar.setTitle("帮助中心");
		titleBar.setIcon(R.drawable.account_icon);
		// lid is zero-based and the heading shows it plus one, so lid 2 with title "X" displays
		// "3、X". alist must be present and contain index lid.
		int lid = getIntent().getIntExtra("lid", 0);
		List<HelpInfo> alist = (List<HelpInfo>) getIntent().getSerializableExtra("alist");
		TextView title = (TextView) findViewById(R.id.top_tv);
		title.getPaint().setFakeBoldText(true);
		title.setText((lid + 1) + "、" + alist.get(lid).getTitle());
		tv_content = (TextView) findViewById(R.id.help_content);
		HashMap<String, String> params = new HashMap<String, String>();
		// id and appid are encrypted, while devtype is sent as is. If encryption throws, the trace
		// is printed and the request still goes out with whatever entries were added.
		try {
			params.put("id", Des.encryptDES(getIntent().getStringExtra("id"), "DES_KEY_PLACEHOLDER"));
			params.put("appid", Des.encryptDES("2", "DES_KEY_PLACEHOLDER"));
			params.put("devtype", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		showLoadingDialog();
		request("http://www.reader.example/tuwen/apihelp/info", params, new UIHandler() {
			@Override
			public void onSuccess(JSONObject obj) {
				// The loading dialog is closed here, in the success callback. optString gives ""
				// when "content" is missing, which leaves the text empty.
				hideLoadingDialog();
				tv_content.setText(Html.fromHtml(obj.optString("content")));
			}
		});
	}
}
