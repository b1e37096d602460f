package com.selnotix.kmss.sys.attachment.thirdSfs.service;

/**
 * 该接口不必实现，只是一个标记，区分属于什么业务类型
 * 
 *
 */
public interface SysAttExtendThirdProxyService {
}
