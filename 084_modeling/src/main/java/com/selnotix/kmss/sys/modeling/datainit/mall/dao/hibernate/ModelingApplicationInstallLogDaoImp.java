/*
 * Install-log DAO whose behaviour all comes from BaseDaoImp. It implements the interface only so
 * it can be typed and injected as that contract.
 */
package com.selnotix.kmss.sys.modeling.datainit.mall.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.datainit.mall.dao.IModelingApplicationInstallLogDao;

public class ModelingApplicationInstallLogDaoImp extends BaseDaoImp implements IModelingApplicationInstallLogDao {

}
