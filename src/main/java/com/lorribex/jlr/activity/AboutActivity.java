/*
 * Shows an about screen with contact lines read from the "about" preference file, plus a button
 * that shows the device id and copies it to the clipboard. onCreate points SpUtil at that file,
 * fills the views through init() using built-in defaults, and starts an AboutThread on the thread
 * pool when the stored "Date" is not today. The thread's reply arrives at the handler as
 * GET_ABOUT, which rereads the same keys and refreshes the text when the stored version is newer
 * than the one read at launch.
 */
package com.lorribex.jlr.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.allen.view.TitleBar;
import com.lorribex.reader.thread.AboutThread;
import com.pei.util.PhoneUtil;
import com.pei.util.SpUtil;
import com.pei.util.ThreadPoolUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private Button copy;
    // Passed as the operaKey to AboutThread and matched again in handleMessage.
    public static final int GET_ABOUT = 1281;
    private TextView hzqq;
    private TextView hztel;
    private TextView hzemail;
    private TextView kfqq;
    private TextView kfemail;
    private TextView kftel;
    private TextView worktime;
    // Read in onCreate before the request starts, then compared with the value read when the reply
    // arrives.
    private int version;
    private TitleBar titleBar;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ABOUT:
                    int SPversion = (Integer) SpUtil.get(AboutActivity.this, "version", 0);
                    // Refreshes when the saved version rose after launch, or when none was saved
                    // at launch (0). Example: 3 at launch and 4 now refreshes, while 3 and 3
                    // leaves the text alone. The defaults here are empty strings, not the ones
                    // used in init().
                    if (SPversion > version || version == 0) {
                        hzqq.setText("Q Q ： " + (String) SpUtil.get(AboutActivity.this, "hzqq", ""));
                        kftel.setText("客服电话： " + (String) SpUtil.get(AboutActivity.this, "kftel", ""));
                        kfemail.setText("联系邮箱： " + (String) SpUtil.get(AboutActivity.this, "kfemail", ""));
                        worktime.setText("工作时间： " + (String) SpUtil.get(AboutActivity.this, "worktime", ""));
                        hztel.setText("电话： " + (String) SpUtil.get(AboutActivity.this, "hztel", ""));
                        kfqq.setText("客服  QQ： " + (String) SpUtil.get(AboutActivity.this, "kfqq", ""));
                        hzemail.setText("邮箱： " + (String) SpUtil.get(AboutActivity.this, "hzemail", ""));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // Set before init() and the reads below. Because it is a static field, the value also
        // remains for any other code that uses SpUtil.FILE_NAME afterwards.
        SpUtil.FILE_NAME = "about";
        init();
        String date = (String) SpUtil.get(this, "Date", "");
        version = (Integer) SpUtil.get(this, "version", 0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String NewDate = sdf.format(new Date());
        // Dates are compared as yyyy-MM-dd text. When no date is stored, the default "" never
        // matches, so the request runs.
        if (!NewDate.equals(date)) {
            ThreadPoolUtil.executor(new AboutThread(this, GET_ABOUT, handler,
                    "http://www.reader-app.example/tuwen/apiapp/aboutus", null));
        }
    }

    private void init() {
        titleBar = new TitleBar(this,true,false,true);
        titleBar.init(this);
        titleBar.setTitle("关于我们");
        titleBar.setIcon(R.drawable.about_icon);
        titleBar.setLeft(null, null);
        copy = (Button) findViewById(R.id.copy);
        copy.setOnClickListener(this);
        // The same PhoneUtil id is what onClick copies.
        copy.setText("设备编号:" + PhoneUtil.getPhoneId(this) + "(点击复制)");

        hzqq = (TextView) findViewById(R.id.hzqq);
        kftel = (TextView) findViewById(R.id.kftel);
        kfemail = (TextView) findViewById(R.id.kfemail);
        worktime = (TextView) findViewById(R.id.worktime);
        hztel = (TextView) findViewById(R.id.hztel);
        hzemail = (TextView) findViewById(R.id.hzemail);
        kfqq = (TextView) findViewById(R.id.kfqq);
        // These defaults show until the preference file holds values.
        hzqq.setText("Q Q ： " + (String) SpUtil.get(AboutActivity.this, "hzqq", "10000001"));
        kftel.setText("客服电话： " + (String) SpUtil.get(AboutActivity.this, "kftel", "000-00000001"));
        kfemail.setText("联系邮箱： " + (String) SpUtil.get(AboutActivity.this, "kfemail", "info@reader-app.example"));
        worktime.setText("工作时间： " + (String) SpUtil.get(AboutActivity.this, "worktime", "周一至周五(9:00-17:30)"));
        hztel.setText("电话： " + (String) SpUtil.get(AboutActivity.this, "hztel", "000-00000002"));
        kfqq.setText("客服  QQ： " + (String) SpUtil.get(AboutActivity.this, "kfqq", "10000002"));
        hzemail.setText("邮箱： " + (String) SpUtil.get(AboutActivity.this, "hzemail", "info@reader-app.example"));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.copy:
                // This is the older android.text.ClipboardManager, whose setText puts plain text
                // on the clipboard.
                ClipboardManager copy = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                copy.setText(PhoneUtil.getPhoneId(this));
                Toast.makeText(AboutActivity.this, "设备编号已复制", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
