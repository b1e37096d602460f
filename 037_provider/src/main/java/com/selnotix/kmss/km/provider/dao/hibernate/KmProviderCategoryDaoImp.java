/*
 * Tree DAO that stamps audit fields on a KmProviderCategory before passing it to the base tree
 * DAO. On add, the creator, alteror and both times are filled only where they are still null. On
 * update, the alteror and alter time are always overwritten with the current user and the current
 * time.
 */
package com.selnotix.kmss.km.provider.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.provider.dao.IKmProviderCategoryDao;
import com.selnotix.kmss.km.provider.model.KmProviderCategory;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmProviderCategoryDaoImp extends BaseTreeDaoImp implements IKmProviderCategoryDao {
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmProviderCategory model = (KmProviderCategory) modelObj;
		if (model.getDocCreator() == null) {
			model.setDocCreator(UserUtil.getUser());
		}
		if (model.getDocAlteror() == null) {
			model.setDocAlteror(UserUtil.getUser());
		}
		// Create time and alter time come from separate new Date() calls, so they can differ by a
		// few milliseconds when both start out null.
		if (model.getDocCreateTime() == null) {
			model.setDocCreateTime(new Date());
		}
		if (model.getDocAlterTime() == null) {
			model.setDocAlterTime(new Date());
		}
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmProviderCategory model = (KmProviderCategory) modelObj;
		model.setDocAlteror(UserUtil.getUser());
		model.setDocAlterTime(new Date());
		super.update(modelObj);
	}

}
