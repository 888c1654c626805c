/*
 * Plain bean for a subscription check reply: a result status string and yiBuy, a list of strings
 * for the issues already subscribed.
 */
package com.lorribex.mr.data;

import java.util.List;

/**
 * 订阅检查的结果：状态和已订阅的期刊
 */
public class BuyBookResultBean {
	private String result;
	private List<String> yiBuy;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List<String> getYiBuy() {
		return yiBuy;
	}

	public void setYiBuy(List<String> yiBuy) {
		this.yiBuy = yiBuy;
	}
}
