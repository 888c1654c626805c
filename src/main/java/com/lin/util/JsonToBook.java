/*
 * Builds a Book from one issue's JSON in a single pass: top-level fields first, then each lanmu
 * with its content list, keeping array order. Missing text fields become empty strings through
 * optString. Malformed JSON or a missing or non-array "lanmu" or "content" throws JSONException to
 * the caller.
 */
package com.lin.util;

import com.lorribex.mr.data.Book;
import com.lorribex.mr.data.Content;
import com.lorribex.mr.data.Lanmu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析一期杂志的目录：
 * {"book_no","bookdir","lanmu":[{"title","color","content":[{"id","title","info","thumb","pageindex","zip"}]}]}
 */
public class JsonToBook {

	public static Book jsonToBook(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		Book book = new Book();
		book.setBookNO(obj.optString("book_no"));
		book.setBookDir(obj.optString("bookdir"));
		List<Lanmu> lanmus = new ArrayList<Lanmu>();
		// getJSONArray, unlike the opt calls, throws when the key is missing.
		JSONArray array = obj.getJSONArray("lanmu");
		for (int i = 0; i < array.length(); i++) {
			JSONObject lm = array.getJSONObject(i);
			Lanmu lanmu = new Lanmu();
			lanmu.setTitle(lm.optString("title"));
			lanmu.setColor(lm.optString("color"));
			List<Content> contents = new ArrayList<Content>();
			JSONArray carray = lm.getJSONArray("content");
			for (int j = 0; j < carray.length(); j++) {
				JSONObject c = carray.getJSONObject(j);
				Content content = new Content();
				content.setId(c.optString("id"));
				content.setTitle(c.optString("title"));
				content.setInfo(c.optString("info"));
				content.setThumb(c.optString("thumb"));
				// pageindex stays a string; no number conversion happens here.
				content.setPageindex(c.optString("pageindex"));
				content.setZip(c.optString("zip"));
				contents.add(content);
			}
			lanmu.setContent(contents);
			lanmus.add(lanmu);
		}
		book.setLanmu(lanmus);
		return book;
	}
}
