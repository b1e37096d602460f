/*
 * Concrete business category DAO that inherits all its behaviour from the core category
 * implementation and joins it to the business contract.
 */
package com.selnotix.kmss.tic.business.connector.dao.hibernate;

import com.selnotix.kmss.tic.business.connector.dao.ITicBusinessCategoryDao;
import com.selnotix.kmss.tic.core.common.dao.hibernate.TicCoreBusiCateDaoImp;

public class TicBusinessCategoryDaoImp extends TicCoreBusiCateDaoImp implements ITicBusinessCategoryDao{

}
