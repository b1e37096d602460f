/*
 * Handles the addition side of the comparison between dictionary properties and the stored table
 * model. validate lists under "new" every extended property that has no database column of its
 * name. updateColumns grows the model in place: it appends a column for each new, stored,
 * unencrypted simple property. For sub-table properties, it either creates the sub-table with a
 * parent link or recurses into the one already there.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.modeling.base.service.IModelingComparator;
import com.selnotix.kmss.sys.modeling.base.service.bean.ModelingValidatorElement;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDbTableUtil;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

public class ModelingComparatorForNew implements IModelingComparator{

	@Override
	public void validate(List dbColumns, Map<String, SysDictCommonProperty> propertyMap, JSONObject rs) {
		Set<String> colNameSet = new HashSet<String>();
		 // Column names are gathered once into a set for lookup; fd_id is left out in any letter
		 // case.
		 for(int i=0;i<dbColumns.size();i++){
			 Map<String,String> column =(Map<String,String>)dbColumns.get(i);
			 String colName = column.get("column");
			 if("fd_id".equalsIgnoreCase(colName)){
				 continue;
			 }
			 colNameSet.add(colName);
		 }

		List<ModelingValidatorElement> newPros = new ArrayList<ModelingValidatorElement>();
		for (Map.Entry<String, SysDictCommonProperty> entry : propertyMap.entrySet()) {
			SysDictCommonProperty commonProperty = entry.getValue();
			if (!(commonProperty instanceof SysDictExtendProperty)) {
				continue;
			}
			SysDictExtendProperty pro = (SysDictExtendProperty) commonProperty;
			// Presence is judged by exact name only; a property whose column changed type still
			// counts as existing and is reported by ModelingComparatorForModify.
			if(!colNameSet.contains(pro.getName())){
				ModelingValidatorElement element = new ModelingValidatorElement();
				element.setDbColName(pro.getName());
				element.setMsg("新增字段");
				element.setPropertyLabel(pro.getLabel());
				element.setType(pro.getType());
				newPros.add(element);
			}
		}

		rs.put("new", newPros);
	}

	@Override
	public void updateColumns(List<SysFormDbColumn> fdColumns, Map<String, SysDictCommonProperty> propertyMap,
			SysFormDbTable dbTableModel) {
		Set<String> fieldNameSet = new HashSet<String>();
		for (int i = 0; i < fdColumns.size(); i++) {
			SysFormDbColumn column = fdColumns.get(i);
			if (column.getFdIsPk()) {
				continue;
			}
			String fieldName = column.getFdName();
			fieldNameSet.add(fieldName);
		}
		List<SysFormDbTable> tables = dbTableModel.getFdTables();
		for (Map.Entry<String, SysDictCommonProperty> entry : propertyMap.entrySet()) {
			SysDictCommonProperty commonProperty = entry.getValue();
			if (!(commonProperty instanceof SysDictExtendProperty)) {
				continue;
			}
			SysDictExtendProperty property = (SysDictExtendProperty) commonProperty;
			// Already-present names are skipped, which also prevents recursion for a sub-table
			// property whose name matches a column.
			if (fieldNameSet.contains(property.getName())) {
				continue;
			}
			// 加密字段&未存储字段不建表
			if(!property.isStore() || property.isEncrypt()) {
				continue;
			}
			SysFormDbColumn xColumn = new SysFormDbColumn();
			if (property instanceof SysDictExtendSubTableProperty) {
				boolean isNew = true;
				SysFormDbTable subTableModel=null;
				for (int i = 0; i < tables.size(); i++) {
					if (tables.get(i).getFdName()
							.equals(property.getName())) {
						isNew =false;
						subTableModel = tables.get(i);
						break;
					}
				}
				if (isNew) {
					SysDictExtendSubTableProperty subTable =
							(SysDictExtendSubTableProperty) property;
					SysDictExtendModel subDictExtendModel =
							subTable.getElementDictExtendModel();
					// A new sub-table is published, marked "manual", and given an fdParent column,
					// a 36-character VARCHAR named fd_parent_id, before
					// ModelingDbTableUtil.createTable fills it from the sub-model; it is then
					// added to the parent's table list.
					SysFormDbTable xTable = new SysFormDbTable();
					xTable.setFdName(subTable.getName());
					xTable.setFdIsPublish(true);
					xTable.setFdTableType("manual");
					xTable.setFdParent(dbTableModel);
					xColumn.setFdName("fdParent");
					xColumn.setFdColumn("fd_parent_id");
					xColumn.setFdDataType("VARCHAR");
					xColumn.setFdType("java.lang.String");
					xColumn.setFdLength(36);
					xColumn.setFdIsForm(true);
					xColumn.setFdIsEnable(true);
					xColumn.setFdParent(xTable);
					ModelingDbTableUtil.createTable(xTable,subDictExtendModel, xColumn, null);
					dbTableModel.getFdTables().add(xTable);
				} else {
					List<SysFormDbColumn> cols = subTableModel.getFdColumns();
					// The fdParent column is added at most once: the loop breaks on finding it and
					// appends it when the last column is reached without a match, so columns [a,
					// b] gain fdParent after b; an empty list runs no iteration and gains nothing.
					for (int i = 0; i < cols.size(); i++) {
						if ("fdParent".equals(cols.get(i).getFdName())) {
							break;
						}
						if (i == cols.size() - 1) {
							SysFormDbColumn xCol = new SysFormDbColumn();
							xCol.setFdName("fdParent");
							xCol.setFdColumn("fd_parent_id");
							xCol.setFdDataType("VARCHAR");
							xCol.setFdType("java.lang.String");
							xCol.setFdLength(36);
							xCol.setFdIsForm(true);
							xCol.setFdIsEnable(true);
							xCol.setFdParent(subTableModel);
							cols.add(xCol);
							break;
						}
					}
					SysFormDbTable subTable = subTableModel;
					// Once the parent link is ensured, the sub-table's own columns are grown
					// against the sub-model's properties.
					this.updateColumns(subTable.getFdColumns(),
							((SysDictExtendSubTableProperty) property).getElementDictExtendModel().getPropertyMap(),subTable);
				}
			}else{
				// The order is the list size before the append; when fdColumns is the table's own
				// column list, as in the recursive calls, three columns give the new one order 3
				// and the next one 4.
				xColumn.setFdOrder(fdColumns.size());
				xColumn.setFdParent(dbTableModel);
				xColumn.setFdIsEnable(true);
				// The rest of the column is filled from the property by ModelingDbTableUtil in
				// "add" mode.
				ModelingDbTableUtil.initColumnByDict(xColumn, property, "add");
				dbTableModel.getFdColumns().add(xColumn);
			}
		}
	}

}
