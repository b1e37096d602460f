/*
 * Stamps loan control records with the current user and time on insert, then saves them through
 * the base DAO. Updates and all other operations are inherited as they are.
 */
package com.selnotix.kmss.fssc.loan.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.loan.dao.IFsscLoanControlDao;
import com.selnotix.kmss.fssc.loan.model.FsscLoanControl;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 借款管控Dao接口实现
 * 
 */
public class FsscLoanControlDaoImp extends BaseDaoImp implements IFsscLoanControlDao {

	/**
	 * Each stamp is applied only when its field is still null, so values the caller supplied are
	 * kept.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
        FsscLoanControl fsscLoanControl = (FsscLoanControl) modelObj;
        if (fsscLoanControl.getDocCreator() == null) {
            fsscLoanControl.setDocCreator(UserUtil.getUser());
        }
        if (fsscLoanControl.getDocCreateTime() == null) {
            fsscLoanControl.setDocCreateTime(new Date());
        }
        return super.add(fsscLoanControl);
	}
}
