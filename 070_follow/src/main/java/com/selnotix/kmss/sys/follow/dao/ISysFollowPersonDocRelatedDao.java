/*
 * DAO contract that adds updateMark, an update of one SysFollowPersonDocRelated record, to the
 * IBaseDao operations.
 */
package com.selnotix.kmss.sys.follow.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonDocRelated;

public interface ISysFollowPersonDocRelatedDao extends IBaseDao {
	public void updateMark(SysFollowPersonDocRelated relation);
}
