/*
 * Process-wide SQLiteOpenHelper for the app database at schema version 1. It creates all six
 * tables on first open, and getInstance hands out one shared helper per application context.
 */
package com.lorribex.mr.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用的数据库：下载列表(down_list)、收藏(favorite)、书架(shujia)、订阅记录(buy)、期刊目录(dire, dire_in)
 */
public class DownListDBHelper extends SQLiteOpenHelper {
	/**
	 * Cached helper shared by all getInstance callers; access is guarded by the synchronized
	 * getInstance.
	 */
	private static DownListDBHelper instance;
	private Context context;

	private DownListDBHelper(Context context) {
		super(context, "reader.db", null, 1);
		this.context = context;
	}

	public static synchronized DownListDBHelper getInstance(Context context) {
		// Normalising to the application context means activities calling getInstance share one
		// helper and none of them is held by the static field. A different application context
		// replaces the cached helper.
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DownListDBHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is untyped text except shujia.tabyear. No table has a primary key or unique
		// constraint, so the schema itself does not stop duplicate rows.
		db.execSQL("create table down_list(bookid text,name text,cacheDownUrl text,down_page text,down_sum text,down_status text)");
		db.execSQL("create table favorite(lbid text,username text,fid text,fno text,content text,fdir text,fzip text,title text,"
				+ "info text,fthumb text,fcolor text,appid text,devid text,devtype text,fstate text)");
		db.execSQL("create table shujia(tabname text,tabyear integer,bookid text,bookno text,bookname text,bookprice text,"
				+ "bookimageurl text,booktype text,kantypeindex text,year text,mooth text,bookyuding text)");
		db.execSQL("create table buy(bookid text,bookno text,bookname text,bookimageurl text,booktype text,year text,mooth text,buytime text)");
		// dire and dire_in hold the same fields as DireInfo and DireInInfo; dire_in adds a dire_id
		// column next to the issue keys.
		db.execSQL("create table dire(bookno text,bookid text,id text,name text,color text)");
		db.execSQL("create table dire_in(bookno text,bookid text,dire_id text,bname text,bookdir text,bid text,name text,info text,"
				+ "thumb text,pageindex text,zippath text,pageid text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第1版，没有要升级的
	}
}
