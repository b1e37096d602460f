/*
 * Prepares loan application documents before the extend-data DAO saves them. On insert it fills
 * the creator, creation time and creator department. On both insert and update it may rebuild the
 * subject from the template's formula rule.
 */
package com.selnotix.kmss.fssc.loan.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.loan.dao.IFsscLoanMainDao;
import com.selnotix.kmss.fssc.loan.model.FsscLoanCategory;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 借款申请Dao接口实现
 * 
 */
public class FsscLoanMainDaoImp extends ExtendDataDaoImp implements IFsscLoanMainDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscLoanMain fsscLoanMain = (FsscLoanMain) modelObj;
		if(fsscLoanMain.getDocCreator() == null)
			fsscLoanMain.setDocCreator(UserUtil.getUser());
		if(fsscLoanMain.getDocCreateTime() == null)
			fsscLoanMain.setDocCreateTime(new Date());
		// The department is the current user's parent, taken only when both the user and its
		// parent exist; otherwise it stays null.
		if(fsscLoanMain.getDocCreatorDept() == null&&UserUtil.getUser()!=null && UserUtil.getUser().getFdParent() != null)
			fsscLoanMain.setDocCreatorDept(UserUtil.getUser().getFdParent());
		// These defaults are set before the formula runs, so a subject rule can read them. The
		// subject is rebuilt only for templates of subject type "2"; in any other case the
		// caller's subject is kept.
		FsscLoanCategory cate = fsscLoanMain.getDocTemplate();
		if (cate != null) {
			if ("2".equals(cate.getFdSubjectType())) {
				FormulaParser parser = FormulaParser.getInstance(fsscLoanMain);
				fsscLoanMain.setDocSubject((String) parser.parseValueScript(cate.getFdSubjectRule()));
			}
		}
		return super.add(fsscLoanMain);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		FsscLoanMain fsscLoanMain = (FsscLoanMain)modelObj;
		FsscLoanCategory cate = fsscLoanMain.getDocTemplate();
		if (cate != null) {
			if ("2".equals(cate.getFdSubjectType())) {
				FormulaParser parser = FormulaParser.getInstance(fsscLoanMain);
				fsscLoanMain.setDocSubject((String) parser.parseValueScript(cate.getFdSubjectRule()));
			}
		}
		super.update(fsscLoanMain);
	}
}
