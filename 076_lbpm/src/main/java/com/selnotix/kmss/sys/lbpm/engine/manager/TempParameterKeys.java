/*
 * Holds the string keys used for temporary parameters passed along while a process runs; interface
 * fields are implicitly public static final, so the constant names are compile-time aliases for
 * the key strings. Lookups match on the string value, not on the constant name, and the two can
 * differ.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager;

public interface TempParameterKeys {

	/*
	 * 流程执行的时候，需要锁住整个票，防止并发产生已完成任务却未归档的情况
	 * 此类型的锁，使用执行上下文中的锁，成为分支之间的互斥锁，和持久化的锁不一样
	 * 持久化的锁，应尽量用在数据并发修改的情况，常规的锁都应该是使用互斥锁
	 */
	public static final String EXCUTION_LOCK_TASK_KEY = "EXCUTION_LOCK_TASK_KEY";

	/**
	 * 已启动的分支数
	 */
	public static final String STARTED_BRANCH_COUNT = "startedBranchSize";
	// 当前回调人工的类型
	public static final String CURRENT_OPERATION_HANDLER_TYPE = "CURRENT_OPERATION_HANDLER_TYPE";
	// 期望的流程状态
	public static final String EXPECT_MAIN_MODEL_STATUS = "EXPECT_MAIN_MODEL_STATUS";
	// 前一节点通知人员类型
	public static final String PREVIOUS_NOTIFY_TYPE = "notifyType";
	// 前一节点操作类型
	public static final String PREVIOUS_OPR_TYPE = "previousOprType";
	// 前一节点操作者ID
	public static final String PREVIOUS_HANDLER_ID = "previousHandlerId";
	// 流程结束时，是否通知所有任务
	public static final String NOTIFY_ON_FINISH = "notifyOnFinish";
	// 是否需要创建关注人
	public static final String NOTIFY_FOR_FOLLOW = "notifyForFollow";
	// 公式的自定义函数(由业务模块添加)
	public static final String FORMULA_FUNC_NAMES = "formulaFuncNames";
	// 前一节点的任务
	public static final String PREV_WORK_ITEM = "prevWorkItem";
	// 线程池的参数传递 key
	public static final String TEMP_DATA = "tempdata";
	// 用于是否重新执行
	public static final String RERUN_IF_ERROR = "rerunIfError";


	/**
	 * The value is sourceFactNodeId; SOURCE_NODE_FACT_ID below uses sourceNodeFactId, which is a
	 * different key, so the two constants are not interchangeable.
	 */
	public static final String SOURCE_FACT_NODE_ID = "sourceFactNodeId";
	/**
	 * The value starts with a capital I, and string keys are case-sensitive, so it has to be
	 * written exactly as shown.
	 */
	public static final String INCOMING_FACT_NODE_ID = "IncomingFactNodeId";
	// 当前操作节点的业务定义ID
	public static final String CURRENT_FACT_NODE_ID = "currentFactNodeId";
	// 当前操作节点的业务定义Name
	public static final String CURRENT_FACT_NODE_NAME = "currentFactNodeName";
	// 基本参数审批，审批意见
	public static final String OPER_PARAM_AUDITNOTE = "auditNote";
	// 外部表单数据，供脚本手册获取
	public static final String EXTERNAL_MODEL = "externalModel";
	// 跳过任务通知级别
	public static final String NOTIFY_LEVEL = "notifyLevel";

	public static final String CUSTOM_NOTIFY_KEY = "customNotifyKey";

	/**
	 * The word order here is Node then Fact, unlike SOURCE_FACT_NODE_ID above; each constant maps
	 * to its own key.
	 */
	public static final String SOURCE_NODE_FACT_ID = "sourceNodeFactId";
}
