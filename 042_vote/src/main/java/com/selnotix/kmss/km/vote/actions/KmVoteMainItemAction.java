/*
 * Handles image uploads for vote options. uploadOptionImage hands storage to the item service,
 * which returns a script string. For a client type of -1 that script is written as-is; for any
 * other client type its four quoted arguments are repackaged as a JSON object with type, text,
 * index and url. A failure is logged and answered in the same two shapes with a resource-based
 * error text. The response is written directly, and null is returned so no forward follows.
 */
package com.selnotix.kmss.km.vote.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.km.vote.forms.KmVoteMainItemForm;
import com.selnotix.kmss.km.vote.service.IKmVoteMainItemService;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmVoteMainItemAction extends ExtendAction {

	protected IKmVoteMainItemService kmVoteMainItemService;
	
	private final static Log LOGGER = LogFactory.getLog(KmVoteMainItemAction.class);

	@Override
	protected IKmVoteMainItemService getServiceImp(HttpServletRequest request) {
		if (kmVoteMainItemService == null) {
			kmVoteMainItemService = (IKmVoteMainItemService) getBean(
					"kmVoteMainItemService");
		}
		return kmVoteMainItemService;
	}
	
	/**
	 * 上传选项图片
	 */
	public ActionForward uploadOptionImage(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		// The encoding must be set before getWriter is called, otherwise the writer would not use
		// UTF-8.
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		String index = request.getParameter("index");
		String script = null;
		int type = MobileUtil.getClientType(new RequestContext(request));
		try {
			script = getServiceImp(request).addUploadOptionImage((KmVoteMainItemForm)form,index,request.getContextPath());
			if (type > -1) {
				// The arguments are taken between the first "(" and the first ")" and split at
				// commas, and the first four values are read as type, text, index and url. For
				// example, uploadTip('ok','done','3','/a.png') gives type=ok, text=done, index=3,
				// url=/a.png once the quotes are removed.
				String str = script.substring(script.indexOf("(") + 1,
						script.indexOf(")"));
				String[] arr = str.split(",");
				JSONObject result = new JSONObject();
				result.put("type", arr[0].replaceAll("'", ""));
				result.put("text", arr[1].replaceAll("'", ""));
				result.put("index", arr[2].replaceAll("'", ""));
				result.put("url", arr[3].replaceAll("'", ""));
				out.print(result.toString());
			} else {
				out.print(script);
			}
		} catch(Exception e) {
			e.printStackTrace();
			LOGGER.error("上传选项图片异常", e);
			// The error reply mirrors the success format for the client: JSON with an empty url,
			// or an uploadTip call with 'error' as its type.
			if (type > -1) {
				JSONObject result = new JSONObject();
				result.put("type", "error");
				result.put("text", ResourceUtil.getString("kmVoteMainItem.uploadError", "km-vote"));
				result.put("index", index);
				result.put("url", "");
				out.print(result.toString());
			} else {
				// The index comes from the request and is placed inside a quoted script argument,
				// so it is escaped for JavaScript here; the JSON branch relies on JSONObject to
				// quote the value.
				out.print(
						"<script>parent.uploadTip('error','"
						+ ResourceUtil.getString("kmVoteMainItem.uploadError","km-vote")
						+ "','" + StringEscapeUtils.escapeJavaScript(index) + "','');</script>");
			}
		}
		return null;
	}
}
