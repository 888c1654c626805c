package cn.sharesdk.tencent.weibo;

/** Stand-in for the ShareSDK sign-in/share service: the TencentWeibo platform's name. */
public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
