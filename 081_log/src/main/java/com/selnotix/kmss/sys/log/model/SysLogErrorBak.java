/*
 * History-table copy of the error log; like SysLogError, it reads and writes its error text
 * through readLazyField and writeLazyField.
 */
package com.selnotix.kmss.sys.log.model;

import java.io.Serializable;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 错误日志历史表
 */
public class SysLogErrorBak extends BaseSysLogError implements Serializable,InterceptFieldEnabled{
    
     /**
       * 错误信息
       */
    @Override
       public String getFdErrorInfo() {
           return (String)readLazyField("fdErrorInfo",this.fdErrorInfo);
       }
    @Override
       public void setFdErrorInfo(String fdErrorInfo) {
           this.fdErrorInfo = (String)writeLazyField("fdErrorInfo",this.fdErrorInfo,fdErrorInfo);
       }

      /**
       * Declared here, not in the parent; only these overrides touch it.
       */
      private String fdErrorInfo;
}
