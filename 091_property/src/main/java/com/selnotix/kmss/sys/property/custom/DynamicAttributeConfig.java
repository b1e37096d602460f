/*
 * Holds the dynamic attribute fields attached to one model name and hands them out sorted.
 * getFields creates the list on first use and sorts the stored list in place by each field's
 * numeric order, while getEnabledFields returns a sorted copy holding only fields whose status is
 * "true". addField and removeField work on the stored list through getFields, and reset drops it
 * so the next read starts empty. The orderBy methods sort any given list in place by one field
 * property.
 */
package com.selnotix.kmss.sys.property.custom;

import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DynamicAttributeConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Only this exact string sorts ascending in the orderBy methods; any other type string,
	 * including null, sorts descending.
	 */
	public static final String ORDER_BY_TYPE_UP = "up"; //ASC

	private String modelName;

	private List<DynamicAttributeField> fields;

	public void setFields(List<DynamicAttributeField> fields) {
		this.fields = fields;
	}

	public DynamicAttributeConfig() {
	}

	public DynamicAttributeConfig(String modelName) {
		this.modelName = modelName;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/**
	 * Returns the stored list, not a copy, so callers' changes stick; it is re-sorted on each
	 * call, so a field appended by addField stays at the end until the next call.
	 */
	public List<DynamicAttributeField> getFields() {
		if(fields == null){
			fields = new ArrayList<DynamicAttributeField>();
		}else{
			orderByOrder(fields, ORDER_BY_TYPE_UP); //加载时默认进行一次按order升序排序
		}
		return fields;
	}

	// 只获有效的字段
	public List<DynamicAttributeField> getEnabledFields() {

		// With no fields yet, the new empty list is stored and returned itself, so unlike the
		// filtered copy below, adding to it changes this config.
		if (fields == null) {
			fields = new ArrayList<DynamicAttributeField>();
			return fields;
		}
		List<DynamicAttributeField> _list = new ArrayList<DynamicAttributeField>(
				fields);
		Iterator<DynamicAttributeField> iter = _list.iterator();
		while (iter.hasNext()) {
			DynamicAttributeField field = iter.next();

			// Status must be exactly "true"; null, "false" or "TRUE" all drop the field.
			if (!"true".equals(field.getStatus())) {
				iter.remove();
			}
		}
		orderByOrder(_list, ORDER_BY_TYPE_UP); //加载时默认进行一次按order升序排序

		return _list;

	}

	public void addField(DynamicAttributeField field) {
		this.getFields().add(field);
	}

	/**
	 * Matches by field name and removes at most the first match; each stored field's name must be
	 * non-null, since equals is called on it.
	 */
	public void removeField(DynamicAttributeField field) {
		Iterator<DynamicAttributeField> iter = this.getFields().iterator();
		while (iter.hasNext()) {
			DynamicAttributeField _field = iter.next();
			if (_field.getFieldName().equals(field.getFieldName())) {
				iter.remove();
				break;
			}
		}
	}

	public void reset(){
		this.fields = null;
	}
	
	/**
	 * Orders are parsed to int, with 0 for anything unparsable, so orders "3", "x" and "1" sort
	 * ascending as x(0), 1, 3; Collections.sort is stable, so equal orders keep their relative
	 * positions.
	 */
	public void orderByOrder(List<DynamicAttributeField> list,final String type){
		Collections.sort(list,new Comparator<DynamicAttributeField>() {
			@Override
			public int compare(DynamicAttributeField f1, DynamicAttributeField f2) {
				int o1 = StringUtil.getIntFromString(f1.getOrder(), 0);
				int o2 = StringUtil.getIntFromString(f2.getOrder(), 0);
				if("up".equals(type)){
		        	return o1 - o2;
		        }else{
		        	return o2 - o1;
		        }
			}
		});
	}
	
	/**
	 * This and the sorts below use String.compareTo, so the compared value must be non-null for
	 * every element of the list.
	 */
	public void orderByFieldName(List<DynamicAttributeField> list,final String type){
		Collections.sort(list,new Comparator<DynamicAttributeField>() {
			@Override
			public int compare(DynamicAttributeField f1, DynamicAttributeField f2) {
				if("up".equals(type)){
		        	return f1.getFieldName().compareTo(f2.getFieldName());
		        }else{
		        	return f2.getFieldName().compareTo(f1.getFieldName());
		        }
			}
		});
	}
	
	public void orderByColumnName(List<DynamicAttributeField> list,final String type){
		Collections.sort(list,new Comparator<DynamicAttributeField>() {
			@Override
			public int compare(DynamicAttributeField f1, DynamicAttributeField f2) {
				if("up".equals(type)){
		        	return f1.getColumnName().compareTo(f2.getColumnName());
		        }else{
		        	return f2.getColumnName().compareTo(f1.getColumnName());
		        }
			}
		});
	}
	
	public void orderByFieldText(List<DynamicAttributeField> list,final String type){
		Collections.sort(list,new Comparator<DynamicAttributeField>() {
			@Override
			public int compare(DynamicAttributeField f1, DynamicAttributeField f2) {
				if("up".equals(type)){
		        	return f1.getFieldTextByCurrentLang().compareTo(f2.getFieldTextByCurrentLang());
		        }else{
		        	return f2.getFieldTextByCurrentLang().compareTo(f1.getFieldTextByCurrentLang());
		        }
			}
		});
	}
	
	public void orderByFieldType(List<DynamicAttributeField> list,final String type){
		Collections.sort(list,new Comparator<DynamicAttributeField>() {
			@Override
			public int compare(DynamicAttributeField f1, DynamicAttributeField f2) {
				if("up".equals(type)){
		        	return f1.getFieldType().compareTo(f2.getFieldType());
		        }else{
		        	return f2.getFieldType().compareTo(f1.getFieldType());
		        }
			}
		});
	}
	
	public void orderByStatus(List<DynamicAttributeField> list,final String type){
		Collections.sort(list,new Comparator<DynamicAttributeField>() {
			@Override
			public int compare(DynamicAttributeField f1, DynamicAttributeField f2) {
				if("up".equals(type)){
					return f1.getStatus().compareTo(f2.getStatus());
				}else{
					return f2.getStatus().compareTo(f1.getStatus());
				}
			}
		});
	}
	
}
