/*
 * Converts a form JSP into an archive JSP and writes it beside the source file as
 * "<name>_archive.jsp". execute runs a fixed sequence of rewrites on one shared StringBuilder.
 * Simple tags are swapped by plain substring replacement. Controls found by regex are collected as
 * Replace records and applied from the end backwards. The multi-tab control is handled in a pass
 * with an HTML lexer. Values taken from the request through TagUtils are HTML-escaped by toJspText
 * before insertion, so they stay plain text in the archive.
 */
package com.selnotix.kmss.sys.xform.service;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.springframework.web.util.HtmlUtils;

import sun.misc.BASE64Encoder;

/**
 * 
 * 转换表单JSP页面为归档JSP页面<br>
 */
public class SysXFormJspGenerator {

	private static Log logger = LogFactory
			.getLog(SysXFormJspGenerator.class);

	/**
	 * Returns null for a missing, non-regular or empty file. The input stream is closed even if
	 * execute throws. The returned path is whatever createFile gives, which may be null if writing
	 * fails.
	 */
	public String execGenerate(HttpServletRequest request, File formFile)
			throws Exception {
		if (formFile != null && formFile.isFile()
				&& formFile.length() >= 1) {
			if (logger.isDebugEnabled()) {
				logger.debug("开始生成此表单的归档JSP模板：" + formFile.getName());
			}
			InputStream is = new FileInputStream(formFile);
			StringBuilder jsp;
			try {
				jsp = execute(request, is);
			} finally {
				IOUtils.closeQuietly(is);
			}
			return createFile(jsp.toString(), formFile);
		}
		return null;
	}

	/**
	 * Each step reads the text the previous step left. exMutiTab replaces the whole buffer with
	 * the lexer's output, so every pattern used after it matches that re-serialized text.
	 */
	public StringBuilder execute(HttpServletRequest request, InputStream is)
			throws Exception {
		String jspContent = IOUtils.toString(is);
		StringBuilder jsp = new StringBuilder(jspContent);
		// 附件
		exAttchment(jsp);
		// 转换权限（隐藏）
		exRight(jsp);
		// 转换多标签页控件
		exMutiTab(jsp);
		// 转换关联项控件
		exRelevance(request, jsp);
		// 转换地图控件
		exMap(request, jsp);
		// 转换二维码控件
		exQrCode(request, jsp);
		// 转换"showAuditNote"
		exShowAuditNote(jsp);
		//转换关联项选择组件
		exRelationChoose(request, jsp);
		//审批记录
		exAuditNote(jsp);
		return jsp;
	}

	//移除包含审批记录控件的div
	private void exAuditNote(StringBuilder jsp) {
		List<Replace> list = new ArrayList<Replace>();
		// A match starts at the earliest "<div " with no "</div>" between it and
		// "<xform:auditNote", and ends at the first "</div>" after the tag.
		Pattern p = Pattern
				.compile("<div (?:(?!</div>)[\\s\\S])*<xform:auditNote(?:(?!</div>)[\\s\\S])*</div>");
		Matcher m = p.matcher(jsp.toString());
		while (m.find()) {
			list.add(new Replace(m.start(),m.end(),""));
		}
		// The lists are sorted by end offset and reversed, so edits run from the back of the text.
		// Offsets found in the original text then stay valid, because each edit only shifts text
		// after it.
		Collections.sort(list);
		Collections.reverse(list);
		for (Replace r : list) {
			// StringBuilder.replace changes the builder in place and returns it, so the caller's
			// buffer is what gets edited.
			jsp = jsp.replace(r.start, r.end, r.newChar);
		}
	}
	//处理关联项选择组件
	private void exRelationChoose(HttpServletRequest request,StringBuilder jsp) {
		List<Replace> list = new ArrayList<Replace>();
		Pattern p = Pattern
		.compile("<xformflag (?:(?!</xformflag>)[\\s\\S])* flagtype='xform_relation_choose' _xform_type='relationChoose'>");
		Matcher m = p.matcher(jsp.toString());
		while (m.find()) {
			String group = m.group();
			String fieldProperty = getAttrValue(group, "property='", "'");
			if(fieldProperty==null) {
				continue;
			}
			//兼容明细表
			fieldProperty = getFromDetail(jsp, m, fieldProperty);
			// This reads the companion display-text field. For example, "value(fd_a)" becomes
			// "value(fd_a_text)".
			fieldProperty = fieldProperty.replace(")", "_text)");
			Object fieldValue = TagUtils.getFieldValue(request, fieldProperty);
			if(fieldValue==null) {
				continue;
			}
			// The insertion is zero-width (start == end), so the flag tag itself is kept.
			list.add(new Replace(m.end(),m.end(),toJspText(fieldValue.toString())));
		}
		Collections.sort(list);
		Collections.reverse(list);
		for (Replace r : list) {
			jsp = jsp.replace(r.start, r.end, r.newChar);
		}
	}
	/**
	 * 如果是在明细表内，则获取到真实的值
	 * 
	 * @param jsp
	 * @param m
	 * @param fieldProperty
	 * @return
	 */
	private String getFromDetail(StringBuilder jsp, Matcher m, String fieldProperty) {
		// Resolves the detail-table row placeholder from the nearest preceding "<td" with a row
		// attribute. The attribute is one-based and is turned into a zero-based index; the index
		// stays 0 when none is found.
		if (fieldProperty.contains("${vstatus.index}")) {
			int row = 0;
			// The window runs from offset min(100, m.start()) to the match. For a match at 5000
			// that is substring(100, 5000); for a match at 40 it is empty, so row stays 0.
			int checkStart = Math.min(100, m.start());
			String lastTdTab = jsp.substring(checkStart, m.start());
			if (StringUtil.isNotNull(lastTdTab)) {
				int tdIndex = lastTdTab.lastIndexOf("<td");
				lastTdTab = tdIndex < 0 ? "" : lastTdTab.substring(tdIndex);
				if (StringUtil.isNotNull(lastTdTab)) {
					String rowStr = getAttrValue(lastTdTab, "row=\"", "\"");
					if (rowStr != null) {
						// For example, row="3" gives index 2. A non-numeric value throws
						// NumberFormatException, which nothing here catches, so execute fails.
						row = Integer.parseInt(rowStr);
						row--;// 索引修正
					}
				}
			}

			fieldProperty = fieldProperty.replace("${vstatus.index}",
					String.valueOf(row));
		}
		return fieldProperty;
	}

	// 替换"showAuditNote"
	private void exShowAuditNote(StringBuilder jsp) {
		// Both spellings, with one or two spaces before "id=", gain archive="true".
		replace(jsp, "<xform:showAuditNote id=", "<xform:showAuditNote archive=\"true\" id=");
				replace(jsp, "<xform:showAuditNote  id=",
						"<xform:showAuditNote archive=\"true\" id=");
	}
	//处理二维码控件
	private void exQrCode(HttpServletRequest request,StringBuilder jsp) throws Exception {
		List<Replace> list = new ArrayList<Replace>();
		// Matches an empty div whose attributes include fd_type="qrCode", ending in "></div>".
		Pattern p = Pattern.compile("<div (?:(?!</div>)[\\s\\S])* fd_type=\"qrCode\" (?:(?!</div>)[\\s\\S])*></div>");
		Matcher m = p.matcher(jsp.toString());
		while (m.find()) {
			int width = 140;
			int height = 140;
			String group = m.group();
			// These values are read up to the next space, so they must be unquoted, like
			// _width=200. If parsing fails, the error is logged and any size not yet parsed keeps
			// the 140 default.
			String widthVal = getAttrValue(group, "_width=", " ");
			String heightVal = getAttrValue(group, "_height=", " ");
			String attrVal = getAttrValue(group, "content=\"", "\"");
			
			try {
				if(widthVal != null){
					width = Integer.parseInt(widthVal);
				}
				if(heightVal != null){
					height = Integer.parseInt(heightVal);
				}
			} catch (Exception e) {
				logger.error("获取二维码宽度或高度出错", e);
			}
			
			String content;
			// Without a content attribute, the code is built for the document's view URL. If the
			// request has no _mainModelName, the URL stays "" and the control is skipped below.
			if(attrVal == null){
				String viewUrl = "";
				String fdId = request.getParameter("fdId");
				Object obj = request.getAttribute("_mainModelName");
				if(obj != null){
					String modelName = obj.toString();
					String _contextPath = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
					viewUrl = getUrlByModelName(_contextPath, viewUrl, fdId, modelName);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("文档链接Url=" + viewUrl);
				}
				content = HtmlUtils.htmlUnescape(viewUrl);
			}else{
				if (logger.isDebugEnabled()) {
					logger.debug("自定义链接Url=" + attrVal);
				}
				content = HtmlUtils.htmlUnescape(attrVal);
			}
			
			if (content.length() == 0) {
				continue;
			}
			byte[] byteArray = createQrCode(content, width, height);
			// A null result stops the whole method, so replacements already collected are not
			// applied.
			if(byteArray == null) return;
			BASE64Encoder encoder = new BASE64Encoder();  
			String encode = encoder.encode(byteArray);
			String src = "data:image/png;base64," + encode;
			String qrCode = "<img height=\"" + height + "\" " + "width=\"" + width + "\" " + "src=\"" + src + "\"/>";
			//替换二维码控件
			list.add(new Replace(m.start(),m.start(),qrCode));
		}
		Collections.sort(list);
		Collections.reverse(list);
		for (Replace r : list) {
			jsp = jsp.replace(r.start, r.end, r.newChar);
		}
	}
	
	//获取modelName对应的文档路径
	private String getUrlByModelName(String _contextPath, String viewUrl, String fdId, String modelName) {
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		if (dict != null) {
			viewUrl = dict.getUrl();
			viewUrl = viewUrl.replace("${fdId}", fdId); // 将占位符替换为fdid
			
			if(!viewUrl.startsWith("/") && !viewUrl.startsWith("http")){
				_contextPath += "/";
			}
			
			viewUrl = _contextPath + viewUrl;
		}
		return viewUrl;
	}

	//生成二维码
	private byte[] createQrCode(String content, int width, int height) throws Exception {
		if(content == null) {
			logger.error("生成二维码出错Url不能为空");
			return null;
		}
		// Zero margin makes the code fill the requested width and height; UTF-8 allows non-ASCII
		// URLs.
		HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();  
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");  
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		hints.put(EncodeHintType.MARGIN, 0);
		try {
			BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);  
			OutputStream os = new ByteArrayOutputStream();  
			MatrixToImageWriter.writeToStream(bitMatrix, "png", os);
			return ((ByteArrayOutputStream)os).toByteArray();
		} catch (Exception e) {
			logger.error("生成二维码出错", e);
			// The exception is rethrown after logging, so it propagates out of execute.
			throw e;
		}
	}


	//处理地图控件
	private void exMap(HttpServletRequest request, StringBuilder jsp) {
		List<Replace> list = new ArrayList<Replace>();
		// Same flow as exRelationChoose, but inserts the field's own value without the "_text"
		// rewrite.
		Pattern p = Pattern.compile("<xformflag (?:(?!</xformflag>)[\\s\\S])* flagtype='map' _xform_type='map'>");
		Matcher m = p.matcher(jsp.toString());
		while (m.find()) {
			String group = m.group();
			String fieldProperty = getAttrValue(group, "property='", "'");
			if(fieldProperty==null) {
				continue;
			}
			//兼容明细表
			fieldProperty = getFromDetail(jsp, m, fieldProperty);
			Object fieldValue = TagUtils.getFieldValue(request, fieldProperty);
			if(fieldValue==null) {
				continue;
			}
			list.add(new Replace(m.end(),m.end(),toJspText(fieldValue.toString())));
		}
		Collections.sort(list);
		Collections.reverse(list);
		for (Replace r : list) {
			jsp = jsp.replace(r.start, r.end, r.newChar);
		}
	}

	// 处理关联项控件，取出主题属性
	private void exRelevance(HttpServletRequest request, StringBuilder jsp) {
		List<Replace> list = new ArrayList<Replace>();
		Pattern p = Pattern.compile("<xformflag (?:(?!</xformflag>)[\\s\\S])* flagtype='relevance' _xform_type='relevance'>");
		Matcher m = p.matcher(jsp.toString());
		while (m.find()) {
			String group = m.group();
			String fieldProperty = getAttrValue(group, "property='", "'");
			if(fieldProperty==null || "".equals(fieldProperty)) {
				continue;
			}
			//兼容明细表
			fieldProperty = getFromDetail(jsp ,m, fieldProperty);
			Object fieldValue = TagUtils.getFieldValue(request, fieldProperty);
			if (fieldValue == null || "".equals(fieldValue.toString())) {
				continue;
			}
			// The value must be a JSON array, and only the first element's "subject" is shown. For
			// example, [{"id":"1","subject":"Plan"}] inserts "Plan". Text that is not JSON throws
			// out of execute.
			JSONArray jArr = JSONArray.fromObject(fieldValue);
			if(jArr == null || jArr.size()<1) continue;
			JSONObject jObj = JSONObject.fromObject(jArr.get(0));
			if(jObj == null || !jObj.containsKey("subject")) continue;
			list.add(new Replace(m.end(),m.end(),toJspText(jObj.get("subject").toString())));
		}
		Collections.sort(list);
		Collections.reverse(list);
		for (Replace r : list) {
			jsp = jsp.replace(r.start, r.end, r.newChar);
		}
	}

	//将字段值转换为JSP模板中的纯文本
	private static String toJspText(String value) {
		// After HTML escaping, "${" and "#{" become entity forms, so the generated JSP does not
		// evaluate field values as expressions. For example, "${x}" gives "&#36;{x}".
		return HtmlUtils.htmlEscape(value).replace("${", "&#36;{")
				.replace("#{", "&#35;{");
	}

	//获取字符串中的某个属性值
	private String getAttrValue(String group, String beginStr, String endStr) {
		// Returns the text between the first beginStr and the next endStr after it. For example,
		// "property='fd_a'" with "property='" and "'" gives "fd_a".
		if (!group.contains(beginStr)) {
			return null;
		}
		int iBegin = group.indexOf(beginStr) + beginStr.length();
		// If endStr does not occur after beginStr, indexOf gives -1, iEnd falls before iBegin, and
		// substring throws.
		int iEnd = iBegin + group.substring(iBegin).indexOf(endStr);
		return group.substring(iBegin, iEnd);
	}

	/**
	 * 修改附件
	 * 
	 * @param jsp
	 */
	private static void exAttchment(StringBuilder jsp) {
		// Attachment links are pointed at the archive import path instead of the live attachment
		// path.
		String oldAttchmentPath = "/sys/attachment/sys_att_main/sysAttMain_";
		String newAttchmentPath = "/km/archives/import/archive_sysAttMain_";
		replace(jsp, oldAttchmentPath, newAttchmentPath);
	}

	private static void exRight(StringBuilder jsp) {
		// Only the tag name changes; the right tag's attributes stay on the span.
		replace(jsp, "<xform:right", "<span");
		replace(jsp, "</xform:right>", "</span>");

	}

	/**
	 * 转换多Tab页,将多Tab页转换为多个table
	 * 
	 * @param jsp
	 */
	private static void exMutiTab(StringBuilder jsp) {
		// A lexer walk copies every node into newJsp. A mutiTab element gets class tb_normal, and
		// the first TR after it is hidden. A TR carrying lks_labelname loses its style and gets a
		// title row with that label placed before it. Any exception is logged and leaves jsp
		// untouched, because the buffer is only swapped once the walk is complete.
		try {
			StringBuilder newJsp = new StringBuilder();
			Lexer lexer = ParseUtils.newLexer(jsp.toString());
			ParseIterator iterator = new ParseIterator(lexer);
			boolean deleteRow0 = false;//第一个row删除标记
			while (iterator.hasNext()) {
				ParseElement elem = iterator.nextNode();
				if (elem.getNode() instanceof TagNode) {
					TagNode tNode = (TagNode) elem.getNode();
					if (isType("mutiTab", tNode)) {
						tNode.setAttribute("class", "tb_normal");
						deleteRow0 = true;// 第一个row删除标记
					} else if(deleteRow0 && "TR".equals(tNode.getTagName())) {//如果是第一个tr则删除
						// 将第一个tr做隐藏操作，因为要显示多Tab页名称
						tNode.setAttribute("style", "\"display:none\"");
						deleteRow0 = false;//这里将标记变更
					}else if ("TR".equals(tNode.getTagName())
							&& StringUtil.isNotNull(tNode
									.getAttribute("lks_labelname"))) {// 多Tab页Attr
						tNode.removeAttribute("style");
						String tmpTitleTr = "<tr class='tr_normal_title'><td align='left'>"
								+ tNode.getAttribute("lks_labelname")
								+ "</td></tr>";
						newJsp.append(tmpTitleTr);
					}
				}
				// Each node, including any tag just modified, is re-serialized with toHtml, so the
				// output is the lexer's rendering and not the raw input text.
				newJsp.append(elem.getNode().toHtml());
			}
			jsp.replace(0, jsp.length(), newJsp.toString());
		} catch (Exception e) {
			logger.error("转换多标签控件错误", e);
		}
	}

	private static final boolean isType(String name, TagNode tagNode) {
		return name.equals(tagNode.getAttribute("fd_type"));
	}

	/**
	 * The search resumes after the inserted text, so a newStr that contains oldStr is not matched
	 * again. loopindex is relative to that resume point and is added back. For example, replacing
	 * "<xform:right" in "<xform:right><xform:right>" yields "<span><span>".
	 */
	private static void replace(StringBuilder jsp, String oldStr, String newStr) {
		if (jsp == null || jsp.length() == 0 || oldStr == null
				|| newStr == null) {
			return;
		}
		int index = jsp.indexOf(oldStr);
		while (index != -1) {
			jsp.replace(index, index + oldStr.length(), newStr);
			int loopindex = jsp.substring(index + newStr.length()).indexOf(
					oldStr);
			if (loopindex == -1) {
				index = -1;
				break;
			}
			index = index + newStr.length() + loopindex;
		}
	}

	/**
	 * For example, "/a/form.jsp" gives "/a/form_archive.jsp". An existing archive file is
	 * overwritten. A path with no '.' makes substring throw before the try block, so that
	 * exception reaches the caller.
	 */
	public static String createFile(String jspContent, File formFile) {
		if (formFile != null && formFile.isFile()
				&& formFile.length() >= 1) {
			String formPath = formFile.getAbsolutePath();
			formPath = formPath.substring(0, formPath.lastIndexOf("."));
			String archPath = formPath + "_archive.jsp";

			try {
				File archfile = new File(archPath);
				if (!archfile.exists()) {
					archfile.createNewFile();
				}
				InputStream is = IOUtils.toInputStream(jspContent);
				OutputStream os = new FileOutputStream(archfile);
				try {
					IOUtils.copy(is, os);
				} finally {
					IOUtils.closeQuietly(is);
					IOUtils.closeQuietly(os);
				}
				return archPath;
			} catch (Exception e) {
				logger.error("生成归档JSP文件出错:" + archPath, e);
				return null;
			}
		}
		return null;

	}
	
	/**
	 * One pending edit: replace the range [start, end) of the original text with newChar.
	 * Zero-width ranges are insertions.
	 */
	private class Replace implements Comparable<Replace>{
		int start;
		int end;
		String newChar;
		public Replace(int start, int end, String newChar) {
			this.start=start;
			this.end=end;
			this.newChar=newChar;
		}
		@Override
		public int compareTo(Replace o) {
			// Only end is compared. Collections.sort is stable, so records with equal ends keep
			// their relative order until the list is reversed.
			return end < o.end ? -1 : end==o.end ? 0 : 1;
		}
	}
}
