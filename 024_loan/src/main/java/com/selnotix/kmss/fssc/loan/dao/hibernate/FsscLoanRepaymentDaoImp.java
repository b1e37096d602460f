/*
 * Prepares repayment records for the base DAO. Insert fills a missing creator and creation time.
 * Both insert and update recompute the subject from the repayment template's rule when that
 * template has subject type "2".
 */
package com.selnotix.kmss.fssc.loan.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.loan.dao.IFsscLoanRepaymentDao;
import com.selnotix.kmss.fssc.loan.model.FsscLoanReCategory;
import com.selnotix.kmss.fssc.loan.model.FsscLoanRepayment;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 还款登记Dao接口实现
 * 
 */
public class FsscLoanRepaymentDaoImp extends BaseDaoImp implements IFsscLoanRepaymentDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscLoanRepayment fsscLoanRepayment = (FsscLoanRepayment) modelObj;
        if (fsscLoanRepayment.getDocCreator() == null) {
        	fsscLoanRepayment.setDocCreator(UserUtil.getUser());
        }
        if (fsscLoanRepayment.getDocCreateTime() == null) {
        	fsscLoanRepayment.setDocCreateTime(new Date());
        }
        
        // The stamps above come first so the formula, which is given the whole record, can use
        // them. With no template, or any other subject type, the subject is left as supplied.
        FsscLoanReCategory cate = fsscLoanRepayment.getDocTemplate();
		if (cate != null) {
			if ("2".equals(cate.getFdSubjectType())) {
				FormulaParser parser = FormulaParser.getInstance(fsscLoanRepayment);
				// The parse result is cast to String, so a rule that yields another type throws
				// ClassCastException before super.add, and nothing is saved.
				fsscLoanRepayment.setDocSubject((String) parser.parseValueScript(cate.getFdSubjectRule()));
			}
		}
		return super.add(fsscLoanRepayment);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		FsscLoanRepayment fsscLoanRepayment = (FsscLoanRepayment) modelObj;
		FsscLoanReCategory cate = fsscLoanRepayment.getDocTemplate();
		if (cate != null) {
			if ("2".equals(cate.getFdSubjectType())) {
				FormulaParser parser = FormulaParser.getInstance(fsscLoanRepayment);
				fsscLoanRepayment.setDocSubject((String) parser.parseValueScript(cate.getFdSubjectRule()));
			}
		}
		super.update(fsscLoanRepayment);
	}
}
