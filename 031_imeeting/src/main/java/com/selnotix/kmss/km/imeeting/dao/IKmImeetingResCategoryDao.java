/*
 * Plain extension of IBaseDao; all operations are inherited, none added.
 */
package com.selnotix.kmss.km.imeeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmImeetingResCategoryDao extends IBaseDao
{

}
