/*
 * Serves expert lists to portal widgets as JSON, stored under the request attribute "lui-source".
 * getIntroedExpert builds an HQL where-block from optional category, department and area filters
 * and pages it through the expert info service. It then shapes the result as detail records
 * (getExpertArray) or image tiles (getPicArray), depending on dataType. getSelfExpert loads a
 * given set of expert ids into the detail shape. Both catch any exception into KmssMessages and
 * forward to "failure" with a return page, or otherwise to "lui-source".
 */
package com.selnotix.kmss.kms.expert.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.kms.expert.model.KmsExpertInfo;
import com.selnotix.kmss.kms.expert.service.IKmsExpertInfoService;
import com.selnotix.kmss.kms.expert.service.IKmsExpertTypeService;
import com.selnotix.kmss.kms.expert.util.KmsExpertUtil;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsExpertPortletAction extends DataAction {

	private IKmsExpertInfoService kmsExpertInfoService;
	private IKmsExpertTypeService kmsExpertTypeServiece;

	/**
	 * Looks up the "kmsExpertInfoService" bean on the first call and caches it in the field; both
	 * request handlers query experts through this method.
	 */
	@Override
	protected IKmsExpertInfoService getServiceImp(HttpServletRequest request) {
		if (kmsExpertInfoService == null) {
			kmsExpertInfoService = (IKmsExpertInfoService) getBean("kmsExpertInfoService");
		}
		return kmsExpertInfoService;
	}

	/**
	 * Same lazy lookup for the "kmsExpertTypeService" bean, which is returned as the category
	 * service.
	 */
	@Override
	protected IKmsExpertTypeService getCategoryServiceImp(HttpServletRequest request) {
		if (kmsExpertTypeServiece == null) {
			kmsExpertTypeServiece = (IKmsExpertTypeService) getBean("kmsExpertTypeService");
		}
		return kmsExpertTypeServiece;
	}

	/**
	 * Names the expert type property as the parent (category) link of an expert.
	 */
	protected String getParentProperty() {
		return "kmsExpertType";
	}

	/**
	 * Every filter and paging parameter is optional. Example: categoryIds=abc and deptId=d1 yield
	 * "1=1  and kmsExpertInfo.kmsExpertType.fdHierarchyId like :fdHierarchyId and
	 * kmsExpertInfo.fdPerson.fdHierarchyId like :_fdHierarchyId", bound to "%abc%" and "%d1%".
	 */
	public ActionForward getIntroedExpert(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getSelfExpert", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String templateId = request.getParameter("categoryIds");
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			String type = request.getParameter("type");
			String deptId = request.getParameter("deptId");
			String areaIds = request.getParameter("areaIds");
			String dataType = request.getParameter("dataType"); // col/pic(col
																// -柱形图
																// pic-图片风格)

			boolean isReserve = false;
			// "1=1 " lets each later filter be appended with a leading " and ", whichever filters
			// are present.
			String whereBlock = "1=1 ";
			if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
				isReserve = true;
			}
			// Defaults are page 0 and the system row size. A non-numeric pageno or rowsize throws
			// NumberFormatException, which is caught below and reported through the failure
			// forward.
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			HQLInfo hqlInfo = new HQLInfo();
			// Hierarchy ids are matched as substrings, so a category id also matches any type
			// whose hierarchy path contains it.
			if(StringUtil.isNotNull(templateId)){
				whereBlock += " and kmsExpertInfo.kmsExpertType.fdHierarchyId like :fdHierarchyId";
				hqlInfo.setParameter("fdHierarchyId", "%" + templateId
						+ "%");
			}
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			if (isReserve) {
				orderby = orderby + " desc";
			}
			if(StringUtil.isNotNull(deptId)){
				whereBlock += " and   kmsExpertInfo.fdPerson.fdHierarchyId like :_fdHierarchyId";
				hqlInfo.setParameter("_fdHierarchyId", "%"+ deptId + "%");
			}
			// Area filtering applies only when the ask module's config directory exists, because
			// the subquery joins the ask category entity. Example: areaIds "a;b" yields " and (
			// category.fdHierarchyId like :_areaId0 or category.fdHierarchyId like :_areaId1)"
			// bound to "%a%" and "%b%". Experts are then kept only if they have an area row in
			// either category.
			if (StringUtil.isNotNull(areaIds) && new File(PluginConfigLocationsUtil.getKmssConfigPath()
					+ "/kms/ask").exists()) {
				String [] ids = areaIds.split(";");
				String areaWhereBlcok = "";
				for (int i = 0; i < ids.length; i++) {
					if(i == 0){
						areaWhereBlcok += " and ( category.fdHierarchyId like :_areaId" + i;
					}else{
						areaWhereBlcok += " or category.fdHierarchyId like :_areaId" + i;
					}
					hqlInfo.setParameter("_areaId"+i, "%"+ ids[i] + "%");
				}
				areaWhereBlcok += ")";
				whereBlock += " and kmsExpertInfo.fdId in (select  area.fdExpertId" +
								" from KmsExpertArea area , com.selnotix.kmss.kms.ask.model.KmsAskCategory category" +
								" where area.fdCategoryId = category.fdId" + areaWhereBlcok +")";
			}
			// Type "_docIsIntroduced" keeps only introduced experts, latest introduction first.
			// Any other type orders by fdOrder, then fdName.
			if ("_docIsIntroduced".equals(type)) {
				whereBlock = StringUtil
						.linkString(whereBlock, " and  ",
								"kmsExpertInfo.docIsIntroduced =:docIsIntroduced ");
				hqlInfo.setParameter("docIsIntroduced", true);
				hqlInfo.setOrderBy("kmsExpertInfo.fdIntroduceTime desc, kmsExpertInfo.fdCreateTime desc");
			}else {
				hqlInfo.setOrderBy("kmsExpertInfo.fdOrder, kmsExpertInfo.fdName");
			}

			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			hqlInfo.setWhereBlock(whereBlock);
			List eList = getServiceImp(request).findPage(hqlInfo).getList();
			JSONArray rtnArray = null;
			// dataType "col" produces detail records and "pic" produces image tiles. Any other
			// value leaves rtnArray null, and that null is still stored as the attribute.
			if ("col".equals(dataType)) {
				rtnArray = getExpertArray(eList, request);
			} else if ("pic".equals(dataType)) {
				rtnArray = getPicArray(request, eList);
			}
			request.setAttribute("lui-source", rtnArray);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getSelfExpert", false,
				getClass());
		// On error the messages go onto a return page with one button, and the "failure" forward
		// is used.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Loads the experts whose ids are listed comma-separated in fdIds, first page only and without
	 * a count query. When fdIds is absent, eList stays null and an empty JSON array is returned.
	 */
	public ActionForward getSelfExpert(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getSelfExpert", true,
				getClass());

		KmssMessages messages = new KmssMessages();
		try {

			String fdIds = request.getParameter("fdIds");
			String whereBlock = " kmsExpertInfo.fdId in (:_fdIds) ";


			int pageno = 0;
			HQLInfo hqlInfo = new HQLInfo();

			List eList = null;
			if (StringUtil.isNotNull(fdIds)) {
				String[] ids = fdIds.split(",");
				List<String> idList = ArrayUtil.convertArrayToList(ids);

				hqlInfo.setParameter("_fdIds", idList);
				hqlInfo.setOrderBy("fdIntroduceTime desc, fdCreateTime desc");
				hqlInfo.setPageNo(pageno);
				hqlInfo.setGetCount(false);
				hqlInfo.setWhereBlock(whereBlock);
				eList = getServiceImp(request).findPage(hqlInfo).getList();
			}
			JSONArray jsonArray = getExpertArray(eList, request);
			request.setAttribute("lui-source", jsonArray);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getSelfExpert", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Builds one JSON record per expert with ids, names, post and department, image URL and area
	 * names; a null list gives an empty array.
	 */
	private JSONArray getExpertArray(List expertList,
			HttpServletRequest request) throws Exception {
		JSONArray rtnArray = new JSONArray();
		if (expertList != null) {
			for (int i = 0; i < expertList.size(); i++) {
				KmsExpertInfo expertInfo = (KmsExpertInfo) expertList.get(i);

				JSONObject json = new JSONObject();
				json.put("fdId", expertInfo.getFdId());
				json.put("fdPersonId", expertInfo.getFdPerson().getFdId());
				json.put("fdPersonName", expertInfo.getFdPerson().getFdName());
				// askTo becomes true only when the ask module is installed and the expert is not
				// the current user, so users are not offered to ask themselves.
				String userId = UserUtil.getUser().getFdId();
				json.put("askTo", false);
				if (new File(PluginConfigLocationsUtil.getKmssConfigPath()
						+ "/kms/ask").exists()) {
					if (!userId.equals(expertInfo.getFdPerson().getFdId())) {
							json.put("askTo", true);
					}
				}

				json.put("postName", expertInfo.getFdPostNames());
				// postNameShort is element 0 of the array joinProperty returns for the fdName of
				// the person's posts, joined with ";".
				String[] postNames = ArrayUtil.joinProperty(expertInfo
						.getFdPerson().getFdPosts(),"fdName",";");

				json.put("postNameShort", postNames[0]);
				String depName = expertInfo.getFdDeptName();

				json.put("depName", depName);
				// depNameShort keeps only the text after the last ">>". For example,
				// "Corp>>R&D>>Lab" gives "Lab", and a name without ">>" is kept whole. The key is
				// set only for a non-null name.
				if (StringUtil.isNotNull(depName)) {
					int sepIndex = depName.lastIndexOf(">>");
					json.put("depNameShort", sepIndex < 0 ? depName
							: depName.substring(sepIndex + 2));
				}
				json.put("imgUrl", KmsExpertUtil.getImgUrl(expertInfo, request));
				json.put("area", KmsExpertUtil.getExpertAreaName(expertInfo
						.getFdId()));


				rtnArray.add(json);
			}
			return rtnArray;
		}
		return rtnArray;
	}

	/**
	 * Each tile holds the expert image URL with the context-path prefix cut off, the expert name,
	 * and a link to that expert's view page. substring drops exactly the context path's length, so
	 * the image URL is expected to start with it.
	 */
	private JSONArray getPicArray(HttpServletRequest request, List kList)
			throws Exception {
		JSONArray rtnArray = new JSONArray();
		if (!ArrayUtil.isEmpty(kList)) {
			for (int i = 0; i < kList.size(); i++) {
				KmsExpertInfo expert = (KmsExpertInfo) kList.get(i);
				JSONObject json = new JSONObject();
				json.put("image",
						KmsExpertUtil.getImgUrl(expert, request).substring(
								request.getContextPath().length()));
				json.put("text", expert.getFdName());
				json.put("href",
						"/kms/expert/kms_expert_info/kmsExpertInfo.do?method=view&fdExpertId="
								+ expert.getFdId());
				rtnArray.add(json);
			}
			return rtnArray;
		}
		return rtnArray;
	}

}
