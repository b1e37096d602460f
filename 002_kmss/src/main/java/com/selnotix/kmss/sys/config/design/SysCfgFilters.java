/*
 * Groups filters for one model name into lists keyed by each filter's type. A list is created the
 * first time a type is seen.
 */
package com.selnotix.kmss.sys.config.design;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysCfgFilters implements Serializable{
	private String modelName;
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	/**
	 * A raw map from type to a List of filters; getFilters returns it live.
	 */
	private Map filters = new HashMap();
	public Map getFilters() {
		return filters;
	}	
	public void addFilter(SysCfgFilter filter){
		List list = (List)filters.get(filter.getType());
		if (list==null){
			list = new ArrayList();
			filters.put(filter.getType(),list);
		}
		list.add(filter);
	}
}
