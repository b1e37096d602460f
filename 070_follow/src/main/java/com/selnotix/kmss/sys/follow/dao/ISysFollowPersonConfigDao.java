/*
 * Marker DAO type that inherits every operation from IBaseDao and adds none.
 */
package com.selnotix.kmss.sys.follow.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysFollowPersonConfigDao extends IBaseDao {
}
