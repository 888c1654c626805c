/*
 * Plain holder for one feedback message: its type flag, text, creation time and message id.
 */
package com.lorribex.mr.data;

/**
 * 一条反馈留言，type 0为用户留言，1为客服回复
 */
public class FanKui {
	/**
	 * An int, so a message whose type was never set reads as 0, the same value used for a user
	 * message.
	 */
	private int type;
	private String info;
	private String createtime;
	private String message_id;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}
}
