/*
 * Serves automatic-decision routing as a JSON array, and also wrapped in a list for XML callers.
 * It reads processId and one or more factNodeId values from the request and collects every other
 * request parameter as a form value. Those values are converted, merged with any third-party form
 * variables, and passed to the injected RouteDecisionRule. A missing process ID or node ID returns
 * an empty array without calling the rule, and an exception during the calculation is logged and
 * also yields an empty array.
 */
package com.selnotix.kmss.sys.lbpmservice.node.support.rules;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RouteDecisionRuleDataBean implements IJSONDataBean,IXMLDataBean {
	
	private static final Logger logger = LoggerFactory.getLogger(RouteDecisionRuleDataBean.class);
	
	/**
	 * Request parameter names that control the calculation itself, so they are never copied into
	 * the form values.
	 */
	private static final Set<String> paramsExcept = new HashSet<String>();
	
	static{
		paramsExcept.add("processId");
		paramsExcept.add("factNodeId");
		paramsExcept.add("modelName");
		paramsExcept.add("extendFilePath");//扩展文件路径
		paramsExcept.add("method");
		paramsExcept.add("s_bean");
	}
	
	private RouteDecisionRule routeDecisionRule;
	
	public void setRouteDecisionRule(RouteDecisionRule routeDecisionRule) {
		this.routeDecisionRule = routeDecisionRule;
	}

	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		// 流程实例ID
		String processId = requestInfo.getParameter("processId");
		String[] decisionNodeIds = requestInfo.getParameterValues("factNodeId");

		if (StringUtil.isNull(processId) || decisionNodeIds==null || decisionNodeIds.length==0) {
			logger.warn("自动决策节点路由计算参数不足，不进行计算");
			return new JSONArray();
		}
		
		String modelName = requestInfo.getParameter("modelName");//主文档类
		String extendFilePath = requestInfo.getParameter("extendFilePath");//自定义字段文件路径
		
		Map<String,String> params = new HashMap<String,String>();
		
		Enumeration<?> ele = requestInfo.getRequest().getParameterNames();
		String _thirdSysFormList = "";
		// Values that are null or the literal text "null" are dropped. _thirdSysFormList is held
		// aside and merged after conversion, so its typed values overwrite converted parameters
		// that have the same name.
		while(ele.hasMoreElements()) {
			String key = ele.nextElement().toString();
			if(paramsExcept.contains(key)) {
				continue;
			}else {
				String value = requestInfo.getParameter(key);
				if(value!=null && !"null".equals(value)) {
					if("_thirdSysFormList".equals(key)) {
						_thirdSysFormList = value;
					}else {
						params.put(key, value);
					}
				}
			}
		}
		
		//筛选数据，转换为对象
		Map<String, Object> newParams = this.filterParamsData(params);

		if(StringUtil.isNotNull(_thirdSysFormList)) {
			this.handleThird(newParams, _thirdSysFormList);
		}

		long startCalculateTime = System.currentTimeMillis();
		// The debug log shows the raw string parameters, not the converted objects.
		debugStart(processId,decisionNodeIds,modelName,extendFilePath,params,startCalculateTime);
		List<Map<String, String>> data = null;
		 try {
			 data = this.routeDecisionRule.calculateFutureNode(processId,decisionNodeIds,modelName,extendFilePath, newParams);
		 }catch(Exception e) {
			 logger.error("计算自动决策路由时出现异常", e);
		 }
		 
		 // A null result is reported as an empty JSON array rather than as an error.
		 if(data==null) {
			 data = Collections.emptyList();
		 }
		JSONArray array = JSONArray.fromObject(data);
		debugEnd(array,startCalculateTime);		
		return array;
	}
	
	/**
	 * 从第三方表单设置的变量，追加到变量列表中
	 * @param params
	 * @param value
	 */
	private void handleThird(Map<String, Object> params,String value) {
		// The input is expected to be a JSON array of objects with name, type and value, and
		// entries without a value key are skipped. Number entries become Doubles and blank numbers
		// become 0.0; for example, {"name":"amt","type":"Number","value":"12.5"} stores 12.5.
		// Entries of any other type keep their text.
		if(StringUtil.isNull(value)) {
			return;
		}
		JSONArray arr = JSONArray.fromObject(value);
		for(int i = 0;i<arr.size();i++) {
			JSONObject o = arr.getJSONObject(i);
			if(o.containsKey("value")) {
				if("Number".equals(o.getString("type"))) {
					if(StringUtil.isNotNull(o.getString("value"))) {
						params.put(o.getString("name"),  new Double(Double.parseDouble(o.getString("value"))));
					}else {
						params.put(o.getString("name"), new Double(0));
					}
				}else {
					params.put(o.getString("name"), o.getString("value"));
				}
			}
		}
		
	}

	/**
	 * 筛选数据
	 * @param params
	 * @return
	 */
	private Map<String, Object> filterParamsData(Map<String, String> params){
		// Converts each string value. A single trailing comma is removed first. If a comma still
		// remains, a key containing "." becomes a String array split on commas; any other key is
		// split at its first comma into id and name, so "u1,Alice,Bob" gives id "u1" and name
		// "Alice,Bob". Values without a comma stay as strings.
		Map<String,Object> tempMap = new HashMap<String,Object>();
		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			Object valObj = entry.getValue();
			if(valObj.toString().endsWith(",")) {
				valObj = valObj.toString().substring(0, valObj.toString().length() - 1);
			}

			//判断是否有逗号 -1-没有 其他-有逗号
			int indexOf = valObj.toString().indexOf(",");
			if (indexOf > -1) {
				if(key.contains(".")){//字段名有子表字段
					//子表字段值用英文逗号连接，拆分为数组
					valObj = valObj.toString().split(",");
				}else{
					//id,name放到Map中，满足业务规则: obj.attr.id || obj.attr.name
					Map<String,String> m = new HashMap<String, String>();
					m.put("id", valObj.toString().substring(0, indexOf));
					m.put("name", valObj.toString().substring(indexOf+1));
					valObj = m;
				}
			}
			
			tempMap.put(key, valObj);
		}
		return tempMap;
	}
	
	private void debugStart(String processId,String[] factNodeIds,String modelName,String extendFilePath,Map<String, String> params,long startCalculateTime) {
		// The log text is built only when debug is enabled, because building it walks every node
		// ID and parameter.
		if(logger.isDebugEnabled()) {
			StringBuffer buff = new StringBuffer();
			buff.append("自动决策节点过滤_请求参数(开始时间:"+startCalculateTime+")：\r\n\t{\r\n\t\t");
			buff.append("processId:"+processId+",\r\n\t\t");
			buff.append("modelName:"+modelName+",\r\n\t\t");
			buff.append("extendFilePath:"+extendFilePath+",\r\n\t\t");
			if(factNodeIds!=null) {
				for(String factNodeId:factNodeIds) {
					buff.append("factNodeId:"+factNodeId+",\r\n\t\t");
				}
			}
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				buff.append(entry.getKey()+":"+entry.getValue()+",\r\n\t\t");
			}
			buff.append("\r\n\t}\r\n\t");
			logger.debug(buff.toString());
		}
		
	}
	
	private void debugEnd(JSONArray arr,long startCalculateTime) {
		if(logger.isDebugEnabled()) {
			// The elapsed time is the end time minus the start time captured before the
			// calculation began.
			long endCalculateTime = System.currentTimeMillis();
			StringBuffer buff = new StringBuffer();
			buff.append("自动决策节点过滤_响应数据(结束时间:"+endCalculateTime+" 耗时："+(endCalculateTime-startCalculateTime)+"毫秒):\r\n\t{\r\n\t\t");
			buff.append(arr.toString());
			buff.append("\r\n\t}\r\n\t");
			logger.debug(buff.toString());
		}
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// XML form of the same result: a one-element list whose map holds the JSON array under
		// "data". The cast holds because getDataJSON returns a JSONArray on every path.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("data", (JSONArray)getDataJSON(requestInfo));
		list.add(map);
		return list;
	}

}
