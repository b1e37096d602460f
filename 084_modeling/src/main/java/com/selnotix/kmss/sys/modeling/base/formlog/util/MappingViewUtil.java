/*
 * Builds field mapping entries for one list view. fieldMappings puts tab entries first and
 * operation entries after them. Every entry is built from a template on the view's model, tagged
 * VIEW for tabs and OPERATION for operations. For mobile views the template also gets a component
 * name looked up in MappingComClassEnum.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.util;

import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComClassEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComLocalEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewopers;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewtab;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 列表视图关联关系处理
 */
public class MappingViewUtil {

	private static final Logger logger = LoggerFactory
			.getLogger(MappingViewUtil.class);

	public MappingViewUtil() {
	}

	public MappingViewUtil(ModelingAppView view) {
		this.view = view;
	}

	/**
	 * Must be set before fieldMappings; each template and both lists are read from it.
	 */
	private ModelingAppView view;

	public ModelingAppView getView() {
		return view;
	}

	public void setView(ModelingAppView view) {
		this.view = view;
	}

	/**
	 * 返回主组件Mapping样例
	 *
	 * @param comLocalEnum
	 * @return
	 */
	private ModelingFieldMapping getTempModel(
			MappingComLocalEnum comLocalEnum) {
		ModelingFieldMapping mapping = new ModelingFieldMapping(view);
		// For mobile views the lookup key is the runtime class name with "_mobile" appended. The
		// label found for that key becomes the component name; desktop views leave it unset.
		if (view.getFdMobile()) {
			String fdComClass = view.getClass().getName() + "_mobile";
			mapping.setFdComName(MappingComClassEnum.getEnumByClass(fdComClass).getClassLabel());
		}
		ModelingAppModel modelingAppModel = view.getFdModel();
		mapping.setModelMain(modelingAppModel);
		mapping.setLocal(comLocalEnum);
		mapping.setFdComTitle(view.getFdName());
		return mapping;
	}

	public List<ModelingFieldMapping> fieldMappings() {
		List<ModelingFieldMapping> allMapping = new ArrayList<>();
		// tabList部分
		List<ModelingFieldMapping> tabList = tabListMapping();
		allMapping.addAll(tabList);
		// 操作执行部分
		List<ModelingFieldMapping> oprList = oprListMapping();
		allMapping.addAll(oprList);
		return allMapping;
	}

	private List<ModelingFieldMapping> oprListMapping() {
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		List<ModelingAppViewopers> appViewopers = view.getListOpers();
		ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.OPERATION);
		// A null operation list yields an empty list rather than an error.
		if (appViewopers == null) {
			return mappingList;
		}
		for (ModelingAppViewopers viewoper : appViewopers) {
			// Judge type "1" means the operation uses a formula, and field ids are taken from its
			// express text. Any other type records the single fdField value.
			if ("1".equals(viewoper.getFdJudgeType())) {
				dealOprFormula(viewoper, mappingMain, mappingList);
			} else {
				ModelingFieldMappingUtil
						.putMappingList(viewoper.getFdField(),
								mappingMain, mappingList);
			}
		}
		return mappingList;
	}

	private void dealOprFormula(ModelingAppViewopers viewoper, ModelingFieldMapping sourceMapping, List<ModelingFieldMapping> mappingList) {
		String formulaStr = viewoper.getFdFormula();
		// The formula is parsed outside the try, so malformed JSON propagates out of
		// fieldMappings. Only the field extraction step is caught and logged as an error.
		JSONObject jsonObject = JSONObject.fromObject(formulaStr);
		if (jsonObject.containsKey("express")) {
			try {
				// The template's model is passed along with the express text, and each returned
				// field id is added through the list overload of putMappingList.
				List<String> expressFieldIds = ModelingFieldMappingUtil.filterFormulaExpress(jsonObject.getString("express"),
						sourceMapping.getModelMain());
				ModelingFieldMappingUtil.putMappingList(expressFieldIds, sourceMapping, mappingList);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	private List<ModelingFieldMapping> tabListMapping() {
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		List<ModelingAppViewtab> viewtabs = view.getListTabs();
		ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.VIEW);
		if (viewtabs == null) {
			return mappingList;
		}
		for (ModelingAppViewtab tab : viewtabs) {
			String tabInc = tab.getFdListviewIncParams();
			// Tabs with empty incoming parameters are skipped; each other tab's parameter string
			// goes to coverField on the main side.
			if (StringUtil.isNotNull(tabInc)) {
				ModelingFieldMappingUtil.coverField(tabInc, mappingMain, mappingList);
			}
		}
		return mappingList;
	}
}
