/*
 * Web action for RSS feed entries, built on top of the create, list and view handling inherited
 * from ExtendAction. A cateid parameter presets a new entry's category and also filters the list
 * page, which defaults to ascending fdOrder. The read method passes a stored entry's link to its
 * view. The proxy method relays a remote feed to the browser, but only for a URL that exactly
 * equals some stored entry's link and uses http or https; the remote body is streamed straight
 * into the response. Both services are looked up by bean name on first use and cached in fields.
 */
package com.selnotix.kmss.sys.rss.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.rss.forms.SysRssMainForm;
import com.selnotix.kmss.sys.rss.model.SysRssCategory;
import com.selnotix.kmss.sys.rss.model.SysRssMain;
import com.selnotix.kmss.sys.rss.service.ISysRssCategoryService;
import com.selnotix.kmss.sys.rss.service.ISysRssMainService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class SysRssMainAction extends ExtendAction {
	private Log logger = LogFactory.getLog(this.getClass());

	protected ISysRssMainService sysRssMainService;
	protected ISysRssCategoryService sysRssCategoryService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysRssMainService == null) {
			sysRssMainService = (ISysRssMainService) getBean("sysRssMainService");
		}
		return sysRssMainService;
	}

	/**
	 * Same lazy bean lookup as getServiceImp, kept separately so category lookups do not go
	 * through the entry service.
	 */
	protected ISysRssCategoryService getCategoryService() {
		if (sysRssCategoryService == null) {
			sysRssCategoryService = (ISysRssCategoryService) getBean("sysRssCategoryService");
		}
		return sysRssCategoryService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		SysRssMainForm newForm = (SysRssMainForm) super.createNewForm(mapping,
				form, request, response);
		String cateid = request.getParameter("cateid");
		if (StringUtil.isNotNull(cateid)) {
			SysRssCategory category = (SysRssCategory) this
					.getCategoryService().findByPrimaryKey(cateid);
			newForm.setDocCategoryId(category.getFdId());
			newForm.setDocCategoryName(category.getFdName());
		}
		return newForm;
	}

	protected String getFindPageOrderBy(HttpServletRequest request,
			String curOrderBy) throws Exception {
		// When the caller supplies no ordering, entries are listed by fdOrder ascending.
		if (StringUtil.isNull(curOrderBy)) {
			curOrderBy = "sysRssMain.fdOrder asc";
		}
		logger.debug("curOrderBy = " + curOrderBy);
		return curOrderBy;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The base class fills the HQL first, so its where block is kept and only extended here.
		super.changeFindPageHQLInfo(request, hqlInfo);
		String cateid = request.getParameter("cateid");
		String whereBlock = hqlInfo.getWhereBlock();
		// A "1=1 " seed lets the category clause always begin with "and". For example, an empty
		// block plus cateid=abc becomes "1=1  and sysRssMain.docCategory.fdId = :cateid " with abc
		// bound as a parameter.
		if (StringUtil.isNull(whereBlock)) {
			whereBlock = "1=1 ";
		}

		if (!StringUtil.isNull(cateid)) {
			whereBlock += " and sysRssMain.docCategory.fdId = :cateid ";
			hqlInfo.setParameter("cateid", cateid);
		}
		hqlInfo.setWhereBlock(whereBlock);
	}

	/**
	 * Loads the entry whose id is in cid and sets its fdLink as the rssUrl request attribute. Any
	 * exception during the lookup is collected into messages and sends the user to the failure
	 * forward. Without a cid, it goes to read with no rssUrl set.
	 */
	public ActionForward read(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-read", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String cid = request.getParameter("cid");
			if (StringUtil.isNotNull(cid)) {
				SysRssMain rss = (SysRssMain) getServiceImp(request)
						.findByPrimaryKey(cid);
				request.setAttribute("rssUrl", rss.getFdLink());
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-read", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("read", mapping, form, request, response);
		}
	}

	/**
	 * Returns null so no view is rendered; the response body is whatever copyToClient wrote. If
	 * url is empty or matches no stored link, nothing is written.
	 */
	public ActionForward proxy(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-proxy", true, getClass());
		String urlString = request.getParameter("url");
		if (StringUtil.isNotNull(urlString) && isRssLink(request, urlString)) {
			if (log.isDebugEnabled())
				log.debug("代理访问链接 url = " + urlString);
			copyToClient(urlString, response);
		}
		TimeCounter.logCurrentTime("Action-proxy", false, getClass());
		return null;
	}

	/**
	 * True only if the query finds at least one entry whose fdLink equals the given string; the
	 * string is bound as a parameter, not pasted into the HQL.
	 */
	private boolean isRssLink(HttpServletRequest request, String urlString)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysRssMain.fdLink = :fdLink");
		hqlInfo.setParameter("fdLink", urlString);
		return !getServiceImp(request).findList(hqlInfo).isEmpty();
	}

	private void copyToClient(String urlString, HttpServletResponse response) {
		InputStream input = null;
		OutputStream output = null;
		try {
			// A syntactically bad URL throws MalformedURLException here and ends the method
			// silently through the catch below.
			URL url = new URL(urlString);
			String protocol = url.getProtocol();
			// Protocols other than http and https, such as file or ftp, are refused before any
			// connection is opened.
			if (!"http".equalsIgnoreCase(protocol)
					&& !"https".equalsIgnoreCase(protocol)) {
				return;
			}
			URLConnection urlConnection = url.openConnection();
			// The feed is always served as XML, keeping only the charset the source sent, and
			// the browser may neither sniff another type nor run script from it.
			String remoteType = urlConnection.getContentType();
			// Locale.ENGLISH keeps lowercasing independent of the server locale. For example, a
			// remote "application/rss+xml; Charset=UTF-8" gives "text/xml;Charset=UTF-8" because
			// the substring is cut from the original text. A null type gives plain "text/xml".
			int charsetIndex = remoteType == null ? -1 : remoteType.toLowerCase(
					Locale.ENGLISH).indexOf("charset=");
			response.setContentType(charsetIndex < 0 ? "text/xml" : "text/xml;"
					+ remoteType.substring(charsetIndex));
			response.setHeader("X-Content-Type-Options", "nosniff");
			response.setHeader("Content-Security-Policy", "sandbox");
			// Headers are all set before the body is opened, since they cannot change once the
			// response starts being written.
			input = urlConnection.getInputStream();
			output = response.getOutputStream();
			IOUtils.copy(input, output);
			output.flush();
		} catch (MalformedURLException e) {
			// Bad URLs and I/O failures end the copy without any error response; bytes already
			// copied stay sent.
			return;
		} catch (IOException e) {
			return;
		} finally {
			// closeQuietly skips null streams and swallows close errors, so an early return before
			// either stream opened is harmless.
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(output);
		}
	}
}
