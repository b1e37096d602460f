/*
 * Holds the text fields of one integration log record for the web layer and maps them to the
 * TicCoreLogMain model through the inherited ExtendForm conversion. Callers fill the fields
 * through plain setters. Two display getters turn the code strings in fdLogType and fdExecSource
 * into readable labels. The two source-function XML getters return their stored text after
 * TicCoreUtil.filter, reset clears a subset of the fields, and getToModelPropertyMap supplies one
 * map shared by the whole class.
 */
package com.selnotix.kmss.tic.core.log.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.tic.core.log.model.TicCoreLogMain;
import com.selnotix.kmss.tic.core.util.TicCoreUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class TicCoreLogMainForm extends ExtendForm {

	private String fdEnviromentId;
	protected String fdLogType;

	protected String fdTargetHost;
	protected String fdExtMsg;

	private String fdTimeConsuming;
	private String fdTimeConsumingOrg;
	
	protected String fdType = null;
	
	private String fdAppType;

	public String getFdType() {  
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}  

	private String fdSourceFuncInXml;
	private String fdSourceFuncOutXml;
	
	/**
	 * Maps fdLogType codes 1 to 5 and 8 to their integration-type labels; for example "4" gives
	 * the JDBC label. A value rejected by StringUtil.isNotNull, or any other code such as "6",
	 * gives an empty string, so a page can print the result without checking for null.
	 */
	public String getDisplayTypeName(){
		if (StringUtil.isNotNull(this.fdLogType)) {
			if ("1".equals(fdLogType)) {
				return "Sap集成方式";
			}
			if ("2".equals(fdLogType)) {
				return "WebService集成方式";
			}
			if ("3".equals(fdLogType)) {
				return "Soap集成方式";
			}
			if ("4".equals(fdLogType)) {
				return "Jdbc集成方式";
			}
			if ("5".equals(fdLogType)) {
				return "Rest集成方式";
			}
			if ("8".equals(fdLogType)) {
				return "转换函数";
			}
		}
		return "";
	}
		
	private String fdExecSource;
	
	/**
	 * Uses the same lookup as above for fdExecSource codes 1 to 7. Code "7" has a label here but
	 * no TIC_CORE_LOG_SOURCE_ constant below, and an absent or unknown code gives an empty string.
	 */
	public String getDisplayFdExecSource() {
		if (StringUtil.isNotNull(this.fdExecSource)) {
			if ("1".equals(fdExecSource)) {
				return "表单控件";
			}
			if ("2".equals(fdExecSource)) {
				return "机器人节点";
			}
			if ("3".equals(fdExecSource)) {
				return "流程事件";
			}
			if ("4".equals(fdExecSource)) {
				return "API调用";
			}
			if ("5".equals(fdExecSource)) {
				return "同步任务";
			}
			if ("6".equals(fdExecSource)) {
				return "测试执行";
			}
			if ("7".equals(fdExecSource)) {
				return "蓝桥调用TIC";
			}		
		}
		return "";
	}
	
	
	/**
	 * These are the Integer forms of source codes 1 to 6. getDisplayFdExecSource compares strings,
	 * so a stored value must be the decimal text of one of them; for example
	 * TIC_CORE_LOG_SOURCE_API is stored as "4".
	 */
	public static final Integer TIC_CORE_LOG_SOURCE_CONTROLE=1;
	public static final Integer TIC_CORE_LOG_SOURCE_ROBOT=2;
	public static final Integer TIC_CORE_LOG_SOURCE_FLOW_EVENT=3;
	public static final Integer TIC_CORE_LOG_SOURCE_API=4;
	public static final Integer TIC_CORE_LOG_SOURCE_SYNC_JOB=5;
	public static final Integer TIC_CORE_LOG_SOURCE_TEST=6; 
	
	protected String fdUrl = null;

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	protected String fdPoolName = null;

	public String getFdPoolName() {
		return fdPoolName;
	}

	public void setFdPoolName(String fdPoolName) {
		this.fdPoolName = fdPoolName;
	}

	protected String fdStartTime = null;

	public String getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	protected String fdEndTime = null;

	public String getFdEndTime() {
		return fdEndTime;
	}

	public void setFdEndTime(String fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	/**
	 * The Ori and Trans texts of each parameter direction are kept apart. The setters' argument
	 * names don't tell them apart, so go by the method name.
	 */
	protected String fdImportParOri = null;

	protected String fdImportParTrans = null;

	public String getFdImportParOri() {
		return fdImportParOri;
	}

	public void setFdImportParOri(String fdImportPar) {
		this.fdImportParOri = fdImportPar;
	}

	public String getFdImportParTrans() {
		return fdImportParTrans;
	}

	public void setFdImportParTrans(String fdImportPar) {
		this.fdImportParTrans = fdImportPar;
	}

	protected String fdExportParOri = null;

	protected String fdExportParTrans = null;

	public String getFdExportParOri() {
		return fdExportParOri;
	}

	public void setFdExportParOri(String fdExportPar) {
		this.fdExportParOri = fdExportPar;
	}

	public String getFdExportParTrans() {
		return fdExportParTrans;
	}

	public void setFdExportParTrans(String fdExportPar) {
		this.fdExportParTrans = fdExportPar;
	}

	protected String fdMessages = null;

	public String getFdMessages() {
		return fdMessages;
	}

	public void setFdMessages(String fdMessages) {
		this.fdMessages = fdMessages;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Fields not listed here keep their previous values when a form instance is reused:
		// fdLogType, fdTargetHost, fdExtMsg, fdIsErr, funcName, funcId, fdExecSource, both
		// source-function XML fields and both time-consuming fields.
		fdType = null;
		fdUrl = null;
		fdPoolName = null;
		fdStartTime = null;
		fdEndTime = null;
		fdImportParOri = null;
		fdExportParOri = null;
		fdImportParTrans = null;
		fdExportParTrans = null;
		fdMessages = null;
		fdAppType = null;
		fdEnviromentId = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return TicCoreLogMain.class;
	}

	/**
	 * The map is static, so every instance of the form shares it. It is filled on first use, and
	 * volatile makes the finished map visible to other threads.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built lazily as a copy of the parent's entries only, with nothing added for
		// this form's own fields. Concurrent first calls can each build a map, and the last
		// assignment is the one kept.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	protected String fdIsErr = null;
	
	private String funcName;
	private String funcId;


	public String getFdIsErr() {
		return fdIsErr;
	}

	public void setFdIsErr(String fdIsErr) {
		this.fdIsErr = fdIsErr;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funName) {
		this.funcName = funName;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funId) {
		this.funcId = funId;
	}

	public String getFdLogType() {
		return fdLogType;
	}

	public void setFdLogType(String fdLogType) {
		this.fdLogType = fdLogType;
	}

	public String getFdTargetHost() {
		return fdTargetHost;
	}

	public void setFdTargetHost(String fdTargetHost) {
		this.fdTargetHost = fdTargetHost;
	}

	public String getFdExtMsg() {
		return fdExtMsg;
	}

	public void setFdExtMsg(String fdExtMsg) {
		this.fdExtMsg = fdExtMsg;
	}

	public String getFdAppType() {
		return fdAppType;
	}

	public void setFdAppType(String fdAppType) {
		this.fdAppType = fdAppType;
	}

	/**
	 * @return the fdSourceFuncInXml
	 */
	public String getFdSourceFuncInXml() {

		// The getter returns the stored text passed through TicCoreUtil.filter, while the setter
		// stores its argument unchanged, so a get does not simply mirror the set.
		return TicCoreUtil.filter(fdSourceFuncInXml);
	}

	/**
	 * @param fdSourceFuncInXml the fdSourceFuncInXml to set
	 */
	public void setFdSourceFuncInXml(String fdSourceFuncInXml) {
		this.fdSourceFuncInXml = fdSourceFuncInXml;
	}

	/**
	 * @return the fdSourceFuncOutXml
	 */
	public String getFdSourceFuncOutXml() {

		// The output XML is filtered on read in the same way as the input XML.
		return TicCoreUtil.filter(fdSourceFuncOutXml);
	}

	/**
	 * @param fdSourceFuncOutXml the fdSourceFuncOutXml to set
	 */
	public void setFdSourceFuncOutXml(String fdSourceFuncOutXml) {
		this.fdSourceFuncOutXml = fdSourceFuncOutXml;
	}

	public String getFdExecSource() {
		return fdExecSource;
	}

	public void setFdExecSource(String fdExecSource) {
		this.fdExecSource = fdExecSource;
	}

	public String getFdEnviromentId() {
		return fdEnviromentId;
	}

	public void setFdEnviromentId(String fdEnviromentId) {
		this.fdEnviromentId = fdEnviromentId;
	}

	public String getFdTimeConsuming() {
		return fdTimeConsuming;
	}

	public void setFdTimeConsuming(String fdTimeConsuming) {
		this.fdTimeConsuming = fdTimeConsuming;
	}

	public String getFdTimeConsumingOrg() {
		return fdTimeConsumingOrg;
	}

	public void setFdTimeConsumingOrg(String fdTimeConsumingOrg) {
		this.fdTimeConsumingOrg = fdTimeConsumingOrg;
	}

}
