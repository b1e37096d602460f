/*
 * Builds the list of calendar nodes a calendar view renders by querying calendar time entries
 * through HQL and turning each entry into a map of subject, dates, link and progress. getDataList
 * assembles one where clause from private helpers: a date-range condition chosen by listType, then
 * at most one owner filter, taken in order of precedence from the user's own entries, the
 * department's colleagues or a share group's expanded members. The department and group helpers
 * return comma-joined person ids that getDataList splits and binds as a list, while the other two
 * helpers bind their own parameters into the HQLInfo they are given. In department or group views,
 * people with no public entries in the range still get a name-only placeholder node.
 */
package com.selnotix.kmss.sys.calendar.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.calendar.constant.SysCalendarStatusConstant;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMainTime;
import com.selnotix.kmss.sys.calendar.model.SysCalendarShareGroup;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarAuthService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarMainService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarMainTimeService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarShareGroupService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日程计划数据定义Bean
 */
public class SysCalendarContentService implements IXMLDataBean, SysCalendarStatusConstant{
	/**
	 * Injected through its setter; getDataList runs the time-entry queries through it, including
	 * one query per listed person when it looks for people without entries.
	 */
	private ISysCalendarMainTimeService sysCalendarMainTimeService = null;

	public void setSysCalendarMainTimeService(
			ISysCalendarMainTimeService sysCalendarMainTimeService) {
		this.sysCalendarMainTimeService = sysCalendarMainTimeService;
	}

	private ISysCalendarMainService sysCalendarMainService = null;

	public void setSysCalendarMainService(
			ISysCalendarMainService sysCalendarMainService) {
		this.sysCalendarMainService = sysCalendarMainService;
	}
	
	/**
	 * Resolves person ids to names for placeholder nodes, and expands share-group members to
	 * persons.
	 */
	private ISysOrgCoreService sysOrgCoreService = null;
	
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}
	
	private ISysCalendarShareGroupService sysCalendarShareGroupService = null;
	
	public void setSysCalendarShareGroupService(
			ISysCalendarShareGroupService sysCalendarShareGroupService) {
		this.sysCalendarShareGroupService = sysCalendarShareGroupService;
	}
	
	private ISysCalendarAuthService sysCalendarAuthService = null;
	public void setSysCalendarAuthService(
			ISysCalendarAuthService sysCalendarAuthService) {
		this.sysCalendarAuthService = sysCalendarAuthService;
	}
	
	@SuppressWarnings("unchecked")
	public List getDataList(RequestContext request) throws Exception {
		//FIXME 日历权限判断
		UserUtil.getUser().getFdId();
		HQLInfo hqlInfo = new HQLInfo();
		// Starts with "1=1" so each later condition can be appended with a leading " and " whether
		// or not earlier ones were added.
		String whereBlock = "1=1";
		String area = getCalendarAreaWhereBlock(request,hqlInfo);
		
		if (StringUtil.isNotNull(area)) {
			whereBlock = whereBlock + " and " + area;
		}

		// All three helpers run on every call, but only the first non-empty result is used:
		// myCalendar wins over myDept, which wins over fdGroupId.
		String myCalendar = getMyCalendarWhereBlock(
				request.getParameter("myCalendar"), hqlInfo);
		String myDept = getMyDeptCalendarWhereBlock(
				request.getParameter("myDept"));
		String fdGroupId = getGroupCalendarWhereBlock(request
				.getParameter("fdGroupId"));
		//我的日程
		if (StringUtil.isNotNull(myCalendar)) {
			whereBlock += " and " + myCalendar;
			//本部门计划
		} else if (StringUtil.isNotNull(myDept)) {
			whereBlock += " and "
					+ "sysCalendarMainTime.sysCalendarMain.fdPrivate=0 and sysCalendarMainTime.sysCalendarMain.fdBelongPerson.fdId in (:sysCalendarMainFdBelongPersonFdId)";
			// The comma-joined ids become a list for the "in" parameter, so "id1,id2" binds as
			// [id1, id2]; entries marked fdPrivate are excluded from colleagues' views.
			hqlInfo.setParameter("sysCalendarMainFdBelongPersonFdId", Arrays.asList(myDept.split(",")));
			//自定义分组
		} else if (StringUtil.isNotNull(fdGroupId)) {
			whereBlock += " and "
					+ "sysCalendarMainTime.sysCalendarMain.fdPrivate=0 and sysCalendarMainTime.sysCalendarMain.fdBelongPerson.fdId in (:sysCalendarMainFdBelongPersonFdId)";
			hqlInfo.setParameter("sysCalendarMainFdBelongPersonFdId", Arrays.asList(fdGroupId.split(",")));
		}
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		hqlInfo.setWhereBlock(whereBlock);
		List list = this.sysCalendarMainTimeService.findList(hqlInfo);
		List rtnList = new ArrayList();
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				SysCalendarMainTime mainTime = (SysCalendarMainTime) list.get(i);
				Map node = new HashMap();
				String url = "";
				// A main entry with fdStartTask set links to the time record's own page; otherwise
				// it links to the main entry's page, with the time record id passed as
				// fdMainTimeId.
				if (mainTime.getSysCalendarMain().getFdStartTask()) {
					url = request.getContextPath()
							+ ModelUtil.getModelUrl(mainTime);
				} else {
					url = request.getContextPath()
							+ ModelUtil.getModelUrl(mainTime.getSysCalendarMain())
							+ "&fdMainTimeId=" + mainTime.getFdId();
				}
				node.put("text", mainTime.getSysCalendarMain().getDocSubject());
				node.put("begindate", mainTime.getFdStartDateTime());
				node.put("enddate", mainTime.getFdFinishDateTime());
				
				// The owner's name is added only in department or group views, where rows from
				// several people are shown together.
				if(StringUtil.isNotNull(myDept) || StringUtil.isNotNull(fdGroupId)){
					node.put("strKey", mainTime.getSysCalendarMain().getFdBelongPerson().getFdName());
				}
				node.put("href", url);
				// nodeType carries the raw progress value of the time record, the same field the
				// "future", "doing" and "finished" filters test.
				node.put("nodeType", mainTime.getFdProgress());
				rtnList.add(node);
			}
		} else {
			// With no entries at all, each listed person gets a blank row showing only their name,
			// so myDept "a,b" yields two nodes with empty text and dates.
			if (StringUtil.isNotNull(myDept)) {
				List myDeptPerson = this.sysOrgCoreService.findByPrimaryKeys(myDept.split(","));
				for (int i = 0; i < myDeptPerson.size(); i++) {
					Map node = new HashMap();
					node.put("text", "");
					node.put("begindate", "");
					node.put("enddate", "");
					node.put("strKey", ((SysOrgElement) myDeptPerson.get(i)).getFdName());
					rtnList.add(node);
				}
			}

			if (StringUtil.isNotNull(fdGroupId)) {
				List myGroupPerson = this.sysOrgCoreService.findByPrimaryKeys(fdGroupId.split(","));
				for (int i = 0; i < myGroupPerson.size(); i++) {
					Map node = new HashMap();
					node.put("text", "");
					node.put("begindate", "");
					node.put("enddate", "");
					node.put("strKey", ((SysOrgElement) myGroupPerson.get(i)).getFdName());
					rtnList.add(node);
				}
			}
		}

		// A separate HQLInfo keeps the main query's bound parameters out of the per-person checks;
		// the date-range condition is rebuilt and rebound for it.
		HQLInfo noCalHqlInfo = new HQLInfo();
		String noCal = "sysCalendarMainTime.sysCalendarMain.fdPrivate=0";
		String noCalarea = getCalendarAreaWhereBlock(request,noCalHqlInfo);
		if (StringUtil.isNotNull(noCalarea)) {
			noCal = noCal + " and " + noCalarea;
		}
		// Runs only when the main query found something, since the empty case already added a row
		// for every person above.
		if (list != null && !list.isEmpty() && StringUtil.isNotNull(myDept)) {
			String[] temps = myDept.split(",");
			for (int i = 0; i < temps.length; i++) {
				noCal += " and sysCalendarMainTime.sysCalendarMain.fdBelongPerson.fdId = :sysCalendarMainFdBelongPersonFdId";
				noCalHqlInfo.setParameter("sysCalendarMainFdBelongPersonFdId", temps[i]);
				noCalHqlInfo.setWhereBlock(noCal);
				// One query per person in the department; an empty result means that person has no
				// public entry in the range and gets a name-only row.
				List myDeptList = this.sysCalendarMainTimeService.findList(noCalHqlInfo);
				if ((myDeptList == null) || (myDeptList.size() == 0)) {
					Map node = new HashMap();
					node.put("text", "");
					node.put("begindate", "");
					node.put("enddate", "");
					node.put("strKey", this.sysOrgCoreService.findByPrimaryKey(temps[i].replaceAll("'", "")).getFdName());
					rtnList.add(node);
				}
			}
		}

		if (list != null && !list.isEmpty() && StringUtil.isNotNull(fdGroupId)) {
			String[] temps = fdGroupId.split(",");
			for (int i = 0; i < temps.length; i++) {
				// Same per-person check for share-group members, rebinding the owner id for each
				// member before the query runs.
				noCalHqlInfo.setWhereBlock(noCal + " and sysCalendarMainTime.sysCalendarMain.fdBelongPerson.fdId = :sysCalendarMainFdBelongPersonFdId");
				noCalHqlInfo.setParameter("sysCalendarMainFdBelongPersonFdId", temps[i]);
				List groupList = this.sysCalendarMainTimeService.findList(noCalHqlInfo);
				if ((groupList == null) || (groupList.size() == 0)) {
					Map node = new HashMap();
					node.put("text", "");
					node.put("begindate", "");
					node.put("enddate", "");
					node.put("strKey", this.sysOrgCoreService.findByPrimaryKey(temps[i].replaceAll("'", "")).getFdName());
					rtnList.add(node);
				}
			}
		}
		return rtnList;
	}

	/**
	 * Despite its name, this returns the comma-joined ids of the group's persons, not HQL; an
	 * empty group id gives an empty string.
	 */
	private String getGroupCalendarWhereBlock(String fdGroupId) throws Exception {

		StringBuffer whereBlock = new StringBuffer("");
		List list = new ArrayList();

		if (StringUtil.isNotNull(fdGroupId)) {
			SysCalendarShareGroup group = (SysCalendarShareGroup) this.sysCalendarShareGroupService
					.findByPrimaryKey(fdGroupId);
			// Member ids are stored semicolon-separated; blank pieces are skipped, so "x;;y" looks
			// up only x and y.
			String[] ids = group.getFdGroupMemberIds().split(";");
			if (ids != null) {
				for (int i = 0; i < ids.length; i++) {
					if (StringUtil.isNotNull(ids[i])) {
						list.add(this.sysOrgCoreService
								.findByPrimaryKey(ids[i]));
					}
				}
			}
			// Members may be organisation elements other than people; expandToPerson turns them
			// into persons before their ids are collected.
			List memberList = sysOrgCoreService.expandToPerson(list);
			if (memberList != null && !memberList.isEmpty()) {
				for (int i = 0; i < memberList.size(); i++) {
					SysOrgElement element = (SysOrgElement) memberList.get(i);
					// The first id is written without a separator, so three persons produce
					// "p1,p2,p3".
					if (i == 0) {
						whereBlock.append(element.getFdId());
					} else {
						whereBlock.append("," + element.getFdId());
					}
				}
			}
		}
		return whereBlock.toString();
	}

	/**
	 * Returns the comma-joined ids of the direct children of the current user's parent. A user
	 * without a parent gets their own id. Lines 172 and 189 strip quotes before
	 * key lookups.
	 */
	private String getMyDeptCalendarWhereBlock(String myDept) throws Exception {
		StringBuffer whereBlock = new StringBuffer("");
		List list = null;
		if (StringUtil.isNotNull(myDept)) {
			SysOrgElement parent = UserUtil.getUser().getFdParent();
			if (parent != null) {
				// Only the children of the user's parent are collected, so the user appears in the
				// result alongside their colleagues.
				list = sysOrgCoreService.findDirectChildren(parent.getFdId(),
						8);
				if (list != null && !list.isEmpty()) {
					for (int i = 0; i < list.size(); i++) {
						SysOrgElement element = (SysOrgElement) list.get(i);
						if (i == 0) {
							whereBlock.append(element.getFdId());
						} else {
							whereBlock.append("," + element.getFdId());
						}
					}
				}
			} else {
				whereBlock.append(UserUtil.getUser().getFdId());
			}
		}
		return whereBlock.toString();
	}

	/**
	 * Returns a condition that limits results to the current user's entries, binding
	 * fdBelongPersonFdId; it is empty when myCalendar is empty.
	 */
	private String getMyCalendarWhereBlock(String myCalendar, HQLInfo hqlInfo) {
		StringBuffer whereBlock = new StringBuffer("");
		if (StringUtil.isNotNull(myCalendar)) {
			// "future", "doing" and "finished" add a progress test bound as the strings "20", "31"
			// and "32"; any other non-empty value filters by owner only.
			if (myCalendar.equals("future")) {
				whereBlock.append("sysCalendarMainTime.fdProgress=:fdProgress and ");
				hqlInfo.setParameter("fdProgress",String.valueOf(20));
			} else if (myCalendar.equals("doing")) {
				whereBlock.append("sysCalendarMainTime.fdProgress=:fdProgress and ");
				hqlInfo.setParameter("fdProgress",String.valueOf(31));
			} else if (myCalendar.equals("finished")) {
				whereBlock.append("sysCalendarMainTime.fdProgress=:fdProgress and ");
				hqlInfo.setParameter("fdProgress",String.valueOf(32));
			}
			
			whereBlock.append("sysCalendarMainTime.sysCalendarMain.fdBelongPerson.fdId=:fdBelongPersonFdId");
			hqlInfo.setParameter("fdBelongPersonFdId", UserUtil.getUser().getFdId());
		}
		return whereBlock.toString();
	}

	/**
	 * Both request dates are parsed with the "date.format.date" resource pattern and turned into
	 * numbers by DateUtil.getDateNumber before they are bound.
	 */
	private String getCalendarAreaWhereBlock(RequestContext request, HQLInfo hqlInfo) {
		String listType = request.getParameter("listType");
		String format = ResourceUtil.getString("date.format.date");
		
		String beginDateStr = request.getParameter("begindate");
		Date beginDate = DateUtil.convertStringToDate(beginDateStr, format);
		long begin = DateUtil.getDateNumber(beginDate);
		
		String endDateStr = request.getParameter("enddate");
		Date endDate = DateUtil.convertStringToDate(endDateStr, format);
		long end = DateUtil.getDateNumber(endDate);

		String whereBlock = "";
		if (StringUtil.isNotNull(listType)) {
			// listType "1" keeps only entries that start on or before the range start and finish
			// on or after its end, meaning entries that cover the whole range.
			if ("1".equals(listType)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						" sysCalendarMainTime.hbmStartDate <= :hbmStartDate and sysCalendarMainTime.hbmFinishDate >= :hbmFinishDate");
				hqlInfo.setParameter("hbmStartDate", begin);
				hqlInfo.setParameter("hbmFinishDate", end);
			} else if ("2".equals(listType)||"30".equals(listType)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						" ((sysCalendarMainTime.hbmStartDate >= :hbmStartDateBegin and  sysCalendarMainTime.hbmStartDate <= :hbmStartDateEnd)" +
						" or (sysCalendarMainTime.hbmFinishDate >= :hbmFinishDateBegin and  sysCalendarMainTime.hbmFinishDate <= :hbmFinishDateEnd)" +
						" or (sysCalendarMainTime.hbmStartDate < :hbmStartDateBegin and  sysCalendarMainTime.hbmFinishDate > :hbmFinishDateEnd)" +
						" or (sysCalendarMainTime.hbmStartDate > :hbmStartDateBegin and  sysCalendarMainTime.hbmFinishDate < :hbmFinishDateEnd))");
				hqlInfo.setParameter("hbmStartDateBegin", begin);
				hqlInfo.setParameter("hbmStartDateEnd", end);
				hqlInfo.setParameter("hbmFinishDateBegin", begin);
				hqlInfo.setParameter("hbmFinishDateEnd", end);
			}
		}

		// An empty or unrecognised listType returns an empty string and binds nothing, which
		// leaves the query without a date limit.
		return whereBlock;
	}
}
