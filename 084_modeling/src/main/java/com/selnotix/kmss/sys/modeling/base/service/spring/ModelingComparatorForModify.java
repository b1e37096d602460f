/*
 * Handles the change side of the same comparison: columns that still have a property but whose
 * type or length differs. validate adds one message per changed column under the "modify" key.
 * updateColumns re-applies each extended property to its existing column in "edit" mode and
 * recurses into matched sub-tables, adding or removing nothing.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.modeling.base.service.IModelingComparator;
import com.selnotix.kmss.sys.modeling.base.service.bean.ModelingValidatorElement;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDbTableUtil;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.util.DbTableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

public class ModelingComparatorForModify implements IModelingComparator{

	@Override
	public void validate(List dbColumns,Map<String, SysDictCommonProperty> propertyMap, JSONObject rs) {
		List<ModelingValidatorElement> modifyPros = new ArrayList<ModelingValidatorElement>();

		 // fd_id is skipped in any letter case; every other column is compared with at most one
		 // property, the first extended one of the same name, after which the inner loop breaks.
		 for(int i=0;i<dbColumns.size();i++){
			 Map<String,String> column =(Map<String,String>)dbColumns.get(i);
			 String colName = column.get("column");
			 if("fd_id".equalsIgnoreCase(colName)){
				 continue;
			 }

			 for (Map.Entry<String, SysDictCommonProperty> entry : propertyMap.entrySet()) {
					if (!(entry.getValue() instanceof SysDictExtendProperty)) {
						continue;
					}
					SysDictExtendProperty pro = (SysDictExtendProperty) entry.getValue();
					if(pro.getName().equals(colName)){
						StringBuffer msg = new StringBuffer();
						// The column map must carry a "type" entry, since equals is called on it.
						String type = column.get("type");
						ModelingValidatorElement element = new ModelingValidatorElement();
						// The element takes the property's own column name rather than the
						// looked-up colName.
						element.setDbColName(pro.getColumn());
						element.setPropertyLabel(pro.getLabel());
						element.setType(pro.getType());
						// The column's type is a Java class name, e.g. java.lang.String for a String property.
						if(!type.equals(DbTableUtil.getJavaName(pro.getType()))){
							msg.append("字段类型被修改（修改前："+type+"，修改后："+pro.getType()+"）;");
						}

						// Only a text property has a length of its own, the one its column is made with.
						String len = column.get("maxLength");
						// Lengths are compared as text: a property length of 200 against maxLength
						// "100" adds a message, and a missing maxLength always differs.
						if(pro instanceof SysDictExtendSimpleProperty && "String".equalsIgnoreCase(pro.getType())
								&& !String.valueOf(((SysDictExtendSimpleProperty) pro).getLength()).equals(len)){
							msg.append("字段长度被修改（修改前："+len+"，修改后："+((SysDictExtendSimpleProperty) pro).getLength()+"）;");
						}

						// Each part ends in ';' and the last one is cut off, so two changes give
						// "A;B"; a column with no change is not reported.
						if(msg.length()>0){
							element.setMsg(msg.substring(0,msg.length()-1));
							modifyPros.add(element);
						}
						break;
					}
				}

		 }

		 // The "modify" key is set even when the list is empty.
		 rs.put("modify", modifyPros);
	}

	@Override
	public void updateColumns(List<SysFormDbColumn> fdColumns, Map<String, SysDictCommonProperty> propertyMap,
			SysFormDbTable dbTableModel) {
		Set<String> fieldNameSet = new HashSet<String>();
		Map<String, SysFormDbColumn> fdColumnMap = new HashMap<String, SysFormDbColumn>();
		for (int i = 0; i < fdColumns.size(); i++) {
			SysFormDbColumn dbColumn = fdColumns.get(i);
			if (dbColumn.getFdIsPk()) {
				continue;
			}
			String fieldName = dbColumn.getFdName();
			fdColumnMap.put(fieldName, dbColumn);
			fieldNameSet.add(fieldName);
		}
		List<SysFormDbTable> tables = dbTableModel.getFdTables();
		for (Map.Entry<String, SysDictCommonProperty> entry : propertyMap.entrySet()) {
			SysDictCommonProperty commonProperty = entry.getValue();
			if (!(commonProperty instanceof SysDictExtendProperty)) {
				continue;
			}
			SysDictExtendProperty property = (SysDictExtendProperty) commonProperty;
			// A property whose name matches an existing column is re-initialised there even if it
			// is a sub-table property; only unmatched sub-table properties look for a table of
			// that name.
			if (fieldNameSet.contains(property.getName())) {
				SysFormDbColumn column = fdColumnMap.get(property.getName());
				ModelingDbTableUtil.initColumnByDict(column, property, "edit");
			} else if (property instanceof SysDictExtendSubTableProperty) {
				SysFormDbTable subTableModel = null;
				for (int i = 0; i < tables.size(); i++) {
					if (tables.get(i).getFdName().equals(property.getName())) {
						subTableModel = tables.get(i);
						break;
					}
				}
				// A sub-table property with no stored table is skipped here;
				// ModelingComparatorForNew is the one that creates missing sub-tables.
				if (subTableModel != null) {
					this.updateColumns(subTableModel.getFdColumns(),
							((SysDictExtendSubTableProperty) property).getElementDictExtendModel().getPropertyMap(),subTableModel);
				}
			}
		}
	}
}
