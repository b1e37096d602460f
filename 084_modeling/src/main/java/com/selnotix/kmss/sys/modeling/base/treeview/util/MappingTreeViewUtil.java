/*
 * Derives field-mapping records that describe where a tree view's fields come from. An instance
 * wraps one ModelingTreeView, which every helper uses as the owner of a template
 * ModelingFieldMapping. Each helper passes one kind of setting to ModelingFieldMappingUtil, which
 * appends the mappings it finds to a fresh list. The settings are a formula, a row or column cell,
 * a condition, a filter array, a match string or dialog data. fieldMappings is the public entry
 * and first turns the view into a MindMapConfig through ModelingTreeViewUtil.
 */
package com.selnotix.kmss.sys.modeling.base.treeview.util;

import com.selnotix.kmss.sys.modeling.base.business.json.MindMapConfig;
import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComLocalEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.util.ModelingFieldMappingUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.treeview.model.ModelingTreeView;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappingTreeViewUtil {

	private static final Logger logger = LoggerFactory.getLogger(MappingTreeViewUtil.class);

	public MappingTreeViewUtil() {
		super();
	}

	/**
	 * The view must be set, here or through setResourcePanel, before any helper runs; getTempModel
	 * dereferences it and fails on null.
	 */
	public MappingTreeViewUtil(ModelingTreeView treeView) {
		this.treeView = treeView;
	}

	private ModelingTreeView treeView;

	public ModelingTreeView getResourcePanel() {
		return treeView;
	}

	public void setResourcePanel(ModelingTreeView treeView) {
		this.treeView = treeView;
	}

	/**
	 * 查询对象
	 *
	 * @param comLocalEnum
	 */
	private ModelingFieldMapping getTempModel(MappingComLocalEnum comLocalEnum) {
		// Full template: besides the owner and location, it copies the view's module and uses the
		// view's name as the component title.
		ModelingFieldMapping mapping = new ModelingFieldMapping(this.treeView);
		ModelingAppModel modelingAppModel = this.treeView.getModelMain();
		mapping.setModelMain(modelingAppModel);
		mapping.setLocal(comLocalEnum);
		mapping.setFdComTitle(this.treeView.getFdName());
		return mapping;
	}

	/**
	 * 引用对象
	 * @param comLocalEnum
	 */
	private ModelingFieldMapping getTempPassiveModel(MappingComLocalEnum comLocalEnum) {
		// Passive template: unlike getTempModel, it sets only the owner and location, with no
		// module or title.
		ModelingFieldMapping mapping = new ModelingFieldMapping(this.treeView);
		mapping.setLocal(comLocalEnum);
		return mapping;
	}

	/**
	 * 分析字段来源
	 */
	public List<ModelingFieldMapping> fieldMappings() {
		List<ModelingFieldMapping> allMapping = new ArrayList<>();
		MindMapConfig config = new MindMapConfig();
		// If no config can be built from the view, the empty list is returned at once.
		if (!ModelingTreeViewUtil.buildTreeViewConfig(treeView, config)) {
			return allMapping;
		}
		return allMapping;
	}

	private List<ModelingFieldMapping> mappingByTextValue(TextValue tv, MappingComLocalEnum localEnum, boolean isTarget) {
		List<ModelingFieldMapping> allMapping = new ArrayList<>();
		// isTarget picks the passive template, so target mappings carry no module or title.
		ModelingFieldMapping mappingTemp = isTarget ? this.getTempPassiveModel(localEnum) : this.getTempModel(localEnum);
		ModelingFieldMappingUtil.parserFormula(tv.getValue(), mappingTemp, allMapping);
		return allMapping;
	}

	private List<ModelingFieldMapping> mappingByTableRowOrCol(JSONObject cfg, MappingComLocalEnum localEnum) {
		List<ModelingFieldMapping> allMapping = new ArrayList<>();
		ModelingFieldMapping mappingTemp = this.getTempModel(localEnum);
		// Both the value and text parts are parsed with one template into one list; json-lib
		// getJSONObject throws if either key is missing.
		ModelingFieldMappingUtil.parserFormula(cfg.getJSONObject("value"), mappingTemp, allMapping);
		ModelingFieldMappingUtil.parserFormula(cfg.getJSONObject("text"), mappingTemp, allMapping);
		return allMapping;
	}

	private List<ModelingFieldMapping> conditionMapping(String condition) {
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		// Conditions always use the SEARCH location with the full template.
		ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.SEARCH);
		ModelingFieldMappingUtil.coverField(condition, mappingMain, mappingList);
		return mappingList;
	}


	private List<ModelingFieldMapping> whereOrColorMapping(Object list, MappingComLocalEnum localEnum, boolean isTarget) {
		JSONArray array = new JSONArray();
		// A JSONArray is used as is; anything else, such as a List of maps, is converted through
		// JSONArray.fromObject.
		if (list instanceof  JSONArray) {
			array =  (JSONArray) list;
		}else {
			array = JSONArray.fromObject(list);
		}
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		ModelingFieldMapping mappingTemp = isTarget ? this.getTempPassiveModel(localEnum) : this.getTempModel(localEnum);
		for (int i = 0; i < array.size(); i++) {
			JSONObject fItem = array.getJSONObject(i);
			// Items without a name key are skipped, and so are names whose value is null or empty.
			if(fItem.containsKey("name")) {
				JSONObject name = fItem.getJSONObject("name");
				String value = name.getString("value");
				if(StringUtil.isNotNull(value)){
					ModelingFieldMappingUtil.putMappingList(value, mappingTemp, mappingList);
				}
			}
		}
		return mappingList;
	}

	private List<ModelingFieldMapping> matchRowOrColMapping(String match, MappingComLocalEnum localEnum) {
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		ModelingFieldMapping mappingMain = getTempPassiveModel(localEnum);
		// The pipe is escaped because split takes a regex; "a|b" adds "a" and then "b" with the
		// same template, while a string with no pipe is added once whole.
		if (match.indexOf("|") > -1) {
			String[] matchArray = match.split("\\|");
			for (int i = 0; i < matchArray.length; i++) {
				ModelingFieldMappingUtil.putMappingList(matchArray[i], mappingMain, mappingList);
			}
			return mappingList;
		}
		ModelingFieldMappingUtil.putMappingList(match, mappingMain, mappingList);
		return mappingList;
	}

	private List<ModelingFieldMapping> dialogMapping(JSONObject dialog) {
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		ModelingFieldMapping mappingTemp = this.getTempPassiveModel(MappingComLocalEnum.DIALOG);
		// Any failure while reading the dialog data is logged as a warning, and the mappings
		// collected before it are still returned.
		try {
			JSONObject data = dialog.getJSONObject("data");
			for (Object key : data.keySet()) {
				String ks = (String) key;
				JSONObject item = data.getJSONObject(ks);
				Object value = item.get("value");
				// Only non-empty string values are parsed; numbers, objects and nulls are ignored.
				if (value instanceof String && !StringUtil.isNull((String) value)) {
					ModelingFieldMappingUtil.parserFormula(value.toString(), mappingTemp, mappingList);
				}
			}
		} catch (Exception e) {
			logger.warn("格式转换失败【" + dialog + "】", e);
		}
		return mappingList;
	}
}
