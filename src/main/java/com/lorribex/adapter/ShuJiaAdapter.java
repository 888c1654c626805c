/*
 * Shows shelf books as rows with a cover, a name, a state label, size text and a progress bar.
 * Each bind first resets every state view, then picks a state from the book's price string. A
 * positive price shows the buy icon, while "-1" and "0" go to DownStatus, which reads the download
 * database by book number. DownStatus then shows either the downloaded size, a progress percentage
 * or a download button.
 */
package com.lorribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorribex.database.DownListDBOpera;
import com.lorribex.jlr.activity.R;
import com.lorribex.mr.data.BookInfo;
import com.loopj.android.image.SmartImageView;

import java.text.DecimalFormat;
import java.util.List;

public class ShuJiaAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<BookInfo> infos;
	/**
	 * Download-list database helper created for each adapter; DownStatus queries it on every bind
	 * of a "-1" or "0" row.
	 */
	private DownListDBOpera db;
	private int currentPage;

	public ShuJiaAdapter(Context context, List<BookInfo> list, int currentPage) {
		this.context = context;
		db = new DownListDBOpera(context);
		this.infos = list;
		inflater = LayoutInflater.from(context);
		this.currentPage = currentPage;
	}
	
		public List<BookInfo> getInfos() {
			return infos;
		}

		/**
		 * Replaces the list without notifying the view; the caller must call notifyDataSetChanged
		 * for the rows to refresh.
		 */
		public void setInfos(List<BookInfo> infos) {
			this.infos = infos;
		}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BookInfo info = infos.get(position);
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.shujia_item, null);
			// Inflating with a null parent leaves the row without layout params, so full-width,
			// wrap-height AbsListView params are set here.
			view.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.shujia_item_name);
			holder.icon = (SmartImageView) view
					.findViewById(R.id.shujia_item_icon);
			holder.mode = (TextView) view.findViewById(R.id.shujia_item_mode);
			holder.size = (TextView) view.findViewById(R.id.shujia_item_size);
			holder.pd = (ProgressBar) view.findViewById(R.id.download_item_pb);
			holder.buy = (ImageView) view.findViewById(R.id.shujia_item_buy);
			holder.download = (ImageView) view
					.findViewById(R.id.shujia_item_download);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String imgurl = info.getBookimageurl();
		holder.icon.setImageUrl(imgurl, null, R.drawable.touming, 1);
		holder.name.setText(info.getBookname());
		String mode = info.getBookprice();
		// 设置默认显示的是是否订阅
		holder.mode.setText("");
		holder.size.setText("");
		holder.pd.setVisibility(View.INVISIBLE);
		holder.buy.setVisibility(View.INVISIBLE);
		holder.download.setVisibility(View.INVISIBLE);
		// The price must be an integer string; parseInt throws NumberFormatException otherwise,
		// including on null.
		int imode = Integer.parseInt(mode);
		if (imode > 0) {
			holder.mode.setText("未订阅");
			holder.pd.setVisibility(View.INVISIBLE);
			holder.buy.setVisibility(View.VISIBLE);
			holder.download.setVisibility(View.INVISIBLE);
		} else if (mode.equals("-1")) {
			DownStatus(holder, info);
		} else if (mode.equals("0")) {
			DownStatus(holder, info);
		}
		return view;
	}

	private void DownStatus(ViewHolder holder, BookInfo info) {
		String bookid = info.getBookno();
		// Any size above zero counts as downloaded, whatever status the database stores.
		double size = db.downListSize(bookid);
		if (size > 0) {
			DecimalFormat df = new DecimalFormat("#.00");
			String sizeString = df.format(size);
			// DecimalFormat "#.00" drops the leading zero, so 0.5 formats as ".50" and becomes
			// "0.50MB", while 3.2 gives "3.20MB".
			if (size < 1)
				sizeString = "0" + sizeString;
			holder.mode.setText("已下载");
			holder.size.setVisibility(View.VISIBLE);
			holder.size.setTextColor(holder.mode.getTextColors());
			holder.size.setText(sizeString + "MB");
			holder.buy.setVisibility(View.INVISIBLE);
			holder.download.setVisibility(View.INVISIBLE);
			holder.pd.setVisibility(View.INVISIBLE);
		} else {
			// Status "1" shows progress, with the percentage from getDownValue filling both the
			// size text and the bar. Any other status besides "-1" keeps the reset blank state
			// with both icons hidden.
			String result = db.getDownListStatus(bookid);
			if (!result.equals("-1")) {
				holder.buy.setVisibility(View.INVISIBLE);
				holder.download.setVisibility(View.INVISIBLE);
				if (result.equals("1")) {
					holder.mode.setText("");
					holder.size.setText(info.getDownValue() + "%");
					holder.pd.setVisibility(View.VISIBLE);
					holder.pd.setProgress(info.getDownValue());
					holder.buy.setVisibility(View.INVISIBLE);
					holder.download.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.buy.setVisibility(View.INVISIBLE);
				holder.mode.setText("未下载");
				holder.size.setText("");
				holder.pd.setVisibility(View.INVISIBLE);
				holder.buy.setVisibility(View.INVISIBLE);
				holder.download.setVisibility(View.VISIBLE);
			}
		}
	}

	class ViewHolder {
		SmartImageView icon;
		TextView name;
		TextView size;
		TextView mode;
		ProgressBar pd;
		ImageView buy;
		ImageView download;
	}
}
