package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK sign-in/share service (no network, no third-party app): hands out
 * the local {@link Platform} of a name.
 */
public class ShareSDK {
	private static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void stopSDK(Context ctx) {
		context = null;
	}

	public static Platform getPlatform(Context ctx, String name) {
		if (context == null) {
			initSDK(ctx);
		}
		return new Platform(context, name);
	}
}
