package cn.sharesdk.douban;

/** Stand-in for the ShareSDK sign-in/share service: the Douban platform's name. */
public class Douban {
	public static final String NAME = "Douban";
}
