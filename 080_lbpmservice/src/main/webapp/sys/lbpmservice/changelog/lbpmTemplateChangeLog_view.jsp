<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.changelog.forms.LbpmTemplateChangeLogForm"%>
<%-- One change of a template's process definition. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmTemplateChangeLogForm form = (LbpmTemplateChangeLogForm) request.getAttribute("lbpmTemplateChangeLogForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmTemplateChangeLogForm</title></head>
<body>
	<p>fdName: <span id="fdName"><%=h(form.getFdName())%></span></p>
	<p>fdModuleName: <span id="fdModuleName"><%=h(form.getFdModuleName())%></span></p>
	<p>fdUrl: <span id="fdUrl"><%=h(form.getFdUrl())%></span></p>
	<p>fdVersion: <span id="fdVersion"><%=h(form.getFdVersion())%></span></p>
	<p>isLatestVersion: <span id="isLatestVersion"><%=h(form.getIsLatestVersion())%></span></p>
	<p>fdIp: <span id="fdIp"><%=h(form.getFdIp())%></span></p>
	<p>docCreatorName: <span id="docCreatorName"><%=h(form.getDocCreatorName())%></span></p>
	<p>docCreateTime: <span id="docCreateTime"><%=h(form.getDocCreateTime())%></span></p>
</body>
</html>
