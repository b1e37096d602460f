package com.selnotix.kmss.kms.common.util;

/**
 * 排序是用的替换的类型
 *
 */
public enum OrderReplaceTypeEnum {
    //案例：扭转为：order by...field case when ... then ... else ... end [desc|asc]
    ORDER_REPLACE_TYPE_CASE_WHEN,
    //案例：nvl(field, sysdate-100000)
    ORDER_REPLACE_TYPE_NVL
}
