/*
 * Reacts to package-install broadcasts by sending the new package name, device id and the app's
 * user and mid values, each DES-encrypted, to a server on a pooled BindInstallThread. The Handler
 * takes that thread's BIND_INSTALL result and stores any non-"0" value as MyApp.points. The
 * package-removed branch reads the data string but does nothing with it.
 */
package com.allen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.epub.runbao.des.Des;
import com.lorribex.global.MyApp;
import com.lorribex.reader.thread.BindInstallThread;
import com.pei.util.PhoneUtil;
import com.pei.util.ThreadPoolUtil;

import java.util.HashMap;
import java.util.Map;

public class MyInstalledReceiver extends BroadcastReceiver
{
	public static final int BIND_INSTALL = 263;
	/**
	 * Built when the receiver is constructed, so it uses the Looper of the constructing thread.
	 */
	Handler hand = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case BIND_INSTALL:
					// The result is a numeric string. For example, "0" leaves points unchanged and
					// "120" sets them to 120. A non-numeric value would make parseInt throw.
					if (!msg.obj.equals("0"))
					{
						MyApp.points = Integer.parseInt(msg.obj.toString());
					}
					break;
			}
		};
	};

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))
		{
			// The data string has the form "package:com.example.app"; removing the prefix leaves
			// "com.example.app".
			String packageName = intent.getDataString().replace("package:", "");
			String phoneID = PhoneUtil.getPhoneId(context);
			Map<String, String> params = new HashMap<String, String>();
			try
			{
				params.put("appkey",
						Des.encryptDES("APP_KEY_PLACEHOLDER", "DES_KEY_PLACEHOLDER"));
				params.put("machineid",
						Des.encryptDES(phoneID,
								"DES_KEY_PLACEHOLDER"));
				params.put("uid",
						Des.encryptDES(MyApp.appModel.uid,
								"DES_KEY_PLACEHOLDER"));
				params.put("mid",
						Des.encryptDES(MyApp.appModel.mid,
								"DES_KEY_PLACEHOLDER"));
				params.put("packageName",
						Des.encryptDES(packageName,
								"DES_KEY_PLACEHOLDER"));
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The request is sent even if encryption threw, with whatever parameters were added
			// before the failure.
			ThreadPoolUtil.executor(new BindInstallThread(context, BIND_INSTALL, hand,
					"http://www.reader.example/integralwall/API/SysMachineInstall.php", params));
			Toast.makeText(context, "应用已安装！", 1000).show();
		}
		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED"))
		{
			String packageName = intent.getDataString();
		}

	}

}
