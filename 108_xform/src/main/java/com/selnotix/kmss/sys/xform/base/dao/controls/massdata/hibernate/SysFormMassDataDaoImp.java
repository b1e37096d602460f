/*
 * A data access object for mass-data form controls that adds no behavior of its own, so every
 * operation comes from BaseDaoImp.
 */
package com.selnotix.kmss.sys.xform.base.dao.controls.massdata.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.xform.base.dao.controls.massdata.ISysFormMassDataDao;

public class SysFormMassDataDaoImp extends BaseDaoImp implements ISysFormMassDataDao {

}
