/*
 * Holds extension attributes and looks up a value by name.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public interface ExtAttributeContainer {
	
	public List<ExtAttribute> getExtAttributes();
	
	/**
	 * 根据扩展属性名称获取值
	 * 
	 * @return
	 */
	public default String getExtAttributeValueByName(String name) {
		// Returns null early when there are no attributes or no name.
		if (ArrayUtil.isEmpty(getExtAttributes()) || StringUtil.isNull(name)) {
			return null;
		}
		// First match wins: for (a,1) and (a,2), name a gives 1; no match gives null.
		return getExtAttributes().stream()
				.filter(extAttribute -> name.equals(extAttribute.getName()))
				.map(ExtAttribute::getValue).findFirst().orElse(null);
	}

}
