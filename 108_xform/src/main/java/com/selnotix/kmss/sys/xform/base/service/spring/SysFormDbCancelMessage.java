/*
 * Carries everything a table cancellation needs in a cluster message: the inherited table id plus
 * the table name, form id and sub-table ids, all fixed when the message is constructed.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

public class SysFormDbCancelMessage extends SysFormDbMessage {

    private String tableName;

    public String getTableName() {
        return tableName;
    }

    private String formId;

    public String getFormId() {
        return formId;
    }

    /**
     * Kept as a single string and passed unchanged to cancelHbm.
     */
    private String subTableIds;

    public String getSubTableIds() {
        return subTableIds;
    }

    public SysFormDbCancelMessage(String tableId, String tableName,
            String formId, String subTableIds) {
        this.tableId = tableId;
        this.tableName = tableName;
        this.formId = formId;
        this.subTableIds = subTableIds;
    }

}
