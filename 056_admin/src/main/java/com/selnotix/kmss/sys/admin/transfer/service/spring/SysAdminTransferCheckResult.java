/*
 * Immutable wrapper around a Short status code that a checker returns. The shared constants cover
 * the run, not run, read, not read, deleted and auto codes from ISysAdminTransferConstant, and the
 * public constructor allows any other code.
 */
package com.selnotix.kmss.sys.admin.transfer.service.spring;

import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;

public final class SysAdminTransferCheckResult {

    public static final SysAdminTransferCheckResult TASK_STATUS_RUNED = new SysAdminTransferCheckResult(
            ISysAdminTransferConstant.TASK_STATUS_RUNED);

    public static final SysAdminTransferCheckResult TASK_STATUS_NOT_RUNED = new SysAdminTransferCheckResult(
            ISysAdminTransferConstant.TASK_STATUS_NOT_RUNED);

    public static final SysAdminTransferCheckResult TASK_STATUS_READ = new SysAdminTransferCheckResult(
            ISysAdminTransferConstant.TASK_STATUS_READ);

    public static final SysAdminTransferCheckResult TASK_STATUS_NOT_READ = new SysAdminTransferCheckResult(
            ISysAdminTransferConstant.TASK_STATUS_NOT_READ);

    public static final SysAdminTransferCheckResult TASK_STATUS_DELETED = new SysAdminTransferCheckResult(
            ISysAdminTransferConstant.TASK_STATUS_DELETED);

    public static final SysAdminTransferCheckResult TASK_AUTO = new SysAdminTransferCheckResult(
            ISysAdminTransferConstant.TASK_AUTO);

    private final Short result;

    /**
     * equals is not overridden, so two instances with the same code are not equal; compare
     * getResult() values rather than instances unless both sides are the shared constants.
     */
    public SysAdminTransferCheckResult(Short result) {
        this.result = result;
    }

    public Short getResult() {
        return this.result;
    }
}
