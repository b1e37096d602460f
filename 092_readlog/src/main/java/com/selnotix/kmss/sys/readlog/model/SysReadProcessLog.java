package com.selnotix.kmss.sys.readlog.model;

/**
 * 流程中阅读日志
 * 
 */
public class SysReadProcessLog extends SysReadLog{


}
