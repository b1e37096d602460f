/*
 * Builds lists of ModelingFieldMapping entries, each a copy of a source mapping's properties with
 * a freshly generated fdId and one field id. The field ids come from a JSON config array, a single
 * id or list of ids, a field/fieldSub array, or a formula string. For formulas, the model's
 * dictionary is fetched through the modelingAppModelService bean, flattened into main, detail,
 * detail.column and attachment names, and only names that appear in the formula are kept. Every
 * method appends to the caller's list rather than returning a new one. Formula and field-array
 * parse failures are logged as warnings and swallowed.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.util;

import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

public class ModelingFieldMappingUtil {

	private static final Logger logger = LoggerFactory
			.getLogger(ModelingFieldMappingUtil.class);

	public static String USER_INPUT_TYPE = "_inputType";

	/**
	 * Field ids that putMappingList drops, so these properties never get a mapping of their own
	 * through it.
	 */
	private static String[] MAIN_DOC_PROPERTY = {"docCreateTime", "fdId",
			"fdNumber", "docCreator", "docSubject",
			"hbmParent"};

	/**
	 * 将配置转换成ModelingFieldMapping 模型
	 * 
	 * @param jsonArray
	 * @param sourceMapping
	 * @param mappingList
	 */
	public static void coverJSONArray(String jsonArray,
			ModelingFieldMapping sourceMapping,
			List<ModelingFieldMapping> mappingList) {

		// There is no catch here, so a malformed string throws to the caller.
		JSONArray array = JSONArray.fromObject(jsonArray);
		for (int i = 0; i < array.size(); i++) {
			JSONObject fItem = array.getJSONObject(i);
			// Items without "name" are ignored; an item with no "type", or any type other than
			// USER_INPUT_TYPE, yields one mapping, e.g. {name:"f1",type:"text"} adds f1.
			if (fItem.containsKey("name")) {
				if (!fItem.containsKey("type")
						|| !USER_INPUT_TYPE.equals(fItem.getString("type"))) {
					// 非用户输入的配置
					ModelingFieldMapping mappingItem = new ModelingFieldMapping();

					// copyProperties also copies the source's fdId, so the next line must
					// overwrite it to give each entry its own id.
					BeanUtils.copyProperties(sourceMapping, mappingItem);

					mappingItem.setFdId(IDGenerator.generateID());
					mappingItem.setFdFieldId(fItem.getString("name"));
					mappingList.add(mappingItem);
				}
			}
		}
	}

	/**
	 * 构建单个字段实体转换ModelingFieldMapping 模型
	 * 
	 * @param fieldId
	 * @param sourceMapping
	 * @param mappingList
	 */
	public static void putMappingList(String fieldId,
			ModelingFieldMapping sourceMapping,
			List<ModelingFieldMapping> mappingList) {

		if (StringUtil.isNull(fieldId)) {
			return;
		}
		// Example: "docSubject" returns here and adds nothing.
		if (Arrays.asList(MAIN_DOC_PROPERTY).contains(fieldId)) {
			return;
		}
		ModelingFieldMapping mappingItem = new ModelingFieldMapping();

		BeanUtils.copyProperties(sourceMapping, mappingItem);

		mappingItem.setFdId(IDGenerator.generateID());
		mappingItem.setFdFieldId(fieldId);
		mappingList.add(mappingItem);

	}

	/**
	 * 批量转换字段ID
	 * 
	 * @param fieldIds
	 *            字段ID
	 * @param sourceMapping
	 * @param mappingList
	 */
	public static void putMappingList(List<String> fieldIds,
			ModelingFieldMapping sourceMapping,
			List<ModelingFieldMapping> mappingList) {
		if (ArrayUtil.isEmpty(fieldIds)) {
			return;
		}
		// Ids are not de-duplicated, so a repeated id yields one entry per occurrence.
		for (String ids : fieldIds) {
			putMappingList(ids, sourceMapping,
					mappingList);
		}
	}

	/**
	 * 解析公式字段
	 * 
	 * @param expression
	 *            公式键值对
	 * @param sourceMapping
	 * @param mappingList
	 */
	public static void parserFormula(JSONObject expression,
			ModelingFieldMapping sourceMapping,
			List<ModelingFieldMapping> mappingList) {

		// optString avoids an exception when the key is absent.
		String value = expression.optString("value");
		if (StringUtil.isNull(value)) {
			return;
		}

		// The dictionary lookup and name matching finish before putMappingList runs, so a failure
		// there adds nothing for this formula.
		try {
			List<String> expressFieldIds = filterFormulaExpress(value,
					sourceMapping.getModelMain());

			putMappingList(expressFieldIds, sourceMapping, mappingList);
		} catch (Exception e) {
			logger.warn("公式转换失败【" + expression + "】", e);
		}
	}

	/**
	 * 解析公式字段
	 * 
	 * @param value
	 *            公式
	 * @param sourceMapping
	 * @param mappingList
	 */
	public static void parserFormula(String value,
			ModelingFieldMapping sourceMapping,
			List<ModelingFieldMapping> mappingList) {
		// No null check here; filterFormulaExpress returns an empty list itself for a null or
		// empty formula.
		try {
			List<String> expressFieldIds = filterFormulaExpress(value,
					sourceMapping.getModelMain());

			putMappingList(expressFieldIds, sourceMapping, mappingList);
		} catch (Exception e) {
			logger.warn("公式转换失败【" + value + "】", e);
		}
	}

	/**
	 * 过滤公式中的字段ID
	 * 
	 * @param expressValue
	 * @param model
	 * @return
	 * @throws Exception
	 */
	public static List<String> filterFormulaExpress(String expressValue,
			ModelingAppModel model) throws Exception {
		if (StringUtil.isNull(expressValue)) {
			return new ArrayList<>();
		}
		// The dictionary is loaded again on every call; a null result means the dictionary had no
		// "mains" entry.
		Set<String> allDictName = getAllDictName(model.getFdId());

		if (allDictName == null) {
			return new ArrayList<>();
		}
		List<String> fieldIds = new ArrayList<>();

		// The names come from a HashSet, so the order of the returned ids is not fixed.
		for (String name : allDictName) {
			// fdId is never returned, even when the formula references it.
			if ("fdId".equals(name)) {
				continue;
			}
			// %24 is the URL-encoded "$", so the name my_input matches either $my_input$ or
			// %24my_input%24, and the detail column tbl.amt matches $tbl.amt$.
			String exp = "$" + name + "$";
			String expd = "%24" + name + "%24";
			// 过滤公式中用到了的字段属性
			// my_input$.$my_input$.$fdId$和%24my_input%24.%24my_input%24.%24fdId%24
			if (expressValue.indexOf(exp) > -1) {
				fieldIds.add(name);
				// continue ensures a name used in both forms is still added only once.
				continue;
			}
			// 用于处理表达式中使用%24my_input%24这样的情况
			if (expressValue.indexOf(expd) > -1) {
				fieldIds.add(name);
				continue;
			}

		}
		return fieldIds;
	}

	/**
	 * 查询应用模型配置
	 * 
	 * @param modelId
	 * @return
	 */
	private static Set<String> getAllDictName(String modelId) throws Exception {
		IModelingAppModelService modelingAppModelService = (IModelingAppModelService) SpringBeanUtil
				.getBean("modelingAppModelService");
		JSONObject dictJson = modelingAppModelService
				.getDictDataByAppModelId(modelId);
		Set<String> allDictName = new HashSet<>();
		// A missing "mains" key gives null, which filterFormulaExpress turns into an empty list.
		if (!dictJson.containsKey("mains")) {
			return null;
		}
		JSONArray mains = dictJson.getJSONArray("mains");
		addDictDataSet(allDictName, mains, "mains");
		// details
		JSONArray details = dictJson.getJSONArray("details");
		addDictDataSet(allDictName, details, "details");
		// attachments
		JSONArray attachments = dictJson.getJSONArray("attachments");
		addDictDataSet(allDictName, attachments, "attachments");

		return allDictName;
	}

	private static void addDictDataSet(Set<String> allDictName,
			JSONArray array, String type) {
		for (int i = 0; i < array.size(); i++) {
			JSONObject item = array.getJSONObject(i);
			String name = item.getString("name");
			allDictName.add(name);
			// A detail named tbl with column amt adds both "tbl" and "tbl.amt", which lets
			// formulas that reference detail columns match.
			if ("details".equals(type)) {
				JSONArray cols = item.getJSONArray("cols");
				for (int j = 0; j < cols.size(); j++) {
					JSONObject colItem = cols.getJSONObject(j);

					String colName = name + "." + colItem.getString("name");
					allDictName.add(colName);
				}
			}
		}
	}

	/**
	 * 解析单行字符串配置
	 * 
	 * @param fdJsonStr
	 * @param sourceMapping
	 * @param mappingList
	 */
	public static void coverField(String fdJsonStr,
			ModelingFieldMapping sourceMapping,
			List<ModelingFieldMapping> mappingList) {
		if (StringUtil.isNull(fdJsonStr)) {
			return;
		}
		try {
			JSONArray fdJson = JSONArray.fromObject(fdJsonStr);
			// The same call path handles any parse error by logging it and adding nothing.
			coverField(fdJson, sourceMapping, mappingList);
		} catch (Exception e) {
			logger.warn("格式转换失败【" + fdJsonStr + "】", e);
		}
	}
	/**
	 * 解析字段对象数组
	 * 
	 * @param fdJsonArray
	 * @param sourceMapping
	 * @param mappingList
	 */
	public static void coverField(JSONArray fdJsonArray,
			ModelingFieldMapping sourceMapping,
			List<ModelingFieldMapping> mappingList) {
		try {
			JSONArray fdJson = JSONArray.fromObject(fdJsonArray);
			for (int i = 0; i < fdJson.size(); i++) {
				JSONObject fItem = fdJson.getJSONObject(i);
				// "field" and "fieldSub" each go through putMappingList, so an item can add up to
				// two entries, and main document properties are still filtered out.
				if (fItem.containsKey("field"))  {
					putMappingList(fItem.getString("field"), sourceMapping,
							mappingList);
				}
				if(fItem.containsKey("fieldSub")) {
					putMappingList(fItem.getString("fieldSub"), sourceMapping,
							mappingList);
				}
			}
		} catch (Exception e) {
			logger.warn("格式转换失败【" + fdJsonArray + "】", e);
		}
	}
}
