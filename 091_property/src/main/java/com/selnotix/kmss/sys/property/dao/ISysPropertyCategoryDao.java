/*
 * Data access interface for property categories, with only inherited base operations.
 */
package com.selnotix.kmss.sys.property.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysPropertyCategoryDao extends IBaseDao {
}
