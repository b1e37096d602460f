/*
 * Web form for a cluster server node, mapped to SysClusterServer. Besides editable values such as
 * name, key and URL, it carries runtime values such as process id, address, ports, start and
 * refresh times and status, all as strings. getToModelPropertyMap extends the inherited
 * form-to-model mapping by marking eight properties as no-convert, and caches the result in a
 * static field that every instance shares. reset clears every field before the parent reset.
 */
package com.selnotix.kmss.sys.cluster.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysClusterServerForm extends ExtendForm {

	private static final long serialVersionUID = 3321698746442009532L;

	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected String fdKey = null;// 服务器key

	public String getFdKey() {
		// Returns the key in lower case, so "Node1" becomes "node1", while the field keeps the
		// value as set; a null key stays null.
		if (fdKey == null) {
			return null;
		}
		return fdKey.toLowerCase();
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	protected String fdAnonymous=null;//是否启用匿名访问
	protected String fdDispatcherType;//调度器类型
	
	public String getFdAnonymous() {
		return fdAnonymous;
	}

	public void setFdAnonymous(String fdAnonymous) {
		this.fdAnonymous = fdAnonymous;
	}

	
	public String getFdDispatcherType() {
		return fdDispatcherType;
	}

	public void setFdDispatcherType(String fdDispatcherType) {
		this.fdDispatcherType = fdDispatcherType;
	}

	protected String fdUrl = null;

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	protected String fdPid = null;// 进程编号

	public String getFdPid() {
		return fdPid;
	}

	public void setFdPid(String fdPid) {
		this.fdPid = fdPid;
	}

	protected String fdAddress = null;// 地址

	public String getFdAddress() {
		return fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}
	
	/**
	 * Unlike the runtime fields around it, fdPorts is not added to the no-convert list in
	 * getToModelPropertyMap.
	 */
	private String fdPorts;

	public String getFdPorts() {
		return fdPorts;
	}

	public void setFdPorts(String fdPorts) {
		this.fdPorts = fdPorts;
	}

	protected String fdStartTime = null;// 服务器开始运行时间

	public String getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	protected String fdRefreshTime = null;// 刷新时间

	public String getFdRefreshTime() {
		return fdRefreshTime;
	}

	public void setFdRefreshTime(String fdRefreshTime) {
		this.fdRefreshTime = fdRefreshTime;
	}

	private String fdShutdown;

	public String getFdShutdown() {
		return fdShutdown;
	}

	public void setFdShutdown(String fdShutdown) {
		this.fdShutdown = fdShutdown;
	}

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdKey = null;
		fdAnonymous = null;
		fdDispatcherType=null;
		fdUrl = null;
		fdPid = null;
		fdAddress = null;
		fdStartTime = null;
		fdRefreshTime = null;
		fdShutdown = null;
		status = null;
		fdPorts = null;
		super.reset(mapping, request);
	}

	public Class<?> getModelClass() {
		return SysClusterServer.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Lazy build without a lock: two threads may each build a map, but both get the same
		// content. The volatile field is assigned only after every property is added, so readers
		// see a filled map.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.addNoConvertProperty("fdAnonymous");
			map.addNoConvertProperty("fdDispatcherType");
			map.addNoConvertProperty("fdPid");
			map.addNoConvertProperty("fdAddress");
			map.addNoConvertProperty("fdStartTime");
			map.addNoConvertProperty("fdRefreshTime");
			map.addNoConvertProperty("fdShutdown");
			map.addNoConvertProperty("status");
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	/**
	 * Static, so one cached map serves every instance; it stays null until the first
	 * getToModelPropertyMap call.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;
}
