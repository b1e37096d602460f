/*
 * Supplies localized display texts for metadata properties whose customElementProperties JSON has
 * source "MAINDATACUSTOM", and is selected only through the three-argument support.
 * getMultiLangVals reads the stored codes from modelData under the property name without its
 * "_text" suffix. It takes the custom list id from the last underscore-separated part of funKey
 * and queries the matching SysFormMainDataCustomList rows. It then joins, with ";", each row's
 * text in the current locale, or the row's default text. setMultiLangVals does nothing, so saving
 * adds no language keys.
 */
package com.selnotix.kmss.sys.metadata.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.service.ISysDictExtendMultiLangHandler;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustomList;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 元数据多语言处理器 自定义主数据
 *
 */
public class SysDictextendCustomDataMultiLangHandler implements ISysDictExtendMultiLangHandler {

	private static final Logger logger = LoggerFactory
			.getLogger(SysDictextendCustomDataMultiLangHandler.class);
	
	private static List<String> supportTypes = new ArrayList<String>();
	
	private static final String DEFAULT_MULTI_VALUE_SPLIT = ";";

	static {
		supportTypes.add("MAINDATACUSTOM");
	}
	
	@Override
	public Boolean support(String propertyType, String businessType) {
		return false;
	}

	@Override
	public Boolean support(SysDictExtendProperty dictExtendProperty, String propertyType, String businessType) {
		// The match depends only on the "source" entry of the parsed JSON. When parsing yields
		// null, the answer is false.
		JSONObject jsonObject = (JSONObject) JSONObject.parse(dictExtendProperty.getCustomElementProperties());
		if(jsonObject != null){
			String funKey = (String) jsonObject.get("funKey");
			String source = (String) jsonObject.get("source");
			if("MAINDATACUSTOM".equals(source)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setMultiLangVals(SysDictExtendProperty dictExtendProperty, Object value) {
		
	}
	
	
	/**
	 * Works like the person handler's lookup, but the keys are the property name plus the language
	 * code. That is the same form as localeLangName in getMultiLangVals.
	 */
	private Map<String, String> getMultiLangByModel(
			IBaseModel baseModel,
			SysDictExtendProperty dictExtendProperty, String orgiVal) {
		LinkedHashMap<String, String> supportedLangs = SysLangUtil
				.getSupportedLangs();
		Map<String, String> langMap = new HashMap<String, String>();
		SysDictModel sysDictModel = SysDataDict.getInstance()
				.getModel(ModelUtil.getModelClassName(baseModel));
		String displayProperty = sysDictModel.getDisplayProperty();
		for (String lang : supportedLangs.keySet()) {
			// 获取指定语言的属性值
			String langVal = SysLangUtil.getPropValue(baseModel,
					displayProperty, " ", lang);
			if (logger.isDebugEnabled()) {
				logger.debug("getMultiLangByModel: fdId=" + baseModel.getFdId()
						+ ", displayProperty=" + displayProperty + ", lang="
						+ lang + ", langVal=" + langVal);
			}
			langMap.put(dictExtendProperty.getName() + lang, langVal);
		}
		return langMap;
	}
	@Override
	public Object getMultiLangVals(SysDictExtendProperty dictExtendProperty, Object value, String local,
			Map<String, Object> modelData) {
		JSONObject jsonObject = (JSONObject) JSONObject.parse(dictExtendProperty.getCustomElementProperties());
		if(jsonObject != null){
			String funKey = (String) jsonObject.get("funKey");
			String source = (String) jsonObject.get("source");
			if("MAINDATACUSTOM".equals(source)) {
				// Only simple properties are translated; any other property keeps its value.
				if(!(dictExtendProperty instanceof SysDictExtendSimpleProperty)) {
					return value;
				}
				SysDictExtendSimpleProperty dictExtendElementProperty = (SysDictExtendSimpleProperty) dictExtendProperty;
				// 分隔符
				String mutiValueSplit = DEFAULT_MULTI_VALUE_SPLIT;
				if(value instanceof String) {
					// String.split drops trailing empty parts, so "" gives one element. Only a
					// value made solely of separators, such as ";;", returns early here.
					String[] vals = (((String)value).split(mutiValueSplit));
					if(vals == null || vals.length == 0) {
						return value;
					}
					
					//获取id值
					String[] funKeys = funKey.split("_");
					// Example: funKey "x_MAINDATACUSTOM_abc" gives fdCustomId "abc". If no part
					// equals "MAINDATACUSTOM", the id stays "".
					String fdCustomId = "";
					for (int i = 0; i < funKeys.length; i++) {
						if("MAINDATACUSTOM".equals(funKeys[i])) {
							fdCustomId = funKeys[funKeys.length -1];
						}
					}
					
					//字段名称
					String propertyName = dictExtendProperty.getName();
					//字段英文值id集合
					String controlValue = ""; 
					// Example: for "color_text" the split gives ["color"], so the codes are read
					// from modelData["color"]. A property without the suffix keeps an empty
					// controlValue and returns its value unchanged.
					if(propertyName.endsWith("_text")) {
						//字段 xxx_text 对应的取值存放在 xxx 中
						String[] propertyNames = propertyName.split("_text");
						if(propertyNames != null && propertyNames.length > 0){
							if(modelData.containsKey(propertyNames[0])){
								controlValue = (String) modelData.get(propertyNames[0]);
							}
						}
					}
					if(StringUtil.isNull(controlValue)){
						return value;
					}
					//取值
					String[] fdValues = controlValue.split(DEFAULT_MULTI_VALUE_SPLIT);
					//查询条件 
					IBaseService baseService = (IBaseService) SpringBeanUtil
							.getBean("KmssBaseService");
					
					//	新增查询条件，查询fdValue是英文Id，funkey是xxx_text字段信息相同的  查询sysFormMainDataCustomList中的信息
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setModelName(SysFormMainDataCustomList.class.getName());
					// Selects the rows of that one custom list whose fdValue is among the stored
					// codes.
					String whereBlock = " sysFormMainDataCustomList.fdValue in(:fdValues)" + 
							" and sysFormMainDataCustomList.sysFormMainDataCustom.fdId = :fdCustomId";
					hqlInfo.setWhereBlock(whereBlock);
					hqlInfo.setParameter("fdValues", ArrayUtil.asList(fdValues));
					hqlInfo.setParameter("fdCustomId", fdCustomId);
					// Query or lookup failures are logged, and the value passed in is returned.
					try {
						// Example: name "color_text" and locale "EN" give "color_textEN".
						String localeLangName = dictExtendElementProperty.getName() + local;
						List<String> resultName = new ArrayList<String>();
						if (StringUtil.isNotNull(localeLangName)) {
							List<SysFormMainDataCustomList> customLists = baseService.getBaseDao().findList(hqlInfo);
							List<Map<String, String>> multiLangs = new ArrayList<Map<String, String>>();
							 Map<String, String> multiLang = new HashMap<String, String>();
							// One text is taken per returned row, in query order. A row whose
							// localized entry is missing or blank contributes its fdValueText.
							for (SysFormMainDataCustomList custom : customLists) {
								multiLang = getMultiLangByModel(custom, dictExtendProperty, custom.getFdValueText());
								if(multiLang.containsKey(localeLangName) && StringUtil.isNotNull(multiLang.get(localeLangName))) {
									resultName.add(multiLang.get(localeLangName));
									logger.error("获取当前语种数据："+multiLang.get(localeLangName));
								}else {
									resultName.add(custom.getFdValueText());
									logger.error("获取默认语种数据："+custom.getFdValueText());
								}
								multiLangs.add(multiLang);
							}
							//value 存储值
							if (resultName.size()>0) {
								String resultStr = String.join(mutiValueSplit, resultName);
								value = resultStr;
							}
						}else {
							return value;
						}
					} catch (Exception e) {
						logger.error("无法获取控件id: " + dictExtendElementProperty.getName() + "的多语言", e);
					}
				}else {
					return value;
				}
			}
		}
		return value;
	}
	
	

}
