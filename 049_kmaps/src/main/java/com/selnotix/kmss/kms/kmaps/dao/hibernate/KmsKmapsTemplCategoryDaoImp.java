/*
 * Stamps audit fields on KmsKmapsTemplCategory objects before delegating to the inherited
 * simple-category DAO, the same way as for document categories. add sets creator and alteror from
 * UserUtil.getUser() and both times from new Date(), while update refreshes only the alteror and
 * alter time.
 */
package com.selnotix.kmss.kms.kmaps.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.kmaps.dao.IKmsKmapsTemplateDao;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsTemplCategory;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmsKmapsTemplCategoryDaoImp extends SysSimpleCategoryDaoImp implements
		IKmsKmapsTemplateDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmsKmapsTemplCategory kmsKmapsTemplCategory = (KmsKmapsTemplCategory) modelObj;
		kmsKmapsTemplCategory.setDocCreateTime(new Date());
		kmsKmapsTemplCategory.setDocCreator(UserUtil.getUser());
		kmsKmapsTemplCategory.setDocAlteror(UserUtil.getUser());
		kmsKmapsTemplCategory.setDocAlterTime(new Date());
		return super.add(kmsKmapsTemplCategory);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// Creator and create time are not touched on update, so whatever the object already holds
		// for them is saved.
		KmsKmapsTemplCategory kmsKmapsTemplCategory = (KmsKmapsTemplCategory) modelObj;
		kmsKmapsTemplCategory.setDocAlteror(UserUtil.getUser());
		kmsKmapsTemplCategory.setDocAlterTime(new Date());
		super.update(kmsKmapsTemplCategory);
	}

}
