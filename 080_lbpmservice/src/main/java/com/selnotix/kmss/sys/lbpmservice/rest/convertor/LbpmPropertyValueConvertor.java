/*
 * Turns a source model into a display value about its workflow process. The converter's properties
 * give two settings: "idValue" names the property on the source that holds the process id, and
 * "propertyName" picks which fact to report. The id is read by bean reflection, the process is
 * loaded through the process service, and the chosen fact comes from the current-info service.
 * Null is returned when the id cannot be read, a setting is empty, no process is found, the name
 * is not one of the recognised values, or a lookup throws.
 */
package com.selnotix.kmss.sys.lbpmservice.rest.convertor;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.rest.convertor.PropertyConvertorContext;
import com.selnotix.kmss.common.rest.convertor.PropertyConvertorSupport;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCurrentInfoService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LbpmPropertyValueConvertor extends PropertyConvertorSupport {

	private static final Log logger = LogFactory.getLog(LbpmPropertyValueConvertor.class);

	public Object convert(Object source, PropertyConvertorContext context) {

		Map<String, String> props = getProps(context);
		String idValue = props.get("idValue");
		String propertyName = props.get("propertyName");
		String processId = null;
		try {
			// A source that is not an IBaseModel yields a null id, so the check below returns
			// null; a reflection failure or a non-String id is logged and also returns null.
			processId = getProcessId(source, idValue);
		} catch (Exception e1) {
			logger.error("无法获取idValue: " + idValue + "属性值", e1);
			return null;
		}

		Object rtnVal = null;

		// Both the property name and the process id must be non-empty before any lookup is done.
		if (!StringUtil.isNotNull(propertyName)
				|| !StringUtil.isNotNull(processId)) {
			return rtnVal;
		}

		try {
			IBaseModel baseModel = getProcess(processId);
			// Only an LbpmProcess can be passed to the current-info service, so any other model,
			// or none, gives null.
			if (baseModel == null || !(baseModel instanceof LbpmProcess)) {
				return rtnVal;
			}
			LbpmProcess process = (LbpmProcess) baseModel;
			ILbpmProcessCurrentInfoService processCurrentInfoService = getProcessCurrentInfoService();
			// A property name that matches none of these branches leaves rtnVal null.
			if ("nodeName".equals(propertyName)) {
				rtnVal = processCurrentInfoService.getCurNodesName(process);
			} else if ("handlerId".equals(propertyName)) {
				rtnVal = processCurrentInfoService.getCurrentHandlersId(process);
			} else if ("handlerName".equals(propertyName)) {
				rtnVal = processCurrentInfoService.getCurHanderNames(process);
			} else if ("handerNameDetail".equals(propertyName)) {
				rtnVal = processCurrentInfoService.getCurHanderNamesDetail(process, false, true);
			} else if ("historyHanderName".equals(propertyName)) {//已处理人
				rtnVal = processCurrentInfoService.getHistoryHanderNames(process, false);
			} else if ("summary".equals(propertyName)) {
				rtnVal = processCurrentInfoService.getCurHanderNamesByNode(process);
			} else if ("arrivalTime".equals(propertyName)) {
				// Dates are rendered in the "datetime" style using the current user's locale.
				rtnVal = DateUtil.convertDateToString(
						processCurrentInfoService.getArrivalTime(process),
						"datetime", ResourceUtil.getLocaleByUser());
			}else if ("resolveTime".equals(propertyName)) {//处理完成时间
				Date resolveDate = processCurrentInfoService.getLastResolveTime(process);
				// When there is no last resolve time, the result is an empty string rather than
				// null.
				if(resolveDate!=null){
					rtnVal = DateUtil.convertDateToString(
							resolveDate,
							"datetime", ResourceUtil.getLocaleByUser());
				}else{
					rtnVal = "";
				}
			}
		} catch (Exception e) {
			// Lookup errors are only logged as warnings; the value returned is whatever rtnVal
			// held when the error occurred.
			logger.warn("流程列表视图出错propertyName=" + propertyName + ", id=" + processId,
					e);
		}

		return rtnVal;
	}

	private String getProcessId(Object source, String idPropName)
			throws Exception {

		if (source instanceof IBaseModel) {
			return (String) PropertyUtils.getProperty(source, idPropName);
		}
		return null;
	}

	private ILbpmProcessCurrentInfoService getProcessCurrentInfoService() {
		return (ILbpmProcessCurrentInfoService) SpringBeanUtil.getBean("lbpmProcessCurrentInfoService");
	}

	private IBaseModel getProcess(String id) throws Exception {
		ILbpmProcessService lbpmProcessService = (ILbpmProcessService) SpringBeanUtil
						.getBean("lbpmProcessService");
		IBaseModel process = null;

		process = lbpmProcessService.findByPrimaryKey(id, null, true);
		return process;
	}

}
