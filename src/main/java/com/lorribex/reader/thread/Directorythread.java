/*
 * Posts a request for a book's contents, converts the reply with JsonToBook into DireInfo sections
 * that each hold DireInInfo pages, sends that list to the handler, and then inserts it with
 * DireDBOpera.Dire1Insert. The book id comes from decrypting the book_id parameter in the
 * constructor; if that throws, every section and page carries a null book id. A JSONException
 * sends 0x1000 instead; a null response sends nothing.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.epub.runbao.des.Des;
import com.lorribex.database.DireDBOpera;
import com.lorribex.mr.data.Book;
import com.lorribex.mr.data.Content;
import com.lorribex.mr.data.DireInInfo;
import com.lorribex.mr.data.DireInfo;
import com.lorribex.mr.data.Lanmu;
import com.lin.util.JsonToBook;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class Directorythread extends PostBaseThread {
	private String bookid;
	private DireDBOpera db;

	public Directorythread(Context context, int operaKey, Handler handler,
			String url, Map<String, String> params) {
		super(context, operaKey, handler, url, params);
		try {
			bookid = Des.decryptDES(params.get("book_id"), "YOUR_DES_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		db = new DireDBOpera(context);

	}

	@Override
	public void run() {
		super.run();
		if (response != null) {
			try {
				List<DireInfo> dires = parseShuJiaInfo(response);
				msg.obj = dires;
				handler.sendMessage(msg);
				// The same list object sent to the handler is then inserted.
				db.Dire1Insert(dires);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0x1000);
			}
		}
	}

	public List<DireInfo> parseShuJiaInfo(String value) throws JSONException {

		Book book = JsonToBook.jsonToBook(value);
		List<Lanmu> list = book.getLanmu();
		List<DireInfo> dires = new ArrayList<DireInfo>();
		int num = 0;
		for (int i = 0; i < list.size(); i++) {
			DireInfo info = new DireInfo();
			ArrayList<DireInInfo> ininfo = new ArrayList<DireInInfo>();
			info.setBookno(book.getBookNO());
			info.setBookid(bookid);
			// A section's id is its 0-based position in the list.
			info.setId(i + "");
			info.setName(list.get(i).getTitle());
			info.setColor(list.get(i).getColor());
			List<Content> clist = list.get(i).getContent();
			int insize = clist.size();
			for (int j = 0; j < insize; j++) {
				DireInInfo dd = new DireInInfo();
				dd.setBookId(bookid);
				dd.setBname(list.get(i).getTitle());
				dd.setBno(book.getBookNO());
				dd.setBookdir(book.getBookDir());
				dd.setBid(clist.get(j).getId());
				dd.setName(clist.get(j).getTitle());
				dd.setInfo(clist.get(j).getInfo());
				dd.setThumb(clist.get(j).getThumb());
				dd.setPageindex(clist.get(j).getPageindex());
				dd.setZippath(clist.get(j).getZip());
				// Each page keeps a reference back to its section object.
				dd.setParentDir(info);
				// Page ids run on across sections: num counts the pages of earlier sections, so
				// sections of 3 and 2 pages give ids 0, 1, 2 and then 3, 4.
				dd.setPageid((j + num) + "");
				ininfo.add(dd);
			}
			num = num + insize;
			info.setDire_infos(ininfo);
			dires.add(info);
		}

		return dires;
	}
}
