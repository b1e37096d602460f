package com.selnotix.kmss.sys.lbpm.engine.exception;

/**
 * 用于表示该异常有部分是因为运行过程中发生的事情导致的。
 * 如人员组织架构找不到了，页面状态有问题等等
 */
public interface ReasonException {
	
}
