/*
 * Holds one per-user operation log record: request and client details, operator identity, module
 * and event data, and structured lists of added, updated, deleted, viewed and audited items. The
 * constructor stamps each new record with a fresh ID and the current time. Most collection getters
 * create an empty container the first time they are called. getFdOperContent merges the structured
 * sections that are not null into one JSON string and stores it in fdOperContent for later calls.
 */
package com.selnotix.kmss.sys.log.forms;

import com.selnotix.kmss.sys.log.common.form.SysLogBaseForm;
import com.selnotix.kmss.sys.log.util.LogConstant;
import com.selnotix.kmss.sys.log.util.SysLogUtil;
import com.selnotix.kmss.util.IDGenerator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 操作事件个人日志
 */
public class SysLogUserOperForm extends SysLogBaseForm {

	private static final long serialVersionUID = 1L;

	public SysLogUserOperForm() {
		super();
		// Both creation fields are set from one Date instance, so for a newly built form
		// fdCreateTime and the millisecond value in fdCreateDate always match. Each instance also
		// gets its own ID from IDGenerator.
		Date current = new Date();
		setFdCreateTime(current);
		setFdCreateDate(current.getTime());
		setFdId(IDGenerator.generateID());
	}

	// 业务模块
	private String fdModuleDesc;

	public String getFdModuleDesc() {
		return fdModuleDesc;
	}

	public void setFdModuleDesc(String fdModuleDesc) {
		this.fdModuleDesc = fdModuleDesc;
	}

	// 租户Id
	private String fdTenantId;

	public String getFdTenantId() {
		return fdTenantId;
	}

	public void setFdTenantId( String fdTenantId ) {
		this.fdTenantId = fdTenantId;
	}

	// 服务端IP
	private String fdServiceIp;

	public String getFdServiceIp() {
		return fdServiceIp;
	}

	public void setFdServiceIp( String fdServiceIp ) {
		this.fdServiceIp = fdServiceIp;
	}

	// 业务模块
	private String fdModule;

	public String getFdModule() {
		return fdModule;
	}

	public void setFdModule( String fdModule ) {
		this.fdModule = fdModule;
	}

	// 链路追踪ID
	private String fdTraceId;

	public String getFdTraceId() {
		return this.fdTraceId;
	}

	public void setFdTraceId( String fdTraceId ) {
		this.fdTraceId = fdTraceId;
	}

	private String fdSource;//来源

	public String getFdSource() {return fdSource;}

	public void setFdSource(String fdSource) {this.fdSource = fdSource;}

	/**
	 * Free-form operation labels. getFdOperContent does not include this list in the JSON it
	 * builds.
	 */
	private List<String> fdOperation;//操作

	/**
	 * Creates and stores an empty list on the first call, so this getter never returns null and
	 * callers can add to the result directly.
	 */
	public List<String> getFdOperation() {
		if (fdOperation == null) {
			fdOperation = new ArrayList<>();
		}
		return fdOperation;
	}

	public void setFdOperation(List<String> fdOperation) {this.fdOperation = fdOperation;}

	/**
	 * Epoch milliseconds. The constructor fills it from the same instant as fdCreateTime.
	 */
	private Long  fdCreateDate; //创建时间
	private Long fdEndDate;//结束时间

	public Long getFdCreateDate() {		return fdCreateDate;	}

	public void setFdCreateDate(Long fdCreateDate) {		this.fdCreateDate = fdCreateDate;	}

	public Long getFdEndDate() {		return fdEndDate;	}

	public void setFdEndDate(Long fdEndDate) {		this.fdEndDate = fdEndDate;	}

	private String fdReferer;//访问来源

	public String getFdReferer() {
		return fdReferer;
	}

	public void setFdReferer(String fdReferer) {
		this.fdReferer = fdReferer;
	}

	// 事件分组
	private String fdGroup;

	// 事件类型
	private String fdEventType;

	// 请求内容标识
	private String fdSecret;

	// 操作结果标识
	private Integer fdSuccess;

	// 操作状态
	private Integer fdStatus;

	// 审批ID
	private String fdAuditId;

	// 审批操作结果
	private String fdAuditDesc;

	// 操作人
	private String fdOperator;

	// 操作人登录名
	private String fdOperLoginName;

	// 操作人Id
	private String fdOperatorId;

	// 操作人级别
	private Integer fdUserGrade;

	// 业务模块描述
	private String fdModelDesc;

	// 业务模块名称
	private String fdModelName;

	// 操作参数
	private Map<String, Object> fdOperParam;

	// 新增内容
	private List<Map<String, Object>> fdOperAdd;

	// 更新内容
	private List<Map<String, Object>> fdOperUpdate;

	// 删除内容
	private List<Map<String, Object>> fdOperDelete;

	// 查看内容
	private List<Map<String, Object>> fdOperFind;

	// 审批内容
	private List<Map<String, Object>> fdOperAudit;

	// 消息内容
	private Map<String, Object> fdOperMessage;

	// 操作内容结果
	private String fdOperContent;

	// 客户端IP
	private String fdIp;
	// 客户端发送请求源 IP
	private String fdReceive;
	// 代理服务器IP
	private String fdFrom;
	// 请求地址
	private String fdUrl;
	// 请求地址（带参数）
	private String fdFullUrl;


	// 客户端请求方式
	private String fdMethod;
	// 客户端User Agent
	private String fdUserAgent;
	// 设备
	private String fdEquipment;

	// 客户端请求参数
	private String fdParaMethod;

	// 操作对象加密串
	private String fdSign;

	/**
	 * Static accessor for the serialization version constant. It reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getFdEventType() {
		return fdEventType;
	}

	public void setFdEventType(String fdEventType) {
		this.fdEventType = fdEventType;
	}

	public String getFdSecret() {
		return fdSecret;
	}

	public void setFdSecret(String fdSecret) {
		this.fdSecret = fdSecret;
	}

	public Integer getFdSuccess() {
		return fdSuccess;
	}

	public void setFdSuccess(Integer fdSuccess) {
		this.fdSuccess = fdSuccess;
	}

	public Integer getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(Integer fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdAuditId() {
		return fdAuditId;
	}

	public void setFdAuditId(String fdAuditId) {
		this.fdAuditId = fdAuditId;
	}

	public String getFdAuditDesc() {
		return fdAuditDesc;
	}

	public void setFdAuditDesc(String fdAuditDesc) {
		this.fdAuditDesc = fdAuditDesc;
	}

	public String getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(String fdOperator) {
		this.fdOperator = fdOperator;
	}

	public String getFdOperLoginName() {
		return fdOperLoginName;
	}

	public void setFdOperLoginName(String fdOperLoginName) {
		this.fdOperLoginName = fdOperLoginName;
	}

	public String getFdOperatorId() {
		return fdOperatorId;
	}

	public void setFdOperatorId(String fdOperatorId) {
		this.fdOperatorId = fdOperatorId;
	}

	public Integer getFdUserGrade() {
		return fdUserGrade;
	}

	public void setFdUserGrade(Integer fdUserGrade) {
		this.fdUserGrade = fdUserGrade;
	}

	public String getFdModelDesc() {
		return fdModelDesc;
	}

	public void setFdModelDesc(String fdModelDesc) {
		this.fdModelDesc = fdModelDesc;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdMethod() {
		return fdMethod;
	}

	public void setFdMethod(String fdMethod) {
		this.fdMethod = fdMethod;
	}

	public String getFdUserAgent() {
		return fdUserAgent;
	}

	public void setFdUserAgent(String fdUserAgent) {
		this.fdUserAgent = fdUserAgent;
	}

	public String getFdEquipment() {
		return fdEquipment;
	}

	public void setFdEquipment(String fdEquipment) {
		this.fdEquipment = fdEquipment;
	}

	public String getFdParaMethod() {
		return fdParaMethod;
	}

	public void setFdParaMethod(String fdParaMethod) {
		this.fdParaMethod = fdParaMethod;
	}

	/**
	 * A stored value that is not blank is returned as is. After the JSON is built or set, later
	 * changes to the section fields do not show up in it. Setting it to null or to a blank string
	 * makes the next call rebuild it.
	 */
	public String getFdOperContent() {
		if (StringUtils.isNotBlank(fdOperContent)) {
			return fdOperContent;
		}
		Map<String, Object> temp = new HashMap<>();
		// Each section is tested through its field, not its getter, so a section that was never
		// touched is left out rather than created empty. A section that an earlier getter call
		// created empty is still included, e.g. as "add": [].
		if (fdOperParam != null) {
			temp.put("param", this.getFdOperParam());
		}
		if (fdOperAdd != null) {
			temp.put("add", this.getFdOperAdd());
		}
		if (fdOperUpdate != null) {
			temp.put("update", this.getFdOperUpdate());
		}
		if (fdOperDelete != null) {
			temp.put("delete", this.getFdOperDelete());
		}
		if (fdOperFind != null) {
			temp.put("find", this.getFdOperFind());
		}
		if (fdOperAudit != null) {
			temp.put("audit", this.getFdOperAudit());
		}
		// Adds an ekpVersion entry, taken from SysLogUtil.getServerVersion(), to the map held in
		// fdOperMessage before serializing it. The stored message map itself therefore gains that
		// key.
		if (fdOperMessage != null) {
			this.getFdOperMessage().put("ekpVersion", SysLogUtil.getServerVersion());
			temp.put("message", this.getFdOperMessage());
		}
		// Example: if only fdOperAdd is set, holding one map {name=a}, the result is
		// {"add":[{"name":"a"}]}. If no section is set, the result is {}. With several sections,
		// the key order follows the HashMap and is not fixed.
		fdOperContent = JSONObject.fromObject(temp).toString();
		return fdOperContent;
	}

	public void setFdOperContent(String fdOperContent) {
		this.fdOperContent = fdOperContent;
	}

	@Override
	public LogConstant.LogType getFdLogType() {
		// The type is fixed and does not depend on any field value. SysLogUserOperQueryForm does
		// not override it, so it reports the same type.
		return LogConstant.LogType.USER_OPER;
	}

	public String getFdSign() {
		return fdSign;
	}

	public void setFdSign(String fdSign) {
		this.fdSign = fdSign;
	}

	/**
	 * Created empty on first access, like the add, update, delete and find list getters below.
	 */
	public Map<String, Object> getFdOperParam() {
		if (fdOperParam == null) {
			fdOperParam = new HashMap<>();
		}
		return fdOperParam;
	}

	public void setFdOperParam(Map<String, Object> fdOperParam) {

		this.fdOperParam = fdOperParam;
	}

	public List<Map<String, Object>> getFdOperAdd() {
		if (fdOperAdd == null) {
			fdOperAdd = new ArrayList<>();
		}
		return fdOperAdd;
	}

	public void setFdOperAdd(List<Map<String, Object>> fdOperAdd) {
		this.fdOperAdd = fdOperAdd;
	}

	public List<Map<String, Object>> getFdOperUpdate() {
		if (fdOperUpdate == null) {
			fdOperUpdate = new ArrayList<>();
		}
		return fdOperUpdate;
	}

	public void setFdOperUpdate(List<Map<String, Object>> fdOperUpdate) {
		this.fdOperUpdate = fdOperUpdate;
	}

	public List<Map<String, Object>> getFdOperDelete() {
		if (fdOperDelete == null) {
			fdOperDelete = new ArrayList<>();
		}
		return fdOperDelete;
	}

	public void setFdOperDelete(List<Map<String, Object>> fdOperDelete) {
		this.fdOperDelete = fdOperDelete;
	}

	public List<Map<String, Object>> getFdOperFind() {
		if (fdOperFind == null) {
			fdOperFind = new ArrayList<>();
		}
		return fdOperFind;
	}

	public void setFdOperFind(List<Map<String, Object>> fdOperFind) {
		this.fdOperFind = fdOperFind;
	}

	/**
	 * Unlike the param, add, update, delete and find getters, this one returns null when unset, so
	 * callers must check it before adding to it.
	 */
	public List<Map<String, Object>> getFdOperAudit() {
		return fdOperAudit;
	}

	public void setFdOperAudit(List<Map<String, Object>> fdOperAudit) {
		this.fdOperAudit = fdOperAudit;
	}

	/**
	 * May return null. getFdOperContent only reads it, and adds the version key, when it is not
	 * null.
	 */
	public Map<String, Object> getFdOperMessage() {
		return fdOperMessage;
	}

	public void setFdOperMessage(Map<String, Object> fdOperMessage) {
		this.fdOperMessage = fdOperMessage;
	}

	public String getFdFullUrl() {
		return fdFullUrl;
	}

	public void setFdFullUrl(String fdFullUrl) {
		this.fdFullUrl = fdFullUrl;
	}

	public String getFdGroup() {
		return fdGroup;
	}

	public void setFdGroup(String fdGroup) {
		this.fdGroup = fdGroup;
	}

	public String getFdFrom() {
		return fdFrom;
	}

	public void setFdFrom(String fdFrom) {
		this.fdFrom = fdFrom;
	}

	public String getFdReceive() {
		return fdReceive;
	}

	public void setFdReceive(String fdReceive) {
		this.fdReceive = fdReceive;
	}
}
