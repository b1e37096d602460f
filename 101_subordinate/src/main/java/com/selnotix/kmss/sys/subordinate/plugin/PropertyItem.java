/*
 * Plain value pair of an item identifier and the message key for its label; providers return lists
 * of these from items().
 */
package com.selnotix.kmss.sys.subordinate.plugin;

public class PropertyItem {

	private String item;

	private String itemMessageKey;

	
	public PropertyItem() {
		
	}

	public PropertyItem(String item, String itemMessageKey) {
		this();
		this.item = item;
		this.itemMessageKey = itemMessageKey;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getItemMessageKey() {
		return itemMessageKey;
	}

	public void setItemMessageKey(String itemMessageKey) {
		this.itemMessageKey = itemMessageKey;
	}

}
