/*
 * year must hold a List<BookInfo> and pos a valid index into it, because MainActivity1.loadBook
 * casts and reads them that way.
 */
package com.lorribex.mr.data;

import java.io.Serializable;

/**
 * 从订阅记录打开首页时带的数据：期刊列表和所选位置
 */
public class BuyToData {
	public Serializable year;
	public int pos;
}
