/*
 * An item name, its display text and the handler for that item, fixed at construction.
 */
package com.selnotix.kmss.sys.handover.interfaces.config;

import com.selnotix.kmss.sys.handover.support.config.item.AbstractItemHandler;

/**
 * 一个交接项：模型中的人员属性名、显示名称和处理器
 */
public class HandoverItem {

	private final String item;

	private final String itemMessageKey;

	/**
	 * Does the search, detail and execute work for this item.
	 */
	private final AbstractItemHandler handler;

	/**
	 * @param item 模型属性名，如 authReaders
	 * @param itemMessageKey 已取得的显示名称
	 * @param handler 查询和执行交接的处理器
	 */
	public HandoverItem(String item, String itemMessageKey, AbstractItemHandler handler) {
		this.item = item;
		this.itemMessageKey = itemMessageKey;
		this.handler = handler;
	}

	public String getItem() {
		return item;
	}

	public String getItemMessageKey() {
		return itemMessageKey;
	}

	public AbstractItemHandler getHandler() {
		return handler;
	}
}
