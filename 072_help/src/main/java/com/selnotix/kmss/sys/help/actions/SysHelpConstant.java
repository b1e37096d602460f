/*
 * Holds constants for the online help feature: the name of the help document file, a token used to
 * join configuration parameters, and a list of URL parameter names that the help configuration
 * recognises. Entries in the parameter array are not unique, and some names appear twice, so code
 * that reads the array should not rely on its length as a count of distinct names.
 */
package com.selnotix.kmss.sys.help.actions;

/**
 * Only public static final members are declared here, so other classes read the values directly
 * and never need an instance.
 */
public class SysHelpConstant {

    /**
     * 在线帮助文档名称
     */
    public static final String SYS_HELP_DOC_NAME = "sys-help.json";

    /**
     * 在线帮助配置参数链接符号
     */
    public static final String SYS_HELP_CONNECTOR = "__and__";

    /**
     * 在线帮助配置 url参数
     */
    public static final String[] SYS_HELP_CONFIG_PARAMS = new String[]{
            "s_path",
            "s_css",
            "fdForumId",
            "fdMainId",
            "pindageteId",
            "year",
            "flag",
            "categoryName",
            "fdId",
            "parentId",
            "fdTemplateId",
            "fdCategoryId",
            "categoryId",
            "docCategoryId",
            "originId",
            "fdRealtionId",
            "fdOrignId",
            "version",
            "fdFirstId",
            ".fdTemplate",
            "i.docTemplate",
            "fdFormId",
            "fdModelId",
            "fdKey",
            "i.docCategory",
            "fdApplyId",
            "i.fdType",
            "docCategory",
            "q.docCategory",
            "searchId",
            "j_timestamp",
            "j_iframe",
            "fdPostId",
            "anchor",
            "j_module",
            "fdConfId",
            "fdKmSysTargetFdId",
            "fdRelativeId",
            "fdReceiptId",
            "isCustom",
            "fdTopicId",
            "isSysnumberAdmin",
            "timestamp",
            "sysTimeAreaId",
            "fdTaskId",
            "projectId",
            "projectName",
            "messageId",
            "fdATemplateId",
            "url",
            "modelId",
            "key",
            "fdAppointId",
            "fdPerformId",
            "fdCcIds",
            "docSubject",
            "sealId",
            "noTemplate",
            "meetingId",
            "copyMeeting",
            "stat_key",
            "title",
            "templateId",
            "orgId",
            "callback_url",
            "noTemplate",
            "meetingId",
            "copyMeeting",
            "stat_key",
            "title",
            "templateId",
            "orgId",
            "fdImeetingMainId",
            "_todo",
            "isCycle",
            "changeType",
            "fdOriginalId",
            "cancelType",
            "fdType",
            "bookId"

    };

}
