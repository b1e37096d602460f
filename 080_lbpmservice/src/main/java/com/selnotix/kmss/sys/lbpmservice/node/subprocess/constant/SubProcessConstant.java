/*
 * Holds shared string keys, operation and recovery-type names, and integer sub-status codes used
 * by the subprocess node code.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.constant;

public abstract class SubProcessConstant {

	/**
	 * Each key is the class's fully qualified name plus a suffix, so these values differ from one
	 * another and from the short strings further down.
	 */
	public static final String PARENT_ID_KEY = SubProcessConstant.class.getName() + ".PARENT_ID";

	public static final String PARENT_KEY = SubProcessConstant.class.getName() + ".PARENT";

	public static final String PARENT_NODE_KEY = SubProcessConstant.class.getName() + ".PARENT_NODE";

	public static final String PARENT_NODE_ID_KEY = SubProcessConstant.class.getName() + ".PARENT_NODE_ID";

	public static final String PARENT_TEMP_PARAMETERS_KEY = SubProcessConstant.class.getName() + ".PARENT_TEMP_PARAMETERS";

	public static final String PARENT_MAIN_MODEL = SubProcessConstant.class.getName() + ".PARENT_MAIN_MODEL";

	public static final String MAIN_FORM = SubProcessConstant.class.getName() + ".MAIN_FORM";

	public static final String PARENT_IDENTITY = SubProcessConstant.class.getName() + ".PARENT_IDENTITY";

	/**
	 * The system operation type and node key that AbandonSubProcessListener passes to
	 * OperationParameters when it recovers a subprocess through the engine.
	 */
	public static final String SYSTEM_RECOVE_SUB_PROCESS_OPRATION_KEY = "systemRecoveSubProcess";

	public static final String RECOVER_SUB_PROCESS_NODE_KEY = "recoverSubProcessNode";

	public static final String SYSTEM_SUB_PROCESS_FINISHED_RECOVER = "subfinished";

	public static final String SYSTEM_PARENT_PROCESS_PASS_RECOVER = "pass";

	public static final String SYSTEM_PARENT_PROCESS_JUMP_RECOVER = "jump";

	public static final String SYSTEM_PARENT_PROCESS_ABANDON_RECOVER = "abandon";

	public static final String SYSTEM_PARENT_PROCESS_REFUSE_RECOVER = "refuse";
	
	public static final String ADMIN_RECOVER_PROCESS = "adminRecover"; //人为干预恢复流程。

	public static final String SYSTEM_ABANDON_RECOVER = "systemAbandon";

	public static final int NEW_PROCESS = 0;

	public static final int RECOVERED_PROCESS = 2;

	/**
	 * AbandonSubProcessListener stores this value as a subprocess's sub-status and skips children
	 * already carrying it.
	 */
	public static final int DISUSE_PROCESS = 4;
	
}
