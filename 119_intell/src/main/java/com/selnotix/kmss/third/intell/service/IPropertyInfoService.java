/*
 * Contract that turns a set of keys into a JSON array of the property options they share.
 */
package com.selnotix.kmss.third.intell.service;

import net.sf.json.JSONArray;

/**
 * 获取所有可用的属性集
 *
 */
public interface IPropertyInfoService {

    public JSONArray getPropertyInfo(String[] keyList) throws Exception;


}
