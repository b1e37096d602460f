/*
 * Routes updates of KmsKmapsMain objects to the inherited extend-data DAO. The cast makes any
 * other model type fail with ClassCastException before saving.
 */
package com.selnotix.kmss.kms.kmaps.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.kmaps.dao.IKmsKmapsMainDao;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;

public class KmsKmapsMainDaoImp extends ExtendDataDaoImp implements IKmsKmapsMainDao {
	@Override
	public void update(IBaseModel modelObj) throws Exception{
		KmsKmapsMain kmsKmaps=(KmsKmapsMain)modelObj;
		super.update(kmsKmaps);
	}
}
