/*
 * SQLite access through the shared DownListDBHelper for three tables: favorite, shujia (the
 * bookshelf cache) and buy. A favorite is identified by username, fid and fno. Deletion can be
 * soft, through fstate "2", so the row can be synced later; every favorite read except
 * getFavoriteList(uid, fstate) skips those rows. shujia and buy are cleared and refilled inside a
 * transaction. Public methods lock only this DBOpera object, so two DBOpera objects do not wait
 * for each other.
 */
package com.lorribex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorribex.mr.data.AllBookTabBean;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.DownListDBHelper;
import com.lorribex.mr.data.FavoriteBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏(fstate："0"未同步，"1"已同步，"2"已删除待同步)、书架缓存、订阅记录
 */
public class DBOpera {
    /**
     * Shared where clause for insert, update, delete and lookups; its arguments must be given as
     * username, fid, fno, the order favoriteKey builds them in.
     */
    private static final String FAVORITE_KEY = "username=? and fid=? and fno=?";
    private DownListDBHelper helper;

    public DBOpera(Context context) {
        this.helper = DownListDBHelper.getInstance(context);
    }

    // 加入或替换一条收藏，状态取自bean(没有时为"0"未同步)
    public synchronized void favoriteInsert(FavoriteBean f) {
        ContentValues cv = new ContentValues();
        cv.put("lbid", f.getLbid());
        // Goes through favoriteKey so a null username is stored as "", the same value used when
        // matching.
        cv.put("username", favoriteKey(f)[0]);
        cv.put("fid", f.getFid());
        cv.put("fno", f.getFno());
        cv.put("content", f.getContent());
        cv.put("fdir", f.getFdir());
        cv.put("fzip", f.getFzip());
        cv.put("title", f.getTitle());
        cv.put("info", f.getInfo());
        cv.put("fthumb", f.getFthumb());
        cv.put("fcolor", f.getFcolor());
        cv.put("appid", f.getAppid());
        cv.put("devid", f.getDevid());
        cv.put("devtype", f.getDevtype());
        // A bean with no state is saved as "0", not yet synced.
        cv.put("fstate", f.getFstate() == null ? "0" : f.getFstate());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting before inserting makes a repeat save replace the row instead of adding a
            // second one with the same key. An exception before setTransactionSuccessful rolls
            // back the delete.
            db.delete("favorite", FAVORITE_KEY, favoriteKey(f));
            db.insert("favorite", null, cv);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void favoriteUpdateFstate(String fstate, String lbid, String username, String fid, String fno) {
        ContentValues cv = new ContentValues();
        cv.put("fstate", fstate);
        cv.put("lbid", lbid);
        // Arguments go in as given, unlike favoriteKey, which maps a null username to "". lbid is
        // overwritten along with the state.
        helper.getWritableDatabase().update("favorite", cv, FAVORITE_KEY, new String[]{username, fid, fno});
    }

    public synchronized void favoriteDelete(FavoriteBean f) {
        // Removes the row outright, unlike marking it "2".
        helper.getWritableDatabase().delete("favorite", FAVORITE_KEY, favoriteKey(f));
    }

    // 收藏着(未删除)
    public synchronized boolean favoriteIsExsite(FavoriteBean f) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select fstate from favorite where " + FAVORITE_KEY + " and fstate<>'2'", favoriteKey(f));
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    public synchronized int getFavoritSize(String uid) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select count(*) from favorite where username=? and fstate<>'2'", new String[]{uid});
        // count(*) always returns exactly one row, so moveToFirst succeeds; the result is 0 when
        // nothing matches.
        cursor.moveToFirst();
        int size = cursor.getInt(0);
        cursor.close();
        return size;
    }

    // 用户未删除的收藏
    public synchronized List<FavoriteBean> getFavoriteList(String uid) {
        return favoriteQuery("username=? and fstate<>'2'", new String[]{uid});
    }

    // 用户某一状态的收藏(同步用："0"待上传，"2"待删除)
    public synchronized List<FavoriteBean> getFavoriteList(String uid, String fstate) {
        return favoriteQuery("username=? and fstate=?", new String[]{uid, fstate});
    }

    private List<FavoriteBean> favoriteQuery(String where, String[] args) {
        // A null column list selects every column; each field is then read by column name.
        Cursor c = helper.getReadableDatabase().query("favorite", null, where, args, null, null, null);
        List<FavoriteBean> fs = new ArrayList<FavoriteBean>();
        while (c.moveToNext()) {
            FavoriteBean f = new FavoriteBean();
            f.setLbid(c.getString(c.getColumnIndex("lbid")));
            f.setUserName(c.getString(c.getColumnIndex("username")));
            f.setFid(c.getString(c.getColumnIndex("fid")));
            f.setFno(c.getString(c.getColumnIndex("fno")));
            f.setContent(c.getString(c.getColumnIndex("content")));
            f.setFdir(c.getString(c.getColumnIndex("fdir")));
            f.setFzip(c.getString(c.getColumnIndex("fzip")));
            f.setTitle(c.getString(c.getColumnIndex("title")));
            f.setInfo(c.getString(c.getColumnIndex("info")));
            f.setFthumb(c.getString(c.getColumnIndex("fthumb")));
            f.setFcolor(c.getString(c.getColumnIndex("fcolor")));
            f.setAppid(c.getString(c.getColumnIndex("appid")));
            f.setDevid(c.getString(c.getColumnIndex("devid")));
            f.setDevtype(c.getString(c.getColumnIndex("devtype")));
            f.setFstate(c.getString(c.getColumnIndex("fstate")));
            fs.add(f);
        }
        c.close();
        return fs;
    }

    private String[] favoriteKey(FavoriteBean f) {
        // A null bind argument is rejected when the query runs, so a null username becomes ""; fid
        // and fno are passed unchanged.
        return new String[]{f.getUserName() == null ? "" : f.getUserName(), f.getFid(), f.getFno()};
    }

    // 书架缓存：以最新的书架替换
    public synchronized void shuJiaListInsert(List<AllBookTabBean> tabs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The table is cleared first, so an empty tabs list leaves an empty cache.
            db.delete("shujia", null, null);
            for (AllBookTabBean tab : tabs) {
                for (BookInfo b : tab.getAll()) {
                    ContentValues cv = new ContentValues();
                    cv.put("tabname", tab.getTabName());
                    cv.put("tabyear", tab.getYear());
                    cv.put("bookid", b.getBookid());
                    cv.put("bookno", b.getBookno());
                    cv.put("bookname", b.getBookname());
                    cv.put("bookprice", b.getBookprice());
                    cv.put("bookimageurl", b.getBookimageurl());
                    cv.put("booktype", b.getBooktype());
                    cv.put("kantypeindex", b.getKantypeindex());
                    cv.put("year", b.getYear());
                    cv.put("mooth", b.getMooth());
                    cv.put("bookyuding", b.getBookyuding());
                    db.insert("shujia", null, cv);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // 书架缓存，按存入时的标签页和顺序
    public synchronized List<AllBookTabBean> getshuJiaList() {
        // Rows are ordered by rowid, which follows insert order, so tabs and books come back in
        // the order they were saved.
        Cursor c = helper.getReadableDatabase().query("shujia", null, null, null, null, null, "rowid");
        List<AllBookTabBean> tabs = new ArrayList<AllBookTabBean>();
        AllBookTabBean tab = null;
        while (c.moveToNext()) {
            String name = c.getString(c.getColumnIndex("tabname"));
            // A new tab starts whenever tabname changes from the previous row: rows A, A, B become
            // tab A with two books and tab B with one.
            if (tab == null || !tab.getTabName().equals(name)) {
                tab = new AllBookTabBean();
                tab.setTabName(name);
                // A tab's year is taken from its first row; shujiaListInsert writes the same year
                // on every row of a tab.
                tab.setYear(c.getInt(c.getColumnIndex("tabyear")));
                tab.setAll(new ArrayList<BookInfo>());
                tabs.add(tab);
            }
            BookInfo b = new BookInfo();
            b.setBookid(c.getString(c.getColumnIndex("bookid")));
            b.setBookno(c.getString(c.getColumnIndex("bookno")));
            b.setBookname(c.getString(c.getColumnIndex("bookname")));
            b.setBookprice(c.getString(c.getColumnIndex("bookprice")));
            b.setBookimageurl(c.getString(c.getColumnIndex("bookimageurl")));
            b.setBooktype(c.getString(c.getColumnIndex("booktype")));
            b.setKantypeindex(c.getString(c.getColumnIndex("kantypeindex")));
            b.setYear(c.getString(c.getColumnIndex("year")));
            b.setMooth(c.getString(c.getColumnIndex("mooth")));
            b.setBookyuding(c.getString(c.getColumnIndex("bookyuding")));
            tab.getAll().add(b);
        }
        c.close();
        return tabs;
    }

    // 订阅记录：以服务器返回的记录替换
    public synchronized void buyInsert(List<BookInfo> books) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The table is cleared first, so the list passed in becomes the whole record, and an
            // empty list clears it.
            db.delete("buy", null, null);
            for (BookInfo b : books) {
                ContentValues cv = new ContentValues();
                cv.put("bookid", b.getBookid());
                cv.put("bookno", b.getBookno());
                cv.put("bookname", b.getBookname());
                cv.put("bookimageurl", b.getBookimageurl());
                cv.put("booktype", b.getBooktype());
                cv.put("year", b.getYear());
                cv.put("mooth", b.getMooth());
                cv.put("buytime", b.getBuyTime());
                db.insert("buy", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
