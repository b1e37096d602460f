/*
 * Builds the list of field mapping entries for one relation component from the JSON strings stored
 * on the relation. fieldMappings always starts with one entry for the relation widget and then
 * adds return and where-condition entries. When the show type is "0" or "1", it also adds search,
 * sort, select and out-parameter entries. Each part makes templates from the relation's main or
 * passive model and passes them to ModelingFieldMappingUtil together with the list to fill. When
 * one part fails to parse, the failure is logged as a warning and that part keeps any entries it
 * added before the exception.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.util;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComLocalEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 元素关联关系处理
 */
public class MappingRelationUtil {

	/**
	 * Used only to warn about configuration strings that fail to parse; the warning includes the
	 * raw string.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(MappingRelationUtil.class);

	public MappingRelationUtil() {
	}

	public MappingRelationUtil(SysModelingRelation relation) {
		this.relation = relation;
	}

	/**
	 * Every value read below comes from this field, so it must be set through the constructor or
	 * setRelation before fieldMappings runs; otherwise the first template creation throws
	 * NullPointerException.
	 */
	private SysModelingRelation relation;

	public SysModelingRelation getRelation() {
		return relation;
	}

	public void setRelation(SysModelingRelation relation) {
		this.relation = relation;
	}

	/**
	 * 返回主组件Mapping样例
	 *
	 * @param comLocalEnum
	 * @return
	 */
	private ModelingFieldMapping getTempModel(
			MappingComLocalEnum comLocalEnum) {
		// Each call builds a new template tied to the relation, on the main model side, carrying
		// the location tag and the relation name as component title.
		ModelingFieldMapping mapping = new ModelingFieldMapping(relation);
		ModelingAppModel modelingAppModel = relation.getModelMain();
		mapping.setModelMain(modelingAppModel);
		mapping.setLocal(comLocalEnum);
		mapping.setFdComTitle(relation.getFdName());
		return mapping;
	}

	/**
	 * 返回被动组件Mapping样例
	 *
	 * @param comLocalEnum
	 * @return
	 */
	private ModelingFieldMapping getTempPassiveModel(
			MappingComLocalEnum comLocalEnum) {
		ModelingFieldMapping mapping = new ModelingFieldMapping(relation);
		// Same as getTempModel except that the passive model is stored through setModelMain, so
		// code reading the model from these mappings sees the passive side.
		ModelingAppModel modelingAppModel = relation.getModelPassive();
		mapping.setModelMain(modelingAppModel);
		mapping.setLocal(comLocalEnum);
		mapping.setFdComTitle(relation.getFdName());
		return mapping;
	}

	/**
	 * The result order is fixed: widget entry, return, where, then search, sort, select and out.
	 * For example, show type "0" gives all seven parts, while "2" or null stops after where.
	 */
	public List<ModelingFieldMapping> fieldMappings() {
		List<ModelingFieldMapping> allMapping = new ArrayList<>();
		ModelingFieldMapping relationMapping = relationWidgetMapping();
		allMapping.add(relationMapping);
		List<ModelingFieldMapping> returnMapping = returnMapping();
		allMapping.addAll(returnMapping);
		List<ModelingFieldMapping> whereMapping = whereMapping();
		allMapping.addAll(whereMapping);
		if ("0".equals(relation.getFdShowType()) || "1".equals(relation.getFdShowType())) {
			List<ModelingFieldMapping> searchMapping = searchMapping();
			allMapping.addAll(searchMapping);
			List<ModelingFieldMapping> sortMapping = sortMapping();
			allMapping.addAll(sortMapping);
			List<ModelingFieldMapping> selectMapping = selectMapping();
			allMapping.addAll(selectMapping);
			List<ModelingFieldMapping> outMapping = outMapping();
			allMapping.addAll(outMapping);
		}
		return allMapping;
	}

	private ModelingFieldMapping relationWidgetMapping() {
		// Exactly one entry is added even when the widget id is empty, so the returned list is
		// never empty.
		ModelingFieldMapping mapping = getTempModel(MappingComLocalEnum.RELATION);
		mapping.setFdFieldId(relation.getFdWidgetId());
		return mapping;
	}

	private List<ModelingFieldMapping> returnMapping() {
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		String fdReturn = relation.getFdReturn();
		// An empty return setting gives an empty list; otherwise the whole string goes to
		// coverJSONArray with a passive-side template.
		if (StringUtil.isNotNull(fdReturn)) {
			ModelingFieldMapping mapping = getTempPassiveModel(MappingComLocalEnum.RETURN);
			try {
				ModelingFieldMappingUtil.coverJSONArray(fdReturn, mapping,
						mappingList);
			} catch (Exception e) {
				logger.warn("格式转换失败【" + fdReturn + "】", e);
			}
		}
		return mappingList;
	}

	private List<ModelingFieldMapping> whereMapping() {
		String fdInWhere = relation.getFdInWhere();
		if (StringUtil.isNull(fdInWhere)) {
			return new ArrayList<>();
		}
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.WHERE);
		ModelingFieldMapping mappingTarget = getTempPassiveModel(
				MappingComLocalEnum.WHERE);
		try {
			// Parsing happens inside the try, so a malformed item ends the loop but keeps the
			// entries added before it.
			JSONArray fdJson = JSONArray.fromObject(fdInWhere);
			for (int i = 0; i < fdJson.size(); i++) {
				JSONObject fItem = fdJson.getJSONObject(i);
				// Keys are checked first because json-lib getJSONObject throws on a missing key.
				// name.value always maps to the passive model, and expression.value maps to the
				// main model only when type.value is "2". For example,
				// {"name":{"value":"a"},"type":{"value":"2"},"expression":{"value":"b"}} adds a on
				// the passive side and b on the main side, while type "1" adds only a.
				if (fItem.containsKey("name")) {
					JSONObject name = fItem.getJSONObject("name");
					ModelingFieldMappingUtil.putMappingList(
							name.getString("value"), mappingTarget,
							mappingList);
				}
				if (fItem.containsKey("type") && fItem.containsKey("expression")) {
					JSONObject type = fItem.getJSONObject("type");
					if (type.containsKey("value") && "2".equals(type.getString("value"))) {
						JSONObject expression = fItem.getJSONObject("expression");
						ModelingFieldMappingUtil.putMappingList(
								expression.getString("value"), mappingMain,
								mappingList);
					}
				}
			}
		} catch (Exception e) {
			logger.warn("格式转换失败【" + fdInWhere + "】", e);
		}
		return mappingList;
	}

	private List<ModelingFieldMapping> searchMapping() {
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		String fdOutSearch = relation.getFdOutSearch();
		if (StringUtil.isNotNull(fdOutSearch)) {
			ModelingFieldMapping mapping = getTempPassiveModel(MappingComLocalEnum.SEARCH);
			try {
				ModelingFieldMappingUtil.coverJSONArray(
						fdOutSearch, mapping, mappingList);
			} catch (Exception e) {
				logger.warn("格式转换失败【" + fdOutSearch + "】", e);
			}
		}
		return mappingList;
	}

	private List<ModelingFieldMapping> sortMapping() {
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		String fdOutSort = relation.getFdOutSort();
		if (StringUtil.isNotNull(fdOutSort)) {
			ModelingFieldMapping mapping = getTempPassiveModel(MappingComLocalEnum.SORT);
			try {
				JSONArray array = JSONArray
						.fromObject(fdOutSort);
				for (int i = 0; i < array.size(); i++) {
					JSONObject fItem = array.getJSONObject(i);
					// There is no presence check here, so an item without name throws, the
					// exception is logged, and entries from earlier items are kept.
					JSONObject name = fItem.getJSONObject("name");
					ModelingFieldMappingUtil.putMappingList(
							name.getString("value"), mapping,
							mappingList);
				}
			} catch (Exception e) {
				logger.warn("格式转换失败【" + fdOutSort + "】", e);
			}
		}
		return mappingList;
	}

	private List<ModelingFieldMapping> selectMapping() {
		List<ModelingFieldMapping> mappingList = new ArrayList<>();
		String fdOutSelect = relation.getFdOutSelect();
		if (StringUtil.isNotNull(fdOutSelect)) {
			ModelingFieldMapping mapping = getTempPassiveModel(MappingComLocalEnum.SELECT);
			try {
				ModelingFieldMappingUtil.coverJSONArray(
						fdOutSelect, mapping, mappingList);
			} catch (Exception e) {
				logger.warn("格式转换失败【" + fdOutSelect + "】", e);
			}
		}
		return mappingList;
	}

	private List<ModelingFieldMapping> outMapping() {
		List<ModelingFieldMapping> mappings = new ArrayList<>();
		String fdOutParam = relation.getFdOutParam();
		if (StringUtil.isNull(fdOutParam)) {
			return mappings;
		}
		ModelingFieldMapping mappingMain = getTempModel(MappingComLocalEnum.OUT);
		ModelingFieldMapping mappingTarget = getTempPassiveModel(MappingComLocalEnum.OUT);
		try {
			JSONArray fdJson = JSONArray.fromObject(fdOutParam);
			for (int i = 0; i < fdJson.size(); i++) {
				JSONObject fItem = fdJson.getJSONObject(i);
				// mainParam values go to the main side and passiveParam values go to the passive
				// side. optString yields an empty string instead of throwing when value is absent.
				if (fItem.get("mainParam") != null) {
					JSONObject mainParam = fItem.getJSONObject("mainParam");
					ModelingFieldMappingUtil.putMappingList(
							mainParam.optString("value"), mappingMain,
							mappings);
				}
				if (fItem.get("passiveParam") != null) {
					JSONObject passiveParam = fItem.getJSONObject("passiveParam");
					ModelingFieldMappingUtil.putMappingList(
							passiveParam.optString("value"), mappingTarget,
							mappings);
				}
			}
		} catch (Exception e) {
			logger.warn("格式转换失败【" + fdOutParam + "】", e);
		}
		return mappings;
	}

}
