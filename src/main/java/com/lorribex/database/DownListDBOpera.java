/*
 * Stores and queries rows of the down_list SQLite table, where each row ties a book id to one
 * cached download path plus page, sum and status strings. Inserts and page updates find rows by
 * cacheDownUrl, while status changes, deletes and lookups go by bookid, so one book can own many
 * rows. Each public method is synchronized and opens the database from the helper on every call.
 * The last two methods go to the file system: they take the paths of a book's rows with status "2"
 * and either remove their folders or add up their sizes.
 */
package com.lorribex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorribex.mr.data.DireInInfo;
import com.lorribex.mr.data.DownListDBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownListDBOpera {
    /**
     * Set once in the constructor from DownListDBHelper.getInstance; every method opens its
     * database through it.
     */
    private DownListDBHelper helper;

    public DownListDBOpera(Context context) {
        this.helper = DownListDBHelper.getInstance(context);
    }

    /**
     * Acts as an upsert keyed by path: when a row with this cacheDownUrl exists, only its
     * down_page and down_sum are rewritten, and its bookid, name and status stay as they were. The
     * nested calls run under the same lock because synchronized is reentrant.
     */
    public synchronized void downListInsert(DireInInfo f) {
        if (!downListItemIsExists(f)) {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            String sql = "insert into down_list(bookid,name,cacheDownUrl,down_page,down_sum,down_status) values(?,?,?,?,?,?)";
            db.execSQL(sql, new String[]{f.getBno(), f.getName(), f.getCacheDownUrl(), f.getDown_page(), f.getDown_sum(), f.getDownStatus()});
        } else {
            downListUpdate(f);
        }
    }

    public synchronized void downListUpdate(DireInInfo f) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // Matches on cacheDownUrl, so only rows sharing that exact path change.
        String sql = "update down_list set down_page=?,down_sum=? where cacheDownUrl=?";
        db.execSQL(sql, new String[]{f.getDown_page(), f.getDown_sum(), f.getCacheDownUrl()});
    }

    public synchronized void downListUpdateDownStatus(String status, String bookid) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // Sets the status on all rows of the book at once.
        String sql = "update down_list set down_status=? where bookid=?";
        db.execSQL(sql, new String[]{status, bookid});
    }

    public synchronized void downListDeleteItem(String bookid) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.execSQL("delete from down_list where bookid=?", new String[]{bookid});
    }

    public synchronized List<DireInInfo> getDownList(String bookid) {
        // "-1" is the value that tells the two-argument overload to drop the status filter.
        return getDownList(bookid, "-1");
    }

    public synchronized String getDownListStatus(String bookid) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        // "-1" comes back when the book has no rows; with several rows only the first row's status
        // is read.
        String downStatus = "-1";
        Cursor cursor = db.rawQuery("select down_status from down_list where bookid=? ", new String[]{bookid});
        if (cursor.moveToFirst()) {
            downStatus = cursor.getString(0);
        }
        cursor.close();
        return downStatus;
    }

    public synchronized List<DireInInfo> getDownList(String bookid, String status) {
        Cursor cursor;
        SQLiteDatabase db = this.helper.getReadableDatabase();
        // The trailing space lets the status clause be appended directly. For example, ("7", "2")
        // adds "and down_status=?" with args {"7","2"}, while ("7", "-1") runs the base query with
        // {"7"}.
        String sql = "select name,cacheDownUrl,down_page,down_sum,down_status from down_list where bookid=? ";
        if (status.equals("-1")) {
            cursor = db.rawQuery(sql, new String[]{bookid});
        } else {
            sql = sql + "and down_status=?";
            cursor = db.rawQuery(sql, new String[]{bookid, status});
        }
        List<DireInInfo> fs = new ArrayList<>();
        // On an empty result the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DireInInfo bean = new DireInInfo();
            // bookid is not selected, so each bean takes it from the argument.
            bean.setBno(bookid);
            bean.setName(cursor.getString(0));
            bean.setCacheDownUrl(cursor.getString(1));
            bean.setDown_page(cursor.getString(2));
            bean.setDown_sum(cursor.getString(3));
            bean.setDownStatus(cursor.getString(4));
            fs.add(bean);
            cursor.moveToNext();
        }
        cursor.close();
        return fs;
    }

    public synchronized boolean downListItemIsExists(DireInInfo f) {
        boolean flag;
        SQLiteDatabase db = this.helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from down_list where cacheDownUrl=?", new String[]{f.getCacheDownUrl()});
        if (cursor.moveToFirst()) {
            cursor.close();
            flag = true;
        } else {
            cursor.close();
            flag = false;
        }
        return flag;
    }

    public synchronized boolean downListIsExists(String bookId) {
        boolean flag;
        SQLiteDatabase db = this.helper.getReadableDatabase();
        // True when the book has at least one row, whatever its status.
        Cursor cursor = db.rawQuery("select name,cacheDownUrl,down_page,down_sum,down_status from down_list where bookid=? ", new String[]{bookId});
        if (cursor.moveToFirst()) {
            cursor.close();
            flag = true;
        } else {
            cursor.close();
            flag = false;
        }
        return flag;
    }

    public synchronized boolean downListIsDownLoaded(String bookid) {
        boolean flag = false;
        SQLiteDatabase db = this.helper.getReadableDatabase();
        // True when any row of the book has status "2".
        Cursor cursor = db.rawQuery("select down_status from down_list where bookid=? and down_status=?", new String[]{bookid, "2"});
        if (cursor.moveToFirst()) {
            flag = true;
        }
        cursor.close();
        return flag;
    }

    /**
     * For each status "2" row whose file still exists, deletes the direct children of the file's
     * folder and then the folder. It returns true on both branches and leaves the rows in
     * down_list. Once a shared folder is gone, later rows that point into it fail the exists check
     * and are skipped.
     */
    public synchronized boolean downListDeleteItem1(String bookid) {
        boolean result = false;
        List<DireInInfo> fs = getDownList(bookid, "2");
        if (fs.size() != 0) {
            for (DireInInfo item : fs) {
                File file = new File(item.getCacheDownUrl());
                if (file.exists()) {
                    File parent = file.getParentFile();
                    if (parent != null) {
                        File[] files = parent.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            files[i].delete();
                        }
                        parent.delete();
                    }
                }
            }
            result = true;
        } else {
            result = true;
        }
        return result;
    }

    // 已下载文件的总大小(MB)，有文件缺失时返回0
    public synchronized double downListSize(String bookid) {
        // Example: two files of 1,048,576 and 524,288 bytes sum to 1,572,864, and dividing by 1024
        // twice gives 1.5. The sum is a double, so large totals do not wrap.
        List<DireInInfo> fs = getDownList(bookid, "2");
        if (fs.size() != 0) {
            double sum = 0.0;
            for (DireInInfo item : fs) {
                File file = new File(item.getCacheDownUrl());
                if (!file.exists()) {
                    return 0.0;
                }
                sum += file.length();
            }
            return sum / 1024.0 / 1024.0;
        }
        return 0.0;
    }
}
