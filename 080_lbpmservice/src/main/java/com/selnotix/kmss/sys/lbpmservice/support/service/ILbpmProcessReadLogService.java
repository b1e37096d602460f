/*
 * Adds, deletes and finds read-log entries per process, and also listens for Spring application
 * events.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessReadLog;

import java.util.List;

import org.springframework.context.ApplicationListener;

/**
 * A raw ApplicationListener has no event type bound, so the implementation's onApplicationEvent
 * receives every published event and must filter them itself.
 */
public interface ILbpmProcessReadLogService extends ApplicationListener {
	
	public void addReadLog(LbpmProcessReadLog lbpmProcessReadLog);

	/**
	 * 传阅时或者删除整个流程时时删除流程已阅记录
	 * 
	 * @param processId
	 */
    public void deleteByProcessId(String processId);
	
	public List<LbpmProcessReadLog> findByProcessId(String processId);

}
