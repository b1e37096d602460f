<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.tag.forms.SysTagTemplateForm"%>
<%-- A new (add: save) or an existing (edit: update) set of default tags of a template. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-tag");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysTagTemplateForm form = (SysTagTemplateForm) request.getAttribute("sysTagTemplateForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysTagTemplate")%></title>
</head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/tag/sys_tag_template/sysTagTemplate.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysTagMain.fdModelName")%> <input type="text" name="fdModelName" value="<%=h(form.getFdModelName())%>"></label></p>
		<p><label><%=msg("sysTagMain.fdModelId")%> <input type="text" name="fdModelId" value="<%=h(form.getFdModelId())%>"></label></p>
		<p><label><%=msg("sysTagMain.fdTagNames")%> <input type="text" name="fdTagNames" value="<%=h(form.getFdTagNames())%>"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
