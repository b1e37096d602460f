/*
 * Turns the configuration of one data-validation record into field mappings. fieldMappings parses
 * the record's fdCfg JSON and, for its "where" array, builds a template mapping tied to the
 * record, its model and its name. It then lets ModelingFieldMappingUtil.coverField fill the result
 * list. The record is held as mutable state, so it must be set before fieldMappings is called.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComLocalEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.util.ModelingFieldMappingUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppDataValidate;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.views.collection.util.MappingCollectionViewUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappingDataValidateUtil {

	private static final Logger logger = LoggerFactory
			.getLogger(MappingCollectionViewUtil.class);

	private ModelingAppDataValidate modelingAppDataValidate;

	public MappingDataValidateUtil(ModelingAppDataValidate modelingAppDataValidate) {
		this.modelingAppDataValidate = modelingAppDataValidate;
	}

	public ModelingAppDataValidate getModelingAppDataValidate() {
		return modelingAppDataValidate;
	}

	public void setModelingAppDataValidate(ModelingAppDataValidate modelingAppDataValidate) {
		this.modelingAppDataValidate = modelingAppDataValidate;
	}

	/**
	 * 生成字段映射
	 *
	 */
	public List<ModelingFieldMapping> fieldMappings(){
		List<ModelingFieldMapping> allMapping = new ArrayList<>();
		String cfg = modelingAppDataValidate.getFdCfg();
		try {
			// Any parse or mapping failure is logged with the record id and yields an empty list,
			// because results are added only after whereMapping returns. A config without "where"
			// also gives an empty list.
			JSONObject object = JSONObject.fromObject(cfg);
			if(object.has("where")) {
				JSONArray whereCfg = object.getJSONArray("where");
				List<ModelingFieldMapping> whereMapping = whereMapping(whereCfg);
				allMapping.addAll(whereMapping);
			}
		} catch (Exception e) {
			logger.warn("格式转换失败【" + cfg + "】 modelingAppDataValidate="+modelingAppDataValidate.getFdId(),e);
		}
		return allMapping;
	}

	/**
	 * Each mapping derived from this record starts from this template, which carries the record,
	 * its model, its name as title and the given location enum.
	 */
	private ModelingFieldMapping getTempModel(MappingComLocalEnum comLocalEnum){
		ModelingFieldMapping mapping = new ModelingFieldMapping(modelingAppDataValidate);
		ModelingAppModel modelingAppModel = modelingAppDataValidate.getFdModel();
		mapping.setModelMain(modelingAppModel);
		mapping.setLocal(comLocalEnum);
		mapping.setFdComTitle(modelingAppDataValidate.getFdName());
		return mapping;
	}

	private List<ModelingFieldMapping> whereMapping(JSONArray where){
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		ModelingFieldMapping mappingMain = this.getTempModel(MappingComLocalEnum.WHERE);
		ModelingFieldMappingUtil.coverField(where,mappingMain,mappingList);
		return mappingList;
	}

}
