/*
 * Lists favorite entries as rows with a title, an optional thumbnail, optional info text and a
 * date header. updateView swaps in a new list and color array and triggers a redraw. getCount
 * sorts the list in place before each count, so getItem and getView index the sorted order.
 * getView hides a row's date header when its date text matches the previous row's, and draws a
 * colored band only where the date changes. Thumbnails load through a Volley ImageLoader that sits
 * on one request queue shared by every instance.
 */
package com.lorribex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lorribex.jlr.activity.R;
import com.lorribex.mr.data.FavoriteBean;
import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.VolleyImageCache;
import com.pei.util.DensityUtil;

import java.util.Collections;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FavoriteBean> infos;
	private Context context;
	/**
	 * colors[0] colors the first row's header and the selected row's title, so the array must hold
	 * at least one color string that Color.parseColor accepts.
	 */
	String[] colors;
	/**
	 * -1 means no row is selected; only the row at this position gets the accent title color.
	 */
	private int selectedPosition = -1;

	public FavoriteAdapter(Context context, List<FavoriteBean> infos,
			String[] color) {
		inflater = LayoutInflater.from(context);
		this.infos = infos;
		this.context = context;
		this.colors = color;
		// mQueue is static, so the first adapter creates it from the application context and every
		// later instance reuses it.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		mImageLoader = new ImageLoader(mQueue,
				VolleyImageCache.getInstance(context));
	}

	int changeCount = 0;

	// 用于刷新数据
	public void updateView(List<FavoriteBean> infos, String[] color) {
		this.infos = infos;
		this.colors = color;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 先用内存表排好序
		Collections.sort(infos);

		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	private ImageLoader mImageLoader;
	private static RequestQueue mQueue;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder v;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sc_list_item_allen, parent,
					false);
			v = new ViewHolder();
			v.title = (TextView) convertView.findViewById(R.id.main_tv_title);
			v.content = (TextView) convertView
					.findViewById(R.id.main_tv_info);
			v.iv = (SmartImageView) convertView
					.findViewById(R.id.main_item_iv);
			v.time_split = (TextView) convertView
					.findViewById(R.id.tv_time_split);
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		// 单独设置背景选择器
		convertView.setBackgroundResource(R.drawable.selector);
		FavoriteBean bean = infos.get(position);
		v.title.setText(bean.getTitle());
		// A reused row cancels its former row's thumbnail request.
		if (v.thumb != null) {
			v.thumb.cancelRequest();
		}

		 if (bean.getFthumb() != null) {
		 final SmartImageView iv = v.iv;
		 iv.setVisibility(View.VISIBLE);
		 // Clears the bitmap left by the row this view last showed, so the image stays blank until
		 // the new thumbnail arrives.
		 iv.setImageBitmap(null);
		 ImageLoader.ImageListener l = new ImageLoader.ImageListener() {

		 @Override
		 public void onErrorResponse(VolleyError error) {
		 // A failed load hides the image view, so the row lays out without a thumbnail.
		 iv.setVisibility(View.GONE);
		 }

		 @Override
		 public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		 // Volley can call back with no bitmap yet, as in the immediate callback for an uncached
		 // image, so only a real bitmap replaces the blank.
		 if (response.getBitmap() != null) {
		 iv.setImageBitmap(response.getBitmap());
		 }
		 }
		 };
		 v.thumb = mImageLoader.get(bean.getFthumb(), l,
		 DensityUtil.dip2px(context, 75), DensityUtil.dip2px(context,
		 75));
		 } else {
		 v.iv.setVisibility(View.GONE);
		 }

		if (bean.getInfo() != null) {
			v.content.setVisibility(View.VISIBLE);
			v.content.setText(bean.getInfo());
		} else {
			v.content.setVisibility(View.GONE);
		}

		v.time_split.setText(bean.getContent());// 设置日期

		// 时间格式判断
		if (position - 1 >= 0) {
			FavoriteBean preBean = infos.get(position - 1);
			// 时间为同一天
			if (bean.getContent().equals(preBean.getContent())) {
				v.time_split.setVisibility(View.GONE);
			} else {
				changeCount++;
				v.time_split.setVisibility(View.VISIBLE);
				// Color.parseColor throws on a malformed string, so each bean's fcolor must be a
				// valid color.
				v.time_split.setBackgroundColor(Color.parseColor(bean
						.getFcolor()));
			}
		} else {
			v.time_split.setVisibility(View.VISIBLE);
			v.time_split.setBackgroundColor(Color.parseColor(colors[0]));
		}

		// 文字颜色
		if (selectedPosition == position) {
			v.title.setTextColor(Color.parseColor(colors[0]));
		} else {
			v.title.setTextColor(Color.parseColor("#646566"));
		}
		return convertView;
	}

	private class ViewHolder {
		SmartImageView iv;
		/**
		 * Handle of the in-flight thumbnail request, kept so the next binding of this view can
		 * cancel it.
		 */
		ImageLoader.ImageContainer thumb;
		TextView title;
		TextView content;
		TextView time_split;// 用于时间显示
	}
}
