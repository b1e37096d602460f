/*
 * Fills in the creator and creation time of repayment template records, then saves them through
 * the simple-category DAO. Other operations are inherited.
 */
package com.selnotix.kmss.fssc.loan.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.loan.dao.IFsscLoanReCategoryDao;
import com.selnotix.kmss.fssc.loan.model.FsscLoanReCategory;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 还款模板Dao接口实现
 * 
 */
public class FsscLoanReCategoryDaoImp extends SysSimpleCategoryDaoImp implements IFsscLoanReCategoryDao {

	/**
	 * A field is stamped only while it is null, so values set by the caller survive. Any model
	 * that is not a repayment template fails the cast.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscLoanReCategory fsscLoanReCategory = (FsscLoanReCategory) modelObj;
        if (fsscLoanReCategory.getDocCreator() == null) {
            fsscLoanReCategory.setDocCreator(UserUtil.getUser());
        }
        if (fsscLoanReCategory.getDocCreateTime() == null) {
            fsscLoanReCategory.setDocCreateTime(new Date());
        }
		return super.add(fsscLoanReCategory);
	}
}
