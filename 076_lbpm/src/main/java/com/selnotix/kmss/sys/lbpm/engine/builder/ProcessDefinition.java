/*
 * A process definition with its nodes, lines, start and finish nodes, administrators, and
 * process-wide settings for timeout notices, handler rules, notes and voting. Most members are
 * read-only; setFdTemplateModelId is the only setter.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

import com.selnotix.kmss.sys.lbpm.pvm.builder.OpenProcessDefinition;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

public interface ProcessDefinition extends OpenProcessDefinition, EventVisitor {
	public String getFdId();
	
	/**
	 * Covariant overrides: the initial node and activity lookups return NodeDefinition.
	 */
	@Override
	public NodeDefinition getInitial();
	
	@Override
	public NodeDefinition findActivity(String activityId);
	
	public String getDescription();
	
	public String getDescriptionLangJson();

	public List<NodeDefinition> getNodes();

	public List<LineTransition> getLines();

	public NodeDefinition getFinished();
	
	public List<SysOrgElement> getAdmins();
	
	/**
	 * <p>超时通知方式</p>
	 * @return
	 */
	public String getNotifyType();
	
	/**
	 * Boxed Boolean, so implementations may return null as well as true or false.
	 */
	public Boolean getNotifyOnFinish();

	public Boolean getNotifyDraftOnFinish();
	
	/**
	 * The privileger notification period is split into day, hour and minute parts; the drafter
	 * period below uses the same split.
	 */
	public int getDayOfNotifyPrivileger();

	public int getHourOfNotifyPrivileger();

	public int getMinuteOfNotifyPrivileger();

	public int getDayOfNotifyDrafter();

	public int getHourOfNotifyDrafter();

	public int getMinuteOfNotifyDrafter();
	
	public boolean isRecalculateHandler();
	
	public boolean isRejectReturn();

	public boolean isHiddenPostInNote();

	public boolean isHiddenDayOfPassInfo(); 

	boolean isHiddenIdentityRepeatOfPassInfo();


	boolean isMutiCommunicateEnalbed();

	boolean isHiddenCommunicateNoteEnabled();

	String getFdTemplateModelId();

	void setFdTemplateModelId(String fdTemplateModelId);

	public String getTemplateType();
	
	public boolean isIgnoreOnFutureHandlerSame();
	
	public boolean isIgnoreOnFutureHandlerSamePlus();
	
	public boolean isSubFormMode(); 
	
	public boolean isAnonymousVote();
	/**是否拒绝人基本信息*/
	public boolean isRefuseSelectPeople();
	
	public String getOpinionSortIds();
	/**
	 * 是否向历史处理人发送通知
	 */
	public boolean isSendHistoryHandlerNotify();
}
