/*
 * Full-screen pager over an article's images, opened at the intent's "index". Every URL is
 * resolved either to a remote address or to a file under the issue's cache folder. All ImageViews
 * are built up front, and loading is left to ImageLoader. The static IsTw flag selects the folder
 * layout and is put back to true by each onCreate.
 */
package com.lorribex.jlr.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorribex.global.MyApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文章的图片：从第 index 张起左右翻看。相对地址在本期目录下找，观看页(IsTw 为 false)还在该文章的 md5url 目录下
 */
public class ImageActivity extends BaseActivity {
	/** 只管下一次打开：图文页不设它，观看页打开前设为 false */
	public static boolean IsTw = true;
	private List<ImageView> views = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		// The base folder is CACHE_BOOK/<bookno>/. With IsTw false it becomes
		// CACHE_BOOK/<bookno>/<md5url>/.
		String dir = MyApp.CACHE_BOOK + File.separator + getIntent().getStringExtra("bookno") + File.separator;
		if (!IsTw) {
			dir += getIntent().getStringExtra("md5url") + File.separator;
		}
		// Reset right after it is read, so the next opening uses the shorter path unless a caller
		// sets it to false again.
		IsTw = true;
		for (String url : getIntent().getStringArrayExtra("imageurl")) {
			ImageView iv = new ImageView(this);
			ImageLoader.getInstance().displayImage(url.contains("://") ? url : "file://" + dir + url, iv);
			views.add(iv);
		}
		ViewPager vp = (ViewPager) findViewById(R.id.image_pager);
		vp.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Pages reuse the prebuilt views. instantiateItem returns the view itself, which is
			// why isViewFromObject compares by identity.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(views.get(position));
			}
		});
		vp.setCurrentItem(getIntent().getIntExtra("index", 0));
	}
}
