/*
 * Posts a purchase check to the fixed ydcheck URL and sends the handler a BuyBookResultBean
 * holding the reply's status and its "data" array as strings. A reply that is not a JSON object,
 * or lacks either key, sends 0x1000 instead; a null response sends nothing.
 */
package com.lorribex.reader.thread;

import android.content.Context;
import android.os.Handler;

import com.lorribex.mr.data.BuyBookResultBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	public class BuyBookCheckThread extends PostBaseThread {
		
		public BuyBookCheckThread(Context context, int operaKey, Handler handler,
				Map<String, String> params) {
			super(context, operaKey, handler,
					"http://www.reader.example/tuwen/newapi/ydcheck", params);
		}
	
		@Override
		public void run() {
			super.run();
			if(response != null){
				try {
					final BuyBookResultBean bean = parseBuyBookCheckInfo(response);
					msg.obj = bean;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0x1000); 
			    }
			}
		}
		 protected BuyBookResultBean parseBuyBookCheckInfo(String value) throws JSONException { 
			 JSONObject obj = new JSONObject(value);
			 final BuyBookResultBean bean = new BuyBookResultBean();
			 final List<String> yiBuy = new ArrayList<String>();
			 bean.setResult(obj.getString("status"));
			 final JSONArray array = obj.getJSONArray("data");
			 final int length = array.length(); 
			 // Each element is read with getString, so numbers in the array come back as their
			 // text form.
			 for (int i = 0; i < length; i++) { 
				    final String data = array.getString(i);
				    yiBuy.add(data);
			 }
			 bean.setYiBuy(yiBuy);
			 return bean; 
		}
	}
