/*
 * Shows the screen where the current user links or unlinks third-party accounts (Tencent Weibo,
 * Douban, Sina Weibo, QQ) and collects reward points for doing so. A toggle's bind event starts
 * ShareSDK authorization in showLogin; the PlatformActionListener callbacks then send the
 * encrypted profile to the bind endpoint on a pool thread, and the result comes back to the `hand`
 * Handler, which updates MyApp.user, the `mf` store and the toggles. Unbinding takes the same path
 * through unbind() with UNBIND_LOGIN. The shared `type` field carries the platform code between
 * these steps, so each step reads the code set by the most recent showLogin or unbind call.
 */
package com.lorribex.jlr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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
import com.allen.utils.Utils;
import com.allen.view.MyButton;
import com.allen.view.MyToast;
import com.allen.view.PointDialog;
import com.epub.runbao.des.Des;
import com.lorribex.global.MyApp;
import com.lorribex.jlr.R;
import com.lorribex.mr.data.ThreeLogin;
import com.lorribex.mr.data.User;
import com.lorribex.pointsdk.PointSDKManager;
import com.lorribex.pointsdk.UIHandler;
import com.lorribex.pointsdk.model.AppOpenModel;
import com.lorribex.pointsdk.model.BindModel;
import com.lorribex.reader.thread.BindLoginThread;
import com.pei.util.PhoneUtil;
import com.pei.util.ThreadPoolUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform codes are fixed across initState, showLogin, setState and Toggle: 1 is Tencent
 * Weibo, 2 Douban, 3 Sina Weibo and 4 QQ.
 */
public class BindActivity extends BaseActivity implements View.OnClickListener,
		PlatformActionListener {
	TextView tv_account;
	MyButton tb_tencent;
	MyButton tb_douban;
	MyButton tb_sina;
	MyButton tb_qq;
	Button btn_go;
	Button btn_login;
	/**
	 * Holds the platform code of the current bind or unbind as a string. setState parses it as an
	 * int, submitCent sends it as-is, and onComplete uses it as the `mf` key for the platform user
	 * id.
	 */
	String type = "1";
	/**
	 * Used as msg.what, so `hand` can tell a BindLoginThread reply to a bind from one to an
	 * unbind.
	 */
	public static final int BIND_LOGIN = 0x107;
	public static final int UNBIND_LOGIN = 0x108;
	private int SelectType;
	/**
	 * Holds the platform from the last showLogin. The "uhad" reply uses it to drop that platform's
	 * stored authorization.
	 */
	private Platform platform = null;

	/**
	 * Takes the ShareSDK outcome posted by onComplete/onError/onCancel (arg1 is 1, 2 or 3) on the
	 * thread that created the activity. A success needs no work here because the server reply
	 * arrives later through `hand`. A failure or cancel turns the toggle for the current `type`
	 * back to unbound.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Platform plat = (Platform) msg.obj;
			String text = actionToString(msg.arg2);
			switch (msg.arg1) {
			case 1: {//成功
			}
				break;
			case 2: {//失败
				setState(0);
				hideLoadingDialog();
			}
				break;
			case 3: {// 取消
				setState(0);
				hideLoadingDialog();
			}
				break;
			}
		}
	};
	/**
	 * Handles BindLoginThread replies. msg.obj is the raw response text, parsed twice for status
	 * and data.
	 */
	private Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == BIND_LOGIN) {
				MyLogUtil.out("服务器返回结果：" + msg.obj);
				try {

					JSONObject obj1 = new JSONObject(msg.obj.toString());

					JSONObject data = obj1.optJSONObject("data");
					String statue = Utils.getValue("status",
							new JSONObject(msg.obj.toString()));
					// On "ok" the username is saved, the toggle is marked bound, and a nested "ok"
					// status in data replaces MyApp.user. getPoint2 then goes on to award the bind
					// points.
					if ("ok".equals(statue)) {
						mf.write("username", MyApp.username);
						MyToast.show(BindActivity.this,"绑定成功", Toast.LENGTH_LONG);
						setState(1);
						if (data != null) {

							String res = data.optString("status");
							if (res != null && res.equals("ok")) {
								MyApp.user = GsonUtils
										.getModelfromJson(data.toString(),
												User.class);
								mf.write("uid", MyApp.user.uid);
								MyApp.username = MyApp.user.username;
								mf.write("username", MyApp.user.username);
								getPoint2(MyApp.user.uid);
								initViews();
							} else {
								MyToast.show(BindActivity.this,  "用户异常，请用自己设备登陆", Toast.LENGTH_SHORT);
							}
						}
					} else if ("had".equals(statue)) {
						// On "had" the account was already linked. The user is still refreshed
						// from data, but getPoint runs instead of getPoint2, so no bind points are
						// submitted.
						MyToast.show(BindActivity.this,"第三方账号已绑定", Toast.LENGTH_LONG);
						setState(1);
						if (data != null) {

							String res = data.optString("status");
							if (res != null && res.equals("ok")) {
								MyApp.user = GsonUtils
										.getModelfromJson(
												new JSONObject(msg.obj
														.toString())
														.optJSONObject("data")
														.toString(),
												User.class);
								
								mf.write("uid", MyApp.user.uid);
								MyApp.username = MyApp.user.username;
								mf.write("username", MyApp.user.username);
								initViews();
								getPoint(MyApp.user.uid);
							} else {
								MyToast.show(BindActivity.this,  "用户异常，请用自己设备登陆", Toast.LENGTH_SHORT);
							}
						}
					} else if ("uhad".equals(statue)) {
						// On "uhad" the toggle is reset and the platform's local authorization is
						// removed, so the next attempt asks the user to sign in again.
						MyToast.show(BindActivity.this,"请用其他账号绑定", Toast.LENGTH_LONG);
						setState(0);
						if(platform!=null){
							platform.removeAccount();
						}
					} else {
						// Any other status, including a missing one, only shows a parameter-error
						// toast. The toggle state is left unchanged.
						MyToast.show(BindActivity.this,  "参数错误", Toast.LENGTH_SHORT);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// The finally block hides the loading dialog after any bind reply, whether it
					// parsed or threw.
					hideLoadingDialog();
				}
			}
			// An unbind reply resets the toggle only when the status is "ok". The dialog is hidden
			// on both the success path and the parse-failure path.
			if (msg.what == UNBIND_LOGIN) {
				try {
					JSONObject responseObj = new JSONObject(msg.obj.toString());
					if (responseObj.getString("status").equals("ok")) {
						setState(0);
					} else {
						tu.showDefultToast("解绑失败请重试");
					}
					hideLoadingDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					hideLoadingDialog();
				}
			}
		}
	};

	/**
	 * Closes this screen when another component broadcasts the `notify` action. It is registered
	 * in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver MyBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(notify)) {
				finish();
			}
		}
	};

	public static final String notify = "com.allen.notify";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind);
		registerReceiver(MyBroadCast, new IntentFilter(notify));
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Initializes ShareSDK on every resume, so it is ready before showLogin looks up a
		// platform.
		ShareSDK.initSDK(this);
	}

	void init() {
		btn_go = (Button) findViewById(R.id.btn_go);
		btn_go.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		tb_tencent = (MyButton) findViewById(R.id.tb_tencent);
		tb_douban = (MyButton) findViewById(R.id.tb_douban);
		tb_sina = (MyButton) findViewById(R.id.tb_sina);
		tb_qq = (MyButton) findViewById(R.id.tb_qq);
		// Each Toggle keeps its own platform code, which decides which platform showLogin
		// authorizes.
		tb_douban.setOnStateChangeListener(new Toggle(2));
		tb_tencent.setOnStateChangeListener(new Toggle(1));
		tb_sina.setOnStateChangeListener(new Toggle(3));
		tb_qq.setOnStateChangeListener(new Toggle(4));
		tv_account = (TextView) findViewById(R.id.tv_account);
		initViews();
		
		// The server returns a map from bonus keys to point amounts. Each known key resets its
		// toggle to unbound and shows the amount on it. The finally block calls initViews
		// afterwards, which marks the already-linked platforms as bound again.
		PointSDKManager.getPointSDKManager(this).initBindCent(new UIHandler<JSONObject>() {

			@Override
			public void onSuccess(JSONObject model) {
				try {
					Iterator iter = model.keys();
					while (iter.hasNext()) {// 遍历json对象的keys
						String key = iter.next().toString();
						int values = model.optInt(key);
						if(key.equals("sinaweibo")){
							tb_sina.setState(0);
							tb_sina.setText("+"+values+"积分");
							continue;
						}
						if(key.equals("bindqq")){
							tb_qq.setState(0);
							tb_qq.setText("+"+values+"积分");
							continue;
						}
						if(key.equals("binddouban")){
							tb_douban.setState(0);
							tb_douban.setText("+"+values+"积分");
							continue;
						}
						if(key.equals("bindqweibo")){
							tb_tencent.setState(0);
							tb_tencent.setText("+"+values+"积分");
							continue;
						}
						if(key.equals("bindaccount")){
							tv_account.setText("+"+values+"积分");
							continue;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					initViews();
				}
				
			}

			@Override
			public void onError(Exception error) {
				hideLoadingDialog();
			}
		});
	}

	/**
	 * On the first call after login, when MyApp.binds is empty and the user has linked accounts,
	 * the binds map is seeded from the server list and each platform uuid is saved under its code.
	 * Example: an entry of type "3" stores its uuid under key "3", and unbind(3) reads it back. On
	 * later calls only the in-memory binds map is used.
	 */
	void initViews() {
		if (MyApp.user.threeLogin != null
				&& MyApp.user.threeLogin.size() > 0
				&& MyApp.binds.size() == 0) {
			for (ThreeLogin l : MyApp.user.threeLogin) {
				int type = Integer.parseInt(l.type);
				initState(type);
				mf.write(type+"", l.uuid);
				MyApp.binds.put(type, true);
			}

		}else{
			for(int v:MyApp.binds.keySet()){
				if(MyApp.binds.get(v)){
					initState(v);
				}
			}
		}
		 // With no uid and no linked accounts, flag 1 hides the login button and shows "back". Any
		 // other flag offers login plus "skip". Users with an account always get "back".
		 int flag = getIntent().getIntExtra("flag", 0);
			if(TextUtils.isEmpty(MyApp.user.uid)&&
					(MyApp.user.threeLogin==null||
					MyApp.user.threeLogin.size()==0)){
				if(flag==1){
					btn_login.setVisibility(View.GONE);
					 btn_go.setText("返回");
				}else{
					btn_login.setVisibility(View.VISIBLE);
					 btn_go.setText("绝情的跳过");
				}
			}else{
				btn_login.setVisibility(View.GONE);
				btn_go.setText("返回");
				
			}
		// Once a username exists, the account badge switches to the bound background and its bonus
		// text is cleared.
		if (!TextUtils.isEmpty(MyApp.user.username)) {

			tv_account.setBackgroundResource(R.drawable.bind_btn_hasbind2);
			tv_account.setText("");
		}
	}

	/**
	 * Marks one toggle as bound without touching MyApp.binds. Codes outside 1–4 are ignored.
	 */
	void initState(int t) {
		switch (t) {
		case 1:
			tb_tencent.setState(1);
			break;
		case 2:
			tb_douban.setState(1);
			break;
		case 3:
			tb_sina.setState(1);
			break;
		case 4:
			tb_qq.setState(1);
			break;
		}
	}

	/**
	 * Ignores the type passed in by MyButton and uses the code given at construction.
	 */
	private class Toggle implements MyButton.OnStateChangeListener {
		int type = 0;

		public Toggle(int type) {
			this.type = type;
		}

		@Override
		public void onBind(View view, int type) {
			showLogin(this.type);
		}

		public void onUnbind(View view, int type) {
			SelectType = this.type;
			unbind(this.type);
		}
	}

	/**
	 * Reads the platform uuid that onComplete or initViews stored under the code, or "" if none
	 * was stored. It sends this uuid with the user id to the unbind endpoint. Only "devtype" is
	 * sent unencrypted.
	 */
	private void unbind(int type) {
		String uid = mf.readString(type+"", "");
		this.type = type+"";
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("uuid", Des.encryptDES(uid, "DES_KEY_PLACEHOLDER"));
			params.put("type", Des.encryptDES(type + "", "DES_KEY_PLACEHOLDER"));
			params.put("apptype", Des.encryptDES("GK", "DES_KEY_PLACEHOLDER"));
			params.put("appid", Des.encryptDES(40+"", "DES_KEY_PLACEHOLDER"));
			params.put("devtype", "1");
			params.put("uid", Des.encryptDES(MyApp.user.uid, "DES_KEY_PLACEHOLDER"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The request runs on a pool thread, and its reply reaches `hand` as UNBIND_LOGIN.
		ThreadPoolUtil.executor(new BindLoginThread(this, UNBIND_LOGIN, hand,
				"http://api.reader.example/kefu/apituser/unbd", params));
		showLoadingDialog("解绑中...");
	}

	/**
	 * Opens registration only when the user has no username yet. It clears activities above
	 * RegisterActivity if one is already in the task.
	 */
	public void bind(View view) {
		if (MyApp.user != null && !TextUtils.isEmpty(MyApp.user.username)) {
			MyToast.show(this, "您已经注册过", Toast.LENGTH_LONG);
		} else {
			Intent intent_ = new Intent();
			intent_.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent_.setClass(this, RegisterActivity.class);
			startActivity(intent_);
		}
	}

	/**
	 * Sets `type` and picks the matching ShareSDK platform. showUser(null) asks for the authorized
	 * user's own profile, which makes ShareSDK authorize first when needed; the listener receives
	 * the outcome. A code outside 1–4 keeps the previous platform.
	 */
	public void showLogin(int type) {
		showLoadingDialog();
		this.type = type+"";
		switch (type) {
		case 1: {
			platform = ShareSDK.getPlatform(this, TencentWeibo.NAME);
		}
			break;
		case 2: {
			platform = ShareSDK.getPlatform(this, Douban.NAME);
		}
			break;
		case 3: {
			platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		}
			break;
		case 4: {
			platform = ShareSDK.getPlatform(this, QQ.NAME);
		}
			break;
		}
		if (platform != null) {
			platform.showUser(null);
			platform.setPlatformActionListener(this);
		}
	}

	/**
	 * A user with neither a uid nor linked accounts is sent back to the caller with result 100.
	 * Anyone else is sent to MainActivity1 with from_to_main 4097, and this screen closes.
	 */
	void back() {
		if (TextUtils.isEmpty(MyApp.user.uid)&&
				(MyApp.user.threeLogin==null||
				MyApp.user.threeLogin.size()==0)) {
			setResult(100);
			finish();
		} else {
			Intent intent_ = new Intent();
			intent_.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent_.setClass(this, MainActivity1.class);
			intent_.putExtra("from_to_main", 4097);
			startActivity(intent_);
			this.finish();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			startActivity(new Intent(this, BindLoginActivity.class));
			finish();
			break;
		case R.id.btn_go:
			back();
			break;
		}
	}

	/**
	 * Builds the shared request fields, each DES-encrypted except devtype. uid is left out when
	 * null.
	 */
	Map<String, String> getParam(String uid) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this),
					"DES_KEY_PLACEHOLDER"));
			if (uid != null) {
				map.put("uid", Des.encryptDES(uid, "DES_KEY_PLACEHOLDER"));
			}
			map.put("devtype", "1");
			map.put("apptype", Des.encryptDES("GK", "DES_KEY_PLACEHOLDER"));
			map.put("appid", Des.encryptDES(40+"", "DES_KEY_PLACEHOLDER"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Replaces MyApp.user with the server's "data" object, persists uid and username, then loads
	 * the daily point info.
	 */
	void getUserInfo(String uid) {
		request("http://api.reader.example/kefu/apituser/userinfo", getParam(uid), new com.allen.utils.UIHandler() {

			@Override
			public void onSuccess(JSONObject obj) {
				 MyApp.user = GsonUtils.getModelfromJson(obj.optJSONObject(
						 "data").toString(), User.class);
				mf.write("uid", MyApp.user.uid);
				MyApp.username = MyApp.user.username;
				mf.write("username", MyApp.user.username);
				getPoint(MyApp.user.uid);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 returning result 0 sets `type` to "5", which submitCent then sends as the bind
		// type.
		if (requestCode == 0 && resultCode == 0) {
			type = "5";
		}
	}

	/**
	 * Does nothing until getPoint/getPoint2 has filled MyApp.appModel. It reports the bind for
	 * `type`, stores the new point total, and shows the point dialog unless todaypoint is "1".
	 */
	void submitCent() {
		if (MyApp.appModel != null) {
			PointSDKManager.getPointSDKManager(getApplicationContext())
					.getBindCent(MyApp.appModel.uid, MyApp.appModel.mid, type,
							new UIHandler<BindModel>() {

								@Override
								public void onSuccess(BindModel data) {
									hideLoadingDialog();
									MyApp.points = data.upoint;
									if (MyApp.appModel != null
											&& MyApp.appModel.todaypoint
													.equals("1")) {

									} else {
										PointDialog dialog = new PointDialog(
												context);
										dialog.show();
									}
								}

								@Override
								public void onError(Exception error) {
									hideLoadingDialog();
								}
							});
		}
	}

	/**
	 * Records the bound state in MyApp.binds under the current `type` and updates that toggle.
	 * Example: with type "4" and state 0, binds gets 4→false and the QQ toggle returns to unbound
	 * with the "+50" label. Any state other than 0 or 1 changes only the button.
	 */
	void setState(int state) {
		 int i = Integer.parseInt(type);
		   if(state==1){
			   MyApp.binds.put(i, true);
		   }else if(state==0){
			   MyApp.binds.put(i, false);
		   }
		switch (i) {
		case 1:
			tb_tencent.setState(state);
			if(state==0){
				tb_tencent.setText("+50积分");
			}
			break;
		case 2:
			tb_douban.setState(state);
			if(state==0){
				tb_douban.setText("+50积分");
			}
			break;
		case 3:
			tb_sina.setState(state);
			if(state==0){
				tb_sina.setText("+50积分");
			}
			break;
		case 4:
			tb_qq.setState(state);
			if(state==0){
				tb_qq.setText("+50积分");
			}
			break;
		}
	}

	/**
	 * Loads the daily point info into MyApp.appModel and MyApp.points. It shows the point dialog
	 * unless todaypoint is "1".
	 */
	void getPoint(String uid) {
		PointSDKManager.getPointSDKManager(context).getdayInfo("40", "2", uid,
				"2", new UIHandler<AppOpenModel>() {
					@Override
					public void onSuccess(AppOpenModel data) {
						MyApp.appModel = data;
						MyApp.points = data.upoint;
						hideLoadingDialog();
						if (MyApp.appModel != null
								&& MyApp.appModel.todaypoint.equals("1")) {

						} else {
							PointDialog dialog = new PointDialog(context);
							dialog.show();
						}
					}

					@Override
					public void onError(Exception error) {
						hideLoadingDialog();
					}
				});
	}

	/**
	 * Fetches the app model first when it is missing, so that submitCent, which needs
	 * MyApp.appModel, can run.
	 */
	void getPoint2(String uid) {
		if (MyApp.appModel == null) {
			PointSDKManager.getPointSDKManager(getApplicationContext())
					.getdayInfo("40", "2", uid, "2",
							new UIHandler<AppOpenModel>() {

								@Override
								public void onSuccess(AppOpenModel data) {
									MyApp.appModel = data;
									MyApp.points = data.upoint;
									submitCent();
								}

								@Override
								public void onError(Exception error) {
									hideLoadingDialog();
								}
							});
		} else {
			submitCent();
		}

	}

	/**
	 * Runs when ShareSDK authorization and the profile request succeed. res holds the raw profile,
	 * whose field names differ by platform, hence the branches below.
	 */
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		String plat_name = plat.getName();
		String nickname = "";
		String tel = "";
		String age = "";
		String sex = "";
		String face = "";
		String uuid = "";
		// This is the platform's own user id, which is sent as the "uuid" field.
		String uid = plat.getDb().getUserId();

		if (plat_name.equals(QQ.NAME)) {
			nickname = (String) res.get("nickname");
			sex = (String) res.get("gender");
			face = (String) res.get("figureurl_qq_2");
			uuid = uid + "@qq";
		} else if (plat_name.equals(SinaWeibo.NAME)) {
			nickname = (String) res.get("name");
			sex = (String) res.get("gender");
			face = (String) res.get("profile_image_url");
			uuid = uid + "@sinaweibo";
		} else if (plat_name.equals(TencentWeibo.NAME)) {
			nickname = (String) res.get("name");
			// String.valueOf is used because Tencent Weibo's "sex" value is not read as a String
			// cast.
			sex = String.valueOf(res.get("sex"));
			face = (String) res.get("head");
			uuid = uid + "@tencentweibo";
		} else if (plat_name.equals(Douban.NAME)) {
			nickname = (String) res.get("name");
			face = (String) res.get("avatar");

			uuid = uid + "@douban";
		}

		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("uuid", Des.encryptDES(uid, "DES_KEY_PLACEHOLDER"));
			params.put("type", Des.encryptDES(type + "", "DES_KEY_PLACEHOLDER"));
			params.put("apptype", Des.encryptDES("GK", "DES_KEY_PLACEHOLDER"));
			params.put("appid", Des.encryptDES(40+"", "DES_KEY_PLACEHOLDER"));
			params.put("devtype", "1");
			// An existing account uid is sent only when present, which links the platform to that
			// account.
			if (!TextUtils.isEmpty(MyApp.user.uid)) {
				params.put("uid", Des.encryptDES(MyApp.user.uid, "DES_KEY_PLACEHOLDER"));
			}
			params.put("necheng", nickname);
			params.put("tel", tel);
			params.put("age", age);
			params.put("sex", sex);
			params.put("face", face);
			params.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this), "DES_KEY_PLACEHOLDER"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stores the platform user id under the platform code, which is where unbind later reads
		// it.
		mf.write(type, uid);
		ThreadPoolUtil.executor(new BindLoginThread(this, BIND_LOGIN, hand,
				"http://api.reader.example/kefu/apituser/bding", params));

		// Tells `handler` that authorization succeeded. The bind result itself arrives later via
		// `hand`.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// Reports failure (arg1 2) so `handler` resets the toggle and hides the dialog.
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform plat, int action) {

		// Reports cancel (arg1 3), which `handler` treats the same as failure.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	/**
	 * Maps a ShareSDK action code to its constant name, or "UNKNOWN" for any other code.
	 */
	public String actionToString(int action) {
		String text = "";
		switch (action) {
		case Platform.ACTION_AUTHORIZING: {
			text = "ACTION_AUTHORIZING";
		}
			break;
		case Platform.ACTION_FOLLOWING_USER: {
			text = "ACTION_FOLLOWING_USER";
		}
			break;
		case Platform.ACTION_GETTING_FRIEND_LIST: {
			text = "ACTION_GETTING_FRIEND_LIST";
		}
			break;
		case Platform.ACTION_SENDING_DIRECT_MESSAGE: {
			text = "ACTION_SENDING_DIRECT_MESSAGE";
		}
			break;
		case Platform.ACTION_SHARE: {
			text = "ACTION_SHARE";
		}
			break;
		case Platform.ACTION_TIMELINE: {
			text = "ACTION_TIMELINE";
		}
			break;
		case Platform.ACTION_USER_INFOR: {
			text = "ACTION_USER_INFOR";
		}
			break;
		default: {
			text = "UNKNOWN";
		}
			break;
		}
		return text;
	}

	/**
	 * The hardware back key is consumed, so the only way to leave this screen is btn_go, btn_login
	 * or the notify broadcast.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate.
		unregisterReceiver(MyBroadCast);
		super.onDestroy();
	}
}
