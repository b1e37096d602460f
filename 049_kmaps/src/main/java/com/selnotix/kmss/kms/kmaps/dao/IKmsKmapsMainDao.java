/*
 * Extends IBaseDao with no extra members; only base operations are available.
 */
package com.selnotix.kmss.kms.kmaps.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmsKmapsMainDao extends IBaseDao {
}
