/*
 * Shows recommended apps as rows with an icon, a name, a description and a corner tag chosen by a
 * flag string. Each row's child views are found once and cached in a ViewHolder stored in the
 * view's tag, then reused when the list recycles the row.
 */
package com.lorribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorribex.jlr.activity.R;
import com.lorribex.mr.data.RecommendInfo;
import com.loopj.android.image.SmartImageView;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {

	private List<RecommendInfo> list;
	private LayoutInflater mInflater;

	public RecommendAdapter(Context context, List<RecommendInfo> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendInfo rec = list.get(position);
		ViewHolder v;
		if (convertView == null) {
			// Inflating with no parent drops the layout root's own layout params, so the list view
			// gives the row default params.
			convertView = mInflater.inflate(R.layout.list_rec_item, null);
			v = new ViewHolder();
			v.name = (TextView) convertView.findViewById(R.id.item_name);
			v.about = (TextView) convertView.findViewById(R.id.item_about);
			v.img = (SmartImageView) convertView.findViewById(R.id.item_image);
			convertView.setTag(v);
			// Looked up after setTag, which does no harm because the tag holds the same holder
			// object that is being filled.
			v.iv_indicator = (ImageView) convertView
					.findViewById(R.id.comment_top);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		v.img.setImageUrl(rec.getIma_url(), null, R.drawable.iconloading, 0);
		v.name.setText(rec.getApp_name());
		v.about.setText(rec.getApp_about());
		// 标签显示
		if (rec.getApp_flag().equals("0")) {
			v.iv_indicator.setVisibility(View.GONE);
		} else if (rec.getApp_flag().equals("1")) {
			v.iv_indicator.setVisibility(View.VISIBLE);
			v.iv_indicator.setImageResource(R.drawable.comment_item_top);
		} else if (rec.getApp_flag().equals("2")) {
			v.iv_indicator.setVisibility(View.VISIBLE);
			v.iv_indicator.setImageResource(R.drawable.comment_item_new);
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView about;
		SmartImageView img;
		ImageView iv_indicator;// 标签
	}
}
