/*
 * Handles the deletion side of comparing a form's dictionary properties with its stored table
 * layout. validate reports, under the "del" key of the result, each database column that no
 * property matches any longer. updateColumns prunes the table model in place: it drops stale
 * columns and stale sub-tables, and it recurses into sub-tables that still have a property.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.modeling.base.service.IModelingComparator;
import com.selnotix.kmss.sys.modeling.base.service.bean.ModelingValidatorElement;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class ModelingComparatorForDel implements IModelingComparator{

	@Override
	public void validate(List dbColumns,Map<String, SysDictCommonProperty> propertyMap, JSONObject rs) {
		List<ModelingValidatorElement> delPros = new ArrayList<ModelingValidatorElement>();

		 // Each entry is a map whose "column" key holds the name; fd_id is skipped in any letter
		 // case.
		 for(int i=0;i<dbColumns.size();i++){
			 Map<String,String> column =(Map<String,String>)dbColumns.get(i);
			 String colName = column.get("column");
			 if("fd_id".equalsIgnoreCase(colName)){
				 continue;
			 }
			 boolean isDel = true;
				for (Map.Entry<String, SysDictCommonProperty> entry : propertyMap.entrySet()) {
					SysDictCommonProperty pro = entry.getValue();
					// Matching is an exact, case-sensitive comparison with the name of every
					// property, extended or not; a single match keeps the column out of the
					// report.
					if(pro.getName().equals(colName)){
						isDel = false;
						break;
					}
				}

				if(isDel){
						ModelingValidatorElement element = new ModelingValidatorElement();
						element.setDbColName(colName);
						element.setMsg("字段被删除");
						delPros.add(element);
				}
		 }

		 // The "del" key is written even when the list is empty.
		 rs.put("del", delPros);
	}

	@Override
	public void updateColumns(List<SysFormDbColumn> fdColumns,
			Map<String, SysDictCommonProperty> propertyMap,SysFormDbTable dbTableModel) {
		Iterator<SysFormDbColumn> it = fdColumns.iterator();
		while (it.hasNext()) {
			SysFormDbColumn dbColumn = it.next();
			if (dbColumn.getFdIsPk()) {
				continue;
			}
			String fieldName = dbColumn.getFdName();
			// Here the map key is checked rather than the property name; fdParent is kept because
			// it is the parent-link column given to sub-tables.
			if (propertyMap.containsKey(fieldName)
					|| "fdParent".equals(fieldName)) {
				continue;
			} else {
				it.remove();
			}
		}
		List<SysFormDbTable> noDeleteTables = new ArrayList<SysFormDbTable>();
		// This is the model's own list, so the removals below change dbTableModel directly.
		List<SysFormDbTable> tables = dbTableModel.getFdTables();
		for (Map.Entry<String, SysDictCommonProperty> entry : propertyMap.entrySet()) {
			SysDictCommonProperty commonProperty = entry.getValue();
			if (!(commonProperty instanceof SysDictExtendProperty)) {
				continue;
			}
			SysDictExtendProperty property = (SysDictExtendProperty) commonProperty;
			if (property instanceof SysDictExtendSubTableProperty) {
				SysFormDbTable subTableModel = null;

				boolean isDelete = true;
				for (int i = 0; i < tables.size(); i++) {
					// The first table whose fdName equals the sub-table property's name is kept,
					// and its columns are pruned recursively against the sub-model's properties.
					if (tables.get(i).getFdName().equals(property.getName())) {
						subTableModel = tables.get(i);
						noDeleteTables.add(subTableModel);
						isDelete =false;
						break;
					}

				}
				if(!isDelete && subTableModel!=null){
					this.updateColumns(subTableModel.getFdColumns(),
							((SysDictExtendSubTableProperty) property).getElementDictExtendModel().getPropertyMap(),subTableModel);
				}
			}
		}

		// When every table was kept, the sweep is skipped; otherwise, tables A and B with only A
		// still present as a property leave just A.
		if(!noDeleteTables.containsAll(tables)){//副表(曾今有扩展字段，但是又删除了需要后处理)
			Iterator<SysFormDbTable> tablesIts = tables.iterator();
			while(tablesIts.hasNext()){
				SysFormDbTable dbTable = tablesIts.next();
				if(noDeleteTables.contains(dbTable)){
					continue;
				}else{
					tablesIts.remove();
				}
			}
		}
	}

}
