/*
 * Collects every Spring bean implementing IModelingAppDatainitConvertor into a map keyed by the
 * name of the model class it handles. Beans without a service are skipped. newInstance hands back
 * a single shared instance. getConvertorMap builds the map on its first call and caches it, and is
 * synchronized so that callers on that instance wait for the build to finish.
 */
package com.selnotix.kmss.sys.modeling.datainit.model;

import com.selnotix.kmss.sys.modeling.datainit.service.IModelingAppDatainitConvertor;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingDatainitConvertor {
	private static final Logger logger = LoggerFactory.getLogger(ModelingDatainitConvertor.class);
	private static ModelingDatainitConvertor convertor;
	private Map<String, IModelingAppDatainitConvertor> convertorMap;

	public static ModelingDatainitConvertor newInstance() {
		if (convertor == null) {
			convertor = new ModelingDatainitConvertor();
		}
		return convertor;
	}

	public synchronized Map<String, IModelingAppDatainitConvertor> getConvertorMap() {
		if (convertorMap == null) {
			convertorMap = new HashMap<>();
			List<IModelingAppDatainitConvertor> beansForType = SpringBeanUtil.getBeansForType(IModelingAppDatainitConvertor.class);
			if (beansForType != null) {
				// If two beans report the same model class name, the one iterated later replaces
				// the earlier. A bean whose check or class lookup throws is logged and left out,
				// and the others still load.
				for (IModelingAppDatainitConvertor convertor : beansForType) {
					try {
						if (isIgnore(convertor)) {
							continue;
						}
						convertorMap.put(convertor.getModelClass().getName(), convertor);
					} catch (Exception e) {
						logger.error("", e);
					}
				}
			}
		}
		// The map is built once per instance, so beans that appear after the first call are not
		// added.
		return convertorMap;
	}

	/**
	 * 判断转换器是否需要忽略
	 */
	private boolean isIgnore(IModelingAppDatainitConvertor convertor) {
		// 转换器没有配置service 忽略
		if (convertor.getService() == null) {
			return true;
		}
		return false;
	}
}
