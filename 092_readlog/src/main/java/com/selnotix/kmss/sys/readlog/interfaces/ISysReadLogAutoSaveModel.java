/*
 * Read-log model keeping its own read count, which the core service shows plus one.
 */
package com.selnotix.kmss.sys.readlog.interfaces;

/**
 * 处理阅读次数，系统后台自动保存
 */
public interface ISysReadLogAutoSaveModel extends ISysReadLogModel {

	abstract public void setDocReadCount(Long count);

	abstract public Long getDocReadCount();

}
