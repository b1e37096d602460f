/*
 * Helps read extended model fields: it loads a JSON column description from the web content
 * directory and caches it in a static field. It also looks up one extend property of a model
 * through the modeling dictionary service and reads its value. Failures in the lookup and the read
 * are logged and turned into null or an empty string, so callers never see the exception.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.util.JsonFileReaderUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingDictLoadService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingColumnUtil {

	private static Logger logger = LoggerFactory
			.getLogger(ModelingColumnUtil.class);

	/**
	 * Starts empty and is filled on first use by getExtendColumns; if the file yields an empty
	 * object, the next call reads it again.
	 */
	private static JSONObject extendColumns = new JSONObject();

	/**
	 * The path is relative to the web content root, with a slash inserted between them.
	 */
	public static JSONObject getJsonFormFile(String path) {
		String basePath = ConfigLocationsUtil.getWebContentPath();
		return JsonFileReaderUtil
				.getJsonFromFile(basePath + "/" + path);
	}

	public static JSONObject getExtendColumns() {
		if (extendColumns.isEmpty()) {
			extendColumns = getJsonFormFile(
					"sys/modeling/base/resources/json/extendColumns.json");
		}
		return extendColumns;
	}

	/**
	 * Returns null both when the field is not in the model's dictionary and when loading the
	 * dictionary throws, so callers cannot tell these cases apart.
	 */
	public static SysDictExtendProperty getProperty(String fieldName,
			IExtendDataModel model) {
		try {

			IModelingDictLoadService dictLoadService = (IModelingDictLoadService) SpringBeanUtil
					.getBean("modelingDictLoadService");
			SysDictModel dictModel = dictLoadService
					.loadDict(model);
			Map<String, SysDictCommonProperty> propertyMap = dictModel
					.getPropertyMap();
			if (!propertyMap.containsKey(fieldName)) {
				return null;
			}
			// The cast assumes any property found under this name is an extend property.
			return (SysDictExtendProperty) propertyMap.get(fieldName);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Returns an empty string, not null, when the delegate throws.
	 */
	public static String getExtendPropertyValue(
			SysDictExtendProperty property, IExtendDataModel model) {
		String val = "";
		try {
			val = ModelingAppListviewResultUtil
					.getExtendPropertyValue(property, model);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return val;
	}

}
