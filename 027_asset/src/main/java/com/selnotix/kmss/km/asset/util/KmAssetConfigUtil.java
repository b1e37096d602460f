/*
 * Builds the fixed-asset navigation list: four string maps in a fixed order (myCard, myApply,
 * allCard, allTask), each holding a localized title, a constant id and a count fetched from a
 * service bean looked up by name in the Spring context.
 */
package com.selnotix.kmss.km.asset.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyBaseService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTaskService;
import com.selnotix.kmss.km.asset.service.IKmAssetCardService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 固定资产配置定义类
 * 
 */
public class KmAssetConfigUtil {
	
	/**
	 * Each call fetches the counts again, so the result reflects the data at call time; no
	 * exception is caught here, so any failure in a lookup or service call reaches the caller.
	 */
	public static List getNavConfig() throws Exception{
		IKmAssetApplyBaseService kmAssetApplyBaseService=(IKmAssetApplyBaseService) SpringBeanUtil.getBean("kmAssetApplyBaseService");
		IKmAssetCardService kmAssetCardService=(IKmAssetCardService) SpringBeanUtil.getBean("kmAssetCardService");
		IKmAssetApplyTaskService kmAssetApplyTaskService=(IKmAssetApplyTaskService) SpringBeanUtil.getBean("kmAssetApplyTaskService");
		// A fresh RequestContext is used only for its locale, which is applied to all four titles
		// read under the km-asset module.
		RequestContext request = new RequestContext();
		List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		Map<String,String> myMap = new HashMap<String,String>();
		myMap.put("title",ResourceUtil.getString("kmAssetCard.my", "km-asset", request.getLocale()));
		myMap.put("id", "myCard");
		// Counts are turned into text with toString, so every value in each map is a String.
		myMap.put("count", kmAssetCardService.getMyNum().toString());
		list.add(myMap);
		Map<String,String> myApplyMap = new HashMap<String,String>();
		myApplyMap.put("title",ResourceUtil.getString("kmAssetApply.my", "km-asset", request.getLocale()));
		myApplyMap.put("id", "myApply");
		myApplyMap.put("count", kmAssetApplyBaseService.getNum().toString());
		list.add(myApplyMap);
		Map<String,String> allCardMap = new HashMap<String,String>();
		allCardMap.put("title",ResourceUtil.getString("kmAssetCard.all", "km-asset", request.getLocale()));
		allCardMap.put("id", "allCard");
		allCardMap.put("count", kmAssetCardService.getAllNum().toString());
		list.add(allCardMap);
		Map<String,String> allTaskMap = new HashMap<String,String>();
		allTaskMap.put("title",ResourceUtil.getString("kmAssetApply.Task", "km-asset", request.getLocale()));
		allTaskMap.put("id", "allTask");
		allTaskMap.put("count", kmAssetApplyTaskService.getAllNum().toString());
		list.add(allTaskMap);
		
		return list;
	}
}
