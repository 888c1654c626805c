/*
 * Signs the user in with either a typed username and password or a social account authorised
 * through ShareSDK. Both paths build a map of DES-encrypted request fields and hand it to a
 * BindLoginThread on the thread pool. That thread replies to the shared handler with the code
 * bind_login. The handler parses the JSON reply, stores the user in MyApp and in mf, and then
 * calls getPoint. getPoint loads the daily points model and, on success, opens AccountActivity and
 * closes this screen.
 */
package com.lorribex.jlr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.allen.utils.GsonUtils;
import com.allen.utils.MyLogUtil;
import com.allen.utils.UIHandler;
import com.allen.utils.Utils;
import com.allen.view.MyToast;
import com.allen.view.TitleBar;
import com.epub.runbao.des.Des;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.User;
import com.lorribex.pointsdk.PointSDKManager;
import com.lorribex.pointsdk.model.AppOpenModel;
import com.lorribex.reader.thread.BindLoginThread;
import com.pei.util.PhoneUtil;
import com.pei.util.ThreadPoolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindLoginActivity extends BaseActivity implements View.OnClickListener,
		PlatformActionListener {
	private TitleBar titlebar;
	private Button btn_login;
	private EditText UserName;
	private EditText UserPassWord;
	private ImageView iv_douban, iv_sina, iv_tencent,iv_tencentweibo;

	/**
	 * Message code passed to the login threads; the handler parses a server reply only for
	 * messages carrying this what.
	 */
	static final int bind_login = 0x100;
	public static final int BIND_LOGIN = 0x107;
	private Platform platform;
	/**
	 * Platform code kept as a string; bind sets it and onComplete sends it as uutype, and it stays
	 * "1" until a social icon is tapped.
	 */
	String type = "1";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 values 2 and 3 come from onError and onCancel. Those messages keep the default
			// what of 0, so they only close the loading dialog and skip the reply branch below.
			switch (msg.arg1) {
			case 2: // 失败
			case 3: // 取消
			{
				hideLoadingDialog();
			}
				break;
			}
			if (msg.what == bind_login) {
				MyLogUtil.out("服务器返回结果：" + msg.obj);
				hideLoadingDialog();
				try {
					// The reply is parsed three times from the same string: the top-level status
					// and uid decide success, and the inner data object carries its own status
					// plus the User fields. For example, {status:"ok", uid:"12",
					// data:{status:"ok", ...}} logs in, while uid "0" shows the no-such-user
					// toast.
					JSONObject result = new JSONObject(msg.obj.toString());
					String statue = Utils.getValue("status", result);
					JSONObject data = new JSONObject(msg.obj.toString())
							.optJSONObject("data");
					if ("ok".equals(statue)) {
						JSONObject response = new JSONObject(msg.obj.toString());
						String uid = Utils.getValue("uid", response);
						if (Integer.parseInt(uid) > 0) {
							Toast.makeText(BindLoginActivity.this, "登陆成功！",Toast.LENGTH_LONG).show();
							if (data != null) {
								String res = data.optString("status");
								if (res != null && res.equals("ok")) {
									MyApp.user = GsonUtils
											.getModelfromJson(
													data.toString(),
													User.class);
									// Saving uid and username in mf makes the login available to
									// later screens; getPoint then completes the flow.
									mf.write("uid", MyApp.user.uid);
									MyApp.username = MyApp.user.username;
									mf.write("username",
											MyApp.user.username);
									getPoint(MyApp.user.uid);
								} else {
									MyToast.show(BindLoginActivity.this, "用户异常，请用自己设备登陆",Toast.LENGTH_SHORT);
								}
							}
						} else {
							Toast.makeText(BindLoginActivity.this, "无此用户！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(BindLoginActivity.this, "用户名或密码错误！", 
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON is passed on to baseHandler as code 4096.
					baseHandler.sendEmptyMessage(4096);
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		// The SDK must be initialised before bind calls ShareSDK.getPlatform, and onDestroy stops
		// it.
		ShareSDK.initSDK(this);
		init();

	};

	private void init() {
		titlebar = new TitleBar(this, true, false, true);
		titlebar.init(this);
		titlebar.setTitle("账户");
		titlebar.setIcon(R.drawable.account_icon);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		UserName = (EditText) findViewById(R.id.account_user);
		UserPassWord = (EditText) findViewById(R.id.account_pwd);

		iv_douban = (ImageView) findViewById(R.id.iv_douban);
		iv_sina = (ImageView) findViewById(R.id.iv_sina);
		iv_tencent = (ImageView) findViewById(R.id.iv_tencent);
		iv_tencentweibo=(ImageView)findViewById(R.id.iv_tencentweibo);

		iv_douban.setOnClickListener(this);
		iv_sina.setOnClickListener(this);
		iv_tencentweibo.setOnClickListener(this);
		iv_tencent.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// The activity finishes, and the key event still reaches the superclass afterwards.
			finish();
		}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		Intent mainIntent = new Intent();
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		switch (v.getId()) {
		case R.id.btn_login:

			// The checks run in order, so when both fields are empty only the empty-username toast
			// appears and no request is sent.
			if (UserName.getText().toString().equals("")) {
				Toast.makeText(BindLoginActivity.this, "用户名为空",
						Toast.LENGTH_SHORT).show();
			} else if (UserPassWord.getText().toString().equals("")) {
				Toast.makeText(BindLoginActivity.this, "密码为空",
						Toast.LENGTH_SHORT).show();
			} else {
				login();
			}
			break;
		// Each social icon passes a platform code to showLogin, and bind maps that code to a
		// ShareSDK platform.
		case R.id.iv_tencentweibo:
			showLogin(1);
			break;
		case R.id.iv_douban:
			showLogin(2);
			break;
		case R.id.iv_sina:
			showLogin(3);
			break;
		case R.id.iv_tencent:
			showLogin(4);
			break;
		}
	}

	void login() {
		// The handler closes this dialog when the reply arrives. If encryption throws, the
		// exception is only printed and whatever fields were already put are still sent.
		showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		try {
			// Every field except devtype is encrypted with the same DES key.
			params.put("username",Des.encryptDES(UserName.getText().toString(), "DES_KEY_PLACEHOLDER"));
			params.put("password",
					Des.encryptDES(UserPassWord.getText().toString(),
							"DES_KEY_PLACEHOLDER"));
			params.put("apptype", Des.encryptDES("GK", "DES_KEY_PLACEHOLDER"));
			params.put("appid", Des.encryptDES("40", "DES_KEY_PLACEHOLDER"));
			params.put("devtype", "1");
			params.put("devid",
					Des.encryptDES(PhoneUtil.getPhoneId(this), "DES_KEY_PLACEHOLDER"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ThreadPoolUtil.executor(new BindLoginThread(this, bind_login, handler,
				"http://www.reader-api.example/kefu/apituser/usrlogin", params));
	}

	public void showLogin(int type) {
		showLoadingDialog();
		bind(type);
	}

	public void bind(int type) {
		// The code is saved before the platform lookup so that onComplete can later send it. If
		// the first call passes a code outside 1 to 4, platform stays null and no authorisation
		// starts.
		this.type = type + "";
		switch (type) {
		case 1:
			platform = ShareSDK.getPlatform(this,
					TencentWeibo.NAME);
			break;
		case 2:
			platform = ShareSDK.getPlatform(this, Douban.NAME);
			break;
		case 3:
			platform = ShareSDK
					.getPlatform(this, SinaWeibo.NAME);
			break;
		case 4:
			platform = ShareSDK.getPlatform(this, QQ.NAME);
			break;
		}
		if (platform != null) {
			platform.showUser(null);// 此方法支持用户操作授权，以及完成后跳转到用户信息页面
			// Authorisation results arrive at onComplete, onError or onCancel of this activity.
			platform.setPlatformActionListener(this);
		}
	}

	/**
	 * Sends the social account's user id and the platform code to the login endpoint. The reply
	 * goes through the same handler and success path as a password login.
	 */
	void bindLogin(String uuid, String type) {

		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("uuid", Des.encryptDES(uuid, "DES_KEY_PLACEHOLDER"));
			params.put("uutype", Des.encryptDES(type + "", "DES_KEY_PLACEHOLDER"));
			params.put("apptype", Des.encryptDES("GK", "DES_KEY_PLACEHOLDER"));
			params.put("appid", Des.encryptDES("40", "DES_KEY_PLACEHOLDER"));
			params.put("devtype", "1");
			params.put("devid",
					Des.encryptDES(PhoneUtil.getPhoneId(this), "DES_KEY_PLACEHOLDER"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ThreadPoolUtil.executor(new BindLoginThread(this, bind_login, handler,
				"http://www.reader-api.example/kefu/apituser/login", params));
	}

	/**
	 * Builds the common request fields and adds uid only when it is non-null, so getParam(null)
	 * holds just the device and app fields.
	 */
	Map<String, String> getParam(String uid) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("devid",
					Des.encryptDES(PhoneUtil.getPhoneId(this), "DES_KEY_PLACEHOLDER"));
			if (uid != null)
				map.put("uid", Des.encryptDES(uid, "DES_KEY_PLACEHOLDER"));
			map.put("devtype", "1");
			map.put("apptype", Des.encryptDES("GK", "DES_KEY_PLACEHOLDER"));
			map.put("appid", Des.encryptDES("40", "DES_KEY_PLACEHOLDER"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Loads the user record for uid, stores it the same way the handler's success branch does, and
	 * then chains to getPoint.
	 */
	void getUserInfo(String uid) {
		request("http://www.reader-api.example/kefu/apituser/userinfo", getParam(uid),
				new UIHandler() {

					@Override
					public void onSuccess(JSONObject obj) {
						MyApp.user = GsonUtils.getModelfromJson(obj.optJSONObject("data").toString(),User.class);
						mf.write("uid", MyApp.user.uid);
						MyApp.username = MyApp.user.username;
						mf.write("username", MyApp.user.username);
						MyLogUtil.out("------登陆用户信息------" + MyApp.user);
						getPoint(MyApp.user.uid);
					}
				});
	}
	
	/**
	 * On success, stores the model and its upoint in MyApp, opens AccountActivity with a boolean
	 * flag of true, and finishes this screen. On error, only the dialog is closed and the user
	 * stays here.
	 */
	void getPoint(String uid){
		PointSDKManager.getPointSDKManager(getApplicationContext()).getdayInfo("40","2",uid,"2",new com.lorribex.pointsdk.UIHandler<AppOpenModel>(){

			@Override
			public void onSuccess(AppOpenModel model) {
				MyApp.appModel = model;
				MyApp.points = model.upoint;
				hideLoadingDialog();
				Intent intent = new Intent(BindLoginActivity.this, AccountActivity.class);
				intent.putExtra("flag", true);
				startActivity(intent);
				finish();
			}

			@Override
			public void onError(Exception error) {
				hideLoadingDialog();
			}
			
		});
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// 绑定成功
		String platName = plat.getName();
		// The id comes from the platform's stored authorisation data, and the platform branches
		// below read profile fields from res. Only userId and the code that bind saved in type are
		// sent on to bindLogin.
		String userId = plat.getDb().getUserId();
		if (platName.equals(QQ.NAME)) {
			String name=(String)res.get("nickname");
			String sex=(String)res.get("gender");
			String head=(String)res.get("figureurl_qq_2");
			String uuid=userId+"@qq";
		} else if (platName.equals(SinaWeibo.NAME)) {
			String name=(String)res.get("name");
			String sex=(String)res.get("gender");
			String head=(String)res.get("profile_image_url");
			String uuid=userId+"@sinaweibo";
		} else if (platName.equals(TencentWeibo.NAME)) {
			 String name=(String)res.get("name");
			 String sex=String.valueOf(res.get("sex"));
			 String head=(String)res.get("head");
			 String uuid=userId+"@tencentweibo";
		} else if (platName.equals(Douban.NAME)) {
			String name=(String)res.get("name");
			String head=(String)res.get("avatar");
			String uuid=userId+"@douban";
		}
		bindLogin(userId, type);

	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		// The failure is posted to the handler rather than handled here, so hideLoadingDialog runs
		// in handleMessage; the cancel path below does the same with arg1 3.
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	/**
	 * Maps a Platform action constant to its constant name and returns "UNKNOWN" for any other
	 * value.
	 */
	public String actionToString(int action) {
		String data = "";
		switch (action) {
		case Platform.ACTION_AUTHORIZING: {
			data = "ACTION_AUTHORIZING";
		}
			break;
		case Platform.ACTION_GETTING_FRIEND_LIST: {
			data = "ACTION_GETTING_FRIEND_LIST";
		}
			break;
		case Platform.ACTION_FOLLOWING_USER: {
			data = "ACTION_FOLLOWING_USER";
		}
			break;
		case Platform.ACTION_SENDING_DIRECT_MESSAGE: {
			data = "ACTION_SENDING_DIRECT_MESSAGE";
		}
			break;
		case Platform.ACTION_SHARE: {
			data = "ACTION_SHARE";
		}
			break;
		case Platform.ACTION_TIMELINE: {
			data = "ACTION_TIMELINE";
		}
			break;
		case Platform.ACTION_USER_INFOR: {
			data = "ACTION_USER_INFOR";
		}
			break;
		default: {
			data = "UNKNOWN";
		}
			break;

		}
		return data;
	}
	/**
	 * Overload of bind that takes a View and opens BindActivity with the integer extra flag 1,
	 * while getPoint passes flag to AccountActivity as a boolean.
	 */
	public void bind(View view) {
	     Intent intent=new Intent(this,BindActivity.class);
	     intent.putExtra("flag", 1);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// The SDK is stopped before the superclass tears the activity down.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
