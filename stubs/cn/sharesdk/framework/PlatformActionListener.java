package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for the ShareSDK sign-in/share service: what a platform action reports. */
public interface PlatformActionListener {
	void onComplete(Platform plat, int action, HashMap<String, Object> res);

	void onError(Platform plat, int action, Throwable t);

	void onCancel(Platform plat, int action);
}
