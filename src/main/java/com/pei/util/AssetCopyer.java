/*
 * Copies the androidread asset tree into a root directory by recursion. An asset path that lists
 * children is created as a directory and walked; any other path is opened and copied as a file,
 * replacing an existing file of that name.
 */
package com.pei.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** 把 assets 里阅读页用的 androidread 目录拷贝到缓存根目录 */
public class AssetCopyer {
	private static final String ASSET_DIR = "androidread";
	private AssetManager assets;

	public AssetCopyer(Context context) {
		assets = context.getAssets();
	}

	public void copyTo(String root) throws IOException {
		copy(ASSET_DIR, new File(root, ASSET_DIR));
	}

	private void copy(String assetPath, File target) throws IOException {
		String[] children = assets.list(assetPath);
		if (children != null && children.length > 0) {
			target.mkdirs();
			for (String child : children) {
				copy(assetPath + "/" + child, new File(target, child));
			}
			return;
		}
		// Parents are created here as well, so a file copy also works when its directory was not
		// made by the branch above.
		target.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(target);
		try {
			FileIO.copy(assets.open(assetPath), out);
		} finally {
			// FileIO.copy closes the asset stream itself; only the output is closed here, even
			// when copying fails.
			out.close();
		}
	}
}
