/*
 * Binds a list of books to rows of a layout the caller chooses, showing each book's title and
 * cover. Covers load through the Universal Image Loader singleton. book_bg is the placeholder
 * while a cover loads, when the URL is empty and when loading fails, and covers are cached in
 * memory and on disc.
 */
package com.lorribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorribex.jlr.activity.R;
import com.lorribex.mr.data.BookInfo;
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PopupDialogAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BookInfo> books;
	/**
	 * Layout resource used for every row; it must contain bookstore_tv_time and bookstore_iv,
	 * which getView looks up by id.
	 */
	private int layout;
	private ImageLoader imageloder;
	DisplayImageOptions options;

	public PopupDialogAdapter(Context context, List<BookInfo> books, int layout) {
		inflater = LayoutInflater.from(context);
		this.books = books;
		this.layout = layout;

		// The shared instance must already be initialized with a configuration, or displayImage
		// fails.
		imageloder = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.book_bg)
				.showImageForEmptyUri(R.drawable.book_bg)
				.showImageOnFail(R.drawable.book_bg).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder v;
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
			v = new ViewHolder();
			v.tv = (TextView) convertView.findViewById(R.id.bookstore_tv_time);
			v.iv = (SmartImageView) convertView.findViewById(R.id.bookstore_iv);
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		BookInfo bean = books.get(position);
		v.tv.setText(bean.getBookname());
		String imgurl = bean.getBookimageurl();
		// The loader keys the request to the view, so a recycled row ends up with this book's
		// cover rather than the one it last showed.
		imageloder.displayImage(imgurl, v.iv, options);
		return convertView;
	}

	private class ViewHolder {
		TextView tv;
		SmartImageView iv;
	}
}
