package com.selnotix.kmss.sys.modeling.base.constant;

/**
 * 模块版本状态
 */
public class ModelingAppVersionConstant {
    // 草稿
    public static final String STATUS_DRAFT = "dra";
    // 未发布
    public static final String STATUS_NEW = "new";
    // 历史版本
    public static final String STATUS_HISTORY = "his";
    // 当前版本
    public static final String STATUS_CURRENT = "cur";
}
