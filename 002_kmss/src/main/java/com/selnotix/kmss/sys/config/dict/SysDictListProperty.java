/*
 * Holds the mapping of a collection-valued model property: its collection table, its element and
 * index columns, the cascade mode, the inverse flag and order, an extra where condition and a
 * detailed-mode flag. It is plain state with getters and setters; SysDictModel creates it from
 * attrs entries whose propertyType matches the list type.
 */
package com.selnotix.kmss.sys.config.dict;

/**
 * 列表属性
 * 
 *
 */
public class SysDictListProperty extends SysDictChildrenProperty {
	
	private static final long serialVersionUID = -6999190437538060499L;
	private String cascade;
	private String table;	
	private String elementColumn;
	private String indexColumn;
	
	public String getCascade() {
		return cascade;
	}
	public void setCascade(String cascade) {
		this.cascade = cascade;
	}
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}	
	public String getElementColumn() {
		return elementColumn;
	}
	public void setElementColumn(String elementColumn) {
		this.elementColumn = elementColumn;
	}
	public String getIndexColumn() {
		return indexColumn;
	}
	public void setIndexColumn(String indexColumn) {
		this.indexColumn = indexColumn;
	}
	
	//order节点
	private boolean inverse=false;	
	private String orderBy;
		
	public boolean isInverse() {
		return inverse;
	}
	public void setInverse(boolean inverse) {
		this.inverse = inverse;
	}
	public String getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
	
	//where 节点
	private String where;
	public String getWhere() {
		return where;
	}
	public void setWhere(String where) {
		this.where = where;
	}
	//是否详细模式
	private boolean isDetailed=false;
	public boolean isDetailed() {
		return isDetailed;
	}
	/**
	 * The accessors follow bean naming for a property called detailed, so bean-based binding uses
	 * that name and not the field name isDetailed.
	 */
	public void setDetailed(boolean isDetailed) {
		this.isDetailed = isDetailed;
	}
}
