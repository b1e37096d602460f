/*
 * Produces a form's display JSP. Each <import>...</import> block in the template's fdDisplayJsp is
 * cut out into its own numbered fragment JSP with a standard header, and the main page gets a
 * c:import of that fragment in its place. The fragments are written during prepareContent, so they
 * appear only when the shared writer finds the stamped main file missing.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JspFileService extends AbstractFileService{

	@Override
	protected String getExtendFileName() {
		return ".jsp";
	}

	@Override
	protected String prepareContent(AbstractFormTemplate template) {
		String jspContent = template.getFdDisplayJsp();
		// 解析jsp中的import替换为url形式,并生成对应jsp文件
		SysFormFileMannager fileManager=SysFormFileMannager.getInstance();
		String filePath = template.getFdFormFileName();
		final String fullPath = fileManager.getRootPath(filePath) + filePath;
		String absolutePath = "/" + filePath;
        // The match is non-greedy and also matches line breaks, so each block stops at its own
        // closing tag even when it spans lines.
        String reg = "<import>[\\s\\S]*?</import>";
    	Pattern p = Pattern.compile(reg);
    	Matcher matcher = p.matcher(jspContent);
        int index = 1;
        // The matcher scans the original text while jspContent is rewritten, and replace swaps
        // every identical copy, so two identical blocks both point at fragment 1 while fragment 2
        // is still written.
        while (matcher.find()) {
            String group = matcher.group();
            if (StringUtil.isNull(group)) {
				continue;
			}
            // Fragments are named "<form path>__N.jsp" with N counting from 1; the "__" keeps
            // AbstractFileService's cleanup from deleting them.
            File jspTemp = new File(fullPath + "__" + index + ".jsp");
            String importStr = getImportStr(absolutePath, String.valueOf(index));
            jspContent = jspContent.replace(group, importStr);
            // 添加头信息
            String head = getHead(false);
            group = group.replace("<import>", "").replace("</import>", "");
            group = head + group;
            fileManager.writeFile(jspTemp, group);
            index++;
        }
		return jspContent;
	}

	/**
	 * Builds the directive header; the modeling taglib is added only when the /sys/modeling module
	 * exists.
	 */
	public String getHead(boolean isImportUICommon) {
		String head ="<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\r\n" +
		"<%@ include file=\"/resource/jsp/common.jsp\"%>\r\n";
		if(isImportUICommon){
			head +="<%@ include file=\"/sys/ui/jsp/common.jsp\"%>\r\n";
		}
		head +="<%@ page import=\"com.selnotix.kmss.web.taglib.xform.TagUtils\" %>\r\n";
		// 判断是否存在建模
		if (ProfileMenuUtil.moduleExist("/sys/modeling")){
			// 添加建模标签库
			head +="<%@ taglib uri=\"/WEB-INF/KmssConfig/sys/modeling/modeling.tld\" prefix=\"modeling\"%>\r\n";
		}
		return head;
	}
	
	
	 public String getImportStr(String filePath, String index) {
	        return "<c:import url=\"/" + filePath + "__" + index + ".jsp"
	                + "\" charEncoding=\"UTF-8\">" + "<c:param name=\"method\" value=\"${param.method}\" />"
	                + "<c:param name=\"fdKey\" value=\"${param.fdKey}\" /> " + "</c:import>";
	    }

}
