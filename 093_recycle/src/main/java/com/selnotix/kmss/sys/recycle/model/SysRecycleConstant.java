/*
 * Codes stored in SysRecycleLog.fdOptType to tell recovery, soft deletion and hard deletion apart.
 */
package com.selnotix.kmss.sys.recycle.model;

public class SysRecycleConstant {

    /**
     * 恢复
     */
    public final static int OPT_TYPE_RECOVER = 0;

    /**
     * 伪删除
     */
    public final static int OPT_TYPE_SOFTDELETE = 1;

    /**
     * 实际删除
     */
    public final static int OPT_TYPE_HARDDELETE = 2;
}
