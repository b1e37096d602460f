/*
 * Holds one facet of a search result: its name, display name, total, other and missing hit counts,
 * and its items. The constructor indexes the items by their value, so getFacetItem can find an
 * item without scanning the list.
 */
package com.selnotix.kmss.third.ftsearch.facet.domain;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 分面因子
public class Facet extends AbstractDTO{
	
	private String name; // 分面名称
	private String dname; // 显示名称
	private long _total;  // 总命中数
	private long _other; // 此处命中数；例如：docTyep为10，则这里就是<=10的命中数
	private long _missing; // 缺失域命中数
	private Map<String,FacetItem> itemMap;
	private List<FacetItem> items;
	
	
	/**
	 * Builds the value-to-item map once. A null list leaves an empty map, and when two items share
	 * a value only the later one stays in the map.
	 */
	public Facet(List<FacetItem> items) {
		super();
		this.items = items;
		this.itemMap = new HashMap<String,FacetItem>();
		if(items!=null){
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				FacetItem item = (FacetItem) iterator.next();
				this.itemMap.put(item.get_value(), item);
			}
		}
	}
	
	/**
	 * 命中是否全集
	 * @return
	 */
	public boolean isAll(){
		// True only when the other count is zero, so a facet whose other count was never set also
		// counts as complete.
		if(this._other==0){
			return true;
		}else{
			return false;
		}
	}
	
	public FacetItem getFacetItem(String value){
		return this.itemMap.get(value);
	}
	
	public Map<String, FacetItem> getItemMap() {
		return itemMap;
	}
	public void setItemMap(Map<String, FacetItem> itemMap) {
		this.itemMap = itemMap;
	}
	public List<FacetItem> getItems() {
		return items;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Replaces only the list; itemMap keeps its old entries, so getFacetItem does not see the new
	 * items.
	 */
	public void setItems(List<FacetItem> items) {
		this.items = items;
	}

	public long get_total() {
		return _total;
	}
	public void set_total(long _total) {
		this._total = _total;
	}
	public long get_other() {
		return _other;
	}
	public void set_other(long _other) {
		this._other = _other;
	}
	public long get_missing() {
		return _missing;
	}
	public void set_missing(long _missing) {
		this._missing = _missing;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}
	
	
	
}
