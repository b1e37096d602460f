/*
 * Web action that serves paged queries over per-person score and riches records. list and data
 * rank KmsIntegralPersonTotal rows by a chosen period and metric, and gotoResultView lists the
 * detail entries behind one metric. Each handler reads paging from pageno and rowsize, builds an
 * HQLInfo with a where block, order and parameters, runs findPage on the matching service, and
 * puts the page plus derived values into request attributes for the view. list takes its filters
 * from changeFindPageHQLInfo, while gotoResultView takes them from buildFindPageHQLInfo and then
 * relabels rows with setModuleName. Any exception is collected into messages and sends the request
 * to the failure forward instead of the normal one.
 */
package com.selnotix.kmss.kms.integral.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralPersonTotalForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralConfig;
import com.selnotix.kmss.kms.integral.model.KmsIntegralGradeConfig;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonRole;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotal;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralOtherDetailService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonDetailService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonRoleService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonTotalService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTargetDetailService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamService;
import com.selnotix.kmss.kms.integral.util.KmsIntegralUtil;
import com.selnotix.kmss.kms.log.cache.KmsLogTypeRulesCache;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsIntegralPersonTotalAction extends ExtendAction {
	/**
	 * Service fields are filled lazily by the getters below on first use and then reused by later
	 * requests handled by this action instance.
	 */
	protected IKmsIntegralPersonTotalService kmsIntegralPersonTotalService;
	private IKmsIntegralTeamService kmsIntegralTeamService;
	private ISysOrgCoreService sysOrgCoreService;
	private PersonInfoService sysZonePersonInfoBean;
	private IKmsIntegralPersonRoleService kmsIntegralPersonRoleService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The request argument is not used; the bean is looked up by name only while the field is
		// still null.
		if (kmsIntegralPersonTotalService == null) {
			kmsIntegralPersonTotalService = (IKmsIntegralPersonTotalService) getBean("kmsIntegralPersonTotalService");
		}
		return kmsIntegralPersonTotalService;
	}

	protected IKmsIntegralTeamService getKmsIntegralTeamServiceImp(HttpServletRequest request) {
		if (kmsIntegralTeamService == null) {
			kmsIntegralTeamService = (IKmsIntegralTeamService) getBean("kmsIntegralTeamService");
		}
		return kmsIntegralTeamService;
	}

	protected ISysOrgCoreService getSysOrgCoreServiceImp(HttpServletRequest request) {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	protected PersonInfoService getSysZonePersonInfoBean(HttpServletRequest request) {
		if (sysZonePersonInfoBean == null) {
			sysZonePersonInfoBean = (PersonInfoService) getBean("sysZonePersonInfoBean");
		}
		return sysZonePersonInfoBean;
	}

	protected IKmsIntegralPersonRoleService getKmsIntegralPersonRoleService(HttpServletRequest request) {
		if (kmsIntegralPersonRoleService == null) {
			kmsIntegralPersonRoleService = (IKmsIntegralPersonRoleService) getBean("kmsIntegralPersonRoleService");
		}
		return kmsIntegralPersonRoleService;
	}

	/**
	 * 个人总榜
	 */
	public ActionForward list(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Paging defaults to page 0 and the system row size; a non-numeric pageno or rowsize
			// throws NumberFormatException, which the catch below turns into the failure page.
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}

			// The order path joins a period object with a metric, e.g. time=month and
			// score=fdDocRiches give kmsIntegralPersonTotal.fdMonth.fdDocRiches desc; an absent or
			// unknown time falls back to the weekly figures.
			String orderby = "";
			String time = request.getParameter("time");
			if ("total".equals(time)) {
				orderby = "kmsIntegralPersonTotal.fdTotal";

			} else if ("year".equals(time)) {
				orderby = "kmsIntegralPersonTotal.fdYear";

			} else if ("month".equals(time)) {
				orderby = "kmsIntegralPersonTotal.fdMonth";

			} else {
				orderby = "kmsIntegralPersonTotal.fdWeek";
			}

			// Any score value not matched here, including none, sorts by fdTotalScore, so the
			// ranking is always descending on one metric of the chosen period.
			String score = request.getParameter("score");
			if ("fdTotalRiches".equals(score)) {
				orderby += ".fdTotalRiches desc";
			} else if ("fdDocScore".equals(score)) {
				orderby += ".fdDocScore desc";
			} else if ("fdDocRiches".equals(score)) {
				orderby += ".fdDocRiches desc";
			} else if ("fdExpScore".equals(score)) {
				orderby += ".fdExpScore desc";
			} else if ("fdExpRiches".equals(score)) {
				orderby += ".fdExpRiches desc";
			} else if ("fdUsedRiches".equals(score)) {
				orderby += ".fdUsedRiches desc";
			} else if ("fdUsedScore".equals(score)) {
				orderby += ".fdUsedScore desc";
			} else if ("fdOtherScore".equals(score)) {
				orderby += ".fdOtherScore desc";
			} else if ("fdOtherRiches".equals(score)) {
				orderby += ".fdOtherRiches desc";
			} else {
				orderby += ".fdTotalScore desc";
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			// Filters are added after paging and order are set, so findPage runs with both the
			// sort and the where block built from the form and flag.
			changeFindPageHQLInfo(request, hqlInfo, form);
			Page page = getServiceImp(request).findPage(hqlInfo);
			List<KmsIntegralPersonTotal> list = page.getList();
			// fdLastTime comes from the update time of the first row on the current page only; it
			// is left unset when the page is empty.
			if (!ArrayUtil.isEmpty(list) && list.size() > 0) {
				request.setAttribute("fdLastTime",
						DateUtil.convertDateToString(list.get(0).getFdUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
			}
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("list", mapping, form, request, response);
	}

	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo, ActionForm form)
			throws Exception {
		// The parent adjusts the query first; the where block built below starting from 1=1 is
		// then passed to setWhereBlock.
		super.changeFindPageHQLInfo(request, hqlInfo);
		request.getMethod().equals("POST");
		KmsIntegralPersonTotalForm kmsIntegralPersonTotalForm = (KmsIntegralPersonTotalForm) form;
		String fdPersonId = kmsIntegralPersonTotalForm.getFdPersonId();
		String whereBlock = "1=1";
		// flag selects the filter mode: person filters by the form's fdPersonId, role by the
		// form's roleId, and any other value adds no condition; it is echoed to the view as an
		// attribute.
		String flag = request.getParameter("flag");// 群组标识
		request.setAttribute("flag", flag);
		if ("person".equals(flag) && StringUtil.isNotNull(fdPersonId)) {
			// The id is wrapped in % on both sides, so any total whose person's fdHierarchyId
			// contains the id anywhere is kept.
			whereBlock += " and kmsIntegralPersonTotal.fdPerson.fdHierarchyId like(:fdPersonId)";
			hqlInfo.setParameter("fdPersonId", "%" + fdPersonId + "%");
		}
		String roleId = kmsIntegralPersonTotalForm.getRoleId();
		if ("role".equals(flag) && StringUtil.isNotNull(roleId)) {
			// The role is loaded by primary key, its members are expanded to person ids by the org
			// core service, and that id list becomes the in-clause parameter.
			KmsIntegralPersonRole kmsIntegralPersonRole = (KmsIntegralPersonRole) getKmsIntegralPersonRoleService(
					request).findByPrimaryKey(roleId);
			whereBlock += " and kmsIntegralPersonTotal.fdPerson.fdId in(:roleId)";
			hqlInfo.setParameter("roleId",
					getSysOrgCoreServiceImp(request).expandToPersonIds(kmsIntegralPersonRole.getAllPersons()));
		}
		hqlInfo.setWhereBlock(whereBlock);
	}

	public ActionForward gotoResultView(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Same paging rules as list: page 0 and the system row size unless numeric parameters
			// are given.
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			// buildFindPageHQLInfo sets the whole where block, always starting with fdStatus=1, so
			// the branches below must run after it and only append further conditions with and.
			buildFindPageHQLInfo(request, hqlInfo, form);
			String scoreType = request.getParameter("scoreType");
			Page page = null;
			Boolean flag = true;
			// Newest first, which makes the first row the latest entry and the last row the
			// earliest on this page; date2 and date1 below rely on this order.
			hqlInfo.setOrderBy("docCreateTime desc");
			// scoreType picks both the detail service and the column: fdDocScore and fdDocRiches
			// read target details, fdExpScore and fdExpRiches read person details, fdOtherScore
			// reads other details, and any other value, including fdOtherRiches or none, reads
			// other-detail riches. Rows whose selected value is 0 are excluded.
			if ("fdDocScore".equals(scoreType)) {
				// Each select block keeps the same four-column layout, module name, rule, value
				// and docCreateTime, so index 3 is always the creation time read below.
				hqlInfo.setSelectBlock("modelname,fdRule,exp,docCreateTime");
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and exp!=0");
				page = getKmsIntegralTargetDetailServiceImp(request).findPage(hqlInfo);
			} else if ("fdDocRiches".equals(scoreType)) {
				hqlInfo.setSelectBlock("modelname,fdRule,riche,docCreateTime");
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and riche!=0");
				page = getKmsIntegralTargetDetailServiceImp(request).findPage(hqlInfo);
			} else if ("fdExpScore".equals(scoreType)) {
				hqlInfo.setSelectBlock("modelname,fdRule,exp,docCreateTime");
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and exp!=0");
				page = getKmsIntegralPersonDetailServiceImp(request).findPage(hqlInfo);
			} else if ("fdExpRiches".equals(scoreType)) {
				hqlInfo.setSelectBlock("modelname,fdRule,riche,docCreateTime");
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and riche!=0");
				page = getKmsIntegralPersonDetailServiceImp(request).findPage(hqlInfo);
			} else if ("fdOtherScore".equals(scoreType)) {
				// Other-detail rows have no module or rule, so fixed literal labels fill the first
				// two columns and flag is cleared to skip setModuleName.
				hqlInfo.setSelectBlock("'外部积分','外部',fdScore,docCreateTime");
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and fdScore!=0");
				page = getKmsIntegralOtherDetailServiceImp(request).findPage(hqlInfo);
				flag = false;
			} else {
				hqlInfo.setSelectBlock("'外部财富','外部',fdRiches,docCreateTime");
				hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and fdRiches!=0");
				page = getKmsIntegralOtherDetailServiceImp(request).findPage(hqlInfo);
				flag = false;
			}
			List<Object[]> list = page.getList();
			// Only target and person detail rows carry a model name and rule key that the log rule
			// cache can resolve.
			if (flag)
				setModuleName(list);// 设置模块名称，规则名称
			if (list != null && list.size() > 0) {
				// date2 is the newest creation time on the page and date1 the oldest, both
				// formatted as yyyy-MM-dd HH:mm:ss; neither is set for an empty page.
				request.setAttribute("date2",
						DateUtil.convertDateToString((Date) list.get(0)[3], "yyyy-MM-dd HH:mm:ss"));
				request.setAttribute("date1", DateUtil.convertDateToString((Date) list.get(list.size() - 1)[3],
						"yyyy-MM-dd HH:mm:ss"));
			}

			String scoreUnit = ResourceUtil.getString("kmsIntegralCommon.fdScoreValue", "kms-integral");
			// Any scoreType containing Riches shows the riches unit, all others the score unit; a
			// missing scoreType reaches this line as null and the resulting exception goes to the
			// failure forward.
			if (scoreType.indexOf("Riches") != -1) {
				scoreUnit = ResourceUtil.getString("kmsIntegralCommon.fdRiches", "kms-integral");
			}
			request.setAttribute("scoreUnit", scoreUnit);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("scoreDetail", mapping, form, request, response);
	}

	/**
	 * Rewrites columns 0 and 1 of each row in place, replacing the stored model name and rule key
	 * with localized module and rule names; rows whose pair is not found in the log rule cache
	 * keep their raw values.
	 */
	private void setModuleName(List<Object[]> list) {
		for (Object[] log : list) {
			KmsLogGenerateRule logType = KmsLogTypeRulesCache.getLogTypeByModel(log[0].toString(), log[1].toString());
			if (logType != null) {
				// The rule's own module key is preferred; without one, the row's model name is
				// mapped to a module name instead.
				if (logType.getFdModuleKey() != null) {
					log[0] = ResourceUtil
							.getString(PluginUtil.getModuleName(logType.getFdModuleKey()));
				} else {
					log[0] = ResourceUtil.getString(PluginUtil.getModuleName(log[0].toString()));
				}
				log[1] = ResourceUtil.getString(logType.getFdName());
			}
		}
	}

	/**
	 * Builds the where block shared by all scoreType variants of gotoResultView; the caller
	 * appends a value-not-zero condition afterwards.
	 */
	protected void buildFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo, ActionForm form) throws Exception {
		String startDate = "";
		String endDate = "";
		String fdTimeUnit = request.getParameter("fdTimeUnit");
		// fdTimeUnit 1 gives a month range and 3 a year range; any other value leaves both dates
		// empty and adds no range condition.
		if ("1".equals(fdTimeUnit)) {
			String monthStartTime = request.getParameter("monthStartTime");
			String monthEndTime = request.getParameter("monthEndTime");
			// Characters 1 to 4 give the year and characters 5 to 6 a month number, raised by 1
			// for the start and by 2 for the end, with day 1; e.g. year digits Y and month digits
			// 03 give a start of Y-4-1.
			startDate = monthStartTime.substring(1, 5) + "-" + (Integer.parseInt(monthStartTime.substring(5, 7)) + 1)
					+ "-" + 1;
			endDate = monthEndTime.substring(1, 5) + "-" + (Integer.parseInt(monthEndTime.substring(5, 7)) + 2) + "-"
					+ 1;
		} else if ("3".equals(fdTimeUnit)) {
			String yearStartTime = request.getParameter("yearStartTime");
			String yearEndTime = request.getParameter("yearEndTime");
			startDate = yearStartTime.substring(1, 5) + "-" + "01-01";
			// The end year is raised by 1 and the bound below is exclusive, so a year range with
			// end year Y covers everything before Y+1-01-01, which is the whole of year Y.
			endDate = (Integer.parseInt(yearEndTime.substring(1, 5)) + 1) + "-" + "01-01";
		}
		// The derived bounds are echoed to the view even when empty.
		request.setAttribute("startDate", startDate);// 起始时间
		request.setAttribute("endDate", endDate);// 结束时间
		String whereBlock = "fdStatus=1";
		if (StringUtil.isNotNull(startDate)) {
			whereBlock += " and docCreateTime>=:startdate";
			// Both range bounds are set to midnight of the derived day.
			Date date = DateUtil.convertStringToDate(startDate + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
			hqlInfo.setParameter("startdate", date);
		}
		if (StringUtil.isNotNull(endDate)) {
			// The upper bound uses strict less-than, making the range half-open: inclusive at the
			// start and exclusive at the end.
			whereBlock += " and docCreateTime<:endDate";
			Date date = DateUtil.convertStringToDate(endDate + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
			hqlInfo.setParameter("endDate", date);
		}
		// This period filter is independent of fdTimeUnit and uses a strict greater-than against
		// the period start; unknown values add nothing.
		String time = request.getParameter("time");// 本周本月本年
		if (StringUtil.isNotNull(time)) {
			if ("week".equals(time)) {
				// This condition uses its own parameter name, so when the range filter above also
				// applies, each condition compares against its own bound value.
				whereBlock += " and docCreateTime>:periodstartdate";
				hqlInfo.setParameter("periodstartdate", KmsIntegralUtil.getWeekTime());
			} else if ("month".equals(time)) {
				whereBlock += " and docCreateTime>:periodstartdate";
				hqlInfo.setParameter("periodstartdate", KmsIntegralUtil.getMonthTime());
			} else if ("year".equals(time)) {
				whereBlock += " and docCreateTime>:periodstartdate";
				// The year start comes back as a day string and is turned into a Date at midnight
				// before binding, while the week and month starts are bound as returned.
				Date date = DateUtil.convertStringToDate(KmsIntegralUtil.getCurrentYearFirst() + " 00:00:00",
						"yyyy-MM-dd HH:mm:ss");
				hqlInfo.setParameter("periodstartdate", date);
			}
		}

		// The person column depends on scoreType: the types served by person and other details use
		// fdPersonId, and the target detail types use ownerId, matching the service gotoResultView
		// picks for the same scoreType.
		String scoreType = request.getParameter("scoreType");
		String operatorId = request.getParameter("operatorId");
		if (StringUtil.isNotNull(operatorId)) {
			if ("fdExpScore".equals(scoreType) || "fdExpRiches".equals(scoreType)
					|| "fdOtherScore".equals(scoreType) || "fdOtherRiches".equals(scoreType)) {
				whereBlock += " and fdPersonId=:operatorId";
			} else {
				whereBlock += " and ownerId=:operatorId";
			}
			hqlInfo.setParameter("operatorId", operatorId);
			// The person name is echoed for the view only when an operatorId filter is applied.
			request.setAttribute("fdPersonName", request.getParameter("fdPersonName"));
		}
		String deptId = request.getParameter("deptId");
		if (StringUtil.isNotNull(deptId)) {
			// The department filter uses its own HQLInfo, so its operatorId parameter does not
			// collide with the operatorId bound on the main query.
			ISysOrgElementService sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");
			HQLInfo deptHQLInfo = new HQLInfo();
			// The department's fdHierarchyId plus a trailing % matches it and every element whose
			// hierarchy id starts with it, and only fdId is selected, so the list holds element
			// ids.
			deptHQLInfo.setWhereBlock("fdHierarchyId like(:operatorId)");
			deptHQLInfo.setParameter("operatorId",
					((SysOrgElement) sysOrgElementService.findByPrimaryKey(deptId)).getFdHierarchyId() + "%");
			deptHQLInfo.setSelectBlock("fdId");
			List list = sysOrgElementService.findList(deptHQLInfo);
			// 过滤排除部门
			KmsIntegralConfig config = new KmsIntegralConfig(true);
			String fdSpecialIds = config.getIntegralFdSpecialIds();
			List filterOrgIds = null;
			if (StringUtil.isNotNull(fdSpecialIds)) {
				filterOrgIds = Arrays.asList(fdSpecialIds.split(";"));
				list.removeAll(filterOrgIds);
			}
			// Same column choice as the operatorId filter above, so both filters apply to one
			// column for a given scoreType.
			if ("fdExpScore".equals(scoreType) || "fdExpRiches".equals(scoreType)
					|| "fdOtherScore".equals(scoreType) || "fdOtherRiches".equals(scoreType)) {
				whereBlock += " and fdPersonId in(:deptId)";
			} else {
				whereBlock += " and ownerId in(:deptId)";
			}
			hqlInfo.setParameter("deptId", list);
		}
		hqlInfo.setWhereBlock(whereBlock);
	}

	/**
	 * 积分排行数据，附带部门和等级信息
	 */
	public ActionForward data(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Same paging defaults as list, but filters and sort come from request parameters prefixed
		// with q. rather than from the form.
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = "";
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			// Only fdTotal, fdYear and fdMonth are matched; any other value or none ranks on the
			// weekly figures, e.g. q.time=fdYear with no q.score orders by
			// kmsIntegralPersonTotal.fdYear.fdTotalScore desc.
			String time = request.getParameter("q.time");
			if ("fdTotal".equals(time)) {
				orderby = "kmsIntegralPersonTotal.fdTotal";

			} else if ("fdYear".equals(time)) {
				orderby = "kmsIntegralPersonTotal.fdYear";

			} else if ("fdMonth".equals(time)) {
				orderby = "kmsIntegralPersonTotal.fdMonth";

			} else {
				orderby = "kmsIntegralPersonTotal.fdWeek";
			}

			// Only two metrics are offered here: total riches, or total score for any other value.
			String score = request.getParameter("q.score");
			if ("fdTotalRiches".equals(score)) {
				orderby += ".fdTotalRiches desc";
			} else {
				orderby += ".fdTotalScore desc";
			}
			// 开始拼Where语句
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock = "1=1";
			String fdCreateId = request.getParameter("q.fdPerson");
			if (StringUtil.isNotNull(fdCreateId)) {
				// Same contains-match on the person's fdHierarchyId as the person mode of
				// changeFindPageHQLInfo, under a different parameter name.
				whereBlock += " and kmsIntegralPersonTotal.fdPerson.fdHierarchyId like(:operatorId)";
				hqlInfo.setParameter("operatorId", "%" + fdCreateId + "%");
			}
			// q.personIds may repeat; all values are bound as one list for the in-clause, and the
			// condition is joined to the existing block with and.
			String[] personIds = request.getParameterValues("q.personIds");
			if (personIds != null) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"kmsIntegralPersonTotal.fdPerson.fdId in(:personIds)");
				hqlInfo.setParameter("personIds", Arrays.asList(personIds));
			}
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			hqlInfo.setWhereBlock(whereBlock);
			Page page = getServiceImp(request).findPage(hqlInfo);
			List<KmsIntegralPersonTotal> list = page.getList();
			// deps and grades are keyed by the total row's fdId and set as attributes even when
			// empty, so the view always finds both objects.
			JSONObject deps = new JSONObject();
			JSONObject grades = new JSONObject();
			if (!ArrayUtil.isEmpty(list) && list.size() > 0) {
				request.setAttribute("fdLastTime",
						DateUtil.convertDateToString(list.get(0).getFdUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
				// One grade config serves the whole page; grade level and level are both derived
				// from the all-time fdTotalScore, whatever period the ranking is sorted by.
				KmsIntegralGradeConfig kmsIntegralGradeConfig = new KmsIntegralGradeConfig();
				for (KmsIntegralPersonTotal k : list) {
					k.setGradeLevel(kmsIntegralGradeConfig.getGradeByScore(k.getFdTotal().getFdTotalScore()));
					String depsName = k.getFdPerson().getFdParentsName();
					if (StringUtil.isNotNull(depsName)) {
						// The parent path separator >> becomes a forward slash, e.g. A>>B becomes
						// A/B; a null or empty path is stored as it is.
						depsName = depsName.replaceAll(">>", "\\/");
					}
					deps.put(k.getFdId(), depsName);
					grades.put(k.getFdId(), kmsIntegralGradeConfig.getLevelByScore(k.getFdTotal().getFdTotalScore()));
				}
			}
			request.setAttribute("deps", deps);
			request.setAttribute("grades", grades);
			request.setAttribute("time", time);// 排序字段（周/月/年等）
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("data", mapping, form, request, response);
	}

	/**
	 * Lazily resolved like the services at the top; this one serves the fdExpScore and fdExpRiches
	 * detail listings in gotoResultView.
	 */
	private IKmsIntegralPersonDetailService kmsIntegralPersonDetailService;

	protected IKmsIntegralPersonDetailService getKmsIntegralPersonDetailServiceImp(HttpServletRequest request) {
		if (kmsIntegralPersonDetailService == null) {
			kmsIntegralPersonDetailService = (IKmsIntegralPersonDetailService) getBean(
					"kmsIntegralPersonDetailService");
		}
		return kmsIntegralPersonDetailService;
	}

	/**
	 * Serves the fdOtherScore listing and the default riches listing in gotoResultView.
	 */
	private IKmsIntegralOtherDetailService kmsIntegralOtherDetailService;

	protected IKmsIntegralOtherDetailService getKmsIntegralOtherDetailServiceImp(HttpServletRequest request) {
		if (kmsIntegralOtherDetailService == null) {
			kmsIntegralOtherDetailService = (IKmsIntegralOtherDetailService) getBean("kmsIntegralOtherDetailService");
		}
		return kmsIntegralOtherDetailService;
	}

	/**
	 * Serves the fdDocScore and fdDocRiches detail listings in gotoResultView.
	 */
	private IKmsIntegralTargetDetailService kmsIntegralTargetDetailService;

	protected IKmsIntegralTargetDetailService getKmsIntegralTargetDetailServiceImp(HttpServletRequest request) {
		if (kmsIntegralTargetDetailService == null) {
			kmsIntegralTargetDetailService = (IKmsIntegralTargetDetailService) getBean(
					"kmsIntegralTargetDetailService");
		}
		return kmsIntegralTargetDetailService;
	}

}
