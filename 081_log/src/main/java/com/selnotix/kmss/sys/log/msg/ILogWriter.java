/*
 * Declares the single callback that log output targets implement for each record.
 */
package com.selnotix.kmss.sys.log.msg;

import com.selnotix.kmss.sys.log.common.form.SysLogBaseForm;

public interface ILogWriter {

    /**
     * 处理
     * 
     * @param sysLogBaseForm
     */
    void writer(SysLogBaseForm sysLogBaseForm);
}
