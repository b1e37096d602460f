/*
 * Fills in the creator and creation time of a category, where missing, before handing it to the
 * inherited simple-category add.
 */
package com.selnotix.kmss.tic.core.common.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;
import com.selnotix.kmss.tic.core.common.dao.ITicCoreBusiCateDao;
import com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 分类 Dao 实现
 * 
 */
public class TicCoreBusiCateDaoImp extends SysSimpleCategoryDaoImp
		implements ITicCoreBusiCateDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The cast throws ClassCastException for any model other than TicCoreBusiCate.
		TicCoreBusiCate ticCoreBusiCate = (TicCoreBusiCate) modelObj;
		// Only null fields are filled, so a creator or time set by the caller is kept.
		if (ticCoreBusiCate.getDocCreator() == null) {
			ticCoreBusiCate.setDocCreator(UserUtil.getUser());
		}
		if (ticCoreBusiCate.getDocCreateTime() == null) {
			ticCoreBusiCate.setDocCreateTime(new Date());
		}
		return super.add(ticCoreBusiCate);
	}
}
