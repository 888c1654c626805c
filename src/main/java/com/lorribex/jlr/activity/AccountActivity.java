/*
 * Shows the account screen: a user name, a third-party nickname or "游客", and the support id taken
 * from MyApp.user.uid. accountClick opens BindActivity for binding. For login or logout it either
 * sends a user without a uid to BindLoginActivity, or removes the four ShareSDK platform
 * authorizations, clears the global login state in MyApp and the saved "username" and "uid", and
 * then opens BindLoginActivity. getUserInfo chains into getPoint, so daily point info loads only
 * after the user and uid are stored. Request parameters are built by getParam, which DES-encrypts
 * each value except devtype with one fixed key.
 */
package com.lorribex.jlr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.allen.utils.GsonUtils;
import com.allen.utils.UIHandler;
import com.allen.view.PointDialog;
import com.allen.view.TitleBar;
import com.epub.runbao.des.Des;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.User;
import com.lorribex.pointsdk.PointSDKManager;
import com.lorribex.pointsdk.model.AppOpenModel;
import com.pei.util.PhoneUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountActivity extends BaseActivity {
    private TextView user;
    private TextView tv_id;
    private TitleBar titlebar;
    Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);
        init();
    }

    private void init() {
        titlebar = new TitleBar(this,true,false,true);
        titlebar.init(this);
        titlebar.setIcon(R.drawable.account_icon);
        titlebar.setTitle("账户");
        tv_id = (TextView) findViewById(R.id.account_id);
        user = (TextView) findViewById(R.id.account_user);
        btn_login = (Button) findViewById(R.id.btn_login);
        // Precedence is the user name first, then the first third-party login's nickname (which
        // also relabels the button for logout), then guest.
        if (!TextUtils.isEmpty(MyApp.username)) {
            user.setText(MyApp.username);
        } else if (MyApp.user != null && MyApp.user.threeLogin != null && MyApp.user.threeLogin.size() > 0) {
            user.setText("已登录:" + MyApp.user.threeLogin.get(0).necheng);
            btn_login.setText("注销");
        } else {
            user.setText("游客");
        }
        // onResume sets this again, so a uid changed on another screen shows when the user
        // returns.
        tv_id.setText("客服支持号：" + MyApp.user.uid);

        boolean flag = getIntent().getBooleanExtra("flag", false);
        // When the "flag" extra is true and today's points are already marked "1", the early
        // return also skips the login-label check below.
        if (flag) {
            if (MyApp.appModel != null && MyApp.appModel.todaypoint.equals("1")) {
                return;
            }
            PointDialog dialog = new PointDialog(context);
            dialog.show();
        }
        // Overrides any earlier label whenever there is no uid.
        if (MyApp.user == null || TextUtils.isEmpty(MyApp.user.uid)) {
            btn_login.setText("登陆");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tv_id.setText("客服支持号：" + MyApp.user.uid);
    }

    void getUserInfo(String uid) {
        request("http://www.reader-app.example/kefu/apituser/userinfo", getParam(uid), new UIHandler() {
            @Override
            public void onSuccess(JSONObject obj) {
                // Replaces the global user with the "data" object parsed by Gson and saves its uid
                // before fetching points.
                MyApp.user = GsonUtils.getModelfromJson(obj.optJSONObject("data").toString(), User.class);
                mf.write("uid", MyApp.user.uid);

                getPoint(MyApp.user.uid);
            }
        });
    }

    Map<String, String> getParam(String uid) {
        Map<String, String> map = new HashMap<String, String>();
        // If any encryption throws, the entries added so far stay in place and the map comes back
        // partly filled.
        try {
            map.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(this), "CHANGEME"));
            if (uid != null) {
                map.put("uid", Des.encryptDES(uid, "CHANGEME"));
            }
            map.put("devtype", "1");
            map.put("apptype", Des.encryptDES("GK", "CHANGEME"));
            map.put("appid", Des.encryptDES("40", "CHANGEME"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    void getPoint(String uid) {
        // The "40" passed here matches the appid sent in getParam. On success the model and point
        // total become global, and the dialog shows unless todaypoint is "1". On error the loading
        // dialog is only hidden.
        PointSDKManager.getPointSDKManager(getApplicationContext()).getdayInfo("40", "2", uid, "2",
                new com.lorribex.pointsdk.UIHandler<AppOpenModel>() {
                    @Override
                    public void onSuccess(AppOpenModel obj) {
                        MyApp.appModel = obj;
                        MyApp.points = obj.upoint;
                        if (MyApp.appModel != null && MyApp.appModel.todaypoint.equals("1")) {
                            return;
                        }
                        PointDialog dialog = new PointDialog(context);
                        dialog.show();
                    }

                    @Override
                    public void onError(Exception e) {
                        hideLoadingDialog();
                    }
                });
    }

    public void accountClick(View view) {
        if (view.getId() == R.id.btn_bind) {
            Intent intent = new Intent(this, BindActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.btn_login) {
            // With no uid it starts getUserInfo, opens the login screen and returns, so finish()
            // runs once, here.
            if (MyApp.user == null || TextUtils.isEmpty(MyApp.user.uid)) {
                getUserInfo(MyApp.user.uid);
                Intent intent = new Intent(this, BindLoginActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            ShareSDK.initSDK(this);// 注销第三方账号前需要初始化ShareSDK
            Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
            // Removes each platform's stored authorization in turn.
            qq.removeAccount();
            Platform sinaweibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
            sinaweibo.removeAccount();
            Platform tecentweibo = ShareSDK.getPlatform(this, TencentWeibo.NAME);
            tecentweibo.removeAccount();
            Platform douban = ShareSDK.getPlatform(this, Douban.NAME);
            douban.removeAccount();

            // Clears the in-memory login state and writes empty username and uid through mf.
            MyApp.username = null;
            MyApp.appModel = null;
            MyApp.user.clear();
            MyApp.binds.clear();
            MyApp.points = 0;
            mf.write("username", "");
            mf.write("uid", "");
            Intent i = new Intent(this, BindLoginActivity.class);
            startActivity(i);
        }
        // Reached for the bind button and after logout, so this screen closes behind the one just
        // started.
        finish();
    }
}
