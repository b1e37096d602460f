/*
 * Carries one facet value with its display name, hit count and selection option.
 */
package com.selnotix.kmss.third.ftsearch.facet.domain;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

public class FacetItem extends AbstractDTO{
	
	private String dname; // 显示名称
	private String _value; // 域
	private long _hitcount; // 命中数
	private SelectionOptions so;  // 按照通配处理还是and还是or等
	
	public FacetItem(){
	}
	
	/**
	 * The int count is widened into the long hit count.
	 */
	public FacetItem(String value,int count){
		this._value = value;
		this._hitcount = count;
	}
	
	/**
	 * Two items are equal when both hit count and value match; display name and selection option
	 * are ignored. This item's value must be non-null or equals throws.
	 */
	public boolean equals(Object obj){
		boolean equals = false;
		if(obj instanceof FacetItem){
			FacetItem c = (FacetItem)obj;
			if(this._hitcount == c._hitcount && this._value.equals(c._value)){
				equals = true;
			}
		}
		return equals;
	}
	
	public String get_value() {
		return _value;
	}
	public void set_value(String _value) {
		this._value = _value;
	}
	public long get_hitcount() {
		return _hitcount;
	}
	public void set_hitcount(long _hitcount) {
		this._hitcount = _hitcount;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public SelectionOptions getSo() {
		return so;
	}

	public void setSo(SelectionOptions so) {
		this.so = so;
	}
	
	
	

}
