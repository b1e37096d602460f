/*
 * Encrypts or decrypts, in place, the values of a map of extended-field data, picking the fields
 * from a data dictionary loaded by the model's extend file path. encrypt and decrypt load the
 * dictionary and pass its property map to convertDataByType. That method walks the data, recurses
 * into detail-table rows with the sub-table's own dictionary, and converts each field whose
 * property is marked for encryption. Conversion goes through PasswordConfusionUtil with the
 * field's method, or AES when none is set. Encryption first turns the value into a string;
 * decryption parses the result back to Double or BigDecimal when the dictionary type asks for it.
 */
package com.selnotix.kmss.sys.metadata.util;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.profile.password.util.PasswordConfusionUtil;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 扩展字段数据加密解密工具类
 */
public class ExtendDataEncrypt {

	private static final Log logger = LogFactory.getLog(ExtendDataEncrypt.class);

	/**
	 * 获取扩展字段的数据字典
	 */
	private static SysDictExtendModel loadExtendDataDict(IExtendDataModel extendDataModel, String type) {
		// A lookup or load failure is logged. For decrypt it yields null, so the data is left
		// unchanged; encrypt throws, so fields meant to be encrypted are not stored in plain text.
		SysDictExtendModel extendModel = null;
		try {
			// The service bean is looked up by name on every call, so a load goes through the
			// Spring context each time.
			DictLoadService sysFormDictLoadService = (DictLoadService) SpringBeanUtil.getBean("sysFormDictLoadService");
			extendModel = sysFormDictLoadService.loadDictByFileName(extendDataModel.getExtendFilePath());
		} catch (Exception e) {
			logger.error("获取扩展字段的数据字典失败！");
			e.printStackTrace();
			if ("encrypt".equals(type)) {
				throw new RuntimeException("获取扩展字段的数据字典失败！", e);
			}
		}
		return extendModel;
	}

	/**
	 * Converts modelData in place. It throws when the dictionary fails to load.
	 */
	public static void encrypt(Map<String, Object> modelData, IExtendDataModel extendDataModel) {
		SysDictExtendModel extendModel = loadExtendDataDict(extendDataModel, "encrypt");
		if (extendModel != null) {
			convertDataByType(modelData, extendModel.getPropertyMap(), "encrypt");
		}
	}

	public static void decrypt(Map<String, Object> modelData, IExtendDataModel extendDataModel) {
		SysDictExtendModel extendModel = loadExtendDataDict(extendDataModel, "decrypt");
		if (extendModel != null) {
			convertDataByType(modelData, extendModel.getPropertyMap(), "decrypt");
		}
	}

	/**
	 * 对扩展字段进行加密解密
	 * 
	 * @param modelData
	 *            扩展字段数据
	 * @param propertyMap
	 *            扩展字段的数据字典
	 * @param type
	 *            类型：加密、解密
	 */
	@SuppressWarnings("unchecked")
	private static void convertDataByType(Map<String, Object> modelData, Map<String, SysDictCommonProperty> propertyMap, String type) {
		// Values are replaced with put on keys already present, so the set of keys is unchanged.
		// Keys missing from the dictionary are never touched.
		for (Entry<String, Object> entry : modelData.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();

			if (propertyMap.containsKey(key)) {
				SysDictCommonProperty propertyDict = propertyMap.get(key);
				// A sub-table value must be a list of row maps. Each row is converted by a
				// recursive call with the element dictionary, so nested rows follow the same rules
				// as top-level fields.
				if (propertyDict instanceof SysDictExtendSubTableProperty) {
					// 明细表
					if (value instanceof List) {
						List<Map<String, Object>> detailsTable = (List<Map<String, Object>>) value;
						for (int i = 0; i < detailsTable.size(); i++) {
							Map<String, Object> record = detailsTable.get(i);
							convertDataByType(record, ((SysDictExtendSubTableProperty) propertyDict).getElementDictExtendModel().getPropertyMap(), type);
						}
					} else {
						logger.error("明细表:" + key + " 的格式不是列表类型!");
						logger.error(value);
					}
				} else {
					// Properties not marked for encryption keep their value as is.
					if (propertyDict.isEncrypt()) {
						String encryptionMethod = propertyDict.getEncryptionMethod();
						// An empty or missing method falls back to AES, with only a warning
						// logged.
						if (StringUtil.isNull(encryptionMethod)) {
							logger.warn("属性：" + key + "的数据字典没有设置加密方法，建议补全，默认按AES加密！");
							encryptionMethod = "AES";
						}
						// 地址本
						if (value instanceof Map) {
							Map<String, Object> subValue = (Map<String, Object>) value;
							for (Entry<String, Object> subEntry : subValue.entrySet()) {
								subValue.put(subEntry.getKey(),
										getConvertedDataByType(subEntry.getValue(), propertyDict, type, encryptionMethod));
							}
							modelData.put(key, subValue);
						} else {
							modelData.put(key, getConvertedDataByType(value, propertyDict, type, encryptionMethod));
						}
					}
				}
			}
		}
	}

	/**
	 * 根据类型对字段信息进行加密解密
	 * 
	 * @param value
	 *            原值
	 * @param propertyDict
	 *            属性字典
	 * @param type
	 *            类型
	 * @return 转换后的结果
	 */
	private static Object getConvertedDataByType(Object value, SysDictCommonProperty propertyDict, String type, String encryptionMethod) {
		Object obj = null;
		// Any type other than "encrypt" or "decrypt" yields null.
		if ("encrypt".equals(type)) {
			String data = formatObjectToStr(value, propertyDict);
		 	obj = PasswordConfusionUtil.encrypt(data, encryptionMethod);
		} else if("decrypt".equals(type)) {
			// Double类型的值需要先转换为String
			if(value instanceof Double){
				value = String.valueOf(value);
			}
			String data = PasswordConfusionUtil.decrypt((String) value, encryptionMethod);
			obj = formatStr(data, propertyDict);
		}
		return obj;
	}
	
	/**
	 * 将值转换为String，null转换为空串
	 */
	private static String formatObjectToStr(Object value, SysDictCommonProperty propertyDict) {
		// Null becomes an empty string, so encrypt always gets a non-null string from here. Both
		// non-null branches use toString.
		String rs = "";
		if(value == null) {
			rs = "";
		} else if(value instanceof String) {
			rs = value.toString();
		}else{
			rs = value.toString();
		}
		return rs;
	}
	
	private static Object formatStr(String value, SysDictCommonProperty propertyDict) {
		Object obj = value;
		String type = propertyDict.getType();
		try {
			// The type name is matched ignoring case, and any other type keeps the decrypted
			// string. A parse failure is only logged and the string is returned, so "abc" with
			// type Double stays "abc".
			if ("Double".equalsIgnoreCase(type)) {
				obj = Double.parseDouble(value);
			} else if ("BigDecimal".equalsIgnoreCase(type)) {
				obj = new BigDecimal(value);
			}
		} catch (Exception e) {
			logger.error("value: " + value + ", type: " + type + "转换异常");
		}
		return obj;
	}
}
