/*
 * Serves the current user's followed documents as a filtered, paged list, along with the cascading
 * filter choices that drive that list. listPerson and listPortlet each build a Page through
 * getPage, which joins the person-document relation to its document and follow config and limits
 * rows to the logged-in follower. It then passes the query to criteriaFindPageHQLInfo, which adds
 * clauses from the q.followtype and keyword parameters. criteria and loadParentInfo emit filter
 * values with prefixes such as rules_, category_modelName_, category_followId_ and tag_followId_,
 * which are the same strings criteriaFindPageHQLInfo parses, so both sides must change together.
 * Every HQL query built here binds the follower id from UserUtil.getUser().
 */
package com.selnotix.kmss.sys.follow.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.follow.service.ISysFollowPersonDocRelatedService;
import com.selnotix.kmss.sys.follow.util.PluginUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysFollowPersonDocRelatedAction extends ExtendAction {

	/**
	 * Cached service instance, filled on the first call to getServiceImp and reused afterwards.
	 */
	protected ISysFollowPersonDocRelatedService sysFollowPersonDocRelatedService;

	@Override
	protected ISysFollowPersonDocRelatedService getServiceImp(
			HttpServletRequest request) {

		// The bean is looked up by name only while the field is still null. The request argument
		// is never read, which is why loadParentInfo can pass null.
		if (sysFollowPersonDocRelatedService == null) {
			sysFollowPersonDocRelatedService = (ISysFollowPersonDocRelatedService) getBean(
					"sysFollowPersonDocRelatedService");
		}
		return sysFollowPersonDocRelatedService;
	}

	/**
	 * Paging hook that restricts rows to the current follower and sorts them by document creation
	 * time, newest first.
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
		String model = "com.selnotix.kmss.sys.follow.model.SysFollowPersonDocRelated";
		String hqlFrom = model + " sysFollowPersonDocRelated join sysFollowPersonDocRelated.followDoc as sysFollowDoc "
				+ "join sysFollowPersonDocRelated.followConfig as sysFollowPersonConfig";
		hqlInfo.setFromBlock(hqlFrom);
		hqlInfo.setWhereBlock("sysFollowPersonConfig.follower.fdId=:followerId");
		// Needs a logged-in user, because getUser() is dereferenced directly.
		hqlInfo.setParameter("followerId", UserUtil.getUser().getFdId());
		hqlInfo.setOrderBy("followDoc.docCreateTime desc");
	}

	/**
	 * Publishes the page as queryPage and the service's JSON form of it as fromJson, then forwards
	 * to "list" on success.
	 */
	public ActionForward listPerson(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request,
                                    HttpServletResponse response) throws Exception {
		// Paired with the logCurrentTime call after the try block, so the elapsed time covers the
		// page query and the JSON building.
		TimeCounter.logCurrentTime("Action-listPerson", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			Page page = getPage(request);
			request.setAttribute("queryPage", page);
			request.setAttribute("fromJson", getServiceImp(request).bulidFormJson(request, page));
		} catch (Exception e) {
			// Exceptions, including bad paging numbers from getPage, are collected here instead of
			// propagating, so the user sees the failure page with the messages.
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listPerson", false, getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("list", mapping, form, request, response);
		}
	}

	/**
	 * Same flow as listPerson, but a successful request forwards to "portlet" instead of "list".
	 */
	public ActionForward listPortlet(ActionMapping mapping, ActionForm form,
                                     HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-listPortlet", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			Page page = getPage(request);
			request.setAttribute("queryPage", page);
			request.setAttribute("fromJson", getServiceImp(request).bulidFormJson(request, page));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listPortlet", false, getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("portlet", mapping, form, request, response);
		}
	}

	/**
	 * 获取page对象
	 */
	private Page getPage(HttpServletRequest request) throws Exception {
		// Reads the paging and sorting parameters. pageno defaults to 0 and rowsize to the system
		// default. A non-numeric value throws NumberFormatException, which the caller turns into
		// an error message.
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");
		String read = request.getParameter("q.read");
		boolean isReserve = false;
		// Only an ordertype of "down", in any letter case, makes the sort descending. Any other
		// value keeps the order as given.
		if ((ordertype != null) && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();

		if ((s_pageno != null) && (s_pageno.length() > 0)) {
			pageno = Integer.parseInt(s_pageno);
		}
		if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		// For example, orderby "docCreateTime" with ordertype "down" becomes "docCreateTime desc".
		// This still passes the character check below, because spaces are allowed.
		if (isReserve && orderby != null) {
			orderby = orderby + " desc";
		}
		// 排序字段来自请求参数，只允许字段名、逗号和空白，防止HQL注入
		if (orderby != null && !orderby.matches("[\\w.,\\s]*")) {
			// A rejected sort string drops the ordering entirely rather than failing the request.
			orderby = null;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		// Asks for the total row count so the Page can report how many pages there are.
		hqlInfo.setGetCount(true);
		String model = "com.selnotix.kmss.sys.follow.model.SysFollowPersonDocRelated";
		String hqlFrom = model
				+ " sysFollowPersonDocRelated inner join sysFollowPersonDocRelated.followDoc as sysFollowDoc "
				+ "join sysFollowPersonDocRelated.followConfig as sysFollowPersonConfig";
		hqlInfo.setFromBlock(hqlFrom);
		// Each row comes back as an array holding the document, isRead flag, relation id and
		// config, not as one entity. bulidFormJson receives these rows.
		hqlInfo.setSelectBlock(
				" sysFollowPersonDocRelated.followDoc,sysFollowPersonDocRelated.isRead,sysFollowPersonDocRelated.fdId,sysFollowPersonConfig ");
		hqlInfo.setWhereBlock("sysFollowPersonConfig.follower.fdId=:followerId");
		hqlInfo.setParameter("followerId", UserUtil.getUser().getFdId());
		// The q.read value is bound as the raw string, and the filter is added only when the
		// parameter is present.
		if (StringUtil.isNotNull(read)) {
			String whereBlock = hqlInfo.getWhereBlock();
			whereBlock = whereBlock + " and sysFollowPersonDocRelated.isRead =:isRead";
			hqlInfo.setParameter("isRead", read);
			hqlInfo.setWhereBlock(whereBlock);
		}
		// Runs after the follower clause is set, so the filters it adds are ANDed onto that
		// restriction.
		criteriaFindPageHQLInfo(request, hqlInfo);
		return getServiceImp(request).findPage(hqlInfo);
	}

	/**
	 * Only the prefix of the first q.followtype value picks the branch. Every value is then parsed
	 * by that branch and ORed together.
	 */
	protected void criteriaFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		String[] followTypes = request.getParameterValues("q.followtype");
		String whereBlock = hqlInfo.getWhereBlock();
		String wb = "";
		if (followTypes != null && followTypes.length > 0) {
			String followtype = followTypes[0];
			// Rule filter. For example, "rules_tag" and "rules_category" produce "fdType
			// =:fdType_0 or fdType =:fdType_1", bound to "tag" and "category".
			if (followtype.startsWith("rules_")) {
				for (int i = 0; i < followTypes.length; i++) {
					String rule = followTypes[i].substring("rules_".length());
					if (i > 0) {
						wb += " or ";
					}
					String key = "fdType_" + i;
					wb += "sysFollowPersonConfig.fdType =:" + key;
					hqlInfo.setParameter(key, rule);
				}
			} else if (followtype.startsWith("category_modelName_")) {
				// Category-model filter. Each value adds "fdModelName =:fdModelName_i and fdType
				// =:fdType". All clauses share the single fdType parameter, which is set to
				// "category" on each pass.
				for (int i = 0; i < followTypes.length; i++) {
					String modelName = followTypes[i]
							.substring("category_modelName_".length());
					if (i > 0) {
						wb += " or ";
					}
					String key = "fdModelName_" + i;
					wb += "sysFollowPersonConfig.fdModelName =:"
							+ key + " and sysFollowPersonConfig.fdType =:fdType";
					hqlInfo.setParameter(key, modelName);
					hqlInfo.setParameter("fdType", "category");
				}
			} else if (followtype.indexOf("followId_") != -1) {
				// Single-item filter. For example, "category_followId_abc" binds fdFollowId to
				// "abc" (the text after the last underscore) and fdType to "category" (the text
				// before the first underscore).
				for (int i = 0; i < followTypes.length; i++) {
					String fdFollowId = followTypes[i]
							.substring(followTypes[i].lastIndexOf("_") + 1);
					if (i > 0) {
						wb += " or ";
					}
					String key1 = "fdFollowId_" + i;
					String key2 = "fdType_" + i;
					// 选择的各个标签之间用 or 连接，需要加括号，否则影响and 逻辑判断
					wb += "(sysFollowPersonConfig.fdFollowId =:" + key1
							+ " and sysFollowPersonConfig.fdType =:" + key2 + ")";
					hqlInfo.setParameter(key1, fdFollowId);
					hqlInfo.setParameter(key2,
							followTypes[i].substring(0, followTypes[i].indexOf("_")));
				}
			}
			// The whole OR group is wrapped in parentheses, so it combines with the follower
			// restriction as one condition.
			hqlInfo.setWhereBlock(StringUtil.linkString(whereBlock, " and ",
					"(" + wb + ")"));
		} else {
			// Fallback when q.followtype is absent. Only the plain followtype value "tag" adds a
			// filter; any other value is ignored.
			String followType = request.getParameter("followtype");
			if (StringUtil.isNotNull(followType) && followType.equals("tag")) {
				whereBlock = whereBlock + " and sysFollowPersonConfig.fdType =:fdType";
				hqlInfo.setParameter("fdType", followType);
				hqlInfo.setWhereBlock(whereBlock);
			}
		}
		// Keyword priority: the keyword parameter is used first, then the CriteriaValue keyword.
		// The first q.docSubject value, if present, overrides both.
		String keyword = request.getParameter("keyword");
		if (StringUtil.isNull(keyword)) {
			CriteriaValue cv = new CriteriaValue(request);
			keyword = cv.poll("keyword");
		}
		String[] docSubject = request.getParameterValues("q.docSubject");
		if (docSubject != null && docSubject.length > 0) {
			keyword = docSubject[0];
		}
		if (StringUtil.isNotNull(keyword)) {
			String where = hqlInfo.getWhereBlock();
			where = StringUtil.linkString(where, " and ",
					" sysFollowDoc.docSubject like:keyword");
			// Turns the keyword into a contains match. For example, "plan" is bound as "%plan%".
			hqlInfo.setParameter("keyword", "%" + keyword + "%");
			hqlInfo.setWhereBlock(where);
		}
	}

	/**
	 * 获取级联的筛选元素
	 */
	public ActionForward criteria(ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-criteria", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// An empty parentId returns the top-level rules from PluginUtil, each valued
			// "rules_<name>". A non-empty id that matches no branch below yields an empty array.
			String parentId = request.getParameter("parentId");
			HQLInfo hqlInfo = new HQLInfo();
			JSONArray rtnArray = new JSONArray();
			if (StringUtil.isNull(parentId)) {
				List<Map<String, Object>> rulesList = PluginUtil.getAllRules();
				for (Map<String, Object> ruleMap : rulesList) {
					JSONObject json = new JSONObject();
					json.put("text", ResourceUtil.getString((String) ruleMap.get("text")));
					json.put("value", "rules_" + ruleMap.get("name"));
					rtnArray.add(json);
				}

			} else {
				// Children of the category rule are the distinct model names this user follows by
				// category. Their labels come from each model's message key in SysDataDict.
				if ("rules_category".equals(parentId)) {
					hqlInfo.setModelName("com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig");
					hqlInfo.setSelectBlock("distinct sysFollowPersonConfig.fdModelName");
					hqlInfo.setGetCount(false);
					hqlInfo.setWhereBlock(
							"sysFollowPersonConfig.follower.fdId=:followerId and sysFollowPersonConfig.fdType=:fdType");
					hqlInfo.setParameter("followerId", UserUtil.getUser().getFdId());
					hqlInfo.setParameter("fdType", "category");
					List<String> configList = (List<String>) this
							.getServiceImp(request).findList(hqlInfo);
					for (String configModel : configList) {
						JSONObject json = new JSONObject();
						json.put("text",
								ResourceUtil.getString(
										SysDataDict.getInstance().getModel(configModel).getMessageKey()));
						json.put("value", "category_modelName_" + configModel);
						rtnArray.add(json);
					}
				} else if ("rules_tag".equals(parentId)) {
					// Children of the tag rule are the followed tags. Their values use
					// tag_followId_, which the followId_ branch of the filter parses back.
					hqlInfo.setModelName("com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig");
					hqlInfo.setSelectBlock(
							" sysFollowPersonConfig.fdFollowId,sysFollowPersonConfig.fdFollowName");
					hqlInfo.setGetCount(false);
					hqlInfo.setWhereBlock(
							"sysFollowPersonConfig.follower.fdId=:followerId and sysFollowPersonConfig.fdType=:fdType");
					hqlInfo.setParameter("followerId", UserUtil.getUser().getFdId());
					hqlInfo.setParameter("fdType", "tag");
					List<Object[]> configObjectList = this
							.getServiceImp(request).findList(hqlInfo);
					for (Object[] configObject : configObjectList) {
						JSONObject json = new JSONObject();
						json.put("text", configObject[1]);
						json.put("value", "tag_followId_" + configObject[0]);
						rtnArray.add(json);
					}
				} else if (parentId.startsWith("category_modelName_")) {
					// Children of one category model are the individual followed categories,
					// valued category_followId_<id>.
					hqlInfo.setModelName("com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig");
					hqlInfo.setSelectBlock(
							"sysFollowPersonConfig.fdFollowId, sysFollowPersonConfig.fdFollowName");
					String modelName = parentId.substring("category_modelName_".length());

					String whereBlock = "sysFollowPersonConfig.follower.fdId=:followerId " +
							" and sysFollowPersonConfig.fdModelName=:modelName " +
							" and sysFollowPersonConfig.fdType=:fdType";
					hqlInfo.setWhereBlock(whereBlock);
					hqlInfo.setParameter("followerId", UserUtil.getUser().getFdId());
					hqlInfo.setParameter("modelName", modelName);
					hqlInfo.setParameter("fdType", "category");
					hqlInfo.setGetCount(false);
					List<Object[]> configList = (List<Object[]>) this
							.getServiceImp(request).findList(hqlInfo);
					for (Object[] configModel : configList) {
						JSONObject json = new JSONObject();
						json.put("text", configModel[1]);
						json.put("value", "category_followId_" + configModel[0]);
						rtnArray.add(json);
					}
				}
			}

			// With _all=true, the options are wrapped as "datas" together with breadcrumb
			// "parents" and "current" entries. Without it, the bare array is returned.
			if ("true".equals(request.getParameter("_all"))) {
				JSONObject obj = new JSONObject();
				obj.put("datas", rtnArray);
				this.loadParentInfo(parentId, obj);
				request.setAttribute("lui-source", obj);
			} else {
				request.setAttribute("lui-source", rtnArray);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-criteria", false, getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("lui-source", mapping, form, request, response);
		}
	}

	/**
	 * Builds the breadcrumb for a parentId. An empty id leaves json unchanged, and an unrecognised
	 * prefix adds an empty parents array and an empty current object.
	 */
	private void loadParentInfo(String parentId, JSONObject json)
			throws Exception {
		if (StringUtil.isNull(parentId)) {
			return;
		}

		JSONArray parentsObj = new JSONArray();
		JSONObject currObj = new JSONObject();
		// The top category rule has no parents. Only current is filled, from the rule map.
		if (parentId.equals("rules_category")) {
			Map<String, Object> categoryMap = PluginUtil.getRule("category");
			currObj.put("text", ResourceUtil.getString((String) categoryMap.get("text")));
			currObj.put("value", "rules_" + categoryMap.get("name"));
		} else if (parentId.startsWith("category_modelName_")) {
			String modelName = parentId.substring("category_modelName_".length());
			currObj.put("text",
					ResourceUtil.getString(SysDataDict.getInstance().getModel(modelName).getMessageKey()));
			currObj.put("value", parentId);

			Map<String, Object> categoryMap = PluginUtil.getRule("category");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("text", ResourceUtil.getString((String) categoryMap.get("text")));
			jsonObject.put("value", "rules_" + categoryMap.get("name"));
			parentsObj.add(jsonObject);
		} else if (parentId.startsWith("category_followId_")) {
			String followId = parentId.substring("category_followId_".length());
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName("com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig");
			String whereBlock = "sysFollowPersonConfig.follower.fdId=:followerId " +
					" and sysFollowPersonConfig.fdType=:fdType" +
					" and sysFollowPersonConfig.fdFollowId=:fdFollowId";
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("followerId", UserUtil.getUser().getFdId());
			hqlInfo.setParameter("fdType", "category");
			hqlInfo.setParameter("fdFollowId", followId);
			// Takes the first matching config. If the user no longer follows this id, get(0)
			// throws, and criteria catches that as an error message.
			SysFollowPersonConfig config = (SysFollowPersonConfig) this
					.getServiceImp(null).findList(hqlInfo).get(0);
			// A followed category gets a two-level path: the category rule, then its model, with
			// the category's own name as current.
			parentsObj.add(JSONObject.fromObject("{'text':'" + ResourceUtil
					.getString("sysFollow.rule.category", "sys-follow") + "'"
					+ ",'value':'rules_category'}"));
			JSONObject object = new JSONObject();
			object.put("text", ResourceUtil.getString(SysDataDict.getInstance()
					.getModel(config.getFdModelName()).getMessageKey()));
			object.put("value", "category_modelName_" + config.getFdModelName());
			parentsObj.add(object);
			currObj.put("text", config.getFdFollowName());
			currObj.put("value", parentId);
		} else if (parentId.startsWith("tag_followId_")) {
			String followId = parentId.substring("tag_followId_".length());
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName("com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig");
			String whereBlock = "sysFollowPersonConfig.follower.fdId=:followerId " +
					" and sysFollowPersonConfig.fdType=:fdType" +
					" and sysFollowPersonConfig.fdFollowId=:fdFollowId";
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("followerId", UserUtil.getUser().getFdId());
			hqlInfo.setParameter("fdType", "tag");
			hqlInfo.setParameter("fdFollowId", followId);
			SysFollowPersonConfig config = (SysFollowPersonConfig) this
					.getServiceImp(null).findList(hqlInfo).get(0);
			// A followed tag has only the tag rule as its parent.
			parentsObj.add(JSONObject.fromObject("{'text':'" + ResourceUtil
					.getString("sysFollow.rule.tag", "sys-follow") + "'"
					+ ",'value':'rules_tag'}"));
			currObj.put("text", config.getFdFollowName());
			currObj.put("value", parentId);
		}

		json.put("parents", parentsObj);
		json.put("current", currObj);
	}

	/**
	 * 获取当前用户关注的标签信息
	 */
	public ActionForward getDocTagNames(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Lists the user's followed tags in the same value format as the rules_tag branch of
		// criteria. Unlike criteria, it drops duplicate entries and calls mapping.findForward
		// directly.
		TimeCounter.logCurrentTime("Action-getTagNames", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			HQLInfo hql = new HQLInfo();
			hql.setModelName("com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig");
			hql.setSelectBlock(" sysFollowPersonConfig.fdFollowId,sysFollowPersonConfig.fdFollowName");
			hql.setGetCount(false);
			hql.setWhereBlock("sysFollowPersonConfig.follower.fdId=:followerId and sysFollowPersonConfig.fdType=:fdType");
			hql.setParameter("followerId", UserUtil.getUser().getFdId());
			hql.setParameter("fdType", "tag");
			List<Object[]> configObjectList = (List<Object[]>) this
					.getServiceImp(request).findList(hql);
			JSONArray array = new JSONArray();
			for (Object[] configObject : configObjectList) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("text", configObject[1]);
				jsonObj.put("value", "tag_followId_" + configObject[0]);
				// The duplicate check compares whole text/value objects by scanning the array, so
				// two tags with the same id but different names are both kept.
				if (!array.contains(jsonObj)) {
					array.add(jsonObj);
				}
			}
			request.setAttribute("lui-source", array);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getTagNames", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("lui-source");
	}

}
