/*
 * Fills in the creator and creation time of loan template records, then saves them through the
 * simple-category DAO.
 */
package com.selnotix.kmss.fssc.loan.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.loan.dao.IFsscLoanCategoryDao;
import com.selnotix.kmss.fssc.loan.model.FsscLoanCategory;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 借款模板Dao接口实现
 * 
 */
public class FsscLoanCategoryDaoImp extends SysSimpleCategoryDaoImp implements IFsscLoanCategoryDao {

	/**
	 * A field is filled only while it is null, so a creator or time set by the caller is kept. Any
	 * model that is not a loan template fails the cast with ClassCastException.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscLoanCategory fsscLoanCategory = (FsscLoanCategory) modelObj;
        if (fsscLoanCategory.getDocCreator() == null) {
            fsscLoanCategory.setDocCreator(UserUtil.getUser());
        }
        if (fsscLoanCategory.getDocCreateTime() == null) {
            fsscLoanCategory.setDocCreateTime(new Date());
        }
		return super.add(fsscLoanCategory);
	}
}
