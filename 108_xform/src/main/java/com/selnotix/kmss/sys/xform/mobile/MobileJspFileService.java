/*
 * Produces the mobile ".4m.jsp" file content for a form template from its stored mobile JSP.
 * prepareContent moves each <import>...</import> block into its own numbered JSP file with a
 * standard page header. It then replaces the block in the main content with a c:import that passes
 * the method and fdKey request parameters.
 */
package com.selnotix.kmss.sys.xform.mobile;

import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.sys.xform.service.AbstractFileService;
import com.selnotix.kmss.sys.xform.service.SysFormFileMannager;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileJspFileService extends AbstractFileService {

	@Override
	protected String getExtendFileName() {
		return ".4m.jsp";
	}

	@Override
	protected String prepareContent(AbstractFormTemplate template) {
		// A template without mobile JSP yields empty content and writes no fragment files.
		String jspContent = template.getFdMobileJsp();
		if (StringUtil.isNull(jspContent)) {
			return "";
		}
		SysFormFileMannager fileManager = SysFormFileMannager.getInstance();
		String filePath = template.getFdFormFileName();
		String fullPath = fileManager.getRootPath(filePath) + filePath;
		// The fragment URL is the form file name made absolute, while the physical file uses the
		// root path from the file manager.
		String absolutePath = "/" + filePath;

		// The match is non-greedy, so each pair of tags is matched separately, and the content may
		// span lines.
		String reg = "<import>[\\s\\S]*?</import>";
		Pattern p = Pattern.compile(reg);
		Matcher matcher = p.matcher(jspContent);
		int index = 1;
		// The matcher walks the original text, so replacing inside jspContent does not disturb the
		// search.
		while (matcher.find()) {
			String group = matcher.group();
			if (StringUtil.isNull(group)) {
				continue;
			}
			// With index 1 and fullPath "/r/f", the fragment is written to "/r/f__1.4m.jsp",
			// matching the URL built by getImportStr.
			File mobileJspTemp = new File(fullPath + "__" + index + ".4m.jsp");
			// 将<import>片段替换为c:import引用，片段内容写入单独的jsp文件
			String importStr = getImportStr(absolutePath, String.valueOf(index));
			jspContent = jspContent.replace(group, importStr);

			String head = getHead(false);
			group = group.replace("<import>", "").replace("</import>", "");
			group = head + group;
			fileManager.writeFile(mobileJspTemp, group);
			index++;
		}
		return jspContent;
	}

	/**
	 * The modeling taglib is declared only when the /sys/modeling module exists.
	 */
	public String getHead(boolean isImportUICommon) {
		String head = "<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\r\n"
				+ "<%@ include file=\"/resource/jsp/common.jsp\"%>\r\n";
		if (isImportUICommon) {
			head += "<%@ include file=\"/sys/ui/jsp/common.jsp\"%>\r\n";
		}
		head += "<%@ page import=\"com.selnotix.kmss.web.taglib.xform.TagUtils\" %>\r\n";
		if (ProfileMenuUtil.moduleExist("/sys/modeling")) {
			head += "<%@ taglib uri=\"/WEB-INF/KmssConfig/sys/modeling/modeling.tld\" prefix=\"modeling\"%>\r\n";
		}
		return head;
	}

	public String getImportStr(String filePath, String index) {
		return "<c:import url=\"" + filePath + "__" + index + ".4m.jsp" + "\" charEncoding=\"UTF-8\">" +
				"<c:param name=\"method\" value=\"${param.method}\" />"+
				"<c:param name=\"fdKey\" value=\"${param.fdKey}\" /> "+
				"</c:import>";
	}
}
