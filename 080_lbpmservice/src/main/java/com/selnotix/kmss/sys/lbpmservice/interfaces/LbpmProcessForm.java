/*
 * Holds a document's workflow process data by mixing plain fields that callers set with values
 * read lazily from a delegate form. The delegate is built from the process instance that the
 * engine loads. Once fdProcessId is set, the first getInternalForm call loads the instance through
 * the "lbpmProcessExecuteService" bean and wraps it in an InternalLbpmProcessForm. Most getters
 * then copy the delegate's value into their own field the first time that field is null, and
 * return the cached copy afterwards. Some values come from the logged-in user instead of the
 * process. reset clears cached and caller-set values, resets the delegate and drops it.
 */
package com.selnotix.kmss.sys.lbpmservice.interfaces;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPersonSetService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.InternalLbpmProcessForm;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmProcessForm implements Serializable {
	/**
	 * Used only to record failures of the default-identity lookup.
	 */
	private static final Logger logger = LoggerFactory.getLogger(LbpmProcessForm.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Transient and ignored by JSON, so a deserialized or JSON-built form starts with no delegate
	 * and rebuilds it on first access if fdProcessId is present.
	 */
	@JsonIgnore
	private transient LbpmProcessForm internalForm = null;

	/**
	 * Loads the delegate at most once: later calls return the held instance until reset or
	 * setInternalForm(null). Without a non-empty fdProcessId it returns null, unless a delegate
	 * was injected, and every delegating getter then falls back to its own field.
	 */
	public LbpmProcessForm getInternalForm() {
		if (internalForm == null && StringUtil.isNotNull(this.getFdProcessId())) {
			ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");
			ProcessInstanceInfo info = processExecuteService.load(this.getFdProcessId());
			InternalLbpmProcessForm internalForm = new InternalLbpmProcessForm(info);
			setInternalForm(internalForm);
		}
		return internalForm;
	}

	/**
	 * Lets a caller supply the delegate directly and skip the engine load; values that getters
	 * have already cached are not refreshed from the new delegate.
	 */
	public void setInternalForm(LbpmProcessForm processForm) {
		internalForm = processForm;
	}

	// 当前用户的默认身份ID
	private String fdDefaultIdentity;

	/**
	 * Recomputes on every call and overwrites the field, so any earlier value is ignored. It asks
	 * the person-set service first; an exception is logged and treated as an empty result.
	 */
	public String getFdDefaultIdentity() {
		ILbpmPersonSetService personSetService = (ILbpmPersonSetService) SpringBeanUtil.getBean("lbpmPersonSetService");
		try {
			this.fdDefaultIdentity = personSetService.findDefaultIdentity();
		} catch (Exception e) {
			logger.error("", e);
			fdDefaultIdentity = "";
		}
		// Falls back to the logged-in user's ID when the service gives null or an empty string.
		if (StringUtil.isNull(fdDefaultIdentity)) {
			KMSSUser kmssUser = UserUtil.getKMSSUser();
			fdDefaultIdentity = kmssUser.getUserId();
		}
		return fdDefaultIdentity;
	}

	private String fdFlowContent;

	/**
	 * Null means "not fetched yet": a value set through the setter, or any non-null value from the
	 * delegate, including an empty string, is returned from then on without another delegate call.
	 */
	public String getFdFlowContent() {
		if (fdFlowContent == null && getInternalForm() != null) {
			fdFlowContent = getInternalForm().getFdFlowContent();
		}
		return fdFlowContent;
	}

	public void setFdFlowContent(String fdContent) {
		this.fdFlowContent = fdContent;
	}

	private String fdProcessId;

	public String getFdProcessId() {
		return fdProcessId;
	}

	public void setFdProcessId(String fdProcessId) {
		this.fdProcessId = fdProcessId;
	}

	private String fdIsModify;

	public String getFdIsModify() {
		return fdIsModify;
	}

	public void setFdIsModify(String fdIsModify) {
		this.fdIsModify = fdIsModify;
	}

	private String fdTranProcessXML;

	/**
	 * There is no setter, so this value only comes from the delegate and only goes away through
	 * reset.
	 */
	public String getFdTranProcessXML() {
		if (fdTranProcessXML == null && getInternalForm() != null) {
			fdTranProcessXML = getInternalForm().getFdTranProcessXML();
		}
		return fdTranProcessXML;
	}

	private String fdCurNodeXML;

	public String getFdCurNodeXML() {
		if (fdCurNodeXML == null && getInternalForm() != null) {
			fdCurNodeXML = getInternalForm().getFdCurNodeXML();
		}
		return fdCurNodeXML;
	}

	private String fdCurNodeSavedXML;

	public String getFdCurNodeSavedXML() {
		if (fdCurNodeSavedXML == null && getInternalForm() != null) {
			fdCurNodeSavedXML = getInternalForm().getFdCurNodeSavedXML();
		}
		return fdCurNodeSavedXML;
	}

	private String fdIsDrafter;

	public String getFdIsDrafter() {
		if (fdIsDrafter == null && getInternalForm() != null) {
			fdIsDrafter = getInternalForm().getFdIsDrafter();
		}
		return fdIsDrafter;
	}

	private String fdIsAdmin;

	public String getFdIsAdmin() {
		if (fdIsAdmin == null && getInternalForm() != null) {
			fdIsAdmin = getInternalForm().getFdIsAdmin();
		}
		return fdIsAdmin;
	}

	private String fdIsHander;

	public String getFdIsHander() {
		if (fdIsHander == null && getInternalForm() != null) {
			fdIsHander = getInternalForm().getFdIsHander();
		}
		return fdIsHander;
	}

	private String fdIsHistoryHandler;

	public String getFdIsHistoryHandler() {
		if (fdIsHistoryHandler == null && getInternalForm() != null) {
			fdIsHistoryHandler = getInternalForm().getFdIsHistoryHandler();
		}
		return fdIsHistoryHandler;
	}

	private String fdIsBranchAdmin;

	public String getFdIsBranchAdmin() {
		if (fdIsBranchAdmin == null && getInternalForm() != null) {
			fdIsBranchAdmin = getInternalForm().getFdIsBranchAdmin();
		}
		return fdIsBranchAdmin;
	}

	// 当前处理人ID
	public String getFdCurHanderId() {
		// Read from the current session user on each call rather than from the process, and never
		// cached.
		return UserUtil.getUser().getFdId();
	}

	private String fdCurHanderNames;

	public String getFdCurHanderNames() {
		if (fdCurHanderNames == null && getInternalForm() != null) {
			fdCurHanderNames = getInternalForm().getFdCurHanderNames();
		}
		return fdCurHanderNames;
	}

	private String fdFinishedNames;

	public String getFdFinishedNames() {
		if (fdFinishedNames == null && getInternalForm() != null) {
			fdFinishedNames = getInternalForm().getFdFinishedNames();
		}
		return fdFinishedNames;
	}

	private String fdHandlerRoleInfoIds;

	/**
	 * 当前节点配置的处理人角色ID
	 */
	public String getFdHandlerRoleInfoIds() {
		if (fdHandlerRoleInfoIds == null && getInternalForm() != null) {
			fdHandlerRoleInfoIds = getInternalForm().getFdHandlerRoleInfoIds();
		}
		return fdHandlerRoleInfoIds;
	}

	private String fdHandlerRoleInfoNames;

	/**
	 * 当前节点配置的处理人角色名称
	 */
	public String getFdHandlerRoleInfoNames() {
		if (fdHandlerRoleInfoNames == null && getInternalForm() != null) {
			fdHandlerRoleInfoNames = getInternalForm().getFdHandlerRoleInfoNames();
		}
		return fdHandlerRoleInfoNames;
	}

	private String fdProcessStatus;

	/**
	 * 流程状态
	 */
	public String getFdProcessStatus() {
		if (fdProcessStatus == null && getInternalForm() != null) {
			fdProcessStatus = getInternalForm().getFdProcessStatus();
		}
		return fdProcessStatus;
	}

	protected String fdKey;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	protected String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	protected String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	protected String fdTemplateKey;

	public String getFdTemplateKey() {
		return fdTemplateKey;
	}

	public void setFdTemplateKey(String fdTemplateKey) {
		this.fdTemplateKey = fdTemplateKey;
	}

	protected String fdTemplateModelName;

	public String getFdTemplateModelName() {
		return fdTemplateModelName;
	}

	public void setFdTemplateModelName(String fdTemplateModelName) {
		this.fdTemplateModelName = fdTemplateModelName;
	}

	protected String fdTemplateType;

	/**
	 * Unlike the other template fields, this one falls back to the delegate; a non-null value
	 * given to the setter takes precedence and stops the lookup.
	 */
	public String getFdTemplateType() {
		if (fdTemplateType == null && getInternalForm() != null) {
			fdTemplateType = getInternalForm().getFdTemplateType();
		}
		return fdTemplateType;
	}

	public void setFdTemplateType(String fdTemplateType) {
		this.fdTemplateType = fdTemplateType;
	}

	protected boolean subFormMode = false;

	protected boolean showSubBut = false;

	protected boolean haveTask = false;

	private String fdSubFormXML;

	/**
	 * Boolean flags cannot use null as "unfetched", so each call overwrites the field with the
	 * delegate's value whenever a delegate exists; the stored value matters only when there is
	 * none.
	 */
	public boolean isSubFormMode() {
		if (getInternalForm() != null) {
			subFormMode = getInternalForm().isSubFormMode();
		}
		return subFormMode;
	}

	public boolean isShowSubBut() {
		if (getInternalForm() != null) {
			showSubBut = getInternalForm().isShowSubBut();
		}
		return showSubBut;
	}

	public boolean isHaveTask() {
		if (getInternalForm() != null) {
			haveTask = getInternalForm().isHaveTask();
		}
		return haveTask;
	}

	public String getFdSubFormXML() {
		if (fdSubFormXML == null && getInternalForm() != null) {
			fdSubFormXML = getInternalForm().getFdSubFormXML();
		}
		return fdSubFormXML;
	}

	protected String fdSubFormId;

	public String getFdSubFormId() {
		if (fdSubFormId == null && getInternalForm() != null) {
			fdSubFormId = getInternalForm().getFdSubFormId();
		}
		return fdSubFormId;
	}

	protected String fdDraftorId;

	public String getFdDraftorId() {
		return fdDraftorId;
	}

	public void setFdDraftorId(String fdDraftorId) {
		this.fdDraftorId = fdDraftorId;
	}

	protected String fdDraftorName;

	public String getFdDraftorName() {
		return fdDraftorName;
	}

	public void setFdDraftorName(String fdDraftorName) {
		this.fdDraftorName = fdDraftorName;
	}

	private String fdIdentityId;

	public String getFdIdentityId() {
		return fdIdentityId;
	}

	public void setFdIdentityId(String fdIdentityId) {
		this.fdIdentityId = fdIdentityId;
	}

	private String fdParameterJson;

	public String getFdParameterJson() {
		return fdParameterJson;
	}

	public void setFdParameterJson(String fdParameterJson) {
		this.fdParameterJson = fdParameterJson;
	}

	protected String fdAdditionsParameterJson;

	public String getFdAdditionsParameterJson() {
		return fdAdditionsParameterJson;
	}

	public void setFdAdditionsParameterJson(String fdAdditionsParameterJson) {
		this.fdAdditionsParameterJson = fdAdditionsParameterJson;
	}

	/**
	 * Kept as a string rather than a boolean and defaults to "true"; reset does not restore it.
	 */
	protected String canStartProcess = "true";

	public String getCanStartProcess() {
		return canStartProcess;
	}

	public void setCanStartProcess(String canStartProcess) {
		this.canStartProcess = canStartProcess;
	}

	/**
	 * The map getters cache nothing. Each call delegates, and without a delegate they return an
	 * immutable empty map, so callers must not add entries to the result.
	 */
	public Map<String, Map<String, String>> getAllNodeAdditionalInfo() {
		 if (getInternalForm() == null) {
		        return Collections.emptyMap();
		    }
		    return getInternalForm().getAllNodeAdditionalInfo();
	}

	/**
	 * Passes nodeId straight through; how an unknown or null id is handled is left to the
	 * delegate.
	 */
	public Map<String, String> getNodeAdditionalInfo(String nodeId) {
		 if (getInternalForm() == null) {
		        return Collections.emptyMap();
		    }
		    return getInternalForm().getNodeAdditionalInfo(nodeId);
	}
	
	public Map<String, Map<String, String>> getAllNodeExtAttributeInfo() {
		if (getInternalForm() == null) {
			return Collections.emptyMap();
		}
		return getInternalForm().getAllNodeExtAttributeInfo();
	}

	public Map<String, String> getNodeExtAttributeInfo(String nodeId) {
		if (getInternalForm() == null) {
			return Collections.emptyMap();
		}
		return getInternalForm().getNodeExtAttributeInfo(nodeId);
	}
	
	public Map<String,String> getFdNodeAdditionalInfo(){
		if (getInternalForm() == null) {
	        return Collections.emptyMap();
	    }
	    return this.getInternalForm().getFdNodeAdditionalInfo();
	}
	
	private String fdAuditNoteFdId = null;

	/**
	 * Generated on the first read and then kept, so repeated reads within one form use the same ID
	 * until the setter or reset replaces it. For example, two reads before a reset return one ID;
	 * a read after reset produces a new one.
	 */
	public String getFdAuditNoteFdId() {
		if (fdAuditNoteFdId == null) {
			fdAuditNoteFdId = IDGenerator.generateID();
		}
		return fdAuditNoteFdId;
	}

	public void setFdAuditNoteFdId(String fdAuditNoteFdId) {
		this.fdAuditNoteFdId = fdAuditNoteFdId;
	}

	private List<String> fdAttachmentsKeyList = null;

	public List<String> getFdAttachmentsKeyList() {
		// Takes the delegate's list reference as it is, without copying; a null from the delegate
		// leaves the field null, so the next call asks again.
		if (fdAttachmentsKeyList == null && getInternalForm() != null) {
			fdAttachmentsKeyList = getInternalForm().getFdAttachmentsKeyList();
		}
		return fdAttachmentsKeyList;
	}

	public void setFdAttachmentsKeyList(List<String> fdAttachmentsKeyList) {
		this.fdAttachmentsKeyList = fdAttachmentsKeyList;
	}

	private String fdIsInit;

	public String getFdIsInit() {
		return fdIsInit;
	}
	
	public void setFdIsInit(String fdIsInit) {
		this.fdIsInit = fdIsInit;
	}

	private String fdOtherContentInfo;

	public String getFdOtherContentInfo() {
		return fdOtherContentInfo;
	}

	public void setFdOtherContentInfo(String fdOtherContentInfo) {
		this.fdOtherContentInfo = fdOtherContentInfo;
	}

	/**
	 * 清空缓存
	 */
	public void reset() {
		// Clears both the values cached from the delegate and the fields that callers set. After
		// this the form behaves like a new one, except for the fields reset does not touch.
		fdFlowContent = null;
		fdTranProcessXML = null;
		fdCurNodeXML = null;
		fdCurNodeSavedXML = null;
		fdSubFormXML = null;
		fdSubFormId = null;
		// Set to "false" rather than null, so after a reset the form reports that it has not been
		// initialised.
		fdIsInit = "false";
		// With the process ID cleared, getInternalForm can no longer start a new engine load.
		// Later accesses return null until a new ID is set.
		fdProcessId = null;
		fdIsModify = null;

		fdKey = null;
		fdModelId = null;
		fdModelName = null;
		fdTemplateKey = null;
		fdTemplateModelName = null;
		fdTemplateType = null;

		fdIsDrafter = null;
		fdIsAdmin = null;
		fdIsHander = null;
		fdIsHistoryHandler = null;
		fdIsBranchAdmin = null;
		fdCurHanderNames = null;
		fdFinishedNames = null;
		fdHandlerRoleInfoIds = null;
		fdHandlerRoleInfoNames = null;
		fdProcessStatus = null;

		fdDraftorId = null;
		fdDraftorName = null;

		fdIdentityId = null;
		fdParameterJson = null;
		fdAdditionsParameterJson = null;

		fdAuditNoteFdId = null;

		fdAttachmentsKeyList = null;

		// Only subFormMode is reset; showSubBut, haveTask, canStartProcess and fdDefaultIdentity
		// keep their values, though the flags are refreshed again whenever a delegate later
		// exists.
		subFormMode = false;

		// Safe from a reload only because fdProcessId was cleared above: if no delegate is held,
		// this call returns null instead of loading an instance just to reset it.
		if (getInternalForm() != null) {
			getInternalForm().reset();
		}
		// Dropping the delegate forces the next access, after a new fdProcessId is set, to build a
		// fresh one from the engine.
		internalForm = null;

		fdOtherContentInfo = null;
	}

}
