/*
 * Serves the notepad list pages and limits every search and find query to entries created by the
 * current user. Find pages can also be narrowed by creation year, or by year and month, taken from
 * request parameters. Each where-builder appends an " and ..." clause to the existing block, so
 * both page hooks first seed an empty block with "1=1 ". Find pages list the newest entries first
 * unless a sort order is given.
 */
package com.selnotix.kmss.sys.notepad.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.notepad.service.ISysNotepadMainService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import javax.servlet.http.HttpServletRequest;

public class SysNotepadMainAction extends ExtendAction {
	protected ISysNotepadMainService sysNotepadMainService;
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if(sysNotepadMainService==null){
			// The service is looked up by bean name on the first call and cached in the field for
			// later calls.
			sysNotepadMainService = (ISysNotepadMainService)getBean("sysNotepadMainService");
		}
		return sysNotepadMainService;
	}
	
	@Override
	protected void changeSearchPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeSearchPageHQLInfo(request, hqlInfo);
		// Without this seed, the " and ..." clause that getUserWhere appends would make the where
		// block start with "and".
		if (StringUtil.isNull(hqlInfo.getWhereBlock())) {
			hqlInfo.setWhereBlock("1=1 ");
		}
		getUserWhere(hqlInfo);
	}

	protected String getFindPageOrderBy(HttpServletRequest request,
			String curOrderBy) throws Exception {
		if(StringUtil.isNull(curOrderBy)) { 
			curOrderBy = "sysNotepadMain.docCreateTime desc";
		}
		return curOrderBy;
	}
	
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		if (StringUtil.isNull(hqlInfo.getWhereBlock())) {
			hqlInfo.setWhereBlock("1=1 ");
		}
		getUserWhere(hqlInfo);
		// When both year and month parameters are present, both conditions are ANDed together.
		getYearWhere(request, hqlInfo);
		getMonthWhere(request, hqlInfo);
	}
	
	private String getYearWhere(HttpServletRequest request, HQLInfo hqlInfo) {
		String year = request.getParameter("year");
		String where = hqlInfo.getWhereBlock();
		if (StringUtil.isNotNull(year)) {
			where += " and year(sysNotepadMain.docCreateTime) = :year ";
			// Integer.parseInt throws NumberFormatException if the year is not numeric.
			hqlInfo.setParameter("year", Integer.parseInt(year));
		}
		hqlInfo.setWhereBlock(where);
		return where;
	}
	private String getMonthWhere(HttpServletRequest request, HQLInfo hqlInfo) {
		String month = request.getParameter("month");
		String where = hqlInfo.getWhereBlock();
		if (StringUtil.isNotNull(month)) {
			// The value is expected as year-month, the form that the time tree's month links
			// build. Input without a dash makes ym[1] throw ArrayIndexOutOfBoundsException.
			String[] ym = month.split("-");
			String y = ym[0];
			String m = ym[1];
			where += " and year(sysNotepadMain.docCreateTime) = :y_year "
					+ " and month(sysNotepadMain.docCreateTime) = :m_month ";
			hqlInfo.setParameter("y_year", Integer.parseInt(y));
			hqlInfo.setParameter("m_month", Integer.parseInt(m));
		}
		hqlInfo.setWhereBlock(where);
		return where;
	}
	
	private String getUserWhere(HQLInfo hqlInfo) {
		String hql = hqlInfo.getWhereBlock()	+ " and sysNotepadMain.docCreator.fdId = :userId";
		hqlInfo.setWhereBlock(hql);
		// The user id is bound as a named parameter and is not concatenated into the HQL.
		hqlInfo.setParameter("userId", UserUtil.getUser().getFdId());
		return hql;
	}
	
}
