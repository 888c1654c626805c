/*
 * Registers a username and password for the current device user. onClick checks both fields,
 * encrypts the request parameters and hands a BindLoginThread to the pool, which reports back
 * through handler. On success, the returned user replaces MyApp.user, and its uid and username are
 * saved under the keys MyApp reads at startup. The screen then sends a broadcast on
 * BindActivity.notify and opens AccountActivity in its own place.
 */
package com.lorribex.jlr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.allen.utils.GsonUtils;
import com.allen.utils.Utils;
import com.allen.view.MyToast;
import com.allen.view.TitleBar;
import com.epub.runbao.des.Des;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.User;
import com.lorribex.reader.thread.BindLoginThread;
import com.pei.util.PhoneUtil;
import com.pei.util.ThreadPoolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册账号：给当前设备的用户设用户名和密码，成功后关掉绑定页，显示账户
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The what code of a completed request; 0x109 is 265.
	 */
	static final int REGISTER = 0x109;
	private EditText UserName;
	private EditText UserPassWord;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoadingDialog();
			// Any other what code is treated as a network failure; the dialog was already hidden
			// for every message.
			if (msg.what != REGISTER) {
				tu.showDefultToast(getString(R.string.network_yic));
				return;
			}
			try {
				JSONObject result = new JSONObject(msg.obj.toString());
				String statue = Utils.getValue("status", result);
				JSONObject data = result.optJSONObject("data");
				// Only "ok" together with a data object counts as registered. "had" means the name
				// is taken. Anything else, including "ok" without data, counts as failure.
				if ("ok".equals(statue) && data != null) {
					// Gson builds a new User from data, replacing the object that other screens
					// read through MyApp.user.
					MyApp.user = GsonUtils.getModelfromJson(data.toString(), User.class);
					// Saved so that MyApp.onCreate restores this user on the next start.
					mf.write("uid", MyApp.user.uid);
					MyApp.username = MyApp.user.username;
					mf.write("username", MyApp.user.username);
					MyToast.show(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG);
					sendBroadcast(new Intent(BindActivity.notify));
					startActivity(new Intent(RegisterActivity.this, AccountActivity.class));
					finish();
				} else if ("had".equals(statue)) {
					MyToast.show(RegisterActivity.this, "用户名已存在", Toast.LENGTH_SHORT);
				} else {
					MyToast.show(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		TitleBar titlebar = new TitleBar(this, true, false, true);
		titlebar.init(this);
		titlebar.setIcon(R.drawable.account_icon);
		titlebar.setTitle("注册");
		UserName = (EditText) findViewById(R.id.account_user);
		UserPassWord = (EditText) findViewById(R.id.account_pwd);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = UserName.getText().toString();
		String pwd = UserPassWord.getText().toString();
		// Only empty strings are rejected; a name or password of spaces passes.
		if (name.equals("")) {
			MyToast.show(this, "用户名为空", Toast.LENGTH_SHORT);
			return;
		}
		if (pwd.equals("")) {
			MyToast.show(this, "密码为空", Toast.LENGTH_SHORT);
			return;
		}
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("username", Des.encryptDES(name, "DES_KEY_PLACEHOLDER"));
			params.put("password", Des.encryptDES(pwd, "DES_KEY_PLACEHOLDER"));
			// A null uid is sent as an encrypted empty string.
			params.put("uid", Des.encryptDES(MyApp.user.uid == null ? "" : MyApp.user.uid, "DES_KEY_PLACEHOLDER"));
			params.put("apptype", Des.encryptDES("GK", "DES_KEY_PLACEHOLDER"));
			params.put("appid", Des.encryptDES("40", "DES_KEY_PLACEHOLDER"));
			params.put("devtype", "1");
			params.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this), "DES_KEY_PLACEHOLDER"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ThreadPoolUtil.executor(new BindLoginThread(this, REGISTER, handler,
				"http://api.reader.example/kefu/apituser/register", params));
	}
}
