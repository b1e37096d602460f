/*
 * DAO contract for business categories, inheriting every operation from the core category
 * contract.
 */
package com.selnotix.kmss.tic.business.connector.dao;

import com.selnotix.kmss.tic.core.common.dao.ITicCoreBusiCateDao;

public interface ITicBusinessCategoryDao extends ITicCoreBusiCateDao {

}
