/*
 * Holds the editable fields of a receive/send document rule and pairs them with the KmImissiveRule
 * model. The fields are its name, type, availability, order, node and addition rules with their
 * display text, creator, creation date and job elements. reset restores every field to its
 * starting value before ExtendForm resets its own state. getToModelPropertyMap extends the
 * parent's mappings: the creator ID maps to a SysOrgElement, and the job element IDs map to a list
 * of SysOrgElement. The map is built once into a static field.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveRule;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * 收发文规则表单对象
 */
public class KmImissiveRuleForm extends ExtendForm {
	
	/**
	 * Returns the string held in authReaders, which is "true" on a new form and after reset.
	 */
	public String getAuthReaders() {
		return this.authReaders;
	}

	public void setAuthReaders(String authReaders) {
		this.authReaders = authReaders;
	}
	
	/**
	 * 规则名称
	 */
	protected String docSubject;
	
	/** 
	 * 收发文类型
	 */
	protected String fdImissiveType;

	/**
	 * 是否可用
	 */
	private String fdIsAvailable = "true";

	/**
	 * 排序号
	 */
	protected Integer fdOrder;

	/**
	 * 节点规则
	 */
	protected String fdNodeRule;
	
	/**
	 * 附加项规则
	 */
	protected String fdAdditionRule;
	
	/**
	 * 创建人ID
	 */
	private String docCreatorId;

	/**
	 * 创建人
	 */
	private String docCreatorName;
	
	/**
	 * Mapped to the model's jobsElement list of SysOrgElement in getToModelPropertyMap.
	 * jobsElementNames gets no entry added there.
	 */
	private String jobsElementIds;
	
	private String jobsElementNames;
	
	/**
	 * Starts as the string "true", and reset restores that value instead of nulling it.
	 */
	protected String authReaders="true";

	public String getJobsElementIds() {
		return this.jobsElementIds;
	}

	public void setJobsElementIds(String jobsElementIds) {
		this.jobsElementIds = jobsElementIds;
	}

	public String getJobsElementNames() {
		return this.jobsElementNames;
	}

	public void setJobsElementNames(String jobsElementNames) {
		this.jobsElementNames = jobsElementNames;
	}

	/**
	 * 创建日期
	 */
	private Date docCreateTime;
	
	/**
	 * 节点规则文本
	 */
	protected String fdNodeRuleText;
	
	/**
	 * 附加项规则文本
	 */
	protected String fdAdditionRuleText;

	/**
	 * 附加项规则文本
	 */
	public String getFdAdditionRuleText() {
		return fdAdditionRuleText;
	}
	
	/**
	 * 附加项规则文本
	 */
	public void setFdAdditionRuleText(String fdAdditionRuleText) {
		this.fdAdditionRuleText = fdAdditionRuleText;
	}
	
	/**
	 * 节点规则文本
	 */
	public String getFdNodeRuleText() {
		return fdNodeRuleText;
	}

	/**
	 * 节点规则文本
	 */
	public void setFdNodeRuleText(String fdNodeRuleText) {
		this.fdNodeRuleText = fdNodeRuleText;
	}

	/**
	 * 创建日期
	 */
	public Date getDocCreateTime() {
		return docCreateTime;
	}
	
	/**
	 * 创建日期
	 */
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 创建人id
	 */
	public String getDocCreatorId() {  
		return docCreatorId;
	}

	/**
	 * 创建人id 
	 * 
	 */
	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	/**
	 * 创建人名称
	 */
	public String getDocCreatorName() {
		return docCreatorName;
	}

	/**
	 * 创建人名称
	 */
	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * 规则名称
	 */
	public String getDocSubject() {
		return this.docSubject;
	}

	/**
	 * 规则名称
	 */
	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 收发文类型
	 */
	public String getFdImissiveType() {
		return this.fdImissiveType;
	}
	
	/**
	 * 收发文类型
	 */
	public void setFdImissiveType(String fdImissiveType) {
		this.fdImissiveType = fdImissiveType;
	}

	/**
	 * 是否可用
	 */
	public String getFdIsAvailable() {
		// Reads as the string "true" on a new form and after reset, until a request sets another
		// value.
		return this.fdIsAvailable;
	}

	/**
	 * 是否可用
	 */
	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	/**
	 * 排序号
	 */
	public Integer getFdOrder() {
		return this.fdOrder;
	}

	/**
	 * 排序号
	 */
	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * 节点规则
	 */
	public String getFdNodeRule() {
		return this.fdNodeRule;
	}

	/**
	 * 节点规则
	 */
	public void setFdNodeRule(String fdNodeRule) {
		this.fdNodeRule = fdNodeRule;
	}

	/**
	 * 附加项规则
	 */
	public String getFdAdditionRule() {
		return this.fdAdditionRule;
	}

	/**
	 * 附加项规则
	 */
	public void setFdAdditionRule(String fdAdditionRule) {
		this.fdAdditionRule = fdAdditionRule;
	}
	
	/**
	 * The two flags fdIsAvailable and authReaders go back to "true", matching their initial
	 * values. Every other field is nulled before the parent's reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// 规则名称
		docSubject = null;
		// 收发文类型
		fdImissiveType = null;
		// 是否可用
		fdIsAvailable = "true";
		// 参与者
		authReaders="true";
		// 排序号
		fdOrder = null;
		// 节点规则
		fdNodeRule = null;
		// 附加项规则
		fdAdditionRule = null;		
		// 创建者
		docCreatorId = null;
		// 创建人名称
		docCreatorName = null;
		// 创建时间
		docCreateTime = null;
		// 节点规则文本
		fdNodeRuleText = null;	
		// 附加项规则文本
		fdAdditionRuleText = null;	
		//职务岗位
		jobsElementIds=null;
		//职务岗位名称
		jobsElementNames=null;
		super.reset(mapping, request);
	}

	/**
	 * Names KmImissiveRule as the model class that this form is paired with.
	 */
	public Class getModelClass() {
		return KmImissiveRule.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// On the first call the map gets the parent's mappings plus two conversions. docCreatorId
		// maps to docCreator as one SysOrgElement, and jobsElementIds maps to jobsElement as a
		// list of SysOrgElement.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator",
					SysOrgElement.class));
			toModelPropertyMap.put("jobsElementIds",
					new FormConvertor_IDsToModelList("jobsElement",
					SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
	
	/**
	 * Shared by all instances, and null until the first call of getToModelPropertyMap.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

}
