/*
 * Feeds the mall portal widgets by passing each request to the thirdMallPortalDataService data
 * bean and reshaping what it returns. All three actions read the first element of the returned
 * list as a JSON envelope. listCate and listData use its data array only when status is "2" and
 * otherwise return an empty list. listCate turns categories into links to listData and puts an
 * "all" entry first; listData prefixes pictures with the mall domain and may append a "more" item;
 * downloadTmpl hands the envelope over unchanged. Any exception leads to the failure page with the
 * collected messages.
 */
package com.selnotix.kmss.third.mall.action;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.third.mall.util.MallUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ThirdMallPortalAction extends ExtendAction {

	private IXMLDataBean thirdMallPortalDataService;

	/**
	 * The data bean is resolved on first use and cached in the field.
	 */
	protected IXMLDataBean getMallPortalDataService() {
		if (thirdMallPortalDataService == null) {
			thirdMallPortalDataService = (IXMLDataBean) getBean("thirdMallPortalDataService");
		}
		return thirdMallPortalDataService;
	}
	
	public ActionForward listCate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-listCate", true, getClass());
		KmssMessages messages = new KmssMessages();
		String type = request.getParameter("type");
		// The link ends in cateId= so that each category's fdId can be appended; type is inserted
		// as given, so a missing parameter becomes the text "null".
		String url = "/third/mall/thirdMallPortal.do?method=listData&orderby=docCreateTime&ordertype=down&type=" + type + "&cateId=";
		try {
			RequestContext requestContext = new RequestContext(request);
			List rtnData = getMallPortalDataService().getDataList(requestContext);
			// An empty or null result from the data bean is passed on as it is.
			if (!ArrayUtil.isEmpty(rtnData)) {
				JSONObject obj = (JSONObject) rtnData.get(0);
				// 判断返回状态，返回状态为 2 代表数据有效，否则直接返回空数据
				if (obj.containsKey("status") && "2".equals(obj.getString("status"))) {
					List dataList = (List) obj.get("data");
					if (!ArrayUtil.isEmpty(dataList)) {
						String cateType= null;
						for (int i = 0; i < dataList.size(); i++) {
							JSONObject objInfo = (JSONObject) dataList.get(i);
							// Only the first item's cateType is kept for the "all" entry; remove
							// takes each item's own cateType out of the output and puts it into
							// its link, e.g. fdId "a1" with cateType "3" gives
							// ...cateId=a1&cateType=3.
							if (cateType == null) {
								cateType = objInfo.getString("cateType");
							}
							objInfo.put("url", url + objInfo.getString("fdId") + "&cateType=" + objInfo.remove("cateType"));
						}
						rtnData = dataList;
						// 数据不为空时，加上全部分类
						JSONObject objInfo = new JSONObject();
						// 全部分类使用首条数据的分类类型
						objInfo.put("text", ResourceUtil.getString("third-mall:thirdMall.all"));
						// The "all" entry leaves cateId empty, is preselected, and is inserted at
						// index 0 of the same list taken from the envelope.
						objInfo.put("url", url + "&cateType="+cateType);
						objInfo.put("selected", true);
						rtnData.add(0, objInfo);
					} else { // 数据为空
						rtnData = Collections.EMPTY_LIST;
					}
				} else {
					rtnData = Collections.EMPTY_LIST;
				}
			}
			request.setAttribute("lui-source", rtnData);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listCate", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

	public ActionForward listData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-listData", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			RequestContext requestContext = new RequestContext(request);
			List rtnData = getMallPortalDataService().getDataList(requestContext);
			if (!ArrayUtil.isEmpty(rtnData)) {
				JSONObject obj = (JSONObject) rtnData.get(0);
				// 判断返回状态，返回状态为 2 代表数据有效，否则直接返回空数据
				if (obj.containsKey("status") && "2".equals(obj.getString("status"))) {
					List dataList = (List) obj.get("data");
					if (!ArrayUtil.isEmpty(dataList)) {
						// The trailing slash is stripped so that picture paths starting with "/"
						// do not double it, e.g. domain "d/" and pic "/p.png" become "d/p.png".
						String domain = MallUtil.MALL_DOMMAIN;
						if (domain.endsWith("/")) {
							domain = domain.substring(0, domain.length() - 1);
						}
						String versionId = null;
						for (int i = 0; i < dataList.size(); i++) {
							JSONObject objInfo = (JSONObject) dataList.get(i);
							// Overwritten on every pass, so the "more" item carries the last
							// item's versionId.
							versionId = objInfo.getString("versionId");
							if (objInfo.containsKey("pic") && StringUtil.isNotNull(objInfo.getString("pic"))) {
								objInfo.put("pic", domain + objInfo.getString("pic"));
							}
						}
						String rowSize = request.getParameter("rowsize");
						// 数据条数为分页数时，代表有更多数据，增加更多按钮数据
						if (StringUtil.isNotNull(rowSize) && !ArrayUtil.isEmpty(dataList) && Integer.valueOf(rowSize).equals(dataList.size())) {
							JSONObject moreObj = new JSONObject();
							moreObj.put("fdId", "more");
							moreObj.put("fdName", ResourceUtil.getString("operation.more"));
							String absPath = ResourceUtil.getKmssConfigString("kmss.urlPrefix");
							// The portal base path is normalised to end with "/" before the page
							// uses it.
							if (!absPath.endsWith("/")) {
								absPath += "/";
							}
							moreObj.put("versionId", versionId);
							moreObj.put("absPath", absPath);
							moreObj.put("url",MallUtil.getPortalDataUri());
							dataList.add(moreObj);
						}
						rtnData = dataList;
					} else { // 数据为空
						rtnData = Collections.EMPTY_LIST;
					}
				} else {
					rtnData = Collections.EMPTY_LIST;
				}
			}
			request.setAttribute("lui-source", rtnData);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listData", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

	public ActionForward downloadTmpl(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-downloadTmpl", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			RequestContext requestContext = new RequestContext(request);
			List rtnData = getMallPortalDataService().getDataList(requestContext);
			// No status check here: the first element is returned as it is, or an empty object
			// when nothing came back.
			JSONObject result = new JSONObject();
			if (!ArrayUtil.isEmpty(rtnData)) {
				result = (JSONObject) rtnData.get(0);
			}
			request.setAttribute("lui-source", result);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-downloadTmpl", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// These actions work only through the data bean, so no base service is supplied.
		return null;
	}

}
