/*
 * Shared helpers that turn main-data tree lookups into lists of small string maps for a tree
 * control. Each method reads serviceBean and selectId from the request, fetches that Spring bean
 * as SysFormMainDataCommonControlTreeInfo and maps its value objects. Categories become value/text
 * pairs, while function lists and keyword searches become id/name pairs. Function and search
 * lookups also pass a range list that defaults to fdRangeXform. A null list from the bean yields
 * an empty list.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcControlTreeVo;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主数据控件树数据加载
 * 
 * 
 */
public class SysFormMainDataCommonControlTreeBean {
	
	// 加载一级分类
	protected List<Map<String, String>> executeCate(RequestContext requestInfo)throws Exception {
		// Capacity 1 only sets the starting size; the list grows as entries are added.
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>(1);
		String serviceBean = requestInfo.getParameter("serviceBean");
		String selectId = requestInfo.getParameter("selectId");
		// The bean is chosen by the request's serviceBean name, so a bean of another type fails
		// this cast with ClassCastException.
		SysFormMainDataCommonControlTreeInfo sysFormMainDataCommonControlTreeInfo = (SysFormMainDataCommonControlTreeInfo) SpringBeanUtil
				.getBean(serviceBean);
		// The second lookup argument is passed as null.
		List<SysFormJdbcControlTreeVo> cateVos = sysFormMainDataCommonControlTreeInfo.getCateInfo(selectId,null);
		if (cateVos != null) {
			for (SysFormJdbcControlTreeVo cate : cateVos) {
				Map<String, String> rtnMap = new HashMap<String, String>();
				// The category's selectId becomes the option value and its display name the text.
				rtnMap.put("value", cate.getSelectId());
				rtnMap.put("text", cate.getDisplayName());
				rtnList.add(rtnMap);
			}
			return rtnList;
		} else {
			return rtnList;
		}

	}

	// 加载模板
	protected List<Map<String, String>> executeFunc(RequestContext requestInfo,String modelName)
			throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>(
				1);
		String serviceBean = requestInfo.getParameter("serviceBean");
		String selectId = requestInfo.getParameter("selectId");
		String range = requestInfo.getParameter("range");
		List<String> ranges = new ArrayList<>();
		// Missing or blank range falls back to the single fdRangeXform entry.
		if(StringUtil.isNull(range)){
			//默认为系统类别
			ranges.add("fdRangeXform");
		} else {
			// Splits on ';' or ',' without trimming, so "a, b" gives "a" and " b". Trailing empty
			// pieces are dropped, so "a," gives only "a".
			String[] split = range.split("[;,]");
			ranges.addAll(Arrays.asList(split));
		}
		SysFormMainDataCommonControlTreeInfo sysFormMainDataCommonControlTreeInfo = (SysFormMainDataCommonControlTreeInfo) SpringBeanUtil
				.getBean(serviceBean);
		// Model name and range list are forwarded unchanged along with a null second argument.
		List<SysFormJdbcControlTreeVo> funcVos = sysFormMainDataCommonControlTreeInfo.getFuncDataList(selectId,null,modelName,ranges);
		if (funcVos != null) {
			for (SysFormJdbcControlTreeVo funcVo : funcVos) {
				Map<String, String> rtnMap = new HashMap<String, String>();
				// Functions use id/name keys rather than the value/text keys of categories.
				rtnMap.put("id", funcVo.getSelectId());
				rtnMap.put("name", funcVo.getDisplayName());
				rtnList.add(rtnMap);
			}
			return rtnList;
		} else {
			return rtnList;
		}
	}
	
	// 按关键字搜索模板
	protected List<Map<String, String>> executeSearch(RequestContext requestInfo,String modelName)
			throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>(
				1);
		String serviceBean = requestInfo.getParameter("serviceBean");
		String selectId = requestInfo.getParameter("selectId");
		// The keyword is forwarded as read, with no trimming or empty check here.
		String keyword=requestInfo.getParameter("keyword");
		String range = requestInfo.getParameter("range");
		List<String> ranges = new ArrayList<>();
		if(StringUtil.isNull(range)){
			//默认为系统类别
			ranges.add("fdRangeXform");
		} else {
			// Same splitting rule as executeFunc: ';' or ',' with no trimming.
			String[] split = range.split("[;,]");
			ranges.addAll(Arrays.asList(split));
		}
		SysFormMainDataCommonControlTreeInfo sysFormMainDataCommonControlTreeInfo = (SysFormMainDataCommonControlTreeInfo) SpringBeanUtil
				.getBean(serviceBean);
		// Search takes the same arguments as the function list plus the keyword.
		List<SysFormJdbcControlTreeVo> funcVos = sysFormMainDataCommonControlTreeInfo.searchDataList(selectId,null,modelName,keyword,ranges);
		if (funcVos != null) {
			for (SysFormJdbcControlTreeVo funcVo : funcVos) {
				Map<String, String> rtnMap = new HashMap<String, String>();
				// Search results use the same id/name shape as executeFunc, so both can feed one
				// list view.
				rtnMap.put("id", funcVo.getSelectId());
				rtnMap.put("name", funcVo.getDisplayName());
				rtnList.add(rtnMap);
			}
			return rtnList;
		} else {
			return rtnList;
		}
	}


}
