/*
 * Data-access interface over IBaseDao that adds backup and deleteBack operations.
 */
package com.selnotix.kmss.sys.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysLogJobDao extends IBaseDao {

	public void backup();

	public void deleteBack();
}
