package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Replacement for loopj's SmartImageView: an ImageView that loads its url through Universal Image Loader. */
public class SmartImageView extends ImageView {

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows loadingResource until the image arrives, fallbackResource if it fails; cacheOnDisk 1 keeps it on disk too. */
	public void setImageUrl(String url, Integer fallbackResource, Integer loadingResource, int cacheOnDisk) {
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(cacheOnDisk == 1);
		if (loadingResource != null) {
			b.showImageOnLoading(loadingResource);
		}
		if (fallbackResource != null) {
			b.showImageForEmptyUri(fallbackResource).showImageOnFail(fallbackResource);
		}
		ImageLoader.getInstance().displayImage(url, this, b.build());
	}
}
