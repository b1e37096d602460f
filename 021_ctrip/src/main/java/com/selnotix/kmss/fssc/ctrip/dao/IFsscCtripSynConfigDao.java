/*
 * Extends IBaseDao without adding any methods of its own.
 */
package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscCtripSynConfigDao extends IBaseDao {

}
