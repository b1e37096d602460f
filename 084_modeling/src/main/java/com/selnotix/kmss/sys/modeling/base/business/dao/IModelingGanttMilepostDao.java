/*
 * Adds no methods beyond IBaseDao, so every operation it offers is an inherited one.
 */
package com.selnotix.kmss.sys.modeling.base.business.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IModelingGanttMilepostDao extends IBaseDao {

}
