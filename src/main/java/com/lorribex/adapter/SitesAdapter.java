/*
 * Flattens the directory once in the constructor: each DireInfo row is followed directly by its
 * DireInInfo rows, so a list position indexes rows directly. Adding or removing entries in dires
 * afterwards does not change the rows. Every row uses the same layout, so any recycled view fits
 * any row.
 */
package com.lorribex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorribex.jlr.activity.R;
import com.lorribex.mr.data.DireInInfo;
import com.lorribex.mr.data.DireInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页目录：一期杂志的栏目（DireInfo，用栏目颜色加粗显示）和其下的文章（DireInInfo）。
 * getItem 返回该行的 DireInfo 或 DireInInfo。
 */
public class SitesAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Object> rows = new ArrayList<Object>();

	public SitesAdapter(Context context, List<DireInfo> dires) {
		inflater = LayoutInflater.from(context);
		for (DireInfo dire : dires) {
			rows.add(dire);
			// getDire_infos must not return null, or addAll throws.
			rows.addAll(dire.getDire_infos());
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both branches below reset text, typeface and color, so a recycled view does not keep the
		// previous row's style.
		TextView tv = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.sites_item, parent, false));
		Object row = rows.get(position);
		if (row instanceof DireInfo) {
			DireInfo dire = (DireInfo) row;
			String color = dire.getColor();
			tv.setText(dire.getName());
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			// Only values starting with '#' are parsed, such as "#FF0000"; a malformed one like
			// "#XYZ" makes parseColor throw.
			tv.setTextColor(color != null && color.startsWith("#") ? Color.parseColor(color) : Color.BLACK);
		} else {
			// Four leading spaces indent articles under their column.
			tv.setText("    " + ((DireInInfo) row).getName());
			tv.setTypeface(Typeface.DEFAULT);
			tv.setTextColor(Color.BLACK);
		}
		return tv;
	}
}
