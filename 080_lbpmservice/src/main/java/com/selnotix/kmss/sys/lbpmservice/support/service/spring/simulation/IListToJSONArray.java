package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation;

import java.util.List;

import net.sf.json.JSONArray;

/**
 * Turns a list of any element type into a JSONArray; the mapping of each element is left to the
 * implementer.
 */
public  interface IListToJSONArray {
	 public abstract <T> JSONArray convertListToJSONArray(List<T> dataList);


}
