package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the ShareSDK one-key share: nothing is sent, it shows what would be shared (a
 * dialog, or a toast when silent).
 */
public class OnekeyShare {
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String platform;
	private boolean silent;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setShareFromQQAuthSupport(boolean qqAuth) {
		// no QQ client here: nothing to authorise through
	}

	public void setTheme(OnekeyShareTheme theme) {
		// the stand-in has one look
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setDialogMode() {
		// the stand-in always shows a dialog
	}

	public void show(Context context) {
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { text, url, titleUrl, imageUrl }) {
			if (s != null && s.length() > 0 && sb.indexOf(s) < 0) {
				sb.append(s).append('\n');
			}
		}
		String head = "分享" + (platform == null ? "" : "到" + platform);
		if (silent) {
			Toast.makeText(context, head + "：" + sb, Toast.LENGTH_LONG).show();
			return;
		}
		new AlertDialog.Builder(context).setTitle(head + (title == null ? "" : "：" + title)).setMessage(sb.toString())
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
