/*
 * Shows shelf books in a grid with a cover, a name band, a subscription tag, a download state and,
 * in edit mode, a delete or loading overlay. Each bind resets the name band and applies the
 * subscription state from the price string. It then runs DownStatus for "-1" and "0" prices, and
 * finally lets the edit flag decide which overlays show. isLoader and DownStatus run the same
 * database checks by book number: a positive downloaded size first, then the stored status.
 * Tapping delete posts the book number to the caller's handler, and each row's progress text
 * carries a ShuJiaProgressBean tag that describes the row.
 */
package com.lorribex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allen.view.MyGridView;
import com.lorribex.database.DownListDBOpera;
import com.lorribex.jlr.activity.R;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.ShuJiaProgressBean;
import com.lidroid.xutils.BitmapUtils;
import com.lin.util.BitmapHelp;
import com.lin.view.RecycleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShuJiaAdapterAllen extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<BookInfo> infos;
	/**
	 * Edit mode flag; setEdit and hideEdit change it and redraw every row so the overlays follow.
	 */
	boolean isEdit = false;
	private DownListDBOpera db;
	private int currentPage;
	private File cacheDir;
	private List dImglist = new ArrayList();
	private List<String> LoadImglist = new ArrayList<String>();
	Handler handler;
	private MyGridView gridView;
	/**
	 * xUtils bitmap loader from BitmapHelp; covers show book_bg while loading and when loading
	 * fails.
	 */
	private BitmapUtils bitmapUtils;

	public ShuJiaAdapterAllen(Context context, List<BookInfo> list,
			int currentPage, Handler handler, MyGridView mGridView) {
		this.context = context;
		db = new DownListDBOpera(context);
		this.infos = list;
		inflater = LayoutInflater.from(context);
		this.currentPage = currentPage;
		this.handler = handler;// 跳转页面的handler
		this.gridView = mGridView;
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		// 默认加载图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.book_bg);
		// 加载失败图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.book_bg);
	}

	public void setEdit() {
		isEdit = true;
		notifyDataSetChanged();
	}

	public void hideEdit() {
		isEdit = false;
		notifyDataSetChanged();
	}

	public boolean isEdit() {
		return isEdit;
	}

	public List<BookInfo> getInfos() {
		return infos;
	}

	/**
	 * Replaces the list without notifying the view; call notifyDataSetChanged afterwards.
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
		final BookInfo info = infos.get(position);
		ViewHolder holder = null;
		if (view == null) {
			try {
				view = inflater.inflate(R.layout.shujia_item_allen, null);
				holder = new ViewHolder();
				holder.tv_price = (TextView) view
						.findViewById(R.id.bookstore_tv_price);
				holder.icon = (RecycleImageView) view
						.findViewById(R.id.bookstore_iv);
				holder.tv_state = (TextView) view
						.findViewById(R.id.bookstore_tv_state);
				holder.load_view = view.findViewById(R.id.download_view);
				holder.tv_progress = (TextView) view
						.findViewById(R.id.tv_progress);
				holder.tv_time = (TextView) view
						.findViewById(R.id.bookstore_tv_time);
				holder.iv_del = view.findViewById(R.id.iv_del);
				holder.icon.setImageResource(R.drawable.book_bg);
				view.setTag(holder);
			} catch (Exception e) {
			}
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String imgurl = info.getBookimageurl();
		Log.i("holder", "holder.icon.getTag().equals(imgurl):"
				+ info.getBookid());
		try {
			bitmapUtils.display(holder.icon, imgurl);
		} catch (Exception e) {
		}
		if (info.getBookname() != null) {
			try {
				holder.tv_time.setText(info.getBookname());
			} catch (Exception e) {
			}
		}
		// Reset to red on every bind because DownStatus turns it gray for a book being downloaded,
		// and the view may be recycled.
		holder.tv_time.setBackgroundResource(R.drawable.booktime_bg_red);
		if (info.getBookprice().equals("-1")) {
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_state.setText("已订阅");
			holder.tv_state.setBackgroundResource(R.drawable.order_yes);
			DownStatus(holder, info);
		} else {
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.tv_state.setText("未订阅");
			holder.tv_state.setBackgroundResource(R.drawable.order_no);
			holder.tv_price.setText("");
			holder.tv_price
					.setTextColor(context.getResources().getColor(
							R.color.section_color1));
			holder.tv_price.setBackgroundDrawable(null);
		}
		// Example: price "0" first takes the else branch above, which shows the not-subscribed tag
		// and clears the price text. This block then hides the tag and runs DownStatus, so
		// tv_price ends with the download state. Price "-1" runs DownStatus only once, from the
		// branch above.
		if (info.getBookprice().equals("0")) {
			holder.tv_state.setVisibility(View.INVISIBLE);
			DownStatus(holder, info);
		}
		// Runs after DownStatus, so it has the final say on load_view and iv_del: outside edit
		// mode both stay hidden, even for a book being downloaded.
		if (isEdit) {
			int statu = isLoader(info);
			if (statu == 1) {
				holder.load_view.setVisibility(View.INVISIBLE);
				holder.iv_del.setVisibility(View.VISIBLE);
			} else if (statu == -1) {
				holder.load_view.setVisibility(View.VISIBLE);
				holder.iv_del.setVisibility(View.INVISIBLE);
			} else {
				holder.load_view.setVisibility(View.INVISIBLE);
				holder.iv_del.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.load_view.setVisibility(View.INVISIBLE);
			holder.iv_del.setVisibility(View.INVISIBLE);
		}
		// The tag bundles the book number, the page, the position and this row's views, so code
		// holding tv_progress can find and update the row.
		holder.tv_progress.setTag(new ShuJiaProgressBean(info.getBookno(),
				currentPage, position, holder.tv_price, holder.tv_state,
				holder.tv_progress, holder.load_view, holder.iv_del,
				holder.tv_time));
		// A new listener on each bind captures this row's book, so a recycled view acts on the
		// book it now shows.
		holder.iv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = info.getBookno();
				// Only the book number and code 2184 go to the handler; nothing is removed from
				// the list here.
				msg.what = 2184;
				handler.sendMessage(msg);
			}
		});
		return view;
	}

	/**
	 * Removes the first book with a matching id and stops, so the loop never indexes past the
	 * shortened list; then redraws.
	 */
	private void delete(BookInfo info) {
		int len = infos.size();
		for (int i = 0; i < len; i++) {
			if (info.getBookid().equals(infos.get(i).getBookid())) {
				infos.remove(i);
				break;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Returns 1 for a downloaded book (positive size), -1 when the stored status is "1", and 0
	 * otherwise, matching the branches of DownStatus.
	 */
	private int isLoader(BookInfo info) {
		String bookid = info.getBookno();
		double size = db.downListSize(bookid);
		if (size > 0) {
			return 1;
		} else {
			String result = db.getDownListStatus(bookid);
			if (!result.equals("-1")) {
				if (result.equals("1")) {
					return -1;
				}
			}
		}
		return 0;
	}

	/**
	 * Sets the price label's text, color and background from the download state. Status "1" also
	 * shows the loading overlay, turns the name band gray and writes the percentage from
	 * getDownValue.
	 */
	private void DownStatus(ViewHolder holder, BookInfo info) {
		String bookid = info.getBookno();
		double size = db.downListSize(bookid);
		if (size > 0) {
			holder.tv_price.setText("已下载");
			holder.tv_price.setTextColor(context.getResources().getColor(
					R.color.White));
			holder.tv_price.setBackgroundResource(R.drawable.shujia_down);
			holder.load_view.setVisibility(View.INVISIBLE);
			holder.iv_del.setVisibility(View.INVISIBLE);
		} else {
			String result = db.getDownListStatus(bookid);
			// A status other than "-1" or "1" changes nothing, so tv_price keeps what the caller
			// set before this call.
			if (!result.equals("-1")) {
				if (result.equals("1")) {
					holder.load_view.setVisibility(View.VISIBLE);
					holder.iv_del.setVisibility(View.INVISIBLE);
					holder.tv_time
							.setBackgroundResource(R.drawable.booktime_bg_gray);
					holder.tv_price.setText("下载中");
					holder.tv_price
							.setBackgroundResource(R.drawable.shujia_down);
					holder.tv_price.setTextColor(context.getResources()
							.getColor(R.color.White));
					holder.tv_progress.setText(info.getDownValue() + "%");
				}
			} else {
				holder.load_view.setVisibility(View.INVISIBLE);
				holder.iv_del.setVisibility(View.INVISIBLE);
				holder.tv_price.setText("未下载");
				holder.tv_price.setBackgroundResource(R.drawable.shujia_nodown);
				holder.tv_price.setTextColor(context.getResources().getColor(
						R.color.White));
			}
		}
	}

	class ViewHolder {
		RecycleImageView icon;
		TextView tv_time;// 书名
		TextView tv_price;
		TextView tv_state;// 已订阅or 未订阅
		TextView tv_progress;
		View iv_del;
		View load_view;
	}
}
