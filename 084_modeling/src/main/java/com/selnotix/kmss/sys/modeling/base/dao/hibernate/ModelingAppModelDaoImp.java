/*
 * Inherits all save, update and delete behaviour from ModelingAppModelBaseDaoImp unchanged.
 */
package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

public class ModelingAppModelDaoImp extends ModelingAppModelBaseDaoImp {

}
