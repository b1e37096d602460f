/*
 * Holds the fixed strings and codes that the custom-app permission code relies on. These cover
 * user-level codes, admin role names, path patterns and validator parameters for the simple and
 * workflow document modes. For each guarded operation there is a role name, accepted method names,
 * a display label, a query pattern and target URLs. Query and URL strings carry the tokens
 * REP_APP_MODEL_ID or REP_OPR_ID, which the javadoc says are replaced with the model id or
 * operation id. The file also holds a key prefix and the integer result codes for batch role
 * deletion.
 */
package com.selnotix.kmss.sys.modeling.auth.constant;

/**
 * 自定义应用权限常量
 * 
 */
public interface ISysModelingAuthConstant {
	
	// 0：普通用户，1：部门管理员，2：全局管理员
	String ROLE_COMMON = "0";  
	/**
	 * These level codes are strings, not ints, so compare them with equals against "0", "1" or
	 * "2".
	 */
	String ROLE_CUSTOM = "1";  
	String ROLE_USRER ="2"; 
	/**
	 * 管理员角色标识
	 */
	final public static String SYSROLE_ADMIN = "SYSROLE_ADMIN";
	/**
	 * This value carries a ROLE_ prefix and is a separate string from SYSROLE_ADMIN, so the two
	 * never compare equal.
	 */
	public static final String ROLE_SYSAUTHROLE_ADMIN = "ROLE_SYSAUTHROLE_ADMIN";

	/**
	 * 属于主业务包的路径
	 */
	String MODULE_PATH = "/sys/modeling/main/";
	/**
	 * MODULE_PATH_BASE holds the same text as MODULE_PATH.
	 */
	String MODULE_PATH_BASE = "/sys/modeling/main/";
	/**
	 * 自定义应用-新基本路径 【简单模式】
	 */
	String SIMPLE_PATH = "modelingAppSimpleMain*";
	/**
	 * 自定义应用-新基本验证器参数 【简单模式】
	 */
	String SIMPLE_ALIDATOR_PARAMETER = "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain";

	/**
	 * 自定义应用-新基本路径 【工作流模式】
	 */
	String LBPM_PATH = "modelingAppModelMain*";
	/**
	 * 自定义应用-新基本验证器参数 【工作流模式】
	 */
	String LBPM_ALIDATOR_PARAMETER = "recid=fdId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain";
	
	/**
	 * 自定义应用-新基本验证器参数 【复制流程】
	 */
	String LBPM_ALIDATOR_PARAMETER_COPYFLOW = "recid=fdReviewId,model=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain";
	/**
	 * 自定义应用-操作基本路径列表
	 */
	String EXTEND_PATH = "sysModelingOperation*";
	/**
	 * 自定义应用-操作基本路径
	 */
	String EXTEND_VIEW_PATH = "modelingAppBaseView*";
	
	/**
	 * 自定义应用-填入参数替换 模版ID
	 */
	String REP_APP_MODEL_ID = "REP_APP_MODEL_ID";
	/**
	 * 自定义应用-填入参数替换 操作ID
	 */
	String REP_OPR_ID = "REP_OPR_ID";
	
	/**
	 * 自定义应用-新-创建
	 */
	String ROLE_CREATE = "ROLE_SYS_MODELING_CREATE";
	/**
	 * In the METHOD and QUREY values a '|' separates alternative method names, so creation covers
	 * both add and save.
	 */
	String CREATE_METHOD = "add|save";
	String CREATE_LABEL = "新建";
	/**
	 * The REP_APP_MODEL_ID token in this pattern is the one the javadoc above describes as
	 * replaced with the template id.
	 */
	String CREATE_QUREY = "fdAppModelId=REP_APP_MODEL_ID&method=add|save";
	/**
	 * Each operation group has a _URL_FLOW form aimed at the workflow controller
	 * modelingAppModelMain.do and a _URL form aimed at the simple controller
	 * modelingAppSimpleMain.do.
	 */
	String CREATE_URL_FLOW = "/sys/modeling/main/modelingAppModelMain.do?method=add&fdAppModelId=REP_APP_MODEL_ID";
	String CREATE_URL = "/sys/modeling/main/modelingAppSimpleMain.do?method=add&fdAppModelId=REP_APP_MODEL_ID";
	
	/**
	 * The edit group covers both edit and update, using the same layout as the create group.
	 */
	String ROLE_EDITOR = "ROLE_SYS_MODELING_EDITOR";
	String EDIT_METHOD = "edit|update";
	String EDIT_LABEL = "编辑";
	String EDIT_QUREY = "fdAppModelId=REP_APP_MODEL_ID&method=edit|update";
	String EDIT_URL_FLOW = "/sys/modeling/main/modelingAppModelMain.do?method=edit&fdAppModelId=REP_APP_MODEL_ID";
	String EDIT_URL = "/sys/modeling/main/modelingAppSimpleMain.do?method=edit&fdAppModelId=REP_APP_MODEL_ID";

	String ROLE_DELETE = "ROLE_SYS_MODELING_DELETE";
	String DELETE_METHOD = "delete";
	String DELETE_LABEL = "删除";
	String DELETE_QUREY = "fdAppModelId=REP_APP_MODEL_ID&method=delete";
	String DELETE_URL_FLOW = "/sys/modeling/main/modelingAppModelMain.do?method=delete&fdAppModelId=REP_APP_MODEL_ID";
	String DELETE_URL = "/sys/modeling/main/modelingAppSimpleMain.do?method=delete&fdAppModelId=REP_APP_MODEL_ID";

	/**
	 * Batch delete uses method deleteall, which is a separate name from delete, so the two are
	 * matched and granted apart.
	 */
	String ROLE_BATCH_DELETE = "ROLE_SYS_MODELING_BATCH_DELETE";
	String BATCH_DELETE_METHOD = "deleteall";
	String BATCH_DELETE_LABEL = "批量删除";
	String BATCH_DELETE_QUREY = "fdAppModelId=REP_APP_MODEL_ID&method=deleteall";
	String BATCH_DELETE_URL_FLOW = "/sys/modeling/main/modelingAppModelMain.do?method=deleteall&fdAppModelId=REP_APP_MODEL_ID";
	String BATCH_DELETE_URL = "/sys/modeling/main/modelingAppSimpleMain.do?method=deleteall&fdAppModelId=REP_APP_MODEL_ID";

	/**
	 * Export has a single URL because it goes through listview.do, and EXPORT_PATH is the pattern
	 * for that controller.
	 */
	String EXPORT_PATH = "listview*";
	String ROLE_EXPORT = "ROLE_SYS_MODELING_EXPORT";
	String EXPORT_METHOD = "exportResult";
	String EXPORT_LABEL = "导出";
	String EXPORT_QUREY = "fdAppModelId=REP_APP_MODEL_ID&method=exportResult";
	String EXPORT_URL = "/sys/modeling/main/listview.do?method=exportResult&fdAppModelId=REP_APP_MODEL_ID";
	
	/**
	 * The reader query has only method=view and no fdAppModelId, unlike the other groups.
	 */
	String ROLE_READER = "ROLE_SYS_MODELING_READER";
	String READER_METHOD = "view";
	String READER_LABEL = "查看";
	String READER_QUREY = "method=view";
	String READER_URL_FLOW = "/sys/modeling/main/modelingAppModelMain.do?method=view";
	String READER_URL = "/sys/modeling/main/modelingAppSimpleMain.do?method=view";

	/**
	 * Batch print (printBatch) and single print (print) are separate roles with separate method
	 * names.
	 */
	String ROLE_BATCH_PRINT = "ROLE_SYS_MODELING_PRINT_BATCH";
	String BATCH_PRINT_METHOD = "printBatch";
	String BATCH_PRINT_LABEL = "批量打印";
	String BATCH_PRINT_QUREY = "fdAppModelId=REP_APP_MODEL_ID&method=printBatch";
	String BATCH_PRINT_URL_FLOW = "/sys/modeling/main/modelingAppModelMain.do?method=printBatch&fdAppModelId=REP_APP_MODEL_ID";
	String BATCH_PRINT_URL = "/sys/modeling/main/modelingAppSimpleMain.do?method=printBatch&fdAppModelId=REP_APP_MODEL_ID";

	String ROLE_PRINT = "ROLE_SYS_MODELING_PRINT";
	String PRINT_METHOD = "print";
	String PRINT_LABEL = "打印";
	String PRINT_QUREY = "fdAppModelId=REP_APP_MODEL_ID&method=print";
	String PRINT_URL_FLOW = "/sys/modeling/main/modelingAppModelMain.do?method=print&fdAppModelId=REP_APP_MODEL_ID";
	String PRINT_URL = "/sys/modeling/main/modelingAppSimpleMain.do?method=print&fdAppModelId=REP_APP_MODEL_ID";

	/**
	 * The SEDIMENT and POFILE groups map to the print-style methods printSubsideDoc and
	 * printFileDoc.
	 */
	String ROLE_SEDIMENT = "ROLE_SYS_MODELING_SEDIMENT";
	String SEDIMENT_METHOD = "printSubsideDoc";
	String SEDIMENT_LABEL = "沉淀";
	String SEDIMENT_QUREY = "fdAppModelId=REP_APP_MODEL_ID&method=printSubsideDoc";
	String SEDIMENT_URL_FLOW = "/sys/modeling/main/modelingAppModelMain.do?method=printSubsideDoc&fdAppModelId=REP_APP_MODEL_ID";
	String SEDIMENT_URL = "/sys/modeling/main/modelingAppSimpleMain.do?method=printSubsideDoc&fdAppModelId=REP_APP_MODEL_ID";

	String ROLE_POFILE = "ROLE_SYS_MODELING_POFIE";
	String POFILE_METHOD = "printFileDoc";
	String POFILE_LABEL = "归档";
	String POFILE_QUREY = "fdAppModelId=REP_APP_MODEL_ID&method=printFileDoc";
	String POFILE_URL_FLOW = "/sys/modeling/main/modelingAppModelMain.do?method=printFileDoc&fdAppModelId=REP_APP_MODEL_ID";
	String POFILE_URL = "/sys/modeling/main/modelingAppSimpleMain.do?method=printFileDoc&fdAppModelId=REP_APP_MODEL_ID";

	String ROLE_CIRCULATION = "ROLE_SYS_MODELING_CIRCULATION";
	String CIRCULATION_METHOD = "circulation";
	String CIRCULATION_LABEL = "传阅";
	String CIRCULATION_QUREY = "fdAppModelId=REP_APP_MODEL_ID&method=circulation";
	String CIRCULATION_URL_FLOW = "/sys/modeling/main/modelingAppModelMain.do?method=circulation&fdAppModelId=REP_APP_MODEL_ID";
	String CIRCULATION_URL = "/sys/modeling/main/modelingAppSimpleMain.do?method=circulation&fdAppModelId=REP_APP_MODEL_ID";

	/**
	 * Copy-flow targets method copyFlowDoc, and LBPM_ALIDATOR_PARAMETER_COPYFLOW pairs with it by
	 * reading the record id from fdReviewId.
	 */
	String ROLE_COPYFLOWDOC = "ROLE_SYS_MODELING_COPYFLOWDOC";
	String COPYFLOWDOC_METHOD = "copyFlowDoc";
	String COPYFLOWDOC_LABEL = "复制流程";
	String COPYFLOWDOC_QUREY = "fdAppModelId=REP_APP_MODEL_ID&method=copyFlowDoc";
	String COPYFLOWDOC_URL_FLOW = "/sys/modeling/main/modelingAppModelMain.do?method=copyFlowDoc&fdAppModelId=REP_APP_MODEL_ID";
	String COPYFLOWDOC_URL = "/sys/modeling/main/modelingAppSimpleMain.do?method=copyFlowDoc&fdAppModelId=REP_APP_MODEL_ID";
	String COPYFLOWDOC ="14";
	
	/**
	 * Import has a single URL, on modelingImportConfig.do rather than either document controller.
	 */
	String ROLE_IMPORT = "ROLE_SYS_MODELING_IMPORT";
	String IMPORT_METHOD = "importDoc";
	String IMPORT_LABEL = "导入";
	String IMPORT_QUREY = "fdAppModelId=REP_APP_MODEL_ID&method=importDoc";
	String IMPORT_URL = "/sys/modeling/main/modelingImportConfig.do?method=importDoc&fdAppModelId=REP_APP_MODEL_ID";
	
	/**
	 * Operation-level rights are keyed by fdOprId, not fdAppModelId, and pair with EXTEND_PATH
	 * sysModelingOperation*.
	 */
	String EXTEND_QUREY = "fdOprId=REP_OPR_ID&method=doOperation";
	String EXTEND_OPR_URL = "/sys/modeling/main/sysModelingOperation.do?method=doOperation&fdOprId=REP_OPR_ID";

	/**
	 * EXTEND_OPR_ID names the request parameter that appears in both extend query patterns.
	 */
	String EXTEND_OPR_ID = "fdOprId";
	/**
	 * This is the view-entry variant, and it pairs with EXTEND_VIEW_PATH modelingAppBaseView*.
	 */
	String EXTEND_VIEW_QUREY = "fdOprId=REP_OPR_ID&method=operEntrance";
	String EXTEND_VIEW_OPR_URL = "/sys/modeling/main/modelingAppBaseView.do?method=operEntrance&fdOprId=REP_OPR_ID";
	
	String ROLE_VOCATIONAL_USER_TYPE_0 = "0";
	String ROLE_VOCATIONAL_USER_TYPE_1 = "1";
	/**
	 * The prefix ends in a colon, so text appended to it forms the full key.
	 */
	String REDIS_KEY_ROLE_UPDATE_RUNNING = "sysModelingAuth:updateRunning:";

	/**
	 * 批量删除角色设置时返回值： 成功
	 */
	int ROLE_SAVE_ROLE_AUTH_CODE_0 = 0;
	/**
	 * 批量删除角色设置时返回值：存在用户
	 */
	int ROLE_SAVE_ROLE_AUTH_CODE_1 = 1;
	/**
	 * 批量删除角色设置时返回值：正在分析
	 */
	int ROLE_SAVE_ROLE_AUTH_CODE_2 = 2;
	/**
	 * 业务管理员角色
	 */
	String ROLE_MODELING_BUSINESS_ADMIN = "ROLE_MODELING_BUSINESS_ADMIN";
}
