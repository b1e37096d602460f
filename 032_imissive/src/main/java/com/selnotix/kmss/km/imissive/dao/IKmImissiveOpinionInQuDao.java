/*
 * Inherits every operation from IBaseDao and adds nothing of its own.
 */
package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmImissiveOpinionInQuDao extends IBaseDao {

}
