/*
 * Holds the settings of a manual workflow node, extending the handler-node base and answering the
 * definition getters of its supertypes from plain fields. Every setter assigns its argument as
 * given, with no validation, normalization or parsing, so day, hour and minute parts, node id
 * strings and rule codes come back exactly as stored. Defaults are set when an instance is built:
 * the three form ids are "default", their names come from resource keys, the pass time-point type
 * is 1, the future-handler flag is FALSE, and the operations and variant holders start as fresh
 * empty objects. Unset ints read 0 and unset strings read null.
 */
package com.selnotix.kmss.sys.lbpmservice.node.support;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractHandlerNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationsDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationsDefinitionImp;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作流引擎-人工环节实现
 */
public abstract class AbstractManualNode extends AbstractHandlerNode
		implements ManualNodeDefinition {

	/**
	 * 主表单ID
	 */
	protected String subFormId = "default";

	/**
	 * 主表单名称
	 */
	protected String subFormName = ResourceUtil
			.getString("sys-lbpmservice:lbpmNode.subform.defaut_form");// 默认表单

	/**
	 * 主手机表单ID
	 */
	protected String subFormMobileId = "default";

	/**
	 * 主手机表单名称
	 */
	protected String subFormMobileName = ResourceUtil
			.getString("sys-lbpmservice:lbpmNode.subform.default_web_form");// 默认移动端表单

	/**
	 * 主打印表单ID
	 */
	protected String subFormPrintId = "default";

	/**
	 * 主打印表单名称
	 */
	protected String subFormPrintName = ResourceUtil
			.getString("sys-lbpmservice:lbpmNode.subform.default_print_form");// 默认打印表单

	/**
	 * 处理人为同一人时此节点自动跳过审批
	 */
	protected boolean ignoreOnHandlerSame;

	/**
	 * 与相邻节点处理人为同一人时此节点自动跳过审批
	 */
	protected Boolean onAdjoinHandlerSame;

	/**
	 * 与之后节点处理人为同一人时此节点自动跳过审批
	 */
	protected Boolean ignoreOnFutureHandlerSame = Boolean.FALSE;

	/**
	 * 允许修改主文档
	 */
	protected boolean canModifyMainDoc;

	/**
	 * 允许添加评审意见附件
	 */
	protected boolean canAddAuditNoteAtt;

	/**
	 * 允许修改流程结构
	 */
	protected boolean canModifyFlow;

	/**
	 * 是否允许快速审批
	 */
	protected boolean canFastReview;

	/**
	 * 是否允许快速驳回
	 */
	protected boolean canFastReject;

	/**
	 * 是否允许分派同意
	 */
	protected boolean canAssignPass;

	/**
	 * 是否允许分派退回
	 */
	protected boolean canAssignBack;

	/**
	 * 本节点经办时可修改处理人的目标节点ID串
	 */
	protected String canModifyHandlerNodeIds;

	/**
	 * 本节点经办时必须修改处理人的目标节点ID串
	 */
	protected String mustModifyHandlerNodeIds;

	/**
	 * 其他节点处理人也可以查看当前节点的节点ID串<br>
	 */
	protected String otherCanViewCurNodeIds;

	/**
	 * 允许当前节点查看的其他节点的节点ID串<br>
	 * 以上两种类型的其他节点：本节点的处理人可以看当前节点 当前节点可查看本节点
	 */
	protected String nodeCanViewCurNodeIds;

	/**
	 * 天 (通知规则)
	 */
	private int dayOfNotify;

	/**
	 * 小时 (通知规则)
	 */
	private int hourOfNotify;

	/**
	 * 分钟 (通知规则)
	 */
	private int minuteOfNotify;

	/**
	 * 通知重复 (通知规则)
	 */
	private boolean repeatDayOfNotify;

	/**
	 * 次 (通知规则)(重复通知的次数)
	 */
	private int repeatTimesDayOfNotify;

	/**
	 * 天 (通知规则)(重复通知的间隔天数)
	 */
	private int intervalDayOfNotify;

	/**
	 * 小时 (通知规则)(重复通知的间隔小时)
	 */
	private int intervalHourOfNotify;

	/**
	 * 分钟 (通知规则)(重复通知的间隔分钟)
	 */
	private int intervalMinuteOfNotify;

	/**
	 * 天 (办结规则)
	 */
	private int dayOfPass;

	/**
	 * 小时 (办结规则)
	 */
	private int hourOfPass;

	/**
	 * 分钟 (办结规则)
	 */
	private int minuteOfPass;

	/**
	 * 办结规则
	 */
	private int dayOfPassRule;

	/**
	 * 办结时点类型
	 */
	private int dayOfPassType = 1;

	/**
	 * 流转通知起草时点
	 */
	private int tranNotifyDraft;

	/**
	 * 流转通知起草时点 时
	 */
	private int hourOfTranNotifyDraft;

	/**
	 * 流转通知起草时点 分
	 */
	private int minuteOfTranNotifyDraft;

	/**
	 * 流转通知私有时点
	 */
	private int tranNotifyPrivate;

	/**
	 * 流转通知私有时点 时
	 */
	private int hourOfTranNotifyPrivate;

	/**
	 * 流转通知私有时点 分
	 */
	private int minuteOfTranNotifyPrivate;

	/**
	 * 流程权限设置
	 */
	private int flowPopedom;

	/**
	 * 天 (授权规则)(授权期限)
	 */
	private int dayOfCommission;

	/**
	 * 小时 (授权规则)(授权期限)
	 */
	private int hourOfCommission;

	/**
	 * 分钟 (授权规则)(授权期限)
	 */
	private int minuteOfCommission;

	/**
	 * 授权规则ID
	 */
	private String commissionHandlerId;

	/**
	 * 授权规则名称
	 */
	private String commissionHandlerName;

	/**
	 * 授权规则
	 */
	private int commissionRule;

	/**
	 * 天 (限制期)
	 */
	private int dayOfLimit;

	/**
	 * 小时 (限制期)
	 */
	private int hourOfLimit;

	/**
	 * 分钟 (限制期)
	 */
	private int minuteOfLimit;

	/**
	 * 秘书提前审批设置
	 */
	private int secretaryAdvanceApproval;

	/**
	 * 限制期里面的公式设置,天+小时+分钟
	 */
	private String limitFormulaDefinition;

	/**
	 * 办结规则里面的公式设置,天+小时+分钟
	 */
	private String passFormulaDefinition;

	/**
	 * 时限规则类型
	 */
	private int ruleTimeType;

	/**
	 * 节点权限选择类型
	 */
	private String nodePrivilegeSelectType;

	/**
	 * 节点权限ID串
	 */
	private String nodePrivilegeIds;

	/**
	 * 节点权限名称串
	 */
	private String nodePrivilegeNames;

	/**
	 * The privilege select type, id string and name string are separate fields. Setting one never
	 * updates the others, and nothing here keeps the ids and names aligned.
	 */
	public String getNodePrivilegeSelectType() {
		return nodePrivilegeSelectType;
	}

	public void setNodePrivilegeSelectType(String nodePrivilegeSelectType) {
		this.nodePrivilegeSelectType = nodePrivilegeSelectType;
	}

	public String getNodePrivilegeIds() {
		return nodePrivilegeIds;
	}

	public void setNodePrivilegeIds(String nodePrivilegeIds) {
		this.nodePrivilegeIds = nodePrivilegeIds;
	}

	public String getNodePrivilegeNames() {
		return nodePrivilegeNames;
	}

	public void setNodePrivilegeNames(String nodePrivilegeNames) {
		this.nodePrivilegeNames = nodePrivilegeNames;
	}

	/**
	 * The pass formula string is returned as stored; this class never parses it or derives it from
	 * dayOfPass, hourOfPass or minuteOfPass, nor the reverse.
	 */
	@Override
	public String getPassFormulaDefinition() {
		return passFormulaDefinition;
	}

	public void setPassFormulaDefinition(String passFormulaDefinition) {
		this.passFormulaDefinition = passFormulaDefinition;
	}

	/**
	 * The limit period is kept as three independent parts with no carry between them:
	 * setHourOfLimit(30) stays 30 and does not become 1 day plus 6 hours.
	 */
	@Override
	public int getDayOfLimit() {
		return dayOfLimit;
	}

	public void setDayOfLimit(int dayOfLimit) {
		this.dayOfLimit = dayOfLimit;
	}

	@Override
	public int getHourOfLimit() {
		return hourOfLimit;
	}

	public void setHourOfLimit(int hourOfLimit) {
		this.hourOfLimit = hourOfLimit;
	}

	@Override
	public int getMinuteOfLimit() {
		return minuteOfLimit;
	}

	public void setMinuteOfLimit(int minuteOfLimit) {
		this.minuteOfLimit = minuteOfLimit;
	}

	/**
	 * The limit formula string sits beside the three limit parts, and neither is computed from the
	 * other in this class.
	 */
	@Override
	public String getLimitFormulaDefinition() {
		return limitFormulaDefinition;
	}

	public void setLimitFormulaDefinition(String limitFormulaDefinition) {
		this.limitFormulaDefinition = limitFormulaDefinition;
	}

	/**
	 * The commission period follows the same no-carry rule as the limit parts, and each part reads
	 * 0 until it is set.
	 */
	@Override
	public int getDayOfCommission() {
		return dayOfCommission;
	}

	public void setDayOfCommission(int dayOfCommission) {
		this.dayOfCommission = dayOfCommission;
	}

	@Override
	public int getHourOfCommission() {
		return hourOfCommission;
	}

	public void setHourOfCommission(int hourOfCommission) {
		this.hourOfCommission = hourOfCommission;
	}

	@Override
	public int getMinuteOfCommission() {
		return minuteOfCommission;
	}

	public void setMinuteOfCommission(int minuteOfCommission) {
		this.minuteOfCommission = minuteOfCommission;
	}

	/**
	 * The commission handler id overrides a supertype getter, while the name getter below does
	 * not; setting the id leaves the name unchanged.
	 */
	@Override
	public String getCommissionHandlerId() {
		return commissionHandlerId;
	}

	public void setCommissionHandlerId(String commissionHandlerId) {
		this.commissionHandlerId = commissionHandlerId;
	}

	public String getCommissionHandlerName() {
		return commissionHandlerName;
	}

	public void setCommissionHandlerName(String commissionHandlerName) {
		this.commissionHandlerName = commissionHandlerName;
	}

	/**
	 * The commission rule is a bare int code with no range check, and it reads 0 on a node where
	 * it was never set.
	 */
	@Override
	public int getCommissionRule() {
		return commissionRule;
	}

	public void setCommissionRule(int commissionRule) {
		this.commissionRule = commissionRule;
	}

	/**
	 * 操作定义
	 */
	protected OperationsDefinition operationsDefinition = new OperationsDefinitionImp();

	/**
	 * 加签信息
	 */
	protected List<AdditionVariant> variants = new ArrayList<AdditionVariant>();

	/**
	 * 跳转
	 */
	protected boolean canJump;

	/**
	 * 节点设置的业务授权规则
	 */
	protected String businessAuthInfo;

	/**
	 * 可跳转的节点ID串
	 */
	private String canHandlerJumpNodeIds;

	/**
	 * 可跳转的节点名称串
	 */
	private String canHandlerJumpNodeNames;

	/**
	 * 关闭数据覆盖提醒
	 */
	protected boolean closeDataCoverageWarn;

	/**
	 * 是否可修改流程结构
	 */
	public boolean isCanModifyFlow() {
		return canModifyFlow;
	}

	/**
	 * 设置是否可修改流程结构
	 * 
	 * @param canModifyFlow
	 */
	public void setCanModifyFlow(boolean canModifyFlow) {
		this.canModifyFlow = canModifyFlow;
	}

	/**
	 * 本节点经办时可修改处理人的目标节点ID串
	 */
	public String getCanModifyHandlerNodeIds() {
		return canModifyHandlerNodeIds;
	}

	/**
	 * 设置本节点经办时可修改处理人的目标节点ID串
	 */
	public void setCanModifyHandlerNodeIds(String canModifyHandlerNodeIds) {
		this.canModifyHandlerNodeIds = canModifyHandlerNodeIds;
	}

	/**
	 * 是否可修改主文档
	 * 
	 */
	public boolean isCanModifyMainDoc() {
		return canModifyMainDoc;
	}

	/**
	 * 设置是否可修改主文档
	 * 
	 * @param canModifyMainDoc
	 */
	public void setCanModifyMainDoc(boolean canModifyMainDoc) {
		this.canModifyMainDoc = canModifyMainDoc;
	}

	/**
	 * 是否允许添加评审意见附件
	 * 
	 */
	public boolean isCanAddAuditNoteAtt() {
		return canAddAuditNoteAtt;
	}

	/**
	 * 设置是否允许添加评审意见附件
	 * 
	 * @param canAddAuditNoteAtt
	 */
	public void setCanAddAuditNoteAtt(boolean canAddAuditNoteAtt) {
		this.canAddAuditNoteAtt = canAddAuditNoteAtt;
	}

	/**
	 * The notify offset is split into day, hour and minute fields that are stored and returned
	 * separately; no total is computed here.
	 */
	@Override
	public int getDayOfNotify() {
		return dayOfNotify;
	}

	/**
	 * 设置天 (通知规则)
	 * 
	 */
	public void setDayOfNotify(int dayOfNotify) {
		this.dayOfNotify = dayOfNotify;
	}

	@Override
	public int getHourOfNotify() {
		return hourOfNotify;
	}

	/**
	 * 设置小时 (通知规则)
	 * 
	 */
	public void setHourOfNotify(int hourOfNotify) {
		this.hourOfNotify = hourOfNotify;
	}

	@Override
	public int getMinuteOfNotify() {
		return minuteOfNotify;
	}

	/**
	 * 设置分钟 (通知规则)
	 * 
	 */
	public void setMinuteOfNotify(int minuteOfNotify) {
		this.minuteOfNotify = minuteOfNotify;
	}

	/**
	 * The pass period parts carry nothing between them either: setMinuteOfPass(90) is returned as
	 * 90, not as 1 hour and 30 minutes.
	 */
	@Override
	public int getDayOfPass() {
		return dayOfPass;
	}

	/**
	 * 设置天 (办结规则)
	 * 
	 */
	public void setDayOfPass(int dayOfPass) {
		this.dayOfPass = dayOfPass;
	}

	@Override
	public int getHourOfPass() {
		return hourOfPass;
	}

	/**
	 * 设置小时 (办结规则)
	 * 
	 */
	public void setHourOfPass(int hourOfPass) {
		this.hourOfPass = hourOfPass;
	}

	@Override
	public int getMinuteOfPass() {
		return minuteOfPass;
	}

	/**
	 * 设置分钟 (办结规则)
	 * 
	 */
	public void setMinuteOfPass(int minuteOfPass) {
		this.minuteOfPass = minuteOfPass;
	}

	/**
	 * The pass rule and pass type are plain int codes. The type starts at 1 while the rule starts
	 * at 0, so an unconfigured node reports rule 0 with type 1.
	 */
	@Override
	public int getDayOfPassRule() {
		return dayOfPassRule;
	}

	/**
	 * 设置办结规则
	 * 
	 */
	public void setDayOfPassRule(int dayOfPassRule) {
		this.dayOfPassRule = dayOfPassRule;
	}

	@Override
	public int getDayOfPassType() {
		return dayOfPassType;
	}

	/**
	 * 设置办结时点
	 * 
	 */
	public void setDayOfPassType(int dayOfPassType) {
		this.dayOfPassType = dayOfPassType;
	}

	/**
	 * 处理人为同一人时此节点自动跳过审批
	 */
	public boolean isIgnoreOnHandlerSame() {
		return ignoreOnHandlerSame;
	}

	/**
	 * This flag is a primitive boolean, so it reads false until set and can never be null, unlike
	 * the two related skip flags below.
	 */
	public void setIgnoreOnHandlerSame(boolean ignoreOnHandlerSame) {
		this.ignoreOnHandlerSame = ignoreOnHandlerSame;
	}

	/**
	 * 与相邻节点处理人为同一人时此节点自动跳过审批
	 * 
	 */
	public Boolean isOnAdjoinHandlerSame() {
		// This can return null: the field has no initializer and its setter accepts a null
		// Boolean, and unboxing a null result throws NullPointerException.
		return onAdjoinHandlerSame;
	}

	/**
	 * 设置与相邻节点处理人为同一人时此节点自动跳过审批
	 * 
	 * @param onAdjoinHandlerSame
	 */
	public void setOnAdjoinHandlerSame(Boolean onAdjoinHandlerSame) {
		this.onAdjoinHandlerSame = onAdjoinHandlerSame;
	}

	/**
	 * 与之后节点处理人为同一人时此节点自动跳过审批
	 */
	public Boolean isIgnoreOnFutureHandlerSame() {
		// The field starts as Boolean.FALSE and the setter below only stores boxed primitives, so
		// this class never stores null here.
		return ignoreOnFutureHandlerSame;
	}

	/**
	 * 设置与之后节点处理人为同一人时此节点自动跳过审批
	 * 
	 * @param ignoreOnFutureHandlerSame
	 */
	public void setIgnoreOnFutureHandlerSame(boolean ignoreOnFutureHandlerSame) {
		// The primitive parameter is autoboxed on assignment, which is why the getter's Boolean
		// return type stays non-null after any call to this setter.
		this.ignoreOnFutureHandlerSame = ignoreOnFutureHandlerSame;
	}

	/**
	 * 获取 本节点经办时必须修改处理人的目标节点ID串
	 * 
	 */
	public String getMustModifyHandlerNodeIds() {
		return mustModifyHandlerNodeIds;
	}

	/**
	 * 设置 本节点经办时必须修改处理人的目标节点ID串
	 * 
	 * @param mustModifyHandlerNodeIds
	 */
	public void setMustModifyHandlerNodeIds(String mustModifyHandlerNodeIds) {
		this.mustModifyHandlerNodeIds = mustModifyHandlerNodeIds;
	}

	/**
	 * This returns the held operations object itself, so changes made through it change this node;
	 * the setter replaces the object and stores whatever it is given, null included.
	 */
	@Override
	public OperationsDefinition getOperationsDefinition() {
		return operationsDefinition;
	}

	/**
	 * 设置操作定义
	 * 
	 * @param operations
	 */
	public void setOperationsDefinition(OperationsDefinition operations) {
		operationsDefinition = operations;
	}

	/**
	 * The processType field is declared just below; an instance field's position in the class does
	 * not affect its use here, and it reads 0 until set.
	 */
	@Override
	public int getProcessType() {
		return processType;
	}

	/**
	 * 动态环节类别
	 */
	protected int processType;

	/**
	 * 设置动态环节类别
	 */
	public void setProcessType(int processType) {
		this.processType = processType;
	}

	/**
	 * This returns the live list, not a copy, so a caller that adds or removes items changes this
	 * node's variants directly.
	 */
	public List<AdditionVariant> getVariants() {
		return variants;
	}

	/**
	 * This replaces the list reference, so the caller's list becomes shared with the node; after a
	 * null is passed, addVariant throws NullPointerException.
	 */
	public void setVariants(List<AdditionVariant> variants) {
		this.variants = variants;
	}

	/**
	 * This appends to whichever list is currently held, including one passed to setVariants, and
	 * makes no duplicate check.
	 */
	public void addVariant(AdditionVariant variant) {
		variants.add(variant);
	}

	/**
	 * The draft notify time point is stored as a code plus separate hour and minute fields, with
	 * no range check on any of the three.
	 */
	@Override
	public int getTranNotifyDraft() {
		return tranNotifyDraft;
	}

	public void setTranNotifyDraft(int tranNotifyDraft) {
		this.tranNotifyDraft = tranNotifyDraft;
	}

	@Override
	public int getHourOfTranNotifyDraft() {
		return hourOfTranNotifyDraft;
	}

	public void setHourOfTranNotifyDraft(int hourOfTranNotifyDraft) {
		this.hourOfTranNotifyDraft = hourOfTranNotifyDraft;
	}

	@Override
	public int getMinuteOfTranNotifyDraft() {
		return minuteOfTranNotifyDraft;
	}

	public void setMinuteOfTranNotifyDraft(int minuteOfTranNotifyDraft) {
		this.minuteOfTranNotifyDraft = minuteOfTranNotifyDraft;
	}

	/**
	 * The private notify time point mirrors the draft triple above, and the two triples are
	 * independent of each other.
	 */
	@Override
	public int getTranNotifyPrivate() {
		return tranNotifyPrivate;
	}

	public void setTranNotifyPrivate(int tranNotifyPrivate) {
		this.tranNotifyPrivate = tranNotifyPrivate;
	}

	@Override
	public int getHourOfTranNotifyPrivate() {
		return hourOfTranNotifyPrivate;
	}

	public void setHourOfTranNotifyPrivate(int hourOfTranNotifyPrivate) {
		this.hourOfTranNotifyPrivate = hourOfTranNotifyPrivate;
	}

	@Override
	public int getMinuteOfTranNotifyPrivate() {
		return minuteOfTranNotifyPrivate;
	}

	public void setMinuteOfTranNotifyPrivate(int minuteOfTranNotifyPrivate) {
		this.minuteOfTranNotifyPrivate = minuteOfTranNotifyPrivate;
	}

	/**
	 * Both view-permission id strings are stored unparsed; any separator format is left to the
	 * code that reads them.
	 */
	@Override
	public String getOtherCanViewCurNodeIds() {
		return otherCanViewCurNodeIds;
	}

	public void setOtherCanViewCurNodeIds(String otherCanViewCurNodeIds) {
		this.otherCanViewCurNodeIds = otherCanViewCurNodeIds;
	}

	@Override
	public String getNodeCanViewCurNodeIds() {
		return nodeCanViewCurNodeIds;
	}

	public void setNodeCanViewCurNodeIds(String nodeCanViewCurNodeIds) {
		this.nodeCanViewCurNodeIds = nodeCanViewCurNodeIds;
	}

	/**
	 * The repeat flag does not gate the repeat count or interval getters below; each one returns
	 * its stored value whatever the flag holds.
	 */
	@Override
	public boolean isRepeatDayOfNotify() {
		return repeatDayOfNotify;
	}

	public void setRepeatDayOfNotify(boolean repeatDayOfNotify) {
		this.repeatDayOfNotify = repeatDayOfNotify;
	}

	@Override
	public int getRepeatTimesDayOfNotify() {
		return repeatTimesDayOfNotify;
	}

	public void setRepeatTimesDayOfNotify(int repeatTimesDayOfNotify) {
		this.repeatTimesDayOfNotify = repeatTimesDayOfNotify;
	}

	/**
	 * The repeat interval is kept as day, hour and minute parts with no carry between them, and
	 * each part reads 0 until set.
	 */
	@Override
	public int getIntervalDayOfNotify() {
		return intervalDayOfNotify;
	}

	public void setIntervalDayOfNotify(int intervalDayOfNotify) {
		this.intervalDayOfNotify = intervalDayOfNotify;
	}

	@Override
	public int getIntervalHourOfNotify() {
		return intervalHourOfNotify;
	}

	public void setIntervalHourOfNotify(int intervalHourOfNotify) {
		this.intervalHourOfNotify = intervalHourOfNotify;
	}

	@Override
	public int getIntervalMinuteOfNotify() {
		return intervalMinuteOfNotify;
	}

	public void setIntervalMinuteOfNotify(int intervalMinuteOfNotify) {
		this.intervalMinuteOfNotify = intervalMinuteOfNotify;
	}

	public int getFlowPopedom() {
		return flowPopedom;
	}

	public void setFlowPopedom(int flowPopedom) {
		this.flowPopedom = flowPopedom;
	}

	/**
	 * Each form id starts as "default" with a resource-bundle name resolved once per instance.
	 * Setting an id never changes its paired name, and the reverse holds too.
	 */
	public String getSubFormId() {
		return subFormId;
	}

	public void setSubFormId(String subFormId) {
		this.subFormId = subFormId;
	}

	public String getSubFormName() {
		return subFormName;
	}

	public void setSubFormName(String subFormName) {
		this.subFormName = subFormName;
	}

	public String getSubFormMobileId() {
		return subFormMobileId;
	}

	public void setSubFormMobileId(String subFormMobileId) {
		this.subFormMobileId = subFormMobileId;
	}

	public String getSubFormMobileName() {
		return subFormMobileName;
	}

	public void setSubFormMobileName(String subFormMobileName) {
		this.subFormMobileName = subFormMobileName;
	}

	public String getSubFormPrintId() {
		return subFormPrintId;
	}

	public void setSubFormPrintId(String subFormPrintId) {
		this.subFormPrintId = subFormPrintId;
	}

	public String getSubFormPrintName() {
		return subFormPrintName;
	}

	public void setSubFormPrintName(String subFormPrintName) {
		this.subFormPrintName = subFormPrintName;
	}

	/**
	 * The fast review, fast reject, assign pass and assign back flags are four independent
	 * booleans that start false; nothing here makes them exclude one another.
	 */
	public boolean isCanFastReview() {
		return canFastReview;
	}

	public void setCanFastReview(boolean canFastReview) {
		this.canFastReview = canFastReview;
	}

	public boolean isCanFastReject() {
		return canFastReject;
	}

	public void setCanFastReject(boolean canFastReject) {
		this.canFastReject = canFastReject;
	}

	public boolean isCanAssignPass() {
		return canAssignPass;
	}

	public void setCanAssignPass(boolean canAssignPass) {
		this.canAssignPass = canAssignPass;
	}

	public boolean isCanAssignBack() {
		return canAssignBack;
	}

	public void setCanAssignBack(boolean canAssignBack) {
		this.canAssignBack = canAssignBack;
	}

	/**
	 * The secretary advance approval setting is a bare int code, stored and returned unchecked and
	 * 0 by default.
	 */
	public int getSecretaryAdvanceApproval() {
		return secretaryAdvanceApproval;
	}

	public void setSecretaryAdvanceApproval(int secretaryAdvanceApproval) {
		this.secretaryAdvanceApproval = secretaryAdvanceApproval;
	}

	/**
	 * The time-rule type overrides a supertype getter and returns the stored code, 0 until set.
	 */
	@Override
	public int getRuleTimeType() {
		return ruleTimeType;
	}

	public void setRuleTimeType(int ruleTimeType) {
		this.ruleTimeType = ruleTimeType;
	}

	/**
	 * The canJump flag is separate from the jump node id string: filling in ids does not set it,
	 * and clearing it does not clear the ids.
	 */
	public boolean isCanJump() {
		return canJump;
	}

	public void setCanJump(boolean canJump) {
		this.canJump = canJump;
	}

	public String getBusinessAuthInfo() {
		return businessAuthInfo;
	}

	public void setBusinessAuthInfo(String businessAuthInfo) {
		this.businessAuthInfo = businessAuthInfo;
	}

	/**
	 * The jump node ids and names are stored as two separate strings; nothing here checks that
	 * their entries line up.
	 */
	public String getCanHandlerJumpNodeIds() {
		return canHandlerJumpNodeIds;
	}

	public void setCanHandlerJumpNodeIds(String canHandlerJumpNodeIds) {
		this.canHandlerJumpNodeIds = canHandlerJumpNodeIds;
	}

	public String getCanHandlerJumpNodeNames() {
		return canHandlerJumpNodeNames;
	}

	public void setCanHandlerJumpNodeNames(String canHandlerJumpNodeNames) {
		this.canHandlerJumpNodeNames = canHandlerJumpNodeNames;
	}

	/**
	 * This flag is a primitive and reads false until the setter is called.
	 */
	public void setCloseDataCoverageWarn(boolean closeDataCoverageWarn) {
		this.closeDataCoverageWarn = closeDataCoverageWarn;
	}

	public boolean isCloseDataCoverageWarn() {
		return closeDataCoverageWarn;
	}
}
