/*
 * Extends IBaseDao with two bulk deletes for cluster messages: by server key, and by creation time
 * before a given date.
 */
package com.selnotix.kmss.sys.cluster.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.Date;

public interface ISysClusterMessageDao extends IBaseDao {

	public void deleteByServerKey(String serverKey) throws Exception;

	public void deleteByCreateTime(Date date) throws Exception;

}
