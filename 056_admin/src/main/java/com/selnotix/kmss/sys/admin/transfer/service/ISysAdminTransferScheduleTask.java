/*
 * Contract for a transfer job started by a schedule; scheduleTask may throw.
 */
package com.selnotix.kmss.sys.admin.transfer.service;

public interface ISysAdminTransferScheduleTask {

    public void scheduleTask() throws Exception;
}
