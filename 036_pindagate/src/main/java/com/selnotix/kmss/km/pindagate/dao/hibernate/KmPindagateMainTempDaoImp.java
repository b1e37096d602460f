/*
 * Template-record DAO that uses the behaviour of BaseDaoImp unchanged and adds no methods.
 */
package com.selnotix.kmss.km.pindagate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.pindagate.dao.IKmPindagateMainTempDao;

public class KmPindagateMainTempDaoImp extends BaseDaoImp implements IKmPindagateMainTempDao {

}
