/*
 * Stamps audit fields on KmsKmapsCategory objects before handing them to the inherited
 * simple-category DAO. add sets creator, alteror and both times, while update refreshes only the
 * alteror and alter time.
 */
package com.selnotix.kmss.kms.kmaps.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.kmaps.dao.IKmsKmapsCategoryDao;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsCategory;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmsKmapsCategoryDaoImp extends SysSimpleCategoryDaoImp implements IKmsKmapsCategoryDao{
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// Any object that is not a KmsKmapsCategory fails here with ClassCastException before
		// anything is stamped.
		KmsKmapsCategory kmsKmapsCategory = (KmsKmapsCategory)modelObj;
		kmsKmapsCategory.setDocCreateTime(new Date());
		kmsKmapsCategory.setDocCreator(UserUtil.getUser());
		kmsKmapsCategory.setDocAlteror(UserUtil.getUser());
		kmsKmapsCategory.setDocAlterTime(new Date());
		return super.add(kmsKmapsCategory);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmsKmapsCategory kmsKmapsCategory = (KmsKmapsCategory)modelObj;
		// Creator and create time are not touched on update, so whatever the object already holds
		// for them is saved.
		kmsKmapsCategory.setDocAlteror(UserUtil.getUser());
		kmsKmapsCategory.setDocAlterTime(new Date());
		super.update(kmsKmapsCategory);
	}
}
