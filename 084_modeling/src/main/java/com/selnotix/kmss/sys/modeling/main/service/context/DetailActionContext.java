/*
 * Bundles the data for applying an action to one detail sub-table: its id, all rows stored under
 * that id, the rows handled now, the target parameters and the sub-table's dictionary property.
 * The field property map and the attachment property list both come from that property's element
 * model.
 */
package com.selnotix.kmss.sys.modeling.main.service.context;

import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailActionContext {
	private String subId; //明细表id的变量值
	private List<HashMap> allTargetRows; //该明细表id内所有行数据列表
	private Map<String, SysDictCommonProperty> tempRow;  //明细表的字段属性映射
	private List<HashMap> rows;  //本次处理的行数据列表
	private List<Parameter> target;
	private SysDictExtendSubTableProperty subTableProperty;
	public DetailActionContext(String subId,List<HashMap> allTargetRows,SysDictExtendSubTableProperty subTableProperty,List<HashMap> rows,List<Parameter>target) {
		this.subId = subId;
		this.allTargetRows = allTargetRows;
		this.subTableProperty = subTableProperty;
		// subTableProperty is dereferenced here, so a null one fails at construction.
		this.tempRow =subTableProperty.getElementDictExtendModel().getPropertyMap();
		this.rows = rows;
		this.target = target;
	}
	public List<HashMap> getAllTargetRows() {
		return allTargetRows;
	}
	public void setAllTargetRows(List<HashMap> allTargetRows) {
		this.allTargetRows = allTargetRows;
	}
	public Map<String, SysDictCommonProperty> getTempRow() {
		// Reloads the property map lazily after setTempRow(null) has cleared it.
		if(tempRow==null&&subTableProperty!=null) {
			tempRow = subTableProperty.getElementDictExtendModel().getPropertyMap(); 
		}
		return tempRow;
	}
	
	public List<SysDictAttachmentProperty> getAttRow() {
		// Not cached: each call reads the attachment list again from the element model.
		List<SysDictAttachmentProperty> attachmentPropertyList =null;
		if(subTableProperty!=null) {
			attachmentPropertyList =  subTableProperty.getElementDictExtendModel().getAttachmentPropertyList();
		}
		return attachmentPropertyList;
	}
	
	public void setTempRow(Map<String, SysDictCommonProperty> tempRow) {
		this.tempRow = tempRow;
	}
	public List<HashMap> getRows() {
		return rows;
	}
	public void setRows(List<HashMap> rows) {
		this.rows = rows;
	}
	public List<Parameter> getTarget() {
		return target;
	}
	public void setTarget(List<Parameter> target) {
		this.target = target;
	}
	public String getSubId() {
		return subId;
	}
	public void setSubId(String subId) {
		this.subId = subId;
	}
	public boolean emptyRows() {
		// A null list and an empty list both count as having no rows.
		if(rows==null||rows.isEmpty()) {
			return true;
		}
		return false;
	}
}
