/*
 * Builds the SQL pieces for one integral type: the summed select columns, the detail table and the
 * person filter.
 */
package com.selnotix.kmss.kms.integral.util;

import com.selnotix.kmss.kms.integral.constant.IntegralTypes;

public class KmsIntegralSQLUtil {
    /**
     * 获取查询字段
     */
    public static String getField(IntegralTypes type){
        if(type == IntegralTypes.other){
            // Both branches alias the sums as a and b, so callers read results the same way
            // whatever the type.
            return "sum(fd_score) as a,sum(fd_riches) as b";
        }
        return "sum(exp) as a,sum(riche) as b";
    }
    /**
     * 获取表名
     */
    public static  String getTableName(IntegralTypes type){
        switch (type) {
        case exp:
            return "kms_integral_person_detail";
        case knowledge:
            return "kms_integral_target_detail";
        default:
            return "kms_integral_other_detail";
        }
    }
    /**
     * 组装查询个人or知识内容ID
     */
    public static  String buildBlock(IntegralTypes type){
        
        if(type == IntegralTypes.knowledge){
            // knowledge filters on owner_id and every other type on fd_person_id, both bound to
            // :fdPersonId.
            return "and owner_id=:fdPersonId ";
        }
        return "and fd_person_id=:fdPersonId ";
    }
}
