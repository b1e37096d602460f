/*
 * Collects the shared codes of the modeling platform: widget types, mechanism names, print
 * options, workflow field names, list and board styles, queue retry and failure states, license
 * kinds, log method names, scene types, app status codes and operation display positions. The
 * String and int members are compile-time constants that Java copies into the classes that use
 * them, so a changed value only takes effect once those classes are rebuilt. Many groups reuse the
 * same short strings, such as "0" and "1", so a value only means something together with the field
 * it was read from. The license reminder lead time is 90 days in milliseconds: 90 × 86,400,000 =
 * 7,776,000,000.
 */
package com.selnotix.kmss.sys.modeling.base.constant;

/**
 * 低代码平台通用常量
 */
public class ModelingConstant {
    /**
     * 平台名称前缀
     */
    public static final String MODELING_NAME = "【低代码平台】";
    /**
     * 表单tab页
     */
    public static final int VIEWTAB_TYPE_XFORM = 0;
    /**
     * 列表tab页
     */
    public static final int VIEWTAB_TYPE_LISTVIEW = 1;
    /**
     * 链接tab页
     */
    public static final int VIEWTAB_TYPE_LINK = 2;
    /**
     * 控件类型 placeholder
     */
    public static final String WIDGET_PLACEHOLDER = "placeholder";
    /**
     * 控件类型 drilling
     */
    public static final String WIDGET_DRILLING = "drilling";
    /**
     * 控件类型 filling
     */
    public static final String WIDGET_FILLING = "filling";
    /**
     * 使用低代码流程的模型
     */
    public static final String COPYFLOW = "14";
    /**
     * CRUD中数据唯一性检验类
     */
    public static final String DATA_UNIQUENESS_CHECKE = "0";
    /**
     * CRUD中自定义校验类
     */
    public static final String CUSTOM_CHECK = "1";
    /**
     * CRUD中筛选条件主表属性
     */
    public static final String MAINWHERE = "0";
    /**
     * CRUD中筛选条件明细表属性
     */
    public static final String DETAILWHERE = "1";
    /**
     * 内置编号机制
     */
    public static final String MECHANISM_NUMBER = "number";
    /**
     * 内置打印机制
     */
    public static final String MECHANISM_PRINT = "print";
    /**
     * 启用打印
     */
    public static final String PRINT_ENABLE = "enable";
    /**
     * 主题文件
     */
    public static final String PRINT_SUBJECT = "subject";
    /**
     * 模块文档信息
     */
    public static final String PRINT_INFO = "info";
    /**
     * 文号文件(模板)
     */
    public static final String PRINT_NOTE = "note";
    /**
     * 二维码打印
     */
    public static final String PRINT_QRCODEX = "qrcodex";
    /**
     * 内置导入机制
     */
    public static final String MECHANISM_IMPORT = "import";
    /**
     * 内置归档机制
     */
    public static final String MECHANISM_ARCHIVES = "archives";
    /**
     * 内置缴费机制
     */
    public static final String  MECHANISM_PAYMENT = "1";
    /**
     * 缴费支付类型
     */
    public static final String MECHANISM_PAYMENTTYPE = "payment";
    /**
     * 流程处理人字段
     */
    public static final String LBPMEXPECTERLOG_FDHANDLER = "LbpmExpecterLog_fdHandler";
    /**
     * 流程处理环节字段
     */
    public static final String LBPMEXPECTERLOG_FDNODE = "LbpmExpecterLog_fdNode";
    /**
     * 流程状态字段
     */
    public static final String LBPM_DOC_STATUS = "docStatus";
    /**
     * 流程审批
     */
    public static final String LBPM_APPROVAL = "approval";
    /**
     * 流程审批后
     */
    public static final String LBPM_APPROVED = "approved";
    /**
     * 列表风格,列表/看板
     */
    public static final String[] LIST_COLLECTION_TYPE = new String[]{"0", "1", "2"};
    /**
     * 快速开始的构造跳转
     */
    public static final String[] LIST_COLLECTION_FORWORD = new String[]{"edit", "card", "board"};
    /**
     * 看板分组的设置
     */
    public static final String[] BOARD_GROUP_TYPE = new String[]{"0", "1"};
    /**
     * 入队列执行的请求数据中的repeat字段存储的次数，达到上限后不再进入队列
     */
    public static final int MODELING_ERROR_REPEAT = 3;
    /**
     * 队列失败的写入状态 未处理
     */
    public static final String MODELING_QUEUE_ERROR_SENDING = "0";
    /**
     * 队列失败的写入状态 处理失败
     */
    public static final String MODELING_QUEUE_ERROR_ERROR = "1";
    /**
     * 平台授权
     */
    public static final String MODELING_LICENSE_PLATE_FORM = "plateform";
    /**
     * 应用授权
     */
    public static final String MODELING_LICENSE_RUNNER = "runner";

    /**
     * Marks the formal license kind with the string "1". It is a String, not an int, so checks
     * must compare text with equals. A numeric 1, or a value padded with spaces, will not match.
     * The maturity reminder constant below is described as applying to the formal version's
     * license, so this is the kind its 90-day lead time is documented for.
     */
    public static final String MODELING_LICENSE_FORMAL = "1";
    /**
     * Marks the other license kind with "0". The same text is also used by DATA_UNIQUENESS_CHECKE,
     * MAINWHERE, MODELING_QUEUE_ERROR_SENDING, STYLESET_BACKGROUNDCOLOR, MODELING_SCENES_TYPE_0,
     * MODELING_OPERATION_VIEWLOCATION_LISTVIEW and MODELING_OPERATION_SELECT_NOT. Matching "0"
     * alone therefore cannot tell which setting a value belongs to. Compare against this constant
     * only where the field is known to hold a license kind.
     */
    public static final String MODELING_LICENSE_SHORT = "0";
    /**
     * 表单数量上限
     */
    public static final int MODELING_FORM_MAX_NUM = 50;
    /**
     *  正式版授权到期提醒时间 90 天前
     */
    public static final long MODELING_LICENSE_MATURITY_TIME = 7776000000L;

    /**
     * 低代码pc端分类处理器缓存KEY
     */
    public static final String MODELING_MAIN_FILTER = "modelingMain:filter:";

    /**
     * 低代码pc端权限处理器缓存KEY
     */
    public static final String MODELING_TOKEN_FILTER = "modelingToken:filter:";

    /**
     * 日志类型
     */
    // 停用模块或流程并监控
    public static final String OPER_LOG_METHOD_SYSTEMSTOPAPP = "systemStopApp";
    // 启用模块或流程并取消监控
    public static final String OPER_LOG_METHOD_SYSTEMFIXAPP = "systemFixApp";
    // 激活模块(低代码平台授权) - 成功
    public static final String OPER_LOG_METHOD_ACTIVATE_APP_SUCCESS = "activateAppSuccess";
    // 激活模块(低代码平台授权) - 失败
    public static final String OPER_LOG_METHOD_ACTIVATE_APP_FAIL = "activateAppFail";
    //背景颜色
    public static final String STYLESET_BACKGROUNDCOLOR = "0";
    //修改原因 导入失败
    public static final String OPER_LOG_METHOD_IMPORT_ERROR = "importErr";
    //修改原因 模块导入,先回滚 再操作导入 
    public static final String OPER_LOG_METHOD_IMPORT_ROLLBACK = "importRollback";
    //修改原因 导入前停用主子模块
    public static final String OPER_LOG_METHOD_IMPORT_STOP = "importStop";
    //修改原因 系统运维发布
    public static final String OPER_LOG_METHOD_MAINTENANCE_UPGRADE = "maintenanceUpgrade";
    //修改原因 系统运维发布(数据库检查写入模块发布)
    public static final String OPER_LOG_METHOD_MAINTENANCE_MODELING_DB_CHECK = "maintenanceModelingDbChcek";
    //修改原因 编辑模块角色
    public static final String OPER_LOG_METHOD_OPR_ROLE_PUBLISH = "oprRolePublish";

    // 0 模块导入
    public static final String MODELING_SCENES_TYPE_0 = "0";
    //1 操作灵活添加
    public static final String MODELING_SCENES_TYPE_1 = "1";
    //2 推进器记录
    public static final String MODELING_SCENES_TYPE_2 = "2";

    // 应用状态 - 发布
    public static final String APP_STATUS_PUBLISH = "00";
    // 应用状态 - 待发布
    public static final String APP_STATUS_WAIT_PUBLISH = "01";
    // 应用状态 - 停用
    public static final String APP_STATUS_STOP = "02";
    // 应用状态 - 未初始化
    public static final String APP_STATUS_INIT = "03";
    // 应用状态 - 禁止使用
    public static final String APP_STATUS_FORBIDEN = "04";
    // 应用状态 - 其他
    public static final String APP_STATUS_OTHER = "05";

    // 低代码平台，操作按钮显示位置，列表视图
    public static final String MODELING_OPERATION_VIEWLOCATION_LISTVIEW = "0";
    // 低代码平台，操作按钮显示位置，查看按钮右侧
    public static final String MODELING_OPERATION_VIEWLOCATION_VIEW = "1";

    /**
     * 低代码平台，操作调用高级增删改查，是
     */
    public static final String MODELING_OPERATION_SELECT_IS = "1";

    /**
     * 低代码平台，操作调用高级增删改查，否
     */
    public static final String MODELING_OPERATION_SELECT_NOT = "0";

}
