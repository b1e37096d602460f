/*
 * Persists budgeting main documents through BaseDaoImp and fills in defaults before each insert
 * and update. Both paths set a missing creator, create time and subject. Only add also derives
 * fdStatus from docStatus, so a docStatus changed later through update is not copied into fdStatus
 * here.
 */
package com.selnotix.kmss.fssc.budgeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.budgeting.dao.IFsscBudgetingMainDao;
import com.selnotix.kmss.fssc.budgeting.model.FsscBudgetingMain;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscBudgetingMainDaoImp extends BaseDaoImp implements IFsscBudgetingMainDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscBudgetingMain fsscBudgetingMain = (FsscBudgetingMain) modelObj;
		if (fsscBudgetingMain.getDocCreator() == null) {
			fsscBudgetingMain.setDocCreator(UserUtil.getUser());
		}
		if (fsscBudgetingMain.getDocCreateTime() == null) {
			fsscBudgetingMain.setDocCreateTime(new Date());
		}
		// A subject is generated only when it is null, so an empty string is kept. The generated
		// value joins the year, the org name and the localized module label, in that order.
		if(fsscBudgetingMain.getDocSubject() == null) {
			fsscBudgetingMain.setDocSubject(fsscBudgetingMain.getFdYear() + fsscBudgetingMain.getFdOrgName() + ResourceUtil.getString("module.fssc.budgeting" , "fssc-budgeting") );
		}
		String docStatus = fsscBudgetingMain.getDocStatus();
		if (StringUtil.isNotNull(docStatus)) {
			// A docStatus of 10 maps to fdStatus 1 and 20 maps to 2. A blank docStatus or any
			// other value leaves fdStatus unchanged.
			if ("10".equals(docStatus)) {
				fsscBudgetingMain.setFdStatus("1");
			} else if("20".equals(docStatus)) {
				fsscBudgetingMain.setFdStatus("2");
			}
		}
		return super.add(fsscBudgetingMain);
	}
	
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		FsscBudgetingMain fsscBudgetingMain = (FsscBudgetingMain) modelObj;
		if (fsscBudgetingMain.getDocCreator() == null) {
			fsscBudgetingMain.setDocCreator(UserUtil.getUser());
		}
		if (fsscBudgetingMain.getDocCreateTime() == null) {
			fsscBudgetingMain.setDocCreateTime(new Date());
		}
		if(fsscBudgetingMain.getDocSubject() == null) {
			fsscBudgetingMain.setDocSubject(fsscBudgetingMain.getFdYear() + fsscBudgetingMain.getFdOrgName() + ResourceUtil.getString("module.fssc.budgeting" , "fssc-budgeting") );
		}
		super.update(fsscBudgetingMain);
	}


}
