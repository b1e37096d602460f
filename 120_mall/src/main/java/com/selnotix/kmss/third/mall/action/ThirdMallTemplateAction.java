/*
 * Handles web requests for mall template pages: an index page plus three list actions that each
 * fetch data from the "thirdMallTemplateDataService" bean, reshape its JSON and store it as a
 * request attribute for the forwarded view. The list actions share one pattern: timing is logged
 * on entry and exit, any exception is collected into KmssMessages, and a message set with errors
 * sends the request to the "failure" forward instead of the normal view. Picture IDs in returned
 * items become full download addresses by putting MallUtil.MALL_DOMMAIN and downLoadUrl in front
 * of them.
 */
package com.selnotix.kmss.third.mall.action;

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
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ThirdMallTemplateAction extends ExtendAction {

	/**
	 * Path prefix to which a picture ID is appended; getDataList and getList then put
	 * MallUtil.MALL_DOMMAIN in front of the result.
	 */
	private static final String downLoadUrl = "/km/reuse/mobile/kmReusePublicMobileAction.do?method=downloadPic&fdId=";

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Returns no service; the actions here get their data from a Spring bean looked up by name
		// instead.
		return null;
	}

	public ActionForward index(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The createUrl parameter arrives URL-encoded and is decoded as UTF-8; when it is absent
		// the attribute is set to null.
		String createUrl = request.getParameter("createUrl");
		if (createUrl != null) {
			createUrl = URLDecoder.decode(createUrl, "UTF-8");
		}
		request.setAttribute("createUrl", createUrl);
		// 判断网络
		String reachable = MallUtil.reachable();
		request.setAttribute("network", reachable);
		// 判断是否认证
		boolean isAuth = MallUtil.enableMall("sys_xform");
		request.setAttribute("isAuth", isAuth);

		return getActionForward("index.4m", mapping, form, request, response);
	}

	public ActionForward listIndustry(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-listIndustry", true, getClass());
		KmssMessages messages = new KmssMessages();
		String version = MallUtil.getVersion();
		// Each industry link is this URL with the item's fdId appended, e.g. version "v" and fdId
		// "x" give ...&version=v&orderby=docCreateTime&ordertype=down&industryId=x.
		String url = "/third/mall/thirdMallTemplate.do?method=getDataList&type=1&version="
				+ version + "&orderby=docCreateTime&ordertype=down&industryId=";
		try {
			IXMLDataBean mysource = (IXMLDataBean) SpringBeanUtil
					.getBean("thirdMallTemplateDataService");
			List rtnData = mysource.getDataList(new RequestContext(request));
			List emptyArr = new JSONArray();
			// When the service returns an empty result, rtnData reaches the view unchanged;
			// otherwise only a first element whose status is "2" and whose data list is non-empty
			// yields entries, and every other case becomes an empty JSON array.
			if (!ArrayUtil.isEmpty(rtnData)) {
				JSONObject obj = (JSONObject) rtnData.get(0);
				if (obj.containsKey("status")) {
					String status = obj.getString("status");
					if ("2".equals(status)) {
						// 只要2的数据
						List dataList = (List) obj.get("data");
						if (!ArrayUtil.isEmpty(dataList)) {
							for (int i = 0; i < dataList.size(); i++) {
								JSONObject objInfo = (JSONObject) dataList
										.get(i);
								objInfo.accumulate("url",
										url + objInfo.getString("fdId"));
								// Only the first industry is flagged as selected, and every entry
								// gets a pageSize of 9.
								if (i == 0) {
									objInfo.accumulate("selected", true);
								}
								objInfo.accumulate("pageSize", 9);
							}
							rtnData = dataList;
						} else {
							rtnData = emptyArr;
						}
					} else {
						rtnData = emptyArr;
					}
				} else {
					rtnData = emptyArr;
				}
			}
			request.setAttribute("lui-source", rtnData);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listIndustry", false, getClass());
		// On any caught exception the messages are saved to the return page with one button and
		// the failure view is shown.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Fetches one page of templates and exposes the whole first result object, not just its data
	 * array, as "queryPage" for the list.4m view.
	 */
	public ActionForward getDataList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-getDataList", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			IXMLDataBean mysource = (IXMLDataBean) SpringBeanUtil
					.getBean("thirdMallTemplateDataService");
			List rtnData = mysource.getDataList(new RequestContext(request));
			if (!ArrayUtil.isEmpty(rtnData)) {
				JSONObject data = (JSONObject) rtnData.get(0);
				JSONArray dataArr = (JSONArray) data.get("data");
				if (!ArrayUtil.isEmpty(dataArr)) {
					for (Object obj : dataArr) {
						JSONObject info = (JSONObject) obj;
						String pic = info.getString("pic");
						String mobilePic = info.getString("mobilePic");
						// Example: a pic value "p1" becomes MALL_DOMMAIN + downLoadUrl + "p1";
						// values failing StringUtil.isNotNull are left as they are.
						if (StringUtil.isNotNull(pic)) {
							String pcPreviewUrl = downLoadUrl + pic;
							info.put("pic", MallUtil.MALL_DOMMAIN
									+ pcPreviewUrl);
						}
						if (StringUtil.isNotNull(mobilePic)) {
							String mobilePreviewUrl = downLoadUrl + mobilePic;
							info.put("mobilePic", MallUtil.MALL_DOMMAIN
									+ mobilePreviewUrl);
						}
					}
				}

				// If the service returns nothing, queryPage is never set, yet the list view is
				// still forwarded.
				request.setAttribute("queryPage", data);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getDataList", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("list.4m", mapping, form, request, response);
	}

	/**
	 * Works like getDataList, but puts only the data array under "lui-source" and may append a
	 * "more" entry.
	 */
	public ActionForward getList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-getList", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			IXMLDataBean mysource = (IXMLDataBean) SpringBeanUtil
					.getBean("thirdMallTemplateDataService");
			List rtnData = mysource.getDataList(new RequestContext(request));
			String rowSize = request.getParameter("rowsize");
			JSONArray dataArr = new JSONArray();
			if (!ArrayUtil.isEmpty(rtnData)) {
				JSONObject data = (JSONObject) rtnData.get(0);
				dataArr = (JSONArray) data.get("data");
				if (!ArrayUtil.isEmpty(dataArr)) {
					for (Object obj : dataArr) {
						JSONObject info = (JSONObject) obj;
						String pic = info.getString("pic");
						String mobilePic = info.getString("mobilePic");
						if (StringUtil.isNotNull(pic)) {
							String pcPreviewUrl = downLoadUrl + pic;
							info.put("pic", MallUtil.MALL_DOMMAIN
									+ pcPreviewUrl);
						}
						if (StringUtil.isNotNull(mobilePic)) {
							String mobilePreviewUrl = downLoadUrl + mobilePic;
							info.put("mobilePic", MallUtil.MALL_DOMMAIN
									+ mobilePreviewUrl);
						}
					}
				}

				// A "more" entry is appended only when the page is exactly full, e.g. rowsize 9
				// with 9 items gives 10 entries while 8 items add nothing; a non-numeric rowsize
				// throws inside the try and ends on the failure view.
				if (StringUtil.isNotNull(rowSize) &&
						!ArrayUtil.isEmpty(dataArr) &&
						Integer.valueOf(rowSize).equals(dataArr.size())) {
					// 分页显示时，如果是临界点显示
					// 添加更多跳转
					JSONObject moreObj = new JSONObject();
					moreObj.accumulate("fdId", "more");
					moreObj.accumulate("fdName", "更多");
					String absPath = ResourceUtil
							.getKmssConfigString("kmss.urlPrefix");
					// The configured URL prefix is made to end with a slash before being stored as
					// absPath next to the relative more URI.
					if (!absPath.endsWith("/")) {
						absPath += "/";
					}

					moreObj.accumulate("absPath", absPath);
					moreObj.accumulate("url", MallUtil.getMallTemplateMoreUri());
					dataArr.add(moreObj);
				}

			} else {
				rtnData = new JSONArray();
			}

			// When the service returns nothing, dataArr is still the empty JSON array created
			// above.
			request.setAttribute("lui-source", dataArr);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getList", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

}
