/*
 * Defines the request parameter names, page URLs and type codes shared by the modeling views. As
 * interface fields they are implicitly public static final. The chart URLs end in "fdId=", so
 * callers append the record id directly after them. The add, edit and view URLs already contain
 * "?method=", so further parameters must be joined with "&". The shared-page list-view types run
 * from "0" to "3". Type "3" is a list view created for the unpublished state, which merges with
 * another list view into type "2".
 */
package com.selnotix.kmss.sys.modeling.base.constant;

/**
 * 记录主要参数名称
 *
 */

public interface ViewIncParamConstant {


    /**
     * 操作(operation）的ID
     */
    String PARAMS_FD_OPER_ID =  "fdOprId";

    /**
     * Form Tab的ID
     */
    String PARAMS_FD_TAB_ID = "fdTabId";

    /**
     * 数据流水号的ID
     */
    String PARAMS_FD_ID =  "fdId";

    /**
     * 表单名称
     */
    String PARAMS_FD_MODEL_NAME = "fdModelName";

    /**
     *传入参数的fdId
     */
    String INC_PARAMS_FDID =  "incFdId";

/**
     *视图（view）的参数
     */

    /**
     *list视图
     */
    String PARAMS_LISTVIEW_ID = "listviewId";

    /**
     *tree视图
     */
    String PARAMS_TREEVIEW_ID = "treeViewId";

    /**
     *targetModelId参数
     */
    String PARAMS_TARGET_MODEL_ID = "targetModelId";

    /**
     * 免流程表单新建的URL
     */
    String NOFLOW_ADD_URL = "/sys/modeling/main/modelingAppSimpleMain.do?method=add";

    /**
     * 免流程表单编辑的URL
     */
    String NOFLOW_EDIT_URL = "/sys/modeling/main/modelingAppSimpleMain.do?method=edit";

    /**
     * 表单选择对话框
     */
    String FLOW_DIALOG_URL = "/sys/modeling/main/flow_dialog.jsp";
    /**
     * Parameter name used alongside FLOW_DIALOG_URL. That URL has no query string yet, so the
     * first parameter appended to it needs "?" rather than "&".
     */
    String FLOW_DIALOG_APPMODELID = "fdAppModelId";

    /**
     * 流程表单新建的URL
     */
    String FLOW_ADD_URL = "/sys/modeling/main/modelingAppModelMain.do?method=add";

    /**
     * 流程表单编辑的URL
     */
    String FLOW_EDIT_URL = "/sys/modeling/main/modelingAppModelMain.do?method=edit";

    /**
     * 自定义的统计图表查看页面URL
     */
    String CHART_CUSTOM_URL = "/dbcenter/echarts/db_echarts_custom/dbEchartsCustom.do?method=view&fdId=";

    /**
     * 统计表格的查看页面URL
     */
    String CHART_TABLE_URL = "/dbcenter/echarts/db_echarts_table/dbEchartsTable.do?method=viewRpt&fdId=";

    /**
     * 统计图的查看页面URL
     */
    String CHART_CHART_URL = "/dbcenter/echarts/db_echarts_chart/dbEchartsChart.do?method=view&fdId=";

    /**
     * 统计集的查看页面URL
     */
    String CHART_CHARTSET_URL = "/dbcenter/echarts/db_echarts_chart_set/dbEchartsChartSet.do?method=view&isModeling=1&showButton=0&fdId=";

    /**
     * PC端流程单据查看的URL
     */
    String DOC_PC_VIEW_URL = "/sys/modeling/main/modelingAppView.do?method=modelView";

    /**
     * 移动端流程单据查看的URL
     */
    String DOC_MOBILE_VIEW_URL = "/sys/modeling/main/mobile/modelingAppMainMobileView.do?method=modelView";

    /**
     * PC移动同页面管理单据查看的URL
     */
    String DOC_PAM_VIEW_URL = "/sys/modeling/base/pcAndMobileView.do?method=toView";


    /**
     * PC移动同页面管理单据查看请求参数类型 0-pc的listview
     */
    String PAM_TYPE_PC_LIST_VIEW = "0";

    /**
     * PC移动同页面管理单据查看请求参数类型 1-mobile的listview
     */
    String PAM_TYPE_MOBIlE_LIST_VIEW = "1";

    /**
     * PC移动同页面管理单据查看请求参数类型 2-PCAndmobile的listview
     */
    String PAM_TYPE_PC_AND_MOBILE_LIST_VIEW = "2";

    /**
     * PC移动同页面管理单据查看请求参数类型 3-专门为“未发布”新建的listview，用于与另一1个listview合并，合并后type=“2”
     */
    String PAM_TYPE_NEW_COLLECTION_LIST_VIEW = "3";

    /**
     *pc和移动新建的listview的add方式
     */

    /**
     *属性名称 newViewAddType
     */
    String NEW_VIEW_ADD_TYPE_STRING = "newViewAddType";

    /**
     * 0 - 单独或未选择 - 新增一个 PC移动同页面管理
     */
    String NEW_VIEW_ADD_TYPE_ALONE = "0";

    /**
     * 1 - 同PC和移动同时检测到 - 直接新增一个 PC移动同页面管理
     */
    String NEW_VIEW_ADD_TYPE_MERGE = "1";

    /**
     * 在请求中增加modeling的trigger请求action的context
     */
    String MODELING_TRIGGER_ACTION_CTX = "MODELING_TRIGGER_ACTION_CTX";

    /**
     * Like its neighbours, this key's text equals the constant's own name. The _LIST suffix keeps
     * it apart from MODELING_TRIGGER_ACTION_CTX, so both can be added to the same request.
     */
    String MODELING_TRIGGER_ACTION_CTX_LIST = "MODELING_TRIGGER_ACTION_CTX_LIST";

    /**
     * Third key of the trigger-action group. Changing any of these strings changes the attribute
     * key that every reader and writer of the request must share.
     */
    String MODELING_TRIGGER_ACTION_DICT  = "MODELING_TRIGGER_ACTION_DICT";



}
