/*
 * Builds the sort columns of a list view from the JSON array in fdOrderBy. Each entry's field is
 * resolved against the listview's dictionary property map, and each kept property becomes a
 * ViewOrderByColumn qualified by the model's table name, in array order. The dictionary model is
 * kept for callers through getDictModel.
 */
package com.selnotix.kmss.sys.modeling.base.result.model;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 排序配置（结果集维度）
 *
 */
public class ViewOrderBy {

	public ViewOrderBy(ModelingAppListviewBase listview) {
		// With no order configuration, columns stays empty and the dictionary model stays null.
		if (StringUtil.isNotNull(listview.getFdOrderBy())) {
			JSONArray arr = JSONArray.fromObject(listview.getFdOrderBy());
			sysDictModel = ModelingAppListviewDictUtil
					.getSysDictModel(listview);
			Map<String, SysDictCommonProperty> propertyMap = ModelingAppListviewDictUtil
					.getPropertyMap(listview);
			String tableName = ModelUtil
					.getModelTableName(listview.getFdModelName());
			if (arr != null && !arr.isEmpty()) {
				for (Object obj : arr) {
					JSONObject json = (JSONObject) obj;
					String field = json.getString("field");
					// Any suffix after "|" is dropped, so "fdA|name" is looked up as "fdA".
					if(field.contains("|")) {
						field = field.substring(0,field.indexOf("|"));
					}
					String orderType = json.getString("orderType");
					// Fields missing from the property map are skipped silently.
					SysDictCommonProperty property = propertyMap.get(field);
					// Because && binds tighter than ||, an extend property whose type names the
					// organization model package is kept only if it is not multi-valued to the
					// database and is not-null; every other known property is kept.
					if (property != null && (!(property instanceof SysDictExtendProperty)
							|| property.getType() == null
							|| !property.getType().contains("com.selnotix.kmss.sys.organization.model")
							|| !(((SysDictExtendProperty) property).isMutiValueToDb())
									&& property.isNotNull())) {
						columns.add(new ViewOrderByColumn(property, tableName,
								orderType));
					}
				}
			}
		}
	}

	/**
	 * This initializer runs before the constructor body despite its position, so columns.add above
	 * always has a list.
	 */
	private List<ViewOrderByColumn> columns = new ArrayList<ViewOrderByColumn>();

	public List<ViewOrderByColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<ViewOrderByColumn> columns) {
		this.columns = columns;
	}

	private SysDictModel sysDictModel;

	public SysDictModel getDictModel() {
		return sysDictModel;
	}
}
