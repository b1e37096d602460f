/*
 * Turns a form JSP into an archive JSP. The source is read as UTF-8 text, and a fixed sequence of
 * passes rewrites it inside one StringBuilder. The result is written beside the source as a file
 * ending in "_archive.jsp". Plain string passes rename attachment paths, turn right tags into
 * spans and mark showAuditNote tags as archive. A lexer pass restyles multi-tab tables, and regex
 * passes insert request field values, relation subjects and QR code images or strip audit-note
 * blocks. The regex passes first collect Replace edits and then apply them from the end of the
 * text backwards, so offsets found on the unchanged text stay valid.
 */
package com.selnotix.kmss.util;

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

public class JspGenerator {

    private static Log logger = LogFactory.getLog(JspGenerator.class);

    /**
     * Returns the absolute path of the written archive file. It returns null when the input is
     * missing, is not a regular file or is empty, or when createFile fails to write. Errors from
     * reading or transforming are logged and rethrown wrapped in a plain Exception.
     */
    public String execGenerate(HttpServletRequest request,
            File formFile) throws Exception {
        if (formFile == null || !formFile.isFile() || formFile.length() < 1) {
            return null;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("开始生成此表单的归档JSP模板：" + formFile.getName());
        }
        InputStream is = null;
        String fileContent = "";
        try {
            is = new FileInputStream(formFile);
            StringBuilder jsp = execute(request, is);
            // createFile checks the form file again and handles its own write errors by logging
            // them and returning null, so a null result here does not always mean an exception.
            fileContent = createFile(jsp.toString(), formFile);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new Exception(e);
        } finally {
            if (is != null) {
                IOUtils.closeQuietly(is);
            }
        }
        return fileContent;
    }

    /**
     * Each pass edits the one builder in place, and later passes see earlier output. For example,
     * exRight has already turned "<xform:right" into "<span" before exMutiTab parses the markup.
     * The audit-note removals run last, after all insertions are done.
     */
    public StringBuilder execute(HttpServletRequest request,
            InputStream is) throws Exception {
        String jspContent = IOUtils.toString(is, "UTF-8");
        StringBuilder jsp = new StringBuilder(jspContent);
        exAttchment(jsp);
        exRight(jsp);
        exMutiTab(jsp);
        exRelevance(request, jsp);
        exMap(request, jsp);
        exQrCode(request, jsp);
        exShowAuditNote(jsp);
        exRelationChoose(request, jsp);
        // 移除重复自有属性流程页面中展示
        exAuditNote(jsp);
        // 移除重复自有属性流程页面中展示
        exNewAuditNote(jsp);
        return jsp;
    }

    /**
     * 移除重复自有属性流程页面中展示
     */
    private void exAuditNote(StringBuilder jsp) {
        List<Replace> list = new ArrayList<Replace>();
        // div 匹配
        Pattern p = Pattern
                .compile("<div (?:(?!</div>)[\\s\\S])*<xform:auditNote(?:(?!</div>)[\\s\\S])*</div>");
        Matcher m = p.matcher(jsp.toString());
        while (m.find()) {
            list.add(new Replace(m.start(),m.end(),""));
        }
        // Sorting by end and then reversing applies the removals last-first, so the offsets of
        // earlier matches still point at the same text.
        Collections.sort(list);
        Collections.reverse(list);
        for (Replace r : list) {
            // StringBuilder.replace returns the same builder, so this assignment leaves the
            // caller's buffer edited in place.
            jsp = jsp.replace(r.start, r.end, r.newChar);
        }

    }

    /**
     * 移除重复自有属性流程页面中展示  ：流程日志
     */
    private void exNewAuditNote(StringBuilder jsp) {
        List<Replace> list = new ArrayList<Replace>();
        List<Replace> listNew = new ArrayList<Replace>();
        // div 匹配
        Pattern p = Pattern.compile(
                "<div(?:(?!</div>)[\\s\\S])*<xform:newAuditNote(?:(?!</div>)[\\s\\S])*</div>");
        Matcher m = p.matcher(jsp.toString());
        while (m.find()) {
            list.add(new Replace(m.start(),m.end(),""));
        }
        Collections.sort(list);
        Collections.reverse(list);
        for (Replace r : list) {
            jsp = jsp.replace(r.start, r.end, r.newChar);
        }
        // modeling:mright 匹配
        Pattern p1 = Pattern.compile(
                "<modeling:mright (?:(?!</modeling:mright>)[\\s\\S])*<xform:newAuditNote(?:(?!</modeling:mright>)[\\s\\S])*</modeling:mright>");
        // Matched against a fresh copy of the text, because the div removals above shifted every
        // offset that came after them.
        Matcher m1 = p1.matcher(jsp.toString());
        while (m1.find()) {
            listNew.add(new Replace(m1.start(),m1.end(),""));
        }
        Collections.sort(listNew);
        Collections.reverse(listNew);
        for (Replace r : listNew) {
            jsp = jsp.replace(r.start, r.end, r.newChar);
        }

    }

    @SuppressWarnings("rawtypes")
    private void exRelationChoose(HttpServletRequest request,
            StringBuilder jsp) {
        List<Replace> list = new ArrayList<Replace>();
        // Matches only the opening xformflag tag of a relation-choose field. The value is inserted
        // right after it (start and end are both m.end()), so the tag itself is kept.
        Pattern p = Pattern.compile(
                "<xformflag (?:(?!</xformflag>)[\\s\\S])* flagtype='xform_relation_choose' _xform_type='relationChoose'>");
        Matcher m = p.matcher(jsp.toString());
        while (m.find()) {
            String group = m.group();

            //获取flagtype='xform_relation_choose'前面的property里的值：
            String fieldProperty = getAttrValue(group, "property='", "'");
            if (fieldProperty == null) {
                continue;
            }

            //如果是明细表内的字段，判断获取fieldValue
            fieldProperty = getFromDetail(jsp, m, fieldProperty);

            // Every ")" gets "_text" placed before it, so a property such as "value(fd_a)" is read
            // as "value(fd_a_text)".
            fieldProperty = fieldProperty.replace(")", "_text)");
            // 获取字段值
            Object fieldValue = TagUtils.getFieldValue(request, fieldProperty);
            if (fieldValue == null) {
                continue;
            }
            list.add(new Replace(m.end(), m.end(),
                    escapeText(fieldValue.toString())));
        }
        Collections.sort(list);
        Collections.reverse(list);
        for (Replace r : list) {
            jsp = jsp.replace(r.start, r.end, r.newChar);
        }

    }

	/**
	 * Fills in the detail-table row placeholder. When the property holds "${vstatus.index}", the
	 * last "<td" in the text before the match supplies a row attribute, and row="3" replaces the
	 * placeholder with "2". Without a td tag or row attribute the index stays 0. A row value that
	 * is not an integer makes parseInt throw.
	 */
	private String getFromDetail(StringBuilder jsp, Matcher m, String fieldProperty) {
		if (fieldProperty.contains("${vstatus.index}")) {
			//定义行号，行索引是实际行索引减一
			int row = 0;
			//为了不从0开始搜索创建一个100位置的索引作为截取位置
			int checkStart = Math.min(100, m.start());
			String lastTdTab = jsp.substring(checkStart, m.start());
			//确认最后一个td标签的起始位置
			if (StringUtil.isNotNull(lastTdTab)) {
				int tdIndex = lastTdTab.lastIndexOf("<td");
				lastTdTab = tdIndex < 0 ? "" : lastTdTab.substring(tdIndex);
				if (StringUtil.isNotNull(lastTdTab)) {
					String rowStr = getAttrValue(lastTdTab, "row=\"", "\"");
					if (rowStr != null) {
						row = Integer.parseInt(rowStr);
						row--;
					}
				}
			}

			fieldProperty = fieldProperty.replace("${vstatus.index}", String.valueOf(row));
		}
		return fieldProperty;
	}

    /**
     * The two calls cover the tag written with one space or with two spaces before id. Both end up
     * with a single space and archive="true".
     */
    private void exShowAuditNote(StringBuilder jsp) {
        replace(jsp, "<xform:showAuditNote id=",
                "<xform:showAuditNote archive=\"true\" id=");
        replace(jsp, "<xform:showAuditNote  id=",
                "<xform:showAuditNote archive=\"true\" id=");
    }

    private void exQrCode(HttpServletRequest request,
            StringBuilder jsp) throws Exception {
        List<Replace> list = new ArrayList<Replace>();
        // A match is a div carrying fd_type="qrCode" between spaces whose closing "</div>"
        // directly follows a ">".
        Pattern p = Pattern.compile(
                "<div (?:(?!</div>)[\\s\\S])* fd_type=\"qrCode\" (?:(?!</div>)[\\s\\S])*></div>");
        Matcher m = p.matcher(jsp.toString());
        while (m.find()) {
            // Size defaults to 140 by 140 pixels and is reset for each match.
            int width = 140;
            int height = 140;
            String group = m.group();
            // The value is read up to the next space and parsed as an integer. If parsing fails,
            // the error is logged and the default size is kept.
            String widthVal = getAttrValue(group, "_width=", " ");
            String heightVal = getAttrValue(group, "_height=", " ");

            // 自定义链接Url
            String attrVal = getAttrValue(group, "content=\"", "\"");
            try {
                if (widthVal != null) {
                    width = Integer.parseInt(widthVal);
                }
                if (heightVal != null) {
                    height = Integer.parseInt(heightVal);
                }
            } catch (Exception e) {
                logger.error("获取二维码宽度或高度出错", e);
            }
            String content;
            if (attrVal == null) { // 默认使用文档链接
                // Without a _mainModelName request attribute the URL stays empty, and the match is
                // skipped below.
                String viewUrl = "";
                String fdId = request.getParameter("fdId");
                Object obj = request.getAttribute("_mainModelName");
                if (obj != null) {
                    String modelName = obj.toString();
                    // Built from the request scheme, server name, port and context path. The port
                    // is always written out, even when it is the default one.
                    String _contextPath = request.getScheme() + "://"
                            + request.getServerName() + ":"
                            + request.getServerPort() + request.getContextPath();
                    viewUrl = getUrlByModelName(_contextPath, viewUrl, fdId,
                            modelName);
                }
                logger.debug("文档链接Url=" + viewUrl);
                content = HtmlUtils.htmlUnescape(viewUrl);
            } else {
                logger.debug("自定义链接Url=" + attrVal);
                // Attribute text is HTML-escaped in the markup, so entities such as "&amp;" are
                // turned back into characters before encoding.
                content = HtmlUtils.htmlUnescape(attrVal);
            }
            // Empty content (no custom content attribute and no document URL) produces no image
            // for this match.
            if (content.length() == 0) {
                continue;
            }
            byte[] byteArray = createQrCode(content, width, height);
            if (byteArray == null) {
                return;
            }
            BASE64Encoder encoder = new BASE64Encoder();
            String encode = encoder.encode(byteArray);
            // The PNG bytes are Base64-encoded into a data URI, so the archive page carries the
            // image inline with no separate file.
            String src = "data:image/png;base64," + encode;
            String qrCode = "<img height=\"" + height + "\" width=\"" + width
                    + "\" src=\"" + src + "\"/>";
            // Inserted at the start of the match, so the image appears before the original div,
            // which stays in the page.
            list.add(new Replace(m.start(), m.start(), qrCode));
        }

        Collections.sort(list);
        Collections.reverse(list);
        for (Replace r : list) {
            jsp = jsp.replace(r.start, r.end, r.newChar);
        }

    }

    /**
     * Looks the model up in SysDataDict and returns the incoming viewUrl unchanged when the model
     * is unknown. Otherwise ${fdId} in the dictionary URL is replaced and the context path is
     * prepended. A "/" is added when the URL starts with neither "/" nor "http", so
     * "sys/view.do?fdId=${fdId}" with fdId "a1" becomes contextPath + "/sys/view.do?fdId=a1".
     */
    private String getUrlByModelName(String contextPath, String viewUrl,
            String fdId, String modelName) {
        SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
        if (dict != null) {
            viewUrl = dict.getUrl();
            viewUrl = viewUrl.replace("${fdId}", fdId);
            if (!viewUrl.startsWith("/") && !viewUrl.startsWith("http")) {
                contextPath = contextPath + "/";
            }
            viewUrl = contextPath + viewUrl;
        }
        return viewUrl;
    }

    /**
     * Encodes content as a QR code of the requested pixel size and returns PNG bytes. It uses
     * UTF-8 text, error correction level M and no quiet zone. Null content is logged and gives
     * null; encoding or writing errors are logged and rethrown.
     */
    private byte[] createQrCode(String content, int width, int height)
            throws Exception {
        if (content == null) {
            logger.error("生成二维码出错Url不能为空");
            return null;
        }
        HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 0); // 0为不留白边
        OutputStream os;
        try {
		    // 将内容转换为二维码矩阵
		    BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE,
		            width, height, hints);
		    // 将二维码矩阵转换为一维字节数,并生成二维码图片
		    os = new ByteArrayOutputStream();
		    MatrixToImageWriter.writeToStream(bitMatrix, "png", os);
		    return ((ByteArrayOutputStream) os).toByteArray();
        } catch (Exception e) {
            logger.error("生成二维码出错", e);
            throw e;
        }


    }

    /**
     * Same flow as exRelationChoose, but for map fields, and the property is used unchanged once
     * the row index is filled in. The field's request value, with HTML and "{" escaped, is
     * inserted right after the opening xformflag tag.
     */
    private void exMap(HttpServletRequest request, StringBuilder jsp) {
        List<Replace> list = new ArrayList<Replace>();
        Pattern p = Pattern.compile(
                "<xformflag (?:(?!</xformflag>)[\\s\\S])* flagtype='map' _xform_type='map'>");
        Matcher m = p.matcher(jsp.toString());
        while (m.find()) {
            String group = m.group();

            //获取flagtype='map'前面的property里的值：
            String fieldProperty = getAttrValue(group, "property='", "'");
            if (fieldProperty == null) {
                continue;
            }

            //如果是明细表内的字段，判断获取fieldValue
            fieldProperty = getFromDetail(jsp, m, fieldProperty);

            // 获取字段值
            Object fieldValue = TagUtils.getFieldValue(request, fieldProperty);
            if (fieldValue == null) {
                continue;
            }

            list.add(new Replace(m.end(), m.end(),
                    escapeText(fieldValue.toString())));

        }

        Collections.sort(list);
        Collections.reverse(list);
        for (Replace r : list) {
            jsp = jsp.replace(r.start, r.end, r.newChar);
        }
    }

    @SuppressWarnings("rawtypes")
    private void exRelevance(HttpServletRequest request,
            StringBuilder jsp) {
        List<Replace> list = new ArrayList<Replace>();
        Pattern p = Pattern.compile(
                "<xformflag (?:(?!</xformflag>)[\\s\\S])* flagtype='relevance' _xform_type='relevance'>");
        Matcher m = p.matcher(jsp.toString());
        while (m.find()) {
            String group = m.group();

            //获取flagtype='relevance'前面的property里的值：
            String fieldProperty = getAttrValue(group, "property='", "'");
            if (fieldProperty == null || "".equals(fieldProperty)) {
                continue;
            }

            //如果是明细表内的字段，判断获取fieldValue
            fieldProperty = getFromDetail(jsp, m, fieldProperty);

            // 获取字段值
            Object fieldValue = TagUtils.getFieldValue(request, fieldProperty);
            if (fieldValue == null || "".equals(fieldValue.toString())) {
                continue;
            }
            JSONArray jArr = JSONArray.fromObject(fieldValue);
            if (jArr == null || jArr.size() <= 0) {
                continue;
            }
            JSONObject jObj = JSONObject.fromObject(jArr.get(0));
            if (jObj == null) {
                continue;
            }
            // 转化一下，多个关联，目前只获取第一个
            if (jObj.containsKey("subject")) {
                list.add(new Replace(m.end(), m.end(),
                        escapeText(jObj.get("subject").toString())));
            }
        }
        Collections.sort(list);
        Collections.reverse(list);
        for (Replace r : list) {
            jsp = jsp.replace(r.start, r.end, r.newChar);
        }

    }

    /**
     * 将字段值作为JSP模板中的纯文本输出（HTML转义，并转义表达式语言起始符）
     */
    private static String escapeText(String text) {
        // "{" is escaped as well, so a stored value like "${x}" becomes "$&#123;x}" and is not
        // evaluated as an expression when the archive JSP runs.
        return HtmlUtils.htmlEscape(text).replace("{", "&#123;");
    }

    /**
     * Returns the text between the first beginStr and the next endStr after it; for example,
     * "property='fd_a'" with "property='" and "'" gives "fd_a". Returns null when beginStr is
     * absent. If endStr never follows, indexOf gives -1 and substring throws.
     */
    private String getAttrValue(String group, String beginStr, String endStr) {
        if (!group.contains(beginStr)) {
            return null;
        }
        int iBegin = group.indexOf(beginStr) + beginStr.length();
        int iEnd = iBegin + group.substring(iBegin).indexOf(endStr);
        return group.substring(iBegin, iEnd);
    }

    /**
     * Rewrites every attachment-page path prefix to the html_locate resource prefix and keeps the
     * rest of the path after sysAttMain_.
     */
    private static void exAttchment(StringBuilder jsp) {
        replace(jsp, "/sys/attachment/sys_att_main/sysAttMain_",
                "/resource/html_locate/sysAttMain_");
    }

    /**
     * 权限转化<xform:right>替换为"<span" 以及 "</xform:right>" 替换"</span>"
     * 
     * @param jsp
     */
    private static void exRight(StringBuilder jsp) {
        // Only the tag name changes, so any attributes on the opening tag stay on the span.
        replace(jsp, "<xform:right", "<span");
        replace(jsp, "</xform:right>", "</span>");
    }

    private static void exMutiTab(StringBuilder jsp) {
        /*
         * 1.遇到多标签，class=&quot;tb_normal 2.多标签下一行删除前面的tr直接追加lks_labelname
         */
        try {
			// The markup is rebuilt into a new buffer and copied back only after the whole parse
			// succeeds, so on any exception the builder is left as it was.
			StringBuilder newJsp = new StringBuilder();
			//	创建html lexer实例
			Lexer lexer = ParseUtils.newLexer(jsp.toString());
			ParseIterator iterator = new ParseIterator(lexer);
			// Set by a mutiTab tag so that the next TR tag found is hidden, then cleared after
			// that one row.
			boolean deleteRow0 = false;
			while (iterator.hasNext()) {
				ParseElement elem = iterator.nextNode();
				if (elem.getNode() instanceof TagNode) {
					TagNode tNode = (TagNode) elem.getNode();
					// 获取字段类型
					if (isType("mutiTab", tNode)) {
						tNode.setAttribute("class","tb_normal");
						deleteRow0 = true;
					} else if(deleteRow0 && "TR".equals(tNode.getTagName())) {
						tNode.setAttribute("style","\"display:none\"");
						deleteRow0 = false;
					} else if ("TR".equals(tNode.getTagName()) && StringUtil.isNotNull(tNode.getAttribute("lks_labelname"))) {
						// 在该行前插入一行标题
						tNode.removeAttribute("style");
						String tmpTitleTr = "<tr class='tr_normal_title'><td align='left'>" + tNode.getAttribute("lks_labelname") + "</td></tr>";
						newJsp.append(tmpTitleTr);
					}
				}
				// Every node, changed or not, is written back through toHtml, so the whole page is
				// re-serialized by the parser.
				newJsp.append(elem.getNode().toHtml());
			}
			jsp.replace(0, jsp.length(), newJsp.toString());
        } catch (Exception e) {
            logger.error("转换多标签控件错误", e);
        }
    }


    /**
     * True when the tag's fd_type attribute equals name exactly; a missing attribute gives false.
     */
    private  static final boolean isType(String name, TagNode tagNode) {
        return name.equals(tagNode.getAttribute("fd_type"));
    }

    /**
     * Replaces every occurrence of oldStr in place. After each replacement the search resumes just
     * past the inserted text, so newStr is never matched again even when it contains oldStr.
     */
    private static void replace(StringBuilder jsp, String oldStr,
            String newStr) {
        if (jsp == null || jsp.length() == 0 || oldStr == null
                || newStr == null) {
            return;
        }

        int loopindex;
        // loopindex is relative to the substring after the inserted text, so the next absolute
        // index is index + newStr.length() + loopindex. For example, in "abab" replacing "a" with
        // "xy", the first hit at 0 leaves "xybab". The search from 2 then finds "a" at 1, and the
        // next index is 0 + 2 + 1 = 3.
        for (int index = jsp.indexOf(oldStr); index != -1; index = index
                + newStr.length() + loopindex) {
            jsp.replace(index, index + oldStr.length(), newStr);
            loopindex = jsp.substring(index + newStr.length())
                    .indexOf(oldStr);

            if (loopindex == -1) {
                index = -1;
                break;
            }
        }
    }

    /**
     * Writes jspContent as UTF-8 next to formFile, named by the form path without its last
     * extension plus "_archive.jsp", so /forms/a.jsp gives /forms/a_archive.jsp. An existing
     * archive is overwritten. Returns that path, or null for an invalid form file or any logged
     * write error.
     */
    public static String createFile(String jspContent, File formFile) {
        if (formFile == null || !formFile.isFile() || formFile.length() < 1) {
            return null;
        }
        String formPath = formFile.getAbsolutePath();
        formPath = formPath.substring(0, formPath.lastIndexOf("."));
        String archPath = formPath + "_archive.jsp";
        InputStream is = null;
        OutputStream os = null;
        try {
            File archfile = new File(archPath);
            if (!archfile.exists()) {
                archfile.createNewFile();
            }
            is = IOUtils.toInputStream(jspContent, "UTF-8");
            os = new FileOutputStream(archfile);
            IOUtils.copy(is, os);
            return archPath;
        } catch (Exception e) {
            logger.error("生成归档JSP文件出错:" + archPath, e);
            return null;
        } finally {
            if (is != null) {
                IOUtils.closeQuietly(is);
            }
            if (os != null) {
                IOUtils.closeQuietly(os);
            }
        }
    }

    /**
     * One pending edit: the range [start, end) of the scanned text is replaced by newChar. When
     * start equals end, the edit is a pure insertion.
     */
    private class Replace implements Comparable<Replace> {
        int start;
        int end;
        String newChar;

        public Replace(int start, int end, String newChar) {
            this.start = start;
            this.end = end;
            this.newChar = newChar;
        }

        @Override
        public int compareTo(Replace o) {
            // Orders by end only, and ties compare equal. A sort followed by a reverse therefore
            // puts the edit that ends furthest into the text first.
            return (this.end < o.end) ? -1 : ((this.end == o.end) ? 0 : 1);
        }

    }
}
