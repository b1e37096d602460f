/*
 * Collects placeholder replacements for a notification in four kinds (plain text, per-language
 * field values, model properties and dates), then writes them to one JSON string with toJson and
 * reads such a string back with fromJson. The add methods return this so calls can be chained.
 * Model and date entries are kept as references and raw values. They become per-language strings
 * only in toJson, using the data dictionary, the supported language list and SysNotifyLangUtil.
 * fromJson puts text entries back into replaceTextMap and merges the field, model and date
 * sections into replaceFieldMap, since by then each is already a language-to-string map.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 通知替换项配置
 */
public class NotifyReplace {

	

	private static final Log logger = LogFactory.getLog(NotifyReplace.class);

	public Map<String, String> getReplaceTextMap() {
		return replaceTextMap;
	}
	public List<NotifyReplaceModel> getReplaceModelList() {
		return replaceModelList;
	}
	public Map<String, Map<String, String>> getReplaceFieldMap() {
		return replaceFieldMap;
	}



	/**
	 * Plain replacements, key to final text; a repeated key overwrites the earlier value.
	 */
	private Map<String, String> replaceTextMap = new HashMap<>();

	/**
	 * Model-backed entries in insertion order; each holds the model by reference, so its property
	 * is read when toJson runs, not when the entry is added.
	 */
	private List<NotifyReplaceModel> replaceModelList = new ArrayList<>();
	
	/**
	 * Key to a map of language code to text, with "default" holding the fallback; after fromJson
	 * it also holds the resolved model and date entries.
	 */
	private Map<String, Map<String,String>> replaceFieldMap = new HashMap<>();
	
	/**
	 * Key to a date and format type, turned into per-language strings only in toJson.
	 */
	private Map<String,NotifyReplaceDate> replaceDateMap = new HashMap<>();

	public Map<String, NotifyReplaceDate> getReplaceDateMap() {
		return replaceDateMap;
	}


	/**
	 * 添加文本替换项，多语言字符串也可作为普通文本项添加，因为场景关系，同一场景下，一般同一个文本字段不会同时存在单语言版和多语言版
	 * @param replaceKey 替换key
	 * @param value 替换值
	 * @return
	 */
	public NotifyReplace addReplaceText(String replaceKey, String value) {
		if(StringUtil.isNull(replaceKey)) {
			return this;
		}
		replaceTextMap.put(replaceKey, value);
		return this;
	}

	/**
	 * 添加来自具体模型数据的替换
	 * @param replaceKey 替换key
	 * @param model 模型对象
	 * @param langPropName 字段名称，应当配置在model数据字典中
	 * @return
	 */
	public NotifyReplace addReplaceModel(String replaceKey, IBaseModel model, String langPropName) {
		if(StringUtil.isNull(replaceKey)) {
			return this;
		}
		// A missing model still registers the key, as empty text, so the key is still written out
		// with an empty value.
		if(model == null) {
			return addReplaceText(replaceKey, "");
		}
		SysDictModel dictModel = SysDataDict.getInstance().getModel(ModelUtil.getModelClassName(model));
		if(StringUtil.isNull(langPropName)) {
			// 取getter路径，注意是多语言翻译前缀，如documentSubject
			langPropName = dictModel.getDisplayProperty();
		}
		if(StringUtil.isNull(langPropName)) {
			logger.error("langPropName不能为空，replaceKey："+replaceKey);
		} else {
			// Only properties declared in the model's data dictionary are accepted, because toJson
			// looks the property up there again to choose between multilingual, enum and plain
			// handling.
			SysDictCommonProperty prop = dictModel.getPropertyMap().get(langPropName);
			if( prop!= null) {
				replaceModelList.add(new NotifyReplaceModel(replaceKey,model,langPropName));
			} else {
				logger.error("数据字段中找不到属性："+langPropName);
			}

		}
		return this;
	}
	
/**
 * Adds one language variant of a field; a blank language is stored under "default", and a repeated
 * key and language pair overwrites the earlier value. Example: ("title", "en-US", "Hi") then
 * ("title", null, "Hello") gives title -> {en-US: Hi, default: Hello}.
 */
public NotifyReplace addReplaceField(String replaceKey,String language,String value) {
		
		if(StringUtil.isNull(replaceKey)) {
			return this;
		}
		
		Map<String,String> replaceMap = replaceFieldMap.get(replaceKey);
		if(replaceMap == null) {
			replaceMap = new HashMap<>();
			replaceFieldMap.put(replaceKey, replaceMap);
		}	
		
		if(StringUtil.isNull(language)) {
			language = "default";
		}
		replaceMap.put(language, value);	
			
		return this;
	}

/**
 * Bulk form of addReplaceField taking {key: [{lang, value}, ...]}; entries merge into any existing
 * map for that key, and unlike addReplaceField a blank lang is not turned into "default".
 */
public NotifyReplace addReplaceFieldJson(JSONObject obj) {
	
	if(obj == null) {
		return this;
	}	
	
	for (String replaceKey : (java.util.Set<String>) obj.keySet()) {
		
		JSONArray array = obj.getJSONArray(replaceKey);
		if(array==null) {
			continue;
		}
		
		Map<String, String> replaceMap = replaceFieldMap.get(replaceKey);
		if (replaceMap == null) {
			replaceMap = new HashMap<>();
			replaceFieldMap.put(replaceKey, replaceMap);
		}	
		
		
		for(int i=0;i<array.size();i++) {				
			
			String language = array.getJSONObject(i).getString("lang");
			String value = array.getJSONObject(i).getString("value");
			
			replaceMap.put(language, value);
			
		}
	}
		
	
		
	return this;
}
	
	/**
	 * 添加日期替换项
	 * @param replaceKey 替换key
	 * @param date 替换日期值
	 * @param type 日期格式类型，为空时按datetime处理
	 * @return
	 */
	public NotifyReplace addReplaceDate(String replaceKey, Date date, String type) {
		// Only a null key is rejected here, so an empty key is still stored.
		if(replaceKey == null) {
			return this;
		}
		// A null date becomes an empty text entry, so nothing has to be formatted for it later.
		if(date == null) {
			return addReplaceText(replaceKey, "");
		}
		if(StringUtil.isNull(type)) {
			type = "datetime";
		}
		// Only the first date registered for a key is kept; later calls with the same key leave
		// the entry unchanged.
		NotifyReplaceDate replaceDate = replaceDateMap.get(replaceKey);
		if(replaceDate == null) {
			replaceDate = new NotifyReplaceDate();
			replaceDate.setDate(date);
			replaceDate.setType(type);
			replaceDateMap.put(replaceKey, replaceDate);
		}
		
		return this;
	}
	/**
	 * Builds {replaceText, replaceField, replaceModel, replaceDate} and leaves out empty sections;
	 * every section except replaceText maps a key to an object of language code to string, with
	 * "default" as the fallback.
	 */
	public String toJson() {
		JSONObject notifyReplace = new JSONObject();
		if(!replaceTextMap.isEmpty()) {
			JSONObject replaceText = new JSONObject();
			for(String key : replaceTextMap.keySet()) {
				replaceText.put(key, replaceTextMap.get(key));
			}
			notifyReplace.put("replaceText",replaceText);
		}
		if(!replaceFieldMap.isEmpty()) {
			
			JSONObject replaceField = new JSONObject();
			for(String key : replaceFieldMap.keySet()) {
				
				JSONObject langField = new JSONObject();
				Map<String,String> map = replaceFieldMap.get(key);	
				
				for(String lang : map.keySet()) {
					langField.put(lang, map.get(lang));
				}
			
				replaceField.put(key, langField);
			}	
			
			notifyReplace.put("replaceField",replaceField);
			
		}
		if(!replaceModelList.isEmpty()) {
			JSONObject replaceModel = new JSONObject();
			for(NotifyReplaceModel model : replaceModelList) {
				String replaceKey = model.getReplaceKey();
				JSONObject langField = new JSONObject();
				IBaseModel baseModel = model.getModel();
				String propName = model.getLangPropName();
				// Stays empty if the property is null or reading it throws, so one failing entry
				// does not stop the rest from being written.
				String value = "";
				try {
					Object result = PropertyUtils.getProperty(baseModel, propName);
					if(result != null) {
						value = result.toString();
					}else{
						logger.warn(baseModel.getClass() + "#" + baseModel.getFdId() + "." + propName + "的值为空");
					}
				} catch (IllegalAccessException e) {
					logger.error(e);
				} catch (InvocationTargetException e) {
					logger.error(e);
				} catch (NoSuchMethodException e) {
					logger.error(e);
				} catch (Exception e) {
					logger.error(e);
				}

				List<String> langList = SysLangUtil.getSupportedLangList();
				SysDictModel dictModel = SysDataDict.getInstance().getModel(ModelUtil.getModelClassName(baseModel));
				SysDictCommonProperty prop = dictModel.getPropertyMap().get(propName);
				// Dictionary metadata picks the translation: multilingual properties use the
				// model's per-language values, enums and Boolean properties are translated through
				// their enum labels, and other types get only the default string.
				if(prop.isLangSupport()) {
					addLangField(baseModel, propName, langField, langList);
				} else if(prop.isEnum()){
					addEnumField(prop, value, langField, langList);
				} else {
					String type = prop.getType();
					if("Boolean".equals(type)) {
						addEnumField(prop, value, langField, langList);
					} else {
						// Passing a null language list makes addLangField write only "default".
						addLangField(baseModel, propName, langField, null);
					}
				}
				replaceModel.put(replaceKey, langField);
			}
			notifyReplace.put("replaceModel",replaceModel);
		}
		if(!replaceDateMap.isEmpty()) {
			
			JSONObject replaceDateObj = new JSONObject();
			List<String> langList = SysLangUtil.getSupportedLangList();
			for(String key : replaceDateMap.keySet()) {
				
				JSONObject langField = new JSONObject();
				NotifyReplaceDate replaceDate = replaceDateMap.get(key);
				Date date = replaceDate.getDate();
				String type = replaceDate.getType();
				

				// Each supported language is formatted with its own locale, and empty results are
				// skipped.
				if(langList != null){
					for(String lang : langList){
						Locale locale = ResourceUtil.getLocale(lang);
						String result = SysNotifyLangUtil.convertDateToString(date, type, locale);
						if(StringUtil.isNotNull(result)){
							langField.put(lang, result);
						}
					}
				}
				//获取默认语言的时间
				langField.put("default",SysNotifyLangUtil.convertDateToString(date,type,null));
				replaceDateObj.put(key, langField);

			}	
			
			notifyReplace.put("replaceDate",replaceDateObj);
			
		}
		return notifyReplace.toString();
	}

	/**
	 * Reads the format toJson writes. The replaceModel and replaceDate sections already hold
	 * resolved strings, so they go into replaceFieldMap along with the field entries. A key
	 * present in several sections keeps the last one read, in the order field, model, date. Blank
	 * input leaves this object unchanged.
	 */
	public NotifyReplace fromJson(String notifyReplaceStr) {
		if(StringUtil.isNull(notifyReplaceStr)) {
			return this;
		}
		JSONObject o = JSONObject.fromObject(notifyReplaceStr);
		if(o.containsKey("replaceText")) {
			JSONObject replaceText = JSONObject.fromObject(o.getString("replaceText"));
			for(Object oKey : replaceText.keySet()) {
				String key = (String) oKey;
				replaceTextMap.put(key, replaceText.getString(key));
			}
		}
		if(o.containsKey("replaceField")) {
			JSONObject replaceField = JSONObject.fromObject(o.getString("replaceField"));
			for(Object oKey : replaceField.keySet()) {
				String key = (String) oKey;
				JSONObject langs = replaceField.getJSONObject(key);
				Map<String, String> langPair = new HashMap<String, String>();
				for(Object oLang : langs.keySet()) {
					String lang = (String) oLang;
					langPair.put(lang, langs.getString(lang));
				}
				replaceFieldMap.put(key, langPair);
			}
		}
		if(o.containsKey("replaceModel")) {
			JSONObject replaceModel = JSONObject.fromObject(o.getString("replaceModel"));
			for(Object oKey : replaceModel.keySet()) {
				String key = (String) oKey;
				JSONObject langs = replaceModel.getJSONObject(key);
				Map<String, String> langPair = new HashMap<String, String>();
				for(Object oLang : langs.keySet()) {
					String lang = (String) oLang;
					langPair.put(lang, langs.getString(lang));
				}
				replaceFieldMap.put(key, langPair);
			}
		}
		if(o.containsKey("replaceDate")) {
			JSONObject replaceDate = JSONObject.fromObject(o.getString("replaceDate"));
			for(Object oKey : replaceDate.keySet()) {
				String key = (String) oKey;
				JSONObject langs = replaceDate.getJSONObject(key);
				Map<String, String> langPair = new HashMap<String, String>();
				for(Object oLang : langs.keySet()) {
					String lang = (String) oLang;
					langPair.put(lang, langs.getString(lang));
				}
				replaceFieldMap.put(key, langPair);
			}
		}
		return this;
	}

	/**
	 * @description 获取语言字段的国际化属性
	 *
	 * @param baseModel
	 * @param propName
	 * @param langField
	 * @param langList
	 */
	private void addLangField(IBaseModel baseModel, String propName, JSONObject langField, List<String> langList) {
		try {
			// If the property is null, toString throws and the exception is logged, so "default"
			// is not set.
			String defaultValue = PropertyUtils.getProperty(baseModel, propName).toString();
			langField.put("default",defaultValue);
		} catch (Exception e) {
			logger.error(e);
		}
		if(langList != null){
			for(String lang : langList){
				// The suffix is the part after the first hyphen, or else the whole code: propName
				// "docSubject" with "zh-CN" gives "docSubjectCN", and with "en" gives
				// "docSubjecten".
				String fieldName = propName
						+ (lang.contains("-") ? lang.substring(lang
								.indexOf("-") + 1) : lang);
				// Per-language values come from the model's dynamic map, not from getters;
				// languages without a non-empty value are left out.
				String result = baseModel.getDynamicMap().get(
						fieldName);
				if(StringUtil.isNotNull(result)){
					langField.put(lang, result);
				} 
			}
		}
	}

	/**
	 * @description 获取枚举字段的国际化属性
	 *
	 * @param prop
	 * @param value
	 * @param langField
	 * @param langList
	 */
	private void addEnumField(SysDictCommonProperty prop, String value, JSONObject langField, List<String> langList) {
		// The fallback label uses the locale of the configured default language, and the
		// per-language labels follow only when non-empty.
		String defaultValue = SysNotifyLangUtil.getEnumValue(prop, value, ResourceUtil.getLocale(SysNotifyLangUtil.getDefaultLang()));
		langField.put("default", defaultValue);
		if(langList != null){
			for(String lang : langList){
				Locale locale = ResourceUtil.getLocale(lang);
				String result = SysNotifyLangUtil.getEnumValue(prop,value,locale);
				if(StringUtil.isNotNull(result)) {
					langField.put(lang,result);
				}
			}
		}
	}
}
