/*
 * Serves portlet requests for integral rankings as JSON, which it places in the request attribute
 * lui-source. getMonthScore returns a person or team ranking page, chosen by showType. getStar
 * returns one person's score together with a grade and a level. Both ranking queries share
 * buildHQLInfo, which turns the deptId, teamId, rowsize, type and orderby parameters into an
 * HQLInfo. Person queries then pass through setFindPageWhereBlock, which appends an exclusion of
 * the configured special person ids. Service beans are looked up by name once and kept in fields.
 */
package com.selnotix.kmss.kms.integral.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.integral.model.KmsIntegralConfig;
import com.selnotix.kmss.kms.integral.model.KmsIntegralGradeConfig;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonTotal;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeamRank;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonTotalService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamRankService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 积分-月排行榜
 * 
 */
public class KmsIntegralPortletMonthAction extends ExtendAction {
	/**
	 * Filled lazily by getKmsIntegralPersonTotalService and stays null until that first call.
	 */
	private IKmsIntegralPersonTotalService kmsIntegralPersonTotalService;

	private IKmsIntegralTeamRankService kmsIntegralTeamRankService;

	@SuppressWarnings("rawtypes")
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	public IKmsIntegralPersonTotalService getKmsIntegralPersonTotalService(
			HttpServletRequest request) {
		// The request argument is not read. The bean is fetched by name on the first call, and
		// later calls return the stored instance.
		if (kmsIntegralPersonTotalService == null) {
			kmsIntegralPersonTotalService = (IKmsIntegralPersonTotalService) getBean("kmsIntegralPersonTotalService");
		}
		return kmsIntegralPersonTotalService;
	}

	public IKmsIntegralTeamRankService getKmsIntegralTeamRankService() {
		if (kmsIntegralTeamRankService == null) {
			kmsIntegralTeamRankService = (IKmsIntegralTeamRankService) getBean("kmsIntegralTeamRankService");
		}
		return kmsIntegralTeamRankService;
	}

	/**
	 * Any other showType value, or none, leaves rtnArray null, so lui-source is set to null and
	 * the success forward is still taken.
	 */
	public ActionForward getMonthScore(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			JSONObject rtnArray = null;
			String showType = request.getParameter("showType");
			if ("dept".equals(showType)) {
				rtnArray = getPersonTotalIntegral(request);
			} else if ("team".equals(showType)) {
				rtnArray = getTeamTotalIntegral(request);
			}

			request.setAttribute("lui-source", rtnArray);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-index", false, this.getClass());
		if (messages.hasError()) {
			// Stores the collected errors on the request for the lui-failure view.
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("lui-failure", mapping, form, request,
					response);
		} else {
			return getActionForward("lui-source", mapping, form, request,
					response);
		}
	}

	@SuppressWarnings("unchecked")
	public JSONObject getPersonTotalIntegral(HttpServletRequest request)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		HQLInfo hqlInfo = new HQLInfo();
		// buildHQLInfo must run first because it calls setWhereBlock, which would replace any
		// clause appended earlier. setFindPageWhereBlock then appends its exclusion to the block
		// that buildHQLInfo built.
		buildHQLInfo(hqlInfo, request);
		setFindPageWhereBlock(hqlInfo);
		Page page = getKmsIntegralPersonTotalService(request).findPage(hqlInfo);
		List<KmsIntegralPersonTotal> list = page.getList();
		// type picks the period whose totals are reported. A missing or unknown value, such as
		// null, fails each equals test and falls through to the overall fdTotal figures.
		String type = request.getParameter("type");
		for (KmsIntegralPersonTotal kmsIntegralPersonTotal : list) {
			JSONObject jsonObject = new JSONObject();
			Long fdTotalScore = 0L;
			Long fdTotalRiches = 0L;
			if ("fdWeek".equals(type)) {
				fdTotalScore = kmsIntegralPersonTotal.getFdWeek()
						.getFdTotalScore();
				fdTotalRiches = kmsIntegralPersonTotal.getFdWeek()
						.getFdTotalRiches();
			} else if ("fdMonth".equals(type)) {
				fdTotalScore = kmsIntegralPersonTotal.getFdMonth()
						.getFdTotalScore();
				fdTotalRiches = kmsIntegralPersonTotal.getFdMonth()
						.getFdTotalRiches();
			} else if ("fdYear".equals(type)) {
				fdTotalScore = kmsIntegralPersonTotal.getFdYear()
						.getFdTotalScore();
				fdTotalRiches = kmsIntegralPersonTotal.getFdYear()
						.getFdTotalRiches();
			} else {
				fdTotalScore = kmsIntegralPersonTotal.getFdTotal()
						.getFdTotalScore();
				fdTotalRiches = kmsIntegralPersonTotal.getFdTotal()
						.getFdTotalRiches();
			}
			jsonObject.put("fdId", kmsIntegralPersonTotal.getFdPerson()
					.getFdId());
			jsonObject.put("fdName", kmsIntegralPersonTotal.getFdPerson()
					.getFdName());
			jsonObject
					.put("score", NumberUtil.roundDecimal(fdTotalScore));
			jsonObject.put("riches", NumberUtil
					.roundDecimal(fdTotalRiches));
			jsonArray.add(jsonObject);
		}
		// accumulate on a fresh object gives {personalIntegrals:[...]}. An empty page still yields
		// an empty array under that key.
		json.accumulate("personalIntegrals", jsonArray);
		return json;
	}

	@SuppressWarnings("unchecked")
	public JSONObject getTeamTotalIntegral(HttpServletRequest request)
			throws Exception {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		HQLInfo hqlInfo = new HQLInfo();
		// Team rankings reuse the same filters and paging but skip setFindPageWhereBlock, so
		// special person ids are not excluded here.
		buildHQLInfo(hqlInfo, request);
		Page page = getKmsIntegralTeamRankService().findPage(hqlInfo);
		List<KmsIntegralTeamRank> list = page.getList();
		String type = request.getParameter("type");
		for (KmsIntegralTeamRank kmsIntegralTeamRank : list) {
			JSONObject jsonObject = new JSONObject();
			Long fdTotalScore = 0L;
			Long fdTotalRiches = 0L;
			if ("fdWeek".equals(type)) {
				fdTotalScore = kmsIntegralTeamRank.getFdWeek()
						.getFdTotalScore();
				fdTotalRiches = kmsIntegralTeamRank.getFdWeek()
						.getFdTotalRiches();
			} else if ("fdMonth".equals(type)) {
				fdTotalScore = kmsIntegralTeamRank.getFdMonth()
						.getFdTotalScore();
				fdTotalRiches = kmsIntegralTeamRank.getFdMonth()
						.getFdTotalRiches();
			} else if ("fdYear".equals(type)) {
				fdTotalScore = kmsIntegralTeamRank.getFdYear().getFdTotalScore();
				fdTotalRiches = kmsIntegralTeamRank.getFdYear()
						.getFdTotalRiches();
			} else {
				fdTotalScore = kmsIntegralTeamRank.getFdTotal()
						.getFdTotalScore();
				fdTotalRiches = kmsIntegralTeamRank.getFdTotal()
						.getFdTotalRiches();
			}
			jsonObject.put("fdId", kmsIntegralTeamRank.getFdTeam().getFdId());
			jsonObject.put("fdName", kmsIntegralTeamRank.getFdTeam()
					.getFdName());
			// The team's person count is copied as stored, next to the rounded score and riches.
			jsonObject.put("fdPersonCount", kmsIntegralTeamRank
					.getFdPersonCount());
			jsonObject
					.put("score", NumberUtil.roundDecimal(fdTotalScore));
			jsonObject.put("riches", NumberUtil
					.roundDecimal(fdTotalRiches));
			jsonArray.add(jsonObject);
		}
		json.accumulate("teamIntegrals", jsonArray);
		return json;
	}

	/**
	 * 构建查询信息
	 * 
	 * @param hqlInfo
	 * @param request
	 * @throws Exception
	 */
	private void buildHQLInfo(HQLInfo hqlInfo, HttpServletRequest request)
			throws Exception {
		// Starts with 1=1 so that each optional filter can be appended with a leading and.
		String whereBlock = "1=1";
		String deptId = request.getParameter("deptId");

		if (StringUtil.isNotNull(deptId)) {
			// Matches deptId anywhere in the person's hierarchy id: deptId abc becomes the pattern
			// %abc%.
			whereBlock += " and fdPerson.fdHierarchyId like(:fdDeptId) ";
			hqlInfo
					.setParameter("fdDeptId", "%" + deptId + "%" );
		}

		String teamId = request.getParameter("teamId");
		if (StringUtil.isNotNull(teamId)) {
			whereBlock += " and fdTeam.fdId=:teamId ";
			hqlInfo.setParameter("teamId", teamId);
		}

		// Page size defaults to 6. A rowsize that Integer.parseInt rejects throws here, and the
		// caller's catch turns that into the failure forward.
		int rowsize = 6;
		String row_size = request.getParameter("rowsize");
		if (StringUtil.isNotNull(row_size)) {
			rowsize = Integer.parseInt(row_size);
		}
		String orderby = request.getParameter("orderby");
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setWhereBlock(whereBlock);

		String type = request.getParameter("type");
		// only plain property names may be placed into the order by clause
		if (StringUtil.isNotNull(type) && StringUtil.isNotNull(orderby)
				&& type.matches("\\w+") && orderby.matches("\\w+")) {
			// For example, type fdMonth with orderby fdTotalScore gives fdMonth.fdTotalScore desc.
			// If either value is missing or fails the check, no order by is set here.
			hqlInfo.setOrderBy(type + "." + orderby + " desc");
		}
		// Sets the auth check type SYS_NONE and turns off the count query, so only the rows of one
		// page are fetched.
		hqlInfo.setAuthCheckType("SYS_NONE");
		hqlInfo.setGetCount(false);
	}

	/**
	 * 判断是否有特定人员
	 * 
	 * @param hqlInfo
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private String setFindPageWhereBlock(HQLInfo hqlInfo) throws Exception {
		// Reads the integral config on every call. The special ids are a semicolon-separated
		// string, so a;b becomes the list [a, b] bound to idList.
		KmsIntegralConfig config = new KmsIntegralConfig(true);
		String specialIds = config.getIntegralFdSpecialIds();
		if (StringUtil.isNotNull(specialIds)) {
			String[] ids = specialIds.split(";");
			List idList = Arrays.asList(ids);
			// Appends to whatever where block is already set, so callers must finish any
			// setWhereBlock call before calling this method.
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
					+ " and kmsIntegralPersonTotal.fdPerson.fdId not in (:idList)");
			hqlInfo.setParameter("idList", idList);
		}
		// Returns the id string as read again from the config, whether or not a clause was added.
		return config.getIntegralFdSpecialIds();
	}

	/**
	 * Uses the same error handling as getMonthScore: a failure goes to lui-failure, and otherwise
	 * the star JSON is exposed as lui-source.
	 */
	public ActionForward getStar(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			JSONObject obj = null;
			obj = getIntroStar(request);
			request.setAttribute("lui-source", obj);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-index", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("lui-failure", mapping, form, request,
					response);
		} else {
			return getActionForward("lui-source", mapping, form, request,
					response);
		}
	}

	private JSONObject getIntroStar(HttpServletRequest request)
			throws Exception {
		JSONObject rtn = new JSONObject();
		String personId = request.getParameter("personId");
		String type = request.getParameter("type");
		String deptId = request.getParameter("deptId");
		KmsIntegralPersonTotal personTotal = null;
		SysOrgElement person = null;
		// The incoming type parameter is replaced, so the month totals drive both the ranking
		// order and the reported fdScore.
		type = "fdMonth";
		// 查询个人
		if (StringUtil.isNull(personId)) {
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock = hqlInfo.getWhereBlock();
			if (StringUtil.isNotNull(deptId)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						" fdPerson.fdHierarchyId like(:fdDeptId) ");
				hqlInfo.setWhereBlock(whereBlock);

				hqlInfo.setParameter("fdDeptId","%" + deptId + "%" );
			}
			if (StringUtil.isNotNull(type)) {
				// Produces the order by fdMonth.fdTotalScore desc.
				hqlInfo.setOrderBy(type + ".fdTotalScore" + "  desc");
			}
			// Runs after the department clause was set on the line above, so the exclusion is
			// appended to it rather than replaced.
			setFindPageWhereBlock(hqlInfo);
			hqlInfo.setAuthCheckType("SYS_NONE");
			hqlInfo.setGetCount(false);
			@SuppressWarnings("unchecked")
			Page page = getKmsIntegralPersonTotalService(request).findPage(
					hqlInfo);
			@SuppressWarnings("unchecked")
			List<KmsIntegralPersonTotal> list = page.getList();
			if (!ArrayUtil.isEmpty(list)) {
				personTotal = list.get(0);
				person = personTotal.getFdPerson();
			}
		} else {
			// With a personId, the person's total record is looked up directly without the
			// special-person exclusion, and only the first match is used.
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("fdPerson.fdId=:_fdId");
			hqlInfo.setParameter("_fdId", personId);
			@SuppressWarnings("unchecked")
			List<KmsIntegralPersonTotal> list = getKmsIntegralPersonTotalService(
					request).findList(hqlInfo);
			if (!ArrayUtil.isEmpty(list)) {
				personTotal = list.get(0);
				person = personTotal.getFdPerson();
			}
		}

		// If no record is found, rtn stays an empty JSON object.
		if (personTotal != null && person != null) {

			rtn.put("fdPersonId", person.getFdId());
			rtn.put("fdPersonName", person.getFdName());

			if (type.equals("fdWeek")) {
				rtn.put("fdScore", personTotal.getFdWeek()
						.getFdTotalScore());
			} else if (type.equals("fdMonth")) {
				rtn.put("fdScore", personTotal.getFdMonth()
						.getFdTotalScore());
			} else if (type.equals("fdYear")) {
				rtn.put("fdScore", personTotal.getFdYear()
						.getFdTotalScore());
			} else {
				rtn.put("fdScore", personTotal.getFdTotal()
						.getFdTotalScore());
			}

			// Grade and level are derived from the all-time fdTotal score, not from the month
			// score reported as fdScore.
			KmsIntegralGradeConfig kmsIntegralGradeConfig = new KmsIntegralGradeConfig();
			rtn.put("fdGrade", kmsIntegralGradeConfig
					.getGradeByScore(personTotal.getFdTotal()
							.getFdTotalScore()));
			rtn.put("fdLevel", kmsIntegralGradeConfig
					.getLevelByScore(personTotal.getFdTotal()
							.getFdTotalScore()));
		}
		return rtn;
	}
}
