package com.selnotix.kmss.common.convertor;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.log.util.oper.IUserOper;

import java.util.HashMap;
import java.util.Map;

/**
 * What a convertor works on: the source object and property, the target object, the service
 * that loads referenced models, the request, and the map of objects already converted in this
 * run (form -> model or model -> form).
 */
public class ConvertorContext {

	private Object sObject;

	private String sPropertyName;

	private Object tObject;

	private IBaseService baseService;

	private RequestContext requestContext;

	private Map objMap = new HashMap();

	private IUserOper logOper;

	private String logType;

	public ConvertorContext() {
	}

	/**
	 * A context for a nested conversion: it shares the service, the request, the map of converted
	 * objects and the operation log of the outer one.
	 */
	public ConvertorContext(ConvertorContext context) {
		this.baseService = context.getBaseService();
		this.requestContext = context.getRequestContext();
		this.objMap = context.getObjMap();
		this.logOper = context.getLogOper();
		this.logType = context.getLogType();
	}

	public Object getSObject() {
		return sObject;
	}

	public void setSObject(Object sObject) {
		this.sObject = sObject;
	}

	public String getSPropertyName() {
		return sPropertyName;
	}

	public void setSPropertyName(String sPropertyName) {
		this.sPropertyName = sPropertyName;
	}

	public Object getTObject() {
		return tObject;
	}

	public void setTObject(Object tObject) {
		this.tObject = tObject;
	}

	public IBaseService getBaseService() {
		return baseService;
	}

	public void setBaseService(IBaseService baseService) {
		this.baseService = baseService;
	}

	public RequestContext getRequestContext() {
		if (requestContext == null) {
			requestContext = new RequestContext();
		}
		return requestContext;
	}

	public void setRequestContext(RequestContext requestContext) {
		this.requestContext = requestContext;
	}

	public Map getObjMap() {
		return objMap;
	}

	public void setObjMap(Map objMap) {
		this.objMap = objMap;
	}

	public IUserOper getLogOper() {
		return logOper;
	}

	public void setLogOper(IUserOper logOper) {
		this.logOper = logOper;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}
}
