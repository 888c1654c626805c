/*
 * Shows a popup listing the signed-in user's saved favorites, read from DBOpera, with one button
 * that adds or removes the FavoriteBean passed to show(). show() reloads the list, sets the button
 * label from the database, tells the MenuPopListener and opens the window at the bottom of the
 * anchor. A long press asks for confirmation and then marks the entry with state "2" in the
 * database. A tap finishes the hosting Activity and opens SCReadingActivity at that position. Both
 * listeners must be set before show() or a button click, because they are called without null
 * checks.
 */
package com.allen.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.allen.view.MyToast;
import com.epub.runbao.des.Des;
import com.lorribex.database.DBOpera;
import com.lorribex.global.MyApp;
import com.lorribex.jlr.activity.R;
import com.lorribex.jlr.activity.SCReadingActivity;
import com.lorribex.mr.data.FavoriteBean;
import com.lorribex.reader.thread.AddFavoriteThread;
import com.lorribex.reader.thread.DelFavoriteThread;
import com.pei.util.ThreadPoolUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuPop implements View.OnClickListener
{
	/**
	 * Backing list shared by the adapter, the item handlers and the button; the adapter re-sorts
	 * it on every getCount call, so positions always refer to sorted order.
	 */
	private List<FavoriteBean> infos;
	ListView lv;
	PopupWindow window;
	View contentView;
	bookMarkAdapter adapter;
	Button currentBtn;
	Context context;
	final DBOpera dbo;
	/**
	 * The bean passed to the latest show(); the button handler and both parameter builders read
	 * it, so a click before any show() would work on null.
	 */
	FavoriteBean favorite;
	Button btn;
	private Handler hand;
	/**
	 * Result codes handed to the add and delete worker threads together with the caller's handler.
	 */
	public static final int ADD_FAVORITE = 516;
	public static final int DEL_FAVORITE = 517;
	private BookMarkListener booklistener;

	public MenuPop(final Context context, DBOpera db, Handler handler)
	{
		this.context = context;
		this.dbo = db;
		this.hand = handler;
		contentView = LayoutInflater.from(context).inflate(R.layout.pop_bookmark, null);
		lv = (ListView) contentView.findViewById(R.id.booklist);
		btn = (Button) contentView.findViewById(R.id.btn_bookmark);
		btn.setOnClickListener(this);
		infos = new ArrayList<FavoriteBean>();
		adapter = new bookMarkAdapter(context);
		lv.setAdapter(adapter);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id)
			{
				new AlertDialog.Builder(context).setMessage("是否删除？").setNegativeButton("否", null).setPositiveButton("是", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The bean comes from the row's ViewHolder, which getView refreshes on
						// each bind, so it matches the pressed row even when rows are recycled.
						FavoriteBean bean = ((ViewHolder) view.getTag()).bean;
						if (bean != null)
						{
							dbo.favoriteUpdateFstate("2", bean.getLbid(), bean.getUserName(), bean.getFid(),
									bean.getFno());
							infos.remove(bean);
							adapter.notifyDataSetChanged();
							// The button label only changes if the deleted entry is the book being
							// shown, and it is re-read from the database rather than assumed.
							if (bean.equals(favorite))
							{
								if (dbo.favoriteIsExsite(favorite))
								{
									btn.setText("取消收藏");
								}
								else
								{
									btn.setText("添加收藏");
								}
							}
							MyToast.show(context, "删除成功", Toast.LENGTH_LONG);
						}
					}
				}).create().show();
				return true;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The window is dismissed before the Activity finishes, so the dismiss listener's
				// onHide fires while the Activity is still alive.
				window.dismiss();
				((Activity) context).finish();
				Intent intent = new Intent(context, SCReadingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The whole sorted list goes to the reader along with the tapped index, so the
				// index must match the order getCount produced.
				intent.putExtra("favorite", (Serializable) infos);
				intent.putExtra("favorite_pos", position);
				context.startActivity(intent);
			}
		});
		window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		window.setBackgroundDrawable(dw);
		// Focusable together with outside-touchable lets a tap outside the popup close it; the
		// transparent background drawable is needed for that.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	private MenuPopListener listener;

	/**
	 * The dismiss listener is attached here and not in the constructor, so a window dismissed
	 * before this call does not report onHide.
	 */
	public void setMenuPopLisener(MenuPopListener l)
	{
		this.listener = l;
		if (window != null)
		{
			window.setOnDismissListener(new PopupWindow.OnDismissListener()
			{

				@Override
				public void onDismiss()
				{
					listener.onHide();
				}
			});
		}
	}

	public void show(View anchor, FavoriteBean favorite)
	{
		infos.clear();
		// A null uid is replaced with an empty string before the favorites are loaded.
		infos.addAll(dbo.getFavoriteList(MyApp.user.uid == null ? "" : MyApp.user.uid));
		refresh();
		this.favorite = favorite;
		int offsetY = anchor.getMeasuredHeight();

		if (window != null)
		{
			if (dbo.favoriteIsExsite(favorite))
			{
				btn.setText("取消收藏");
			}
			else
			{
				btn.setText("添加收藏");
			}
			listener.onShow();
			window.showAtLocation(anchor, Gravity.BOTTOM, 0, offsetY);
		}
	}

	public void hide()
	{
		window.dismiss();
	}

	private class ViewHolder
	{
		TextView title;
		TextView time_split;
		FavoriteBean bean;
	}

	public void refresh()
	{
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}

	}

	class bookMarkAdapter extends BaseAdapter
	{
		int i = 0;
		private LayoutInflater inflater;
		int[] colors;

		public bookMarkAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			colors = context.getResources().getIntArray(R.array.item_colors);
		}

		@Override
		public int getCount()
		{	
			// Sorting inside getCount makes the list follow FavoriteBean's natural order whenever
			// the ListView asks for its size, even after outside changes to infos.
			Collections.sort(infos);
			return infos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return infos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.menupop_list_item, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.main_tv_title);
				holder.time_split = (TextView) convertView.findViewById(R.id.tv_time_split);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			FavoriteBean bean = infos.get(position);
			holder.title.setText(bean.getTitle());
			holder.time_split.setText(bean.getContent());
			holder.bean = bean;
			// Rows are grouped by content: the header is shown only when content differs from the
			// previous row. For contents A, A, B, rows 0 and 2 show it and row 1 hides it.
			if (position - 1 >= 0)
			{
				FavoriteBean preBean = infos.get(position - 1);
				if (bean.getContent().equals(preBean.getContent()))
				{
					holder.time_split.setVisibility(View.GONE);
				}
				else
				{
					holder.time_split.setVisibility(View.VISIBLE);
				}
				// Every row after the first takes its header colour from the bean's own colour
				// string; the first row uses the first entry of the item_colors array.
				holder.time_split.setBackgroundColor(Color.parseColor(bean.getFcolor()));
			}
			else
			{
				holder.time_split.setVisibility(View.VISIBLE);
				holder.time_split.setBackgroundColor(colors[0]);
			}
			return convertView;
		}

	}

	// Toggles the current book between favorited and not favorited
	@Override
	public void onClick(View v)
	{
	
			// The remove branch only drops the bean from the in-memory list and starts the network
			// delete. The add branch inserts into the database first and then reloads the list so
			// the new entry lands in sorted position.
			if (dbo.favoriteIsExsite(favorite))
			{
				ThreadPoolUtil.executor(new DelFavoriteThread(context,
						DEL_FAVORITE, hand,
						"http://www.reader.example/tuwen/apisc/del", delFavortieParpams()));
				infos.remove(favorite);
				btn.setText("添加收藏");
				MyToast.show(context, "取消收藏", Toast.LENGTH_LONG);
				booklistener.onCancel();
			}
			else
			{
				dbo.favoriteInsert(favorite);
				ThreadPoolUtil.executor(new AddFavoriteThread(context,
						ADD_FAVORITE, hand, "http://www.reader.example/tuwen/apisc/add",
						addFavortieParpams()));
				infos.clear();
				infos.addAll(dbo.getFavoriteList(MyApp.user.uid == null ? ""
						: MyApp.user.uid));
				btn.setText("取消收藏");
				MyToast.show(context, "收藏成功", Toast.LENGTH_LONG);
				booklistener.onAdd();
			}
			// Both branches end with a refresh, so the list reflects the change at once, before
			// the network request finishes.
			refresh();
	}

	public interface BookMarkListener
	{
		void onAdd();

		void onCancel();
	}

	public void setBookMarkListener(BookMarkListener l)
	{
		booklistener = l;
	}

	public interface MenuPopListener
	{
		void onShow();

		void onHide();
	}

	/**
	 * Identifiers are DES-encrypted; the title, directory, zip and device type go in plain. If
	 * encryption throws, the trace is printed and the partly filled map is still returned.
	 */
	private Map<String, String> addFavortieParpams()
	{
		Map<String, String> params = new HashMap<String, String>();
		try
		{
			params.put("uid",
					Des.encryptDES(favorite.getUserName(),
							"YOUR_DES_KEY"));
			params.put("appid",
					Des.encryptDES(favorite.getAppid(), "DES_KEY_PLACEHOLDER"));
			params.put("devid",
					Des.encryptDES(favorite.getDevid(), "DES_KEY_PLACEHOLDER"));
			params.put("book_no",
					Des.encryptDES(favorite.getFno(), "YOUR_DES_KEY"));
			params.put("booktitle", favorite.getContent());
			params.put("bookdir", favorite.getFdir());
			params.put("id",
					Des.encryptDES(favorite.getFid(), "YOUR_DES_KEY"));
			params.put("zip", favorite.getFzip());
			params.put("devtype", favorite.getDevtype());

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Sends the same encrypted identifiers as the add request, without the title, directory and
	 * zip fields.
	 */
	private Map<String, String> delFavortieParpams()
	{
		Map<String, String> params = new HashMap<String, String>();
		try
		{
			params.put("uid",
					Des.encryptDES(favorite.getUserName(),
							"DES_KEY_PLACEHOLDER"));
			params.put("appid",
					Des.encryptDES(favorite.getAppid(), "DES_KEY_PLACEHOLDER"));
			params.put("devid",
					Des.encryptDES(favorite.getDevid(), "DES_KEY_PLACEHOLDER"));
			params.put("book_no",
					Des.encryptDES(favorite.getFno(), "DES_KEY_PLACEHOLDER"));
			params.put("id",
					Des.encryptDES(favorite.getFid(), "DES_KEY_PLACEHOLDER"));
			params.put("devtype", favorite.getDevtype());

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return params;
	}
}
