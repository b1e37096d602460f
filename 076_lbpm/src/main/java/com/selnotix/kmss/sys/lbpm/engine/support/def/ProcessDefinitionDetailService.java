/*
 * Serves a process definition's detail XML for ajax calls, as a list for XML data beans and
 * wrapped as JSON. The ProcessDefinitionService must be set through its setter before either
 * method runs. getDataJSON reuses getDataList, so both share its lookup and its error handling.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <p>标题: 流程定义详细信息服务</p>
 * <p>概要: 获取流程或节点的详细定义XML</p>
 *
 */
public class ProcessDefinitionDetailService implements IXMLDataBean, IJSONDataBean {
	private static final Logger logger = LoggerFactory.getLogger(ProcessDefinitionDetailService.class);

	private ProcessDefinitionService processDefinitionService;
	/**
	 * @param processDefinitionService the processDefinitionService to set
	 */
	public void setProcessDefinitionService(
			ProcessDefinitionService processDefinitionService) {
		this.processDefinitionService = processDefinitionService;
	}
	/* (non-Javadoc)
	 * @see com.selnotix.kmss.common.service.IXMLDataBean#getDataList(com.selnotix.kmss.common.actions.RequestContext)
	 */
	@Override
	public List<?> getDataList(RequestContext requestInfo) throws Exception {
		// processId is looked up as an instance id, and a non-empty nodeId picks that node's
		// detail XML over the whole definition's; any exception is logged and becomes an empty
		// list instead of propagating.
		try {
			String processId = requestInfo.getParameter("processId");
			String nodeId = requestInfo.getParameter("nodeId");
			List<String> result = new ArrayList<String>();
			ProcessDefinitionInfo processDefinitionInfo = processDefinitionService.getDefinitionByInstanceId(processId);
			if(nodeId!=null && nodeId.length() > 0){
				result.add(processDefinitionInfo.getNodeInfo(nodeId).getDetailXml());
			}else{
				result.add(processDefinitionInfo.getDetailDefinitionXml());
			}
			return result;
		} catch (Exception e) {
			logger.error("ajax调用获取流程详细信息出错,find process definition detail",e);
			return Collections.emptyList();
		}
	}
	/* (non-Javadoc)
	 * @see com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean#getDataJSON(com.selnotix.kmss.common.actions.RequestContext)
	 */
	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		// The list holds at most one XML string; "data" gets it, or null after a failure.
		List<String> result = (List<String>)getDataList(requestInfo);
		JSONObject json = new JSONObject();
		json.put("data", result.isEmpty() ? null : result.get(0));
		return json;
	}
}
