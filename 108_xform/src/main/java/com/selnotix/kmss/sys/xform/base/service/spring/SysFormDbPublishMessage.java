/*
 * Carries only the id of the table whose mapping the receiver publishes.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

public class SysFormDbPublishMessage extends SysFormDbMessage {

    public SysFormDbPublishMessage(String tableId) {
        this.tableId = tableId;
    }
}
