/*
 * Flattens a model's custom form extend data into a new map for full-text indexing, reducing each
 * nested HashMap value to its "id" entry. Lookup failures are rethrown as OneSearchRTException
 * with the original message.
 */
package com.selnotix.kmss.third.ftsearch.indexer.support;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.indexer.PropertyGetterStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义表单扩展属性全文检索获取
 */
public class ExtendPropertyGetterStrategyImpl implements PropertyGetterStrategy {
	/**
	 * 获取栏位的值
	 */
	@Override
	public Object getter(Object bean, String name) {
		// Returns every extend field, keyed by field name, whatever name is passed; a model without
		// extend data gives none.
		if (!(bean instanceof IExtendDataModel)) {
			return null;
		}
		Map<String, Object> retMap = new HashMap<>();
		IExtendDataModel extendModel = (IExtendDataModel) bean;
		try {
			Map<String, Object> dataMap = extendModel.getExtendDataModelInfo()
					.getModelData();
			Object value = "";
			for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
				// Only HashMap values are reduced. For example, {id: "42", name: "x"} is stored as
				// "42", and a HashMap without "id" stores null. Values of other types are stored
				// as they are.
				if (entry.getValue() instanceof HashMap) {
					Map map = (Map) entry.getValue();
					value = map.get("id");
				} else {
					value = entry.getValue();
				}
				retMap.put(entry.getKey(), value);
			}
			return retMap;
		} catch (Exception e) {
			// Any exception, including one from a null data map, surfaces as this runtime
			// exception rather than as a null result.
			throw new OneSearchRTException("扩展属性获取错误："+e.getMessage());
		}
	}
}
