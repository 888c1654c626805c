package cn.sharesdk.onekeyshare;

/** Stand-in for the ShareSDK one-key share: the looks of the share dialog. */
public enum OnekeyShareTheme {
	CLASSIC
}
