/*
 * Monitoring operations over stored concurrency locks: paged listings of all or timed-out locks,
 * and release of one, several or every timed-out lock.
 */
package com.selnotix.kmss.component.locker.service;

import com.selnotix.kmss.component.locker.util.PageQuery;
import com.sunbor.web.tag.Page;

/**
 * 并发锁的管理接口
 */
public interface IComponentLockerMonitor {

	Page listAllLockers(PageQuery pageQuery) throws Exception;

	Page listTimeoutLockers(PageQuery pageQuery) throws Exception;

	void releaseLocker(String fdId) throws Exception;

	void releaseLockers(String[] fdIds) throws Exception;

	void releaseAllTimeoutLocker() throws Exception;

}
