/*
 * Builds field mapping entries for one resource panel (chart) component from its parsed
 * configuration. fieldMappings first fills a ResourcePanelConfig through
 * ModelingResPanelUtil.buildResPanelConfig and returns an empty list if that reports false. It
 * then appends entries for row and column headers, quick search, table and source filters, colour
 * rules, row/column title matching, the shown name and dialog fields, in that order. Templates
 * from getTempModel use the panel's main model, and templates from getTempPassiveModel use its
 * target model. Only dialogMapping catches exceptions, so a parse failure in any other part
 * propagates out of fieldMappings.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.util;

import com.selnotix.kmss.sys.modeling.base.business.json.ResourcePanelConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingResourcePanel;
import com.selnotix.kmss.sys.modeling.base.business.util.ModelingResPanelUtil;
import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComLocalEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图表填写字段
 */
public class MappingResPanelUtil {

	/**
	 * Used only by dialogMapping to log configuration that fails to parse.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(MappingResPanelUtil.class);

	public MappingResPanelUtil() {
	}

	public MappingResPanelUtil(ModelingResourcePanel resourcePanel) {
		this.resourcePanel = resourcePanel;
	}

	/**
	 * Must be set before fieldMappings; buildResPanelConfig and both template builders read it.
	 */
	private ModelingResourcePanel resourcePanel;

	public ModelingResourcePanel getResourcePanel() {
		return resourcePanel;
	}

	public void setResourcePanel(ModelingResourcePanel resourcePanel) {
		this.resourcePanel = resourcePanel;
	}

	private ModelingFieldMapping getTempModel(MappingComLocalEnum comLocalEnum) {
		ModelingFieldMapping mapping = new ModelingFieldMapping(resourcePanel);
		ModelingAppModel modelingAppModel = resourcePanel.getModelMain();
		mapping.setModelMain(modelingAppModel);
		mapping.setLocal(comLocalEnum);
		mapping.setFdComTitle(resourcePanel.getFdName());
		return mapping;
	}

	/**
	 * The target model is stored through setModelMain, so downstream code sees the target model as
	 * the mapping's model.
	 */
	private ModelingFieldMapping getTempPassiveModel(
			MappingComLocalEnum comLocalEnum) {
		ModelingFieldMapping mapping = new ModelingFieldMapping(resourcePanel);
		ModelingAppModel modelingAppModel = resourcePanel.getModelTarget();
		mapping.setModelMain(modelingAppModel);
		mapping.setLocal(comLocalEnum);
		mapping.setFdComTitle(resourcePanel.getFdName());
		return mapping;
	}

	public List<ModelingFieldMapping> fieldMappings() {
		List<ModelingFieldMapping> allMapping = new ArrayList<>();
		ResourcePanelConfig config = new ResourcePanelConfig();
		// A false result means the configuration could not be built, and no entries are produced
		// at all.
		if (!ModelingResPanelUtil.buildResPanelConfig(resourcePanel, config)) {
			return allMapping;
		}
		// 表头
		if (ModelingResPanelUtil.CATEGORY_FIELD.equals(config.getRowCategory())) {
			allMapping.addAll(mappingByTableRowOrCol(config.getRowConfig(), MappingComLocalEnum.TABLE_ROW));
		}
		// 表体
		if (ModelingResPanelUtil.CATEGORY_FIELD.equals(config.getColCategory())) {
			allMapping.addAll(mappingByTableRowOrCol(config.getColConfig(), MappingComLocalEnum.TABLE_COL));
		}
		// 快捷查询
		List<ModelingFieldMapping> conditionList = conditionMapping(config.getCondition());
		allMapping.addAll(conditionList);
		// 主组件条件筛选
		List<ModelingFieldMapping> tWhereMapping = whereOrColorMapping(config.getTableWhere(), MappingComLocalEnum.WHERE, false);
		allMapping.addAll(tWhereMapping);
		// 被动组件条件筛选
		List<ModelingFieldMapping> sWhereMapping = whereOrColorMapping(config.getSourceWhere(), MappingComLocalEnum.WHERE_TARGET, true);
		allMapping.addAll(sWhereMapping);
		// 颜色规则筛选
		List<ModelingFieldMapping> colorMapping = whereOrColorMapping(config.getColor(), MappingComLocalEnum.COLOR, true);
		allMapping.addAll(colorMapping);
		// 表格列标题对比 表格行标题对比
		allMapping.addAll(matchRowOrColMapping(config.getMatchCol(), MappingComLocalEnum.MATCH_COL));
		allMapping.addAll(matchRowOrColMapping(config.getMatchRow(), MappingComLocalEnum.MATCH_ROW));
		// 前端展示名称 被动组件
		allMapping.addAll(mappingByTextValue(config.getShow(), MappingComLocalEnum.SHOW, true));
		// 弹窗字段
		allMapping.addAll(dialogMapping(config.getDialog()));
		return allMapping;
	}

	/**
	 * 字段条件部分
	 *
	 * @param tv
	 * @return
	 */
	private List<ModelingFieldMapping> mappingByTextValue(TextValue tv, MappingComLocalEnum localEnum, boolean isTarget) {
		List<ModelingFieldMapping> allMapping = new ArrayList<>();
		// isTarget selects which model the entries belong to; the SHOW call passes true, so
		// shown-name fields are recorded against the target model.
		ModelingFieldMapping mappingTemp = isTarget ? getTempPassiveModel(localEnum) : getTempModel(localEnum);
		ModelingFieldMappingUtil.parserFormula(tv.getValue(), mappingTemp, allMapping);
		return allMapping;
	}

	/**
	 * 表头表体配置部分
	 *
	 * @param cfg
	 * @return
	 */
	private List<ModelingFieldMapping> mappingByTableRowOrCol(JSONObject cfg, MappingComLocalEnum localEnum) {
		List<ModelingFieldMapping> allMapping = new ArrayList<>();
		ModelingFieldMapping mappingTemp = getTempModel(localEnum);
		// The value and text sub-objects share one template and one list. json-lib getJSONObject
		// throws if either key is missing.
		ModelingFieldMappingUtil.parserFormula(cfg.getJSONObject("value"), mappingTemp, allMapping);
		ModelingFieldMappingUtil.parserFormula(cfg.getJSONObject("text"), mappingTemp, allMapping);
		return allMapping;
	}

	/**
	 * 查询条件部分
	 *
	 * @param condition
	 * @return
	 */
	private List<ModelingFieldMapping> conditionMapping(String condition) {
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.SEARCH);
		// Quick-search fields are recorded on the main model side, and the whole condition string
		// is handed to coverField.
		ModelingFieldMappingUtil.coverField(condition, mappingMain, mappingList);
		return mappingList;
	}

	/**
	 * 颜色规则和筛选条件
	 *
	 * @param list
	 * @return
	 */
	private List<ModelingFieldMapping> whereOrColorMapping(Object list, MappingComLocalEnum localEnum, boolean isTarget) {
		// Accepts an existing JSONArray as is and converts anything else with
		// JSONArray.fromObject. Table filters use the main side, while source filters and colour
		// rules use the target side.
		JSONArray array = new JSONArray();
		if (list instanceof JSONArray) {
			array = (JSONArray) list;
		} else {
			array = JSONArray.fromObject(list);
		}
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		ModelingFieldMapping mappingTemp = isTarget ? getTempPassiveModel(localEnum) : getTempModel(localEnum);
		for (int i = 0; i < array.size(); i++) {
			JSONObject fItem = array.getJSONObject(i);
			if (fItem.containsKey("name")) {
				JSONObject name = fItem.getJSONObject("name");
				String value = name.getString("value");
				// Items without name, or with an empty name.value, are skipped and add no entry.
				if (StringUtil.isNotNull(value)) {
					ModelingFieldMappingUtil
							.putMappingList(value, mappingTemp,
									mappingList);
				}
			}
		}
		return mappingList;
	}

	/**
	 * 表格列标题和表格行标题对比
	 *
	 * @param match
	 * @return
	 */
	private List<ModelingFieldMapping> matchRowOrColMapping(String match, MappingComLocalEnum localEnum) {
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		ModelingFieldMapping mappingMain = getTempPassiveModel(localEnum);
		// The pipe is escaped because split takes a regex, where a bare | means alternation. For
		// example, "a|b" adds a and b, and "a" adds one entry. A null match throws
		// NullPointerException.
		if (match.indexOf("|") > -1) {
			String[] matchArray = match.split("\\|");
			for (int i = 0; i < matchArray.length; i++) {
				ModelingFieldMappingUtil.putMappingList(
						matchArray[i],
						mappingMain, mappingList);
			}
		} else {
			ModelingFieldMappingUtil
					.putMappingList(match, mappingMain,
							mappingList);
		}
		return mappingList;
	}

	/**
	 * 弹窗图表填写里的字段设置
	 *
	 * @param dialog 弹窗配置
	 * @return
	 */
	private List<ModelingFieldMapping> dialogMapping(JSONObject dialog) {
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		ModelingFieldMapping mappingTemp = getTempPassiveModel(MappingComLocalEnum.DIALOG);
		try {
			// Only string values that are not empty are parsed as formulas, and other value types
			// are skipped. A missing data key or a null dialog is caught and logged, and entries
			// added so far are returned.
			JSONObject data = dialog.getJSONObject("data");
			for (Object key : data.keySet()) {
				String ks = (String) key;
				JSONObject item = data.getJSONObject(ks);
				Object value = item.get("value");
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
