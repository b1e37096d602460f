/*
 * Collects the string keys and numeric codes the workflow service shares. These are names of facts
 * and parameters put into the process context, handler processing and selection types, description
 * keys for nodes and workitems, workitem and task type names, notify modes, action info types and
 * audit note ids. As plain constants, they only take effect where other code compares or stores
 * them.
 */
package com.selnotix.kmss.sys.lbpmservice.constant;

/**
 * Every field is implicitly public, static and final, including those declared without final, such
 * as the action info types. Some values repeat across families: HANDLER_SELECT_TYPE_ORG and
 * ACTION_INFO_TYPE_ORG are both org, so a value alone does not tell which family it came from.
 * FUTURE_FACT_ID and _FUTURE_FACT_ID differ only by the leading underscore and are separate keys.
 */
public interface LbpmConstants {

	/**
	 * 插入至上下文中fact的futureNodeId
	 */
	public static final String FUTURE_FACT_ID = "futureNodeId";

	/**
	 * 插入至上下文中fact的futureNodeId
	 */
	public static final String _FUTURE_FACT_ID = "_futureNodeId";

	/**
	 * 插入至上下文中fact的draftDecidedFactIds(拟稿节点决策线的决策信息)
	 */
	public static final String DRAFT_DECIDED_FACT_IDS = "draftDecidedFactIds";

	/**
	 * 处理人**类型:串行
	 */
	public static final int PROCESS_TYPE_SERIAL = 0;
	/**
	 * 处理人**类型:单点控制
	 */
	public static final int PROCESS_TYPE_SINGLE = 1;
	/**
	 * 处理人**类型:全处理者
	 */
	public static final int PROCESS_TYPE_ALL = 2;

	/**
	 * 处理人分配顺序类型：串行
	 */
	public final static int PROCESS_ASSIGN_TYPE_SERIAL = 10;

	/**
	 * 秘书已开启预先代审
	 */
	public final static int SECRETARY_ADVANCE_APPROVAL_YES = 1;

	/**
	 * 秘书未开启预先代审
	 */
	public final static int SECRETARY_ADVANCE_APPROVAL_NO = 0;

	/**
	 * 自定义公式
	 */
	public static final String HANDLER_SELECT_TYPE_FORMULA = "formula";
	/**
	 * 组织结构
	 */
	public static final String HANDLER_SELECT_TYPE_ORG = "org";
	/**
	 * 组织矩阵
	 */
	public static final String HANDLER_SELECT_TYPE_MATRIX = "matrix";
	/**
	 * 组织规则
	 */
	public static final String HANDLER_SELECT_TYPE_RULE = "rule";

	/**
	 * 机构/组织管理
	 */
	public static final String HANDLER_SELECT_TYPE_MECHANISM = "mechanism";

	/**
	 * 部门
	 */
	public static final String HANDLER_SELECT_TYPE_DEPT = "dept";

	/**
	 * 授权人列表
	 */
	public static final String AUTHORIZE_HOLDERS = "authorizeHolders";

	/**
	 * 是否具有越级签字日志
	 */
	public static final String HAVE_EXPECTER_LOG = "haveExpecterLog";

	/**
	 * 已审核处理人集合
	 */
	public static final String APPROVED_HANDLER_IDS = "approvedHandlerIds";

	/**
	 * 是否启用最后一个审批节点
	 */
	public static final String LAST_APPROVAL_HANDLER = "lastApprovalHandler";

	/**
	 * 审批节点中驳回时通知拟稿人的天数
	 */
	public static final String REJECT_NOTIFY_DRAFT_DAY = "rejectNotifyDraftDay";

	/**
	 * 审批节点中驳回时通知拟稿人的小时
	 */
	public static final String REJECT_NOTIFY_DRAFT_HOUR = "hourOfRejectNotifyDraft";

	/**
	 * 审批节点中驳回时通知拟稿人的分钟
	 */
	public static final String REJECT_NOTIFY_DRAFT_MINUTE = "minuteOfNotifyDrafter";

	/**
	 * 流程退回跳转至节点
	 */
	public static final String JUMP_TO_NODE_ID = "jumpToNodeId";

	/*
	 * 规则计算方式--常量维护方式
	 */
	static final public int RULE_TIME_TYPE_CONSTANT = 0;
	/*
	 * 规则计算方式--规则维护方式
	 */
	static final public int RULE_TIME_TYPE_RULE = 1;

	/*
	 * 直接子流程历史状态是已完成时，是否恢复。
	 */
	public static final String IS_RECOVER_PASSED_SUBPROCESS = "isRecoverPassedSubprocess";

	/***************************************************/
	/************************ 任务描述*******************/
	/***************************************************/

	public static final String DESC_NODE_SIGN = "signNodeDesc";
	/**
	 * Same value as CHECKNODE_DESC_TYPE, just as DESC_NODE_SIGN matches SIGNNODE_DESC_TYPE, so
	 * either name reads and writes the same entry.
	 */
	public static final String DESC_NODE_CHECK = "checkNodeDesc";
	public static final String DESC_NODE_VOTE = "voteNodeDesc";
	/**
	 * Same value as DRAFT_DESC_TYPE.
	 */
	public static final String DESC_NODE_DRAFT = "draftNodeDesc";

	/**
	 * Workitem description keys are the workitem type name plus Desc: DRAFT_WORKITEM draftWorkitem
	 * becomes draftWorkitemDesc.
	 */
	public static final String DESC_WORKITEM_DRAFT = "draftWorkitemDesc";
	/**
	 * This is the REVIEW_WORKITEM name plus Desc, while REVIEWNODE_DESC_TYPE is the matching
	 * node-level key.
	 */
	public static final String DESC_WORKITEM_REVIEW = "reviewWorkitemDesc";
	/**
	 * Casing differs from ROBTODO_WORKITEM: robtodoWorkitem plus Desc gives robtodoWorkitemDesc,
	 * not this value. This key therefore cannot be built by appending Desc and must be used as
	 * written.
	 */
	public static final String DESC_WORKITEM_ROBTODO = "robTodoWorkitemDesc";
	public static final String DESC_WORKITEM_SHAREREVIEW = "shareReviewWorkitemDesc";
	/**
	 * This is signWorkitem plus Desc, matching SIGN_WORKITEM. The check, communicate and vote keys
	 * below follow the same pattern with their workitem names.
	 */
	public static final String DESC_WORKITEM_SIGN = "signWorkitemDesc";
	public static final String DESC_WORKITEM_CHECK = "checkWorkitemDesc";
	public static final String DESC_WORKITEM_COMMUNICATE = "communicateWorkitemDesc";
	public static final String DESC_WORKITEM_VOTE = "voteWorkitemDesc";

	/**
	 * 阅读
	 */
	public static final String REVIEWNODE_DESC_TYPE = "reviewNodeDesc";

	/**
	 * 签字
	 */
	public static final String SIGNNODE_DESC_TYPE = "signNodeDesc";
	/**
	 * 审核
	 */
	public static final String CHECKNODE_DESC_TYPE = "checkNodeDesc";
	/**
	 * 阅读
	 */
	public static final String REVIEW_WORKITEM = "reviewWorkitem";
	/**
	 * 抢办
	 */
	public static final String ROBTODO_WORKITEM = "robtodoWorkitem";

	/**
	 * 抢办通知方式0-审批通知.
	 */
	public static final int ROBTODO_NOTIFYMODE_BEFORE = 0;

	/**
	 * 抢办通知方式1-流程结束通知.
	 */
	public static final int ROBTODO_NOTIFYMODE_AFTER = 1;
	/**
	 * 签字
	 */
	public static final String SIGN_WORKITEM = "signWorkitem";
	/**
	 * 审核
	 */
	public static final String CHECK_WORKITEM = "checkWorkitem";

	/**
	 * 拟稿
	 */
	public static final String DRAFT_DESC_TYPE = "draftNodeDesc";

	/**
	 * Type name for a draft workitem, distinct from the node description key draftNodeDesc and the
	 * workitem description key draftWorkitemDesc.
	 */
	public static final String DRAFT_WORKITEM = "draftWorkitem";
	/**
	 * 沟通
	 */
	public static final String COMMUNICATE_WORKITEM = "communicateWorkitem";
	/**
	 * Task-level name paired with COMMUNICATE_WORKITEM. The two strings differ, so task and
	 * workitem lookups never share a key.
	 */
	public static final String COMMUNICATE_TASK = "communicateTask";

	/**
	 * 分配
	 */
	public static final String ASSIGN_WORKITEM = "assignWorkitem";

	/**
	 * Likewise paired with ASSIGN_WORKITEM, whose name plus Desc gives DESC_WORKITEM_ASSIGN.
	 */
	public static final String ASSIGN_TASK = "assignTask";

	/**
	 * 分配
	 */
	public static final String DESC_WORKITEM_ASSIGN = "assignWorkitemDesc";

	/**
	 * 表决
	 */
	public static final String VOTE_WORKITEM = "voteWorkitem";

	/**
	 * 是否只允许一次分配(分配后通过时跳过, 也用于副办)
	 */
	public static final String IS_ASSIGN_PASS_SKIP = "isAssignPassSkip";

	/**
	 * 是否是管理员的操作
	 */
	public static final String IS_ADMIN_OPERATION = "isAdminOperation";

	/**
	 * 是否是管理员修改处理人的操作
	 */
	public static final String IS_ADMIN_CHANGE_HANDLER_OPERATION = "isAdminChangeHandlerOperation";

	/**
	 * 管理员修改处理人造成的废弃待办是否发送通知
	 */
	public static final String IS_ADMIN_ABANDONED_NOTIFY_ON_FINISH = "isAdminAbandonedNotifyOnFinish";

	/**
	 * 操作任务时需要挂起的待办id
	 */
	public static final String OPERATION_SUSPEND_TODO_IDS = "suspend_todo_ids";

	/**
	 * 是否是代办工作项
	 */
	public static final String IS_COMMISSION_WORKITEM = "isCommissionWorkitem";

	/**
	 * 代办工作发起者id
	 */
	public static final String COMMISSION_SOURCE_WORKITEM_ID = "commissionSourceWorkitemId";
	/**
	 * 代办人id
	 */
	public static final String COMMISSIONER_ID = "commissionerId";

	/**
	 * 是否是加签工作项
	 */
	public static final String IS_ADDITIONSIGN_WORKITEM = "isAdditionSignWorkitem";

	/**
	 * 加签工作发起者id
	 */
	public static final String ADDITIONSIGN_SOURCE_WORKITEM_ID = "additionSignSourceWorkitemId";
	/**
	 * 加签人id
	 */
	public static final String ADDITIONSIGNER_ID = "additionSignerId";

	/**
	 * 汇聚点
	 */
	public static final String DESC_WORKITEM_CONBRANCH = "joinNodeWorkitemDesc";

	/**
	 * 操作信息
	 */
	public static String ACTION_INFO_TYPE_OPR = "opr";
	/**
	 * 组织信息
	 */
	public static String ACTION_INFO_TYPE_ORG = "org";
	/**
	 * 节点信息
	 */
	public static String ACTION_INFO_TYPE_NODE = "node";
	/**
	 * 操作信息扩展
	 */
	public static String ACTION_INFO_TYPE_EXT = "ext";

	/**
	 * 按节点给指定的处理人发送待阅
	 * handler_sign	签字并进入下一节点:	如果有其他的处理人和当前一致性处理并且已经通过，就不再发给其他处理人；
	 * handler_pass	通过并进入下一节点	如果有其他的处理人和当前一致性处理并且已经通过，就不再发给其他处理人；
	 * handler_refuse	驳回至上一节点:	如果有其他的处理人和当前一致性处理并且已经通过，就不再发给其他处理人；
	 * handler_superRefuse	越级驳回	按配置给所有的处理人发送；
	 * drafter_submit	再次提交给处理人	按配置给所有的处理人发送；
	 */
	public static String[] SUMMARY_NOTIFY_OPERTYPE = {"handler_sign",
			"handler_pass", "handler_refuse",
			"handler_superRefuse", "drafter_submit"
	};

	/**
	 * 当前任务审批意见ID(input-workitem_jsexp使用)
	 */
	public static String CURRENT_TASK_AUDITNOTE_ID="Current_Task_AuditNoteId";

	/**
	 * 上一个任务审批意见ID(input-workitem_jsexp使用)
	 */
	public static String PARENT_TASK_AUDITNOTE_ID="Parent_Task_AuditNoteId";
	
	/**
	 * 退回操作的操作类型id
	 */
	public static String AUDIT_NOTE_RETURN_NOTE = "20";
}
