/*
 * Serves the latest ask topics to portlets, either as a paged list for the data view or as a JSON
 * array for the lui-source view. Both entry points read the row size from config or from the
 * request, then let changeFindPageHQLInfo apply the category filter, the sort and the status
 * filter chosen by the type parameter, and finally page through the topic service. The category
 * service and parent property hooks return null, because only topics are queried here. Errors are
 * gathered into messages and routed to the failure page.
 */
package com.selnotix.kmss.kms.ask.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.ask.model.KmsAskConfig;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.service.IKmsAskTopicService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.util.DateIntervalShowUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsAskPortletAction extends DataAction {
	protected IKmsAskTopicService kmsAskTopicService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsAskTopicService == null) {
			kmsAskTopicService = (IKmsAskTopicService) getBean(
					"kmsAskTopicService");
		}
		return kmsAskTopicService;
	}

	@Override
	protected IBaseService getCategoryServiceImp(
			HttpServletRequest request) {
		return null;
	}

	@Override
	protected String getParentProperty() {
		return null;
	}

	public ActionForward getLatestAsk(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// The configured row size is the default; a rowsize parameter overrides it, and a
			// non-numeric value throws and leads to the failure page.
			int rowsize = SysConfigParameters.getRowSize();
			String s_rowsize = request.getParameter(
					"rowsize");
			if (StringUtil.isNotNull(s_rowsize)) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setRowSize(rowsize);
			changeFindPageHQLInfo(request, hqlInfo);
			Page page = getServiceImp(request).findPage(hqlInfo);
			// Each flag tells the view whether to show that column, read from the request
			// parameter of the same name.
			showRow(request, "s_money");
			showRow(request, "s_status");
			showRow(request, "s_reply");
			showRow(request, "s_time");
			showRow(request, "s_category");
			// Under the queryPage attribute, the data view gets a page built without a total
			// count, because changeFindPageHQLInfo turns counting off.
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-index", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("data", mapping, form, request, response);
		}
	}

	/**
	 * Sets the attribute to true only when the parameter is exactly "true"; "TRUE", "1" or a
	 * missing value all give false.
	 */
	private void showRow(HttpServletRequest request, String row) {
		String s_row = request.getParameter(row);
		if (StringUtil.isNotNull(s_row) && "true".equals(s_row)) {
			request.setAttribute(row, true);
		} else {
			request.setAttribute(row, false);
		}
	}

	public ActionForward getLatestAskClassic(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			int rowsize = SysConfigParameters.getRowSize();
			String s_rowsize = request.getParameter(
					"rowsize");
			if (StringUtil.isNotNull(s_rowsize)) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setRowSize(rowsize);
			changeFindPageHQLInfo(request, hqlInfo);
			// Only the current page's list is used, so its size is at most the row size.
			List<KmsAskTopic> askList = getServiceImp(request)
					.findPage(hqlInfo).getList();
			JSONArray datas = new JSONArray();
			// Each topic becomes one entry with its title, reply count, poster, a date formatted
			// for the request locale, category name and link, and a view link. A topic without a
			// poster or category would fail here.
			for (KmsAskTopic topic : askList) {
				JSONObject json = new JSONObject();
				json.put("text", topic.getDocSubject());
				json.put("otherinfo",
						" (" + ResourceUtil.getString("kmsAskTopic.replyCount",
								"kms-ask")
								+ topic.getFdReplyCount() + ") ");
				json.put("creator", topic.getFdPoster().getFdName());
				String postDate = DateIntervalShowUtil.convertDateToString(
						topic.getFdPostTime(), request.getLocale());
				json.put("created", postDate);
				json.put("catename", topic.getFdKmsAskCategory().getFdName());
				json.put("catehref",
						"/kms/ask/?categoryId=" + topic.getFdKmsAskCategory().getFdId());
				json.put("href",
						"/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId=" + topic.getFdId());
				datas.add(json);
			}
			request.setAttribute("lui-source", datas);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("lui-source", mapping, form, request,
					response);
		}
	}

	/**
	 * 按条件过滤(供portlet调用)
	 * 
	 * @param request
	 * @param hqlInfo
	 * @throws Exception
	 */
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Starts from an always-true condition so that each filter can be appended with "and"
		// whatever the order.
		String fdCategoryId = request.getParameter("fdCategoryId");
		String type = request.getParameter("type");

		String whereBlock = "1=1";

		if (StringUtil.isNotNull(fdCategoryId)) {
			// The category filter matches any topic whose category hierarchy id contains the given
			// id, so topics in subcategories are included as well.
			whereBlock += " and kmsAskTopic.fdKmsAskCategory.fdHierarchyId like :fdCategoryId";
			hqlInfo.setParameter("fdCategoryId", "%" + fdCategoryId + "%");
		}
		
		// An unknown or missing type sets no sort order and no status filter, leaving only the
		// category condition.
		if ("highScore".equals(type)) {
			hqlInfo.setOrderBy("kmsAskTopic.fdScore DESC");
			// When a top score is configured, only topics at or above it are listed, highest
			// first; a non-numeric config value throws.
			String topScore = new KmsAskConfig().getFdTopScore();
			if (StringUtil.isNotNull(topScore)) {
				int _topScore = Integer.parseInt(topScore);
				whereBlock += " and kmsAskTopic.fdScore >= :topScore ";
				hqlInfo.setParameter("topScore", _topScore);
			}
		} else if ("hot".equals(type)) {
			// Hot means the topics with the most replies come first.
			hqlInfo.setOrderBy("kmsAskTopic.fdReplyCount DESC");
		} else if ("new".equals(type)) {
			hqlInfo.setOrderBy("kmsAskTopic.fdPostTime DESC");
		} else if ("best".equals(type)) {
			hqlInfo.setOrderBy("kmsAskTopic.fdPostTime DESC");
			whereBlock += " and kmsAskTopic.fdStatus=:fdStatus";
			hqlInfo.setParameter("fdStatus", Integer.valueOf(1));
		} else if ("resolve".equals(type)) {
			hqlInfo.setOrderBy("kmsAskTopic.fdPostTime DESC");
			whereBlock += " and kmsAskTopic.fdStatus=:fdStatus";
			hqlInfo.setParameter("fdStatus", Integer.valueOf(2));
		} else if ("unresolve".equals(type)) {
			hqlInfo.setOrderBy("kmsAskTopic.fdPostTime DESC");
			whereBlock += " and kmsAskTopic.fdStatus=:fdStatus";
			hqlInfo.setParameter("fdStatus", Integer.valueOf(0));
		}

		// Skipping the count query means the returned page has no total row count.
		hqlInfo.setGetCount(false);
		hqlInfo.setWhereBlock(whereBlock);
	}

}
