/*
 * Contract for one transfer step: run takes a context and returns a result; IS_DONE is a shared
 * key string.
 */
package com.selnotix.kmss.sys.admin.transfer.service;

import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;

public interface ISysAdminTransferTask {

    public static final String IS_DONE = "isDone";

    SysAdminTransferResult run(SysAdminTransferContext context);
}
