/*
 * Stores and reads an issue's table of contents in two SQLite tables reached through
 * DownListDBHelper. "dire" holds the columns, and "dire_in" holds their articles, linked to a
 * column by bookno plus dire_id equal to the column's id. Dire1Insert replaces the stored rows
 * inside one transaction. getDiresList rebuilds the DireInfo tree in insertion order. Both methods
 * are synchronized on the instance, so each DireDBOpera object runs one of them at a time.
 */
package com.lorribex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorribex.mr.data.DireInInfo;
import com.lorribex.mr.data.DireInfo;
import com.lorribex.mr.data.DownListDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 期刊目录：栏目(dire)和栏目中的文章(dire_in)
 */
public class DireDBOpera {
    private DownListDBHelper helper;

    public DireDBOpera(Context context) {
        this.helper = DownListDBHelper.getInstance(context);
    }

    // 存入一期的目录，替换该期已存的目录
    public synchronized void Dire1Insert(List<DireInfo> dires) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // All deletes and inserts share one transaction. If anything throws, endTransaction runs
        // without setTransactionSuccessful, and every change rolls back to the previous contents.
        db.beginTransaction();
        try {
            // Every issue in the list is cleared before any row is inserted. Otherwise, with two
            // columns of the same issue, clearing for the second column would wipe the first
            // column's fresh rows.
            for (DireInfo d : dires) {
                db.delete("dire", "bookno=?", new String[]{d.getBookno()});
                db.delete("dire_in", "bookno=?", new String[]{d.getBookno()});
            }
            for (DireInfo d : dires) {
                ContentValues cv = new ContentValues();
                cv.put("bookno", d.getBookno());
                cv.put("bookid", d.getBookid());
                cv.put("id", d.getId());
                cv.put("name", d.getName());
                cv.put("color", d.getColor());
                db.insert("dire", null, cv);
                // Each article row takes dire_id from its parent column's id, which getDiresList
                // uses to regroup articles under columns; the article's bookno comes from the
                // article itself.
                for (DireInInfo in : d.getDire_infos()) {
                    cv = new ContentValues();
                    cv.put("bookno", in.getBno());
                    cv.put("bookid", in.getBookId());
                    cv.put("dire_id", d.getId());
                    cv.put("bname", in.getBname());
                    cv.put("bookdir", in.getBookdir());
                    cv.put("bid", in.getBid());
                    cv.put("name", in.getName());
                    cv.put("info", in.getInfo());
                    cv.put("thumb", in.getThumb());
                    cv.put("pageindex", in.getPageindex());
                    cv.put("zippath", in.getZippath());
                    cv.put("pageid", in.getPageid());
                    db.insert("dire_in", null, cv);
                }
            }
            // SQLiteDatabase.insert reports a rejected row by returning -1 rather than throwing,
            // so such a row does not stop the commit.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // 一期的栏目及其文章，没有存过时为空表
    public synchronized List<DireInfo> getDiresList(String bookno) {
        // Works in two passes: first the columns ordered by rowid (insertion order), then one
        // article query per column. For example, an issue with 3 columns costs 4 queries. Returns
        // an empty list when nothing is stored, which MainActivity1 treats as "fetch from the
        // network".
        SQLiteDatabase db = helper.getReadableDatabase();
        List<DireInfo> dires = new ArrayList<DireInfo>();
        Cursor c = db.query("dire", null, "bookno=?", new String[]{bookno}, null, null, "rowid");
        while (c.moveToNext()) {
            DireInfo d = new DireInfo();
            // bookno comes from the argument, since the query already filtered on it.
            d.setBookno(bookno);
            d.setBookid(c.getString(c.getColumnIndex("bookid")));
            d.setId(c.getString(c.getColumnIndex("id")));
            d.setName(c.getString(c.getColumnIndex("name")));
            d.setColor(c.getString(c.getColumnIndex("color")));
            // Each column starts with an empty article list, so a column with no stored articles
            // still appears.
            d.setDire_infos(new ArrayList<DireInInfo>());
            dires.add(d);
        }
        c.close();
        for (DireInfo d : dires) {
            c = db.query("dire_in", null, "bookno=? and dire_id=?", new String[]{bookno, d.getId()}, null, null, "rowid");
            while (c.moveToNext()) {
                DireInInfo in = new DireInInfo();
                in.setBno(bookno);
                in.setBookId(c.getString(c.getColumnIndex("bookid")));
                in.setBname(c.getString(c.getColumnIndex("bname")));
                in.setBookdir(c.getString(c.getColumnIndex("bookdir")));
                in.setBid(c.getString(c.getColumnIndex("bid")));
                in.setName(c.getString(c.getColumnIndex("name")));
                in.setInfo(c.getString(c.getColumnIndex("info")));
                in.setThumb(c.getString(c.getColumnIndex("thumb")));
                in.setPageindex(c.getString(c.getColumnIndex("pageindex")));
                in.setZippath(c.getString(c.getColumnIndex("zippath")));
                in.setPageid(c.getString(c.getColumnIndex("pageid")));
                // Each article keeps a back reference to the DireInfo it was loaded under.
                in.setParentDir(d);
                d.getDire_infos().add(in);
            }
            c.close();
        }
        return dires;
    }
}
