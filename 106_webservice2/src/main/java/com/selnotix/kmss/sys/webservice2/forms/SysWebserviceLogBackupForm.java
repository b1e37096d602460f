package com.selnotix.kmss.sys.webservice2.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceLogBackup;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 接口服务历史日志 Form
 * 
 */
public class SysWebserviceLogBackupForm extends ExtendForm {

	/**
	 * 接口名称
	 */
	protected String fdServiceName = null;

	/**
	 * 接口名称
	 * 
	 * @return 返回 接口名称
	 * 
	 */
	public String getFdServiceName() {
		return fdServiceName;
	}

	/**
	 * 接口名称
	 * 
	 * @param fdServiceName
	 *            接口名称
	 * 
	 */
	public void setFdServiceName(String fdServiceName) {
		this.fdServiceName = fdServiceName;
	}

	/**
	 * 执行Bean
	 */
	protected String fdServiceBean = null;

	/**
	 * 执行Bean
	 * 
	 * @return 返回 执行Bean
	 * 
	 */
	public String getFdServiceBean() {
		return fdServiceBean;
	}

	/**
	 * 执行Bean
	 * 
	 * @param fdServiceBean
	 *            执行Bean
	 * 
	 */
	public void setFdServiceBean(String fdServiceBean) {
		this.fdServiceBean = fdServiceBean;
	}

	/**
	 * 接口用户名称
	 */
	protected String fdUserName = null;

	/**
	 * 接口用户名称
	 * 
	 * @return 返回 接口用户名称
	 * 
	 */
	public String getFdUserName() {
		return fdUserName;
	}

	/**
	 * 接口用户名称
	 * 
	 * @param fdUserName
	 *            接口用户名称
	 * 
	 */
	public void setFdUserName(String fdUserName) {
		this.fdUserName = fdUserName;
	}

	/**
	 * 客户端IP地址
	 */
	protected String fdClientIp = null;

	/**
	 * 客户端IP地址
	 * 
	 * @return 返回 客户端IP地址
	 * 
	 */
	public String getFdClientIp() {
		return fdClientIp;
	}

	/**
	 * 客户端IP地址
	 * 
	 * @param fdClientIp
	 *            客户端IP地址
	 * 
	 */
	public void setFdClientIp(String fdClientIp) {
		this.fdClientIp = fdClientIp;
	}

	/**
	 * 开始执行时间
	 */
	protected String fdStartTime = null;

	/**
	 * 开始执行时间
	 * 
	 * @return 返回 开始执行时间
	 * 
	 */
	public String getFdStartTime() {
		return fdStartTime;
	}

	/**
	 * 开始执行时间
	 * 
	 * @param fdStartTime
	 *            开始执行时间
	 * 
	 */
	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	/**
	 * 执行结束时间
	 */
	protected String fdEndTime = null;

	/**
	 * 执行结束时间
	 * 
	 * @return 返回 执行结束时间
	 * 
	 */
	public String getFdEndTime() {
		return fdEndTime;
	}

	/**
	 * 执行结束时间
	 * 
	 * @param fdEndTime
	 *            执行结束时间
	 * 
	 */
	public void setFdEndTime(String fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	/**
	 * 执行结果
	 */
	protected String fdExecResult = null;

	/**
	 * 执行结果
	 * 
	 * @return 返回 执行结果
	 * 
	 */
	public String getFdExecResult() {
		return fdExecResult;
	}

	/**
	 * 执行结果
	 * 
	 * @param fdExecResult
	 *            执行结果
	 * 
	 */
	public void setFdExecResult(String fdExecResult) {
		this.fdExecResult = fdExecResult;
	}

	/**
	 * 错误信息
	 */
	protected String fdErrorMsg = null;

	/**
	 * 错误信息
	 * 
	 * @return 返回 错误信息
	 * 
	 */
	public String getFdErrorMsg() {
		return fdErrorMsg;
	}

	/**
	 * 错误信息
	 * 
	 * @param fdErrorMsg
	 *            错误信息
	 * 
	 */
	public void setFdErrorMsg(String fdErrorMsg) {
		this.fdErrorMsg = fdErrorMsg;
	}

	/**
	 * 执行时间
	 */
	protected String fdRunTime = null;

	/**
	 * 执行时间
	 * 
	 * @return 返回 执行时间
	 * 
	 */
	public String getFdRunTime() {
		return fdRunTime;
	}

	/**
	 * 执行时间
	 * 
	 * @param fdRunTime
	 *            执行时间
	 * 
	 */
	public void setFdRunTime(String fdRunTime) {
		this.fdRunTime = fdRunTime;
	}

	/**
	 * 消耗毫秒数
	 */
	private String fdRunTimeMillis = null;

	/**
	 * 消耗毫秒数
	 * 
	 * @return 返回 消耗毫秒数
	 * 
	 */
	public String getFdRunTimeMillis() {
		return fdRunTimeMillis;
	}

	/**
	 * 消耗毫秒数
	 * 
	 * @param fdRunTimeMillis
	 *            消耗毫秒数
	 * 
	 */
	public void setFdRunTimeMillis(String fdRunTimeMillis) {
		this.fdRunTimeMillis = fdRunTimeMillis;
	}

	/**
	 * 服务方法
	 */
	private String fdServiceMethod;

	/**
	 * 服务方法
	 * 
	 * @return 返回 服务方法
	 * 
	 */
	public String getFdServiceMethod() {
		return fdServiceMethod;
	}

	/**
	 * 服务方法
	 * 
	 * @param fdServiceMethod
	 *            服务方法
	 * 
	 */
	public void setFdServiceMethod(String fdServiceMethod) {
		this.fdServiceMethod = fdServiceMethod;
	}

	/**
	 * 请求报文
	 */
	private String fdRequestMsg;

	/**
	 * 请求报文
	 * 
	 * @return 返回 请求报文
	 * 
	 */
	public String getFdRequestMsg() {
		return fdRequestMsg;
	}

	/**
	 * 请求报文
	 * 
	 * @param fdRequestMsg
	 *            请求报文
	 * 
	 */
	public void setFdRequestMsg(String fdRequestMsg) {
		this.fdRequestMsg = fdRequestMsg;
	}

	/**
	 * 返回报文
	 */
	private String fdResponseMsg;

	/**
	 * 返回报文
	 * 
	 * @return 返回 返回报文
	 * 
	 */
	public String getFdResponseMsg() {
		return fdResponseMsg;
	}

	/**
	 * 返回报文
	 * 
	 * @param fdResponseMsg
	 *            返回报文
	 * 
	 */
	public void setFdResponseMsg(String fdResponseMsg) {
		this.fdResponseMsg = fdResponseMsg;
	}

	/**
	 * Clears every field, including the private ones, so a reused form instance keeps no value
	 * from an earlier request. A field added to this form must be cleared here too.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdServiceName = null;
		fdServiceBean = null;
		fdUserName = null;
		fdClientIp = null;
		fdStartTime = null;
		fdEndTime = null;
		fdExecResult = null;
		fdErrorMsg = null;
		fdRunTime = null;
		fdRunTimeMillis = null;
		fdServiceMethod = null;
		fdRequestMsg = null;
		fdResponseMsg = null;
		// The parent reset runs last so that its own fields are reset as well. Leaving it out
		// would keep them from the last use.
		super.reset(mapping, request);
	}

	/**
	 * Names the model this form is bound to. It must stay the backup model, even though the live
	 * log form holds the same fields.
	 */
	public Class getModelClass() {
		return SysWebserviceLogBackup.class;
	}

	/**
	 * Static, so one map is shared by every instance of this form and built only once.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built on the first call. Later calls return the same map without reading the
		// parent's mappings again.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Only the parent's mappings are copied in. No field declared here gets a mapping of
			// its own.
			toModelPropertyMap
					.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}
}
