package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.dao.IModelingImportConfigDao;

/**
 * A BaseDaoImp subclass with no overrides, so its writes leave application versions untouched.
 */
public class ModelingImportConfigDaoImp extends BaseDaoImp implements IModelingImportConfigDao {
}
