/*
 * Base screen for pages with an ActionsContentView side menu. It wires eight menu entries to their
 * activities and keeps two counters up to date. Views are looked up right after super.onCreate, so
 * a layout with these ids must already be set by then. On each resume, a worker thread counts
 * favorites and a getFankuiSizeThread asks for the feedback count. Both post to the handler on the
 * main thread, 16 for favorites and GETANKUISIZE for feedback, and the handler updates the labels.
 */
package com.lorribex.jlr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.epub.runbao.des.Des;
import com.lorribex.adapter.SitesAdapter;
import com.lorribex.global.MyApp;
import com.lorribex.reader.thread.PostBaseThread;
import com.pei.util.SpUtil;
import com.pei.view.ActionsContentView;
import com.pei.view.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActionContentActivity extends BaseActivity implements View.OnClickListener {
    protected ActionsContentView viewActionsContentView;
    protected ListView viewActionsList;
    private LinearLayout btn_about;
    private LinearLayout btn_account;
    private LinearLayout btn_booktag;
    private LinearLayout btn_cent;
    private LinearLayout btn_comment;
    private LinearLayout btn_feedback;
    private LinearLayout btn_order;
    private LinearLayout btn_weibo;
    TextView tv_bookmark,tv_recommend;
    TextView fankui_text;
    TextView fksize;
    /**
     * Passed as the operaKey of the feedback thread and matched in the handler.
     */
    public static final int GETANKUISIZE = 0x3001;
    protected SitesAdapter actionsAdapter;
    int recommend_size ;
    /**
     * Written by the worker thread in loadBookMark and read by the handler after message 16.
     */
    int bookmark_size ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewActionsContentView = (ActionsContentView) findViewById(R.id.content);
        // Spacing is a quarter of screenWidth; for example, a 1080 px wide screen gives 270.
        viewActionsContentView.setmSpacing(screenWidth / 4);

        btn_about = (LinearLayout) findViewById(R.id.btn_about);
        btn_account = (LinearLayout) findViewById(R.id.btn_account);
        btn_booktag = (LinearLayout) findViewById(R.id.btn_booktag);
        btn_cent = (LinearLayout) findViewById(R.id.btn_cent);
        btn_comment = (LinearLayout) findViewById(R.id.btn_comment);
        btn_feedback = (LinearLayout) findViewById(R.id.btn_feedback);
        btn_order = (LinearLayout) findViewById(R.id.btn_order);
        btn_weibo = (LinearLayout) findViewById(R.id.btn_weibo);
        tv_bookmark = (TextView) findViewById(R.id.tv_bookmark);
        tv_recommend = (TextView) findViewById(R.id.tv_recommend);
        fankui_text = (TextView) findViewById(R.id.fankui_text);
        fksize = (TextView) findViewById(R.id.fktv);
        btn_about.setOnClickListener(this);
        btn_account.setOnClickListener(this);
        btn_booktag.setOnClickListener(this);
        btn_cent.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        btn_feedback.setOnClickListener(this);
        btn_order.setOnClickListener(this);
        btn_weibo.setOnClickListener(this);
        tv_bookmark.setText("收藏");
        viewActionsContentView.setOnShowActionsListener(new ActionsContentView.OnShowActionsListener() {
            @Override
            public void onShowActions() {// 显示功能按钮回调方法
                // 首次显示时弹出引导图
                if (mf.readInt("main", 0) == 0) {
                    CustomDialog dialog = new CustomDialog(context, new int[] { R.drawable.main_guid });
                    dialog.show();
                    // Writing 1 right after show() keeps the guide from appearing on later
                    // openings.
                    mf.write("main", 1);
                }

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        loadBookMark();
        // A new thread on every resume, so its reply can arrive after the screen has paused.
        new Thread(new getFankuiSizeThread(this, GETANKUISIZE,
                handler, "http://www.reader-app.example/tuwen/apiyijian/infostatus", getFkSizeParams()))
                .start();
    }
    private Map<String, String> getFkSizeParams() {
        // Switches SpUtil to the "FANKUI" file before reading. message_id defaults to "0" when
        // none is stored, and it is sent encrypted like uid and appid, while devtype is plain.
        SpUtil.FILE_NAME = "FANKUI";
        String message_id = (String) SpUtil.get(this, "Message_id", "0");
        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("uid", Des.encryptDES(MyApp.user.uid, "CHANGEME"));
            params.put("appid", Des.encryptDES("40", "CHANGEME"));
            params.put("devtype", "1");
            params.put("message_id",Des.encryptDES(message_id, "CHANGEME"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 16 is the code that loadBookMark sends. The count appears in parentheses only when
            // positive, for example 3 gives "收藏(3)".
            if (msg.what == 16) {
                if (bookmark_size > 0) {
                    tv_bookmark.setText("收藏(" + bookmark_size + ")");
                } else {
                    tv_bookmark.setText("收藏");
                }
            } 
            else if (msg.what == GETANKUISIZE) {
                String size = (String) msg.obj;
                // The server's "nums" string is parsed here. A positive value shows the badge with
                // that text, and zero or less hides it.
                if (Integer.valueOf(size) > 0) {
                    fksize.setVisibility(View.VISIBLE);
                    fksize.setText(size);
                }else {
                    fksize.setVisibility(View.GONE);
                }
            }
        }
    };
    protected void loadBookMark() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The count runs on a worker thread using db from BaseActivity. It is handed over
                // through bookmark_size, and message 16 then triggers the label update on the main
                // thread.
                bookmark_size = db.getFavoritSize(MyApp.user.uid);          
                handler.sendEmptyMessage(16);
            }
        }).start();

    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // If the target activity is already in the task, the activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        switch (v.getId()) {
            case R.id.btn_cent:
                intent.setClass(this, MyCentActivity.class);
                this.startActivity(intent);
                break;
            case R.id.btn_weibo:
                intent.setClass(this, GridItemActivity.class);
                this.startActivity(intent);
                break;
            case R.id.btn_order:
                intent.setClass(this, BuyActivity.class);
                // Tells BuyActivity it was opened from this menu.
                intent.putExtra("from_to_buy", BuyActivity.MAIN1_ACTIVIT);
                this.startActivity(intent);
                break;
            case R.id.btn_account:
                intent.setClass(this, AccountActivity.class);
                this.startActivity(intent);
                break;
            case R.id.btn_booktag:
                intent.setClass(this, ScActivity.class);
                this.startActivity(intent);
                break;
            case R.id.btn_comment:
                intent.setClass(this, HelpActivity.class);
                this.startActivity(intent);
                break;
            case R.id.btn_feedback:
                intent.setClass(this, FanKuiActivity.class);
                this.startActivity(intent);
                break;
            case R.id.btn_about:
                intent.setClass(this, AboutActivity.class);
                this.startActivity(intent);
                break;
        }
    }
    /**
     * After super.run() returns it reads the inherited response, takes its "nums" string and sends
     * it in the inherited msg. An empty response or a JSON error sends nothing, so the badge keeps
     * its previous state.
     */
    public class getFankuiSizeThread extends PostBaseThread{

        public getFankuiSizeThread(Context context, int operaKey,
                Handler handler, String url, Map<String, String> params) {
            super(context, operaKey, handler, url, params);
        }
        
        @Override
        public void run() {
            super.run();
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String nums = obj.getString("nums");
                    msg.obj = nums;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
      
    }
}
