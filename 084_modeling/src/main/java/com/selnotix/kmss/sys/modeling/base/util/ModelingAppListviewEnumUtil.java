/*
 * Builds the operator and input-type option lists used by list-view filters from the configured
 * column enumerations, and resolves the display text of a field path against the data
 * dictionaries. getAllEnum builds a new keyed object on every call. getAllEnumNoKey and
 * getOperatorMappingRelation fill static caches once under the class lock and return the same
 * shared instance after that. getPropertyByFieldAndType splits a pipe-separated path and calls
 * getPropertyText for each segment. getPropertyText finds the model's dictionary, gathers
 * form-template language labels through getFormTemplateLangInfo and buildFormTemplateLangInfo, and
 * passes label building to ModelingAppListviewDictUtil.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.enums.ColumnEnums;
import com.sunbor.web.tag.enums.Type;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 构建枚举对象用于列表视图的过滤
 */
public class ModelingAppListviewEnumUtil {

    private static final Logger logger = LoggerFactory.getLogger(ModelingAppListviewEnumUtil.class);

	/**
	 * Cache of operator placeholders to query symbols, filled on first use by
	 * getOperatorMappingRelation; it is public and mutable, and the same instance is handed to
	 * every caller.
	 */
	public static final Map<String, String> relationMap = new HashMap<>();

	/**
	 * Flat cache mapping each enum value to its localized label, filled on first use by
	 * getAllEnumNoKey and shared by all callers.
	 */
	public static final JSONObject allEnumNoKey = new JSONObject();

	/**
	 * Nothing is cached here, so labels are resolved again on every call; the result has six keys,
	 * each holding an array of {"value","text"} objects.
	 */
	public static JSONObject getAllEnum() throws Exception {

		JSONObject resultJSON = new JSONObject();
		ColumnEnums columnEnums = EnumerationTypeUtil.newInstance().getColumnEnums();
		Type stringType = columnEnums.findType("mainData_insystem_operator_string");
		putTypeToResult(resultJSON, "operatorString", stringType);
		Type numType = columnEnums.findType("mainData_insystem_operator_num");
		putTypeToResult(resultJSON, "operatorNum", numType);
		Type timeType = columnEnums.findType("mainData_insystem_operator_time");
		putTypeToResult(resultJSON, "operatorTime", timeType);
		Type enumType = columnEnums.findType("mainData_insystem_operator_enum");
		putTypeToResult(resultJSON, "operatorEnum", enumType);
		Type inputType = columnEnums.findType("mainData_insystem_inputType");
		putTypeToResult(resultJSON, "inputValue", inputType);
        Type relateType = columnEnums.findType("mainData_show_relateType");
        putTypeToResult(resultJSON, "relateType", relateType);
		return resultJSON;

	}

	/**
	 * 操作符与查询符号的映射关系
	 */
	public static synchronized Map<String, String> getOperatorMappingRelation() {
		// The check and the fill must run under the method's lock so that two threads cannot fill
		// the map together; the numbered "2" variants map to the same symbols as their plain
		// forms.
		if (relationMap.isEmpty()) {
			relationMap.put("!{equal}", "=");
			// Unlike the other entries this is a pattern, not a symbol: the caller is expected to
			// substitute the !{value} placeholder into it.
			relationMap.put("!{contain}", "%!{value}%");
			relationMap.put("!{less}", "<");
			relationMap.put("!{lessEqual}", "<=");
			relationMap.put("!{more}", ">");
			relationMap.put("!{moreEqual}", ">=");
			relationMap.put("!{less2}", "<");
			relationMap.put("!{more2}", ">");
			relationMap.put("!{lessEqual2}", "<=");
			relationMap.put("!{moreEqual2}", ">=");
		}
		return relationMap;
	}

	/**
	 * Unknown or null keys return an empty string rather than null, so callers can concatenate the
	 * result without a check.
	 */
	public static String getOperator(String key) throws Exception {
		Map<String, String> relationMap = getOperatorMappingRelation();
		if (relationMap.containsKey(key)) {
			return relationMap.get(key);
		} else {
			return "";
		}
	}

	public static synchronized JSONObject getAllEnumNoKey() throws Exception {

		// The map is filled only while empty, so the first successful call fixes the contents for
		// the process lifetime; relateType is not included here.
		if (allEnumNoKey.isEmpty()) {
			ColumnEnums columnEnums = EnumerationTypeUtil.newInstance().getColumnEnums();
			Type stringType = columnEnums.findType("mainData_insystem_operator_string");
			// The empty key selects the flat branch of putTypeToResult, so all five types merge
			// into one value-to-label object, and a value repeated in a later type overwrites the
			// earlier label.
			putTypeToResult(allEnumNoKey, "", stringType);
			Type numType = columnEnums.findType("mainData_insystem_operator_num");
			putTypeToResult(allEnumNoKey, "", numType);
			Type timeType = columnEnums.findType("mainData_insystem_operator_time");
			putTypeToResult(allEnumNoKey, "", timeType);
			Type enumType = columnEnums.findType("mainData_insystem_operator_enum");
			putTypeToResult(allEnumNoKey, "", enumType);
			Type inputType = columnEnums.findType("mainData_insystem_inputType");
			putTypeToResult(allEnumNoKey, "", inputType);
		}
		return allEnumNoKey;
	}

	/**
	 * Two modes: a non-empty key stores an array of {"value","text"} objects under that key, and
	 * an empty key writes each value straight into resultJSON as a value-to-label pair.
	 */
	private static void putTypeToResult(JSONObject resultJSON, String key, Type type){
		// 已存在则不处理
		if(resultJSON.containsKey(key)){
		    return;
		}
		if (StringUtil.isNull(key)) {
			for (int i = 0; i < type.getValueLabels().size(); i++) {
				ValueLabel valueLabel = (ValueLabel) type.getValueLabels().get(i);
				String _bundle = valueLabel.getBundle();
				// A value label without its own resource bundle falls back to the bundle of its
				// enclosing type.
				if (StringUtil.isNull(_bundle)) {
					_bundle = type.getBundle();
				}
				String label = ResourceUtil.getString(valueLabel.getLabelKey(), _bundle);
				resultJSON.put(valueLabel.getValue(), label);

			}
		} else {
			// Example: key "operatorNum" with two labels gives
			// {"operatorNum":[{"value":v1,"text":t1},{"value":v2,"text":t2}]}.
			JSONArray array = new JSONArray();
			for (int i = 0; i < type.getValueLabels().size(); i++) {
				JSONObject valueJSON = new JSONObject();
				ValueLabel valueLabel = (ValueLabel) type.getValueLabels().get(i);
				String _bundle = valueLabel.getBundle();
				if (StringUtil.isNull(_bundle)) {
					_bundle = type.getBundle();
				}
				String label = ResourceUtil.getString(valueLabel.getLabelKey(), _bundle);
				valueJSON.put("value", valueLabel.getValue());
				valueJSON.put("text", label);
				array.add(valueJSON);

			}
			resultJSON.put(key, array);
		}
	}

	/**
	 * 根据字段值取属性值
	 * @param baseModel  模型对象
	 * @param field      字段值 如a|b|c
	 * @param fieldType  类名数组
	 * @return
	 */
	public static String getPropertyByFieldAndType(BaseModel baseModel, String field, String fieldType) {
		// An empty path, or a model type not matched below, ends in an empty or partly empty
		// result instead of an error.
		String result = "";
		String fdModelName = "";

		if (baseModel instanceof ModelingAppListviewBase) {
			fdModelName = ((ModelingAppListviewBase) baseModel).getFdModelName();
		} else if (baseModel instanceof ModelingAppMobileListView) {
			fdModelName = ((ModelingAppMobileListView) baseModel).getFdModel().getFdMainModelName();
		} else if (baseModel instanceof ModelingAppCollectionView) {
			fdModelName = ((ModelingAppCollectionView) baseModel).getFdModel().getFdMainModelName();
		} else if (baseModel instanceof ModelingGantt) {
			fdModelName = ((ModelingGantt) baseModel).getModelMain().getFdMainModelName();
		} else if (baseModel instanceof ModelingCalendar) {
            fdModelName = ((ModelingCalendar) baseModel).getModelMain().getFdMainModelName();
        }
		// Prepending the model name pairs segment j of field with segment j of the type list. For
		// example, with field "a|b", fieldType "X" and model "M", the types become "M|X", so "a"
		// is resolved in M and "b" in X. fieldType must therefore hold at least one segment fewer
		// than field.
		fieldType = fdModelName + '|' + fieldType;
		String[] fieldArray = field.split("\\|");
		String[] fieldTypeArray = fieldType.split("\\|");
		StringBuffer propertyText = new StringBuffer();
		for (int j = 0; j < fieldArray.length; j++) {
			propertyText.append(getPropertyText(fieldArray[j], fieldTypeArray[j], baseModel) + ".");
		}
		// Every segment appends text plus a dot, so the trailing dot is cut off; a segment that
		// cannot be resolved still adds "", as in "textA." for two segments.
		if (propertyText.length() > 0) {
			result = propertyText.substring(0, propertyText.length() - 1);
		}
		return result;
	}

	/**
	 * 根据字段名取属性值
	 *
	 * @param fdPropertyName
	 * @param fdModelName
	 * @param baseModel
	 * @return
	 */
	public static String getPropertyText(String fdPropertyName,
                                         String fdModelName, BaseModel baseModel) {
		// A blank property or model name yields "", which getPropertyByFieldAndType still joins
		// with a dot.
		if (StringUtil.isNotNull(fdPropertyName)
				&& StringUtil.isNotNull(fdModelName)) {
			String fdModelId = "";
			if (baseModel instanceof ModelingAppListviewBase) {
				fdModelId = ((ModelingAppListviewBase) baseModel).getFdModel().getFdId();
			} else if (baseModel instanceof ModelingAppMobileListView) {
				fdModelId = ((ModelingAppMobileListView) baseModel).getFdModel().getFdId();
			} else if (baseModel instanceof ModelingAppCollectionView) {
				fdModelId = ((ModelingAppCollectionView) baseModel).getFdModel().getFdId();
			} else if (baseModel instanceof ModelingGantt) {
				fdModelId = ((ModelingGantt) baseModel).getModelMain().getFdId();
			} else if (baseModel instanceof ModelingCalendar) {
                fdModelId = ((ModelingCalendar) baseModel).getModelMain().getFdId();
            }
			// Without a model id, neither the extended dictionary nor the form labels can be
			// looked up, so the result is empty.
			if(StringUtil.isNull(fdModelId)) {
				return "";
			}
			SysDictModel sysDictModel;

			// Models in the main-model package have per-model field dictionaries, so they are
			// looked up with the model id; other models use the static dictionary.
			if (fdModelName.contains("com.selnotix.kmss.sys.modeling.main.model")) {
				// 扩展字段模型在当前业务模型背景下找
				sysDictModel = ModelingAppListviewDictUtil.getSysDictModel(fdModelName, fdModelId);
			} else {
				// 其他模型字典以静态字典为准
				sysDictModel = SysDataDict.getInstance().getModel(fdModelName);
			}

			if (sysDictModel != null) {
				if (sysDictModel.getPropertyMap().containsKey(fdPropertyName)) {
					SysDictCommonProperty property = sysDictModel.getPropertyMap()
							.get(fdPropertyName);

                    // 获取表单多语言信息
                    List<SysDictCommonProperty> propertyList = sysDictModel.getPropertyList();
                    // This runs a form-template query each time a field resolves, so a
                    // multi-segment path queries once per segment.
                    JSONObject propLangInfo = buildFormTemplateLangInfo(propertyList, fdModelId);
                    // 构建Label和DisplayLabel
                    Map<String, String> parentLabel = ModelingAppListviewDictUtil.getParentLabel(propertyList);
                    return ModelingAppListviewDictUtil.buildeFieldText(propLangInfo, parentLabel, property);

				} else {
					// This is the only name resolved outside the dictionary; any other missing
					// property gives "".
					if ("LbpmExpecterLog_fdHandler".equals(fdPropertyName)) {
						return "当前处理人(流程)";//超出字典只处理该特殊字段
					}
				}
			}
		}

		return "";
	}

    /**
     * 获取表单模板多语言信息
     *
     * @param fdModelId 模型ID
     * @return 表单多语言信息数组
     */
    public static JSONArray getFormTemplateLangInfo(String fdModelId) {
        // An empty array is returned when no template row exists or the query fails; errors are
        // logged, not thrown.
        JSONArray array = new JSONArray();

        try {
            // 构建查询条件
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormTemplate");
            hqlInfo.setSelectBlock("sysFormTemplate.fdMultiLangContent");
            hqlInfo.setWhereBlock("sysFormTemplate.fdModelId = :fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);

            // 执行查询
            IModelingAppListviewService modelingAppListviewService = (IModelingAppListviewService) SpringBeanUtil
                    .getBean("modelingAppListviewService");
            // Only the first matching template's language content is used, even if several
            // templates share the model id.
            Object obj = modelingAppListviewService.getBaseDao().findFirstOne(hqlInfo);

            // 转换结果
            if (obj != null) {
                // The stored content is parsed as a JSON array of field entries, each carrying
                // "c_id" and "c_option".
                array = JSONArray.fromObject(obj);
            }
        } catch (Exception e) {
            logger.warn("查询表单模板多语言信息失败：", e);
        }

        return array;
    }

    /**
     * 构建表单模板多语言信息
     *
     * @param propertyList 字段列表
     * @param fdModelId 模型ID
     * @return 字段多语言信息
     */
    public static JSONObject buildFormTemplateLangInfo(List<SysDictCommonProperty> propertyList, String fdModelId) {
        JSONObject propLangInfo = new JSONObject();

        try {
            // 获取多语言信息
            JSONArray langInfo = getFormTemplateLangInfo(fdModelId);

            // For each property, the entries are scanned in order, so the cost is the number of
            // properties times the number of entries.
            if (langInfo != null && langInfo.size() > 0) {
                // 遍历所有属性
                for (SysDictCommonProperty prop : propertyList) {
                    String name = prop.getName();

                    // 查找匹配的多语言信息
                    for (int i = 0; i < langInfo.size(); i++) {
                        JSONObject obj = langInfo.getJSONObject(i);

                        // Entries are matched by "c_id" against the dictionary property name, and
                        // the first match wins.
                        if (obj.containsKey("c_id") && obj.getString("c_id").equals(name)) {
                            JSONObject option = obj.getJSONObject("c_option");

                            if (option != null) {
                                // 获取字段标签
                                JSONObject label = null;
                                // "content" is preferred over "label" when an option carries both.
                                if (option.containsKey("content")) {
                                    label = option.getJSONObject("content");
                                } else if (option.containsKey("label")) {
                                    label = option.getJSONObject("label");
                                }

                                if (label != null) {
                                    propLangInfo.put(name, label);
                                }
                            }
                            // The loop stops at the first matching entry even when it has no
                            // usable label, so later entries with the same id are never checked.
                            break; // 已找到匹配，无需继续循环
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On failure the labels collected so far are still returned, so the result may be
            // partial.
            logger.warn("构建表单字段多语言失败：", e);
        }

        return propLangInfo;
    }
}
