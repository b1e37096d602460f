/*
 * Builds the HTML page for a Word print preview that shows the content of one audit-opinion
 * control. doGet takes three path segments from getParams and, only when all three are present,
 * asks the form template service for the control's display content. It then rewrites the first
 * image src to the loadImage data action and wraps the result with genHTMLSource; otherwise the
 * page body is empty.
 */
package com.selnotix.kmss.sys.print.servlet;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 打印word预览 后台 加载审批意见并替换图片路径
 */
public class SysPrintWordServlet extends HttpServlet {

	private static final Logger logger = LoggerFactory
			.getLogger(SysPrintWordServlet.class);

	/**
	 * The service bean is looked up from the web application context on every request, not cached
	 * in the servlet.
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		ApplicationContext ctx = WebApplicationContextUtils
				.getWebApplicationContext(this.getServletContext());
		ISysFormTemplateService sysFormTemplateService = (ISysFormTemplateService) ctx
				.getBean("sysFormTemplateService");

		PrintWriter printWriter = null;
		Map<String, String> map = getParams(request); // 取得对应的Id
		String controlId = map.get("fdId"); // 审批意见控件
		String fdModelId = map.get("fdModelId");
		String extendFilePath = map.get("extendFilePath");
		String content = "";
		try {
			response.setContentType("text/html;charset=UTF-8");
			printWriter = response.getWriter();
			if (StringUtil.isNotNull(controlId)
					&& StringUtil.isNotNull(fdModelId)
					&& StringUtil.isNotNull(extendFilePath)) {
				// The request is marked with printRequest=true before it is handed to the service
				// call.
				request.setAttribute("printRequest", "true");
				content = sysFormTemplateService.getAuditShowContent(fdModelId,
						controlId, extendFilePath, request);
				// Only the first "src=" is rewritten, and one found at index 0 is left alone
				// because the test is strictly greater than zero.
				if (content != null && content.indexOf("src=") > 0) {
					String content1 = content.substring(0,
							content.indexOf("src="));
					// The offset 5 skips "src=" plus its opening quote; for "<img
					// src='/a?x&fdId=9' alt='p.jpg'>", content1 is "<img " and content2 starts at
					// "/a?x".
					String content2 = content.substring(
							content.indexOf("src=") + 5, content.length());

					String newSrc = StringUtil
							.formatUrl("/sys/print/data/sysPrintWordData.do?method=loadImage");
					// Everything before "&fdId=" is swapped for the loadImage URL, so the fdId
					// query and the rest of the tag are kept.
					content2 = content2.replace(
							content2.substring(0, content2.indexOf("&fdId=")),
							newSrc);

					// The offset 5 skips "alt=" and its quote, so the text up to the next single
					// quote is the alt value, here "p.jpg".
					String content3 = content2.substring(
							content2.indexOf("alt=") + 5, content2.length());

					// A "${picPath}" placeholder in the rewritten remainder is filled with that
					// alt value.
					content = content1 + " src='"
							+ content2.replace("${picPath}",
							content3.substring(0, content3.indexOf("'")));
					// Every img tag in the content, not just the rewritten one, gets a fixed
					// 100x75 size.
					content = content.replace("<img",
							"<img width='100' height='75'");
				}

			}
			printWriter.print(genHTMLSource(content));

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("获取打印页面审批意见失败:" + e.getMessage(), e);
			printWriter.print(genHTMLSource(content));
		} finally {
			if (printWriter != null) {
				printWriter.flush();
				printWriter.close();
			}
		}
	}

	/**
	 * Splits a path such as "/ctx/word/file/a1/m2/x/y.doc" into fdId "a1", fdModelId "m2" and
	 * extendFilePath "x/y.doc", which keeps later slashes. Missing segments become "". Without
	 * "/word/file/" the map stays empty and every lookup returns null.
	 */
	private Map<String, String> getParams(HttpServletRequest request) {
		String uri = request.getRequestURI();
		Map<String, String> map = new HashMap<String, String>();
		String fdId = "";
		String fdModelId = "";
		String extendFilePath = "";
		if (uri.indexOf("/word/file/") > -1) {
			// 11 is the length of "/word/file/".
			uri = uri.substring(uri.indexOf("/word/file/") + 11, uri.length());
			if (uri.indexOf("/") > -1) {
				fdId = uri.substring(0, uri.indexOf("/"));
				uri = uri.substring(uri.indexOf("/") + 1, uri.length());
				if (uri.indexOf("/") > -1) {
					fdModelId = uri.substring(0, uri.indexOf("/"));
					extendFilePath = uri.substring(uri.indexOf("/") + 1,
							uri.length());
				}
			}
			map.put("fdId", fdId);
			map.put("fdModelId", fdModelId);
			map.put("extendFilePath", extendFilePath);
		}
		return map;
	}

	/**
	 * Null or empty content gives an empty body, and any "${picPath}" left unfilled is removed.
	 */
	private String genHTMLSource(String content) {
		if (StringUtil.isNull(content)) {
			content = "";
		}
		content = content.replace("${picPath}", "");
		StringBuffer html = new StringBuffer();
		html.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>Insert title here</title>");
		html.append("<style type=\"text/css\">");
		html.append("</style></head><body>");
		html.append(content);
		html.append("</body></html>");
		return html.toString();
	}

}
