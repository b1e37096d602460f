<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.number.forms.SysNumberMainForm"%>
<%-- One number rule. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-number");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysNumberMainForm form = (SysNumberMainForm) request.getAttribute("sysNumberMainForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysNumberMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysNumberMain")%></h1>
	<p><%=msg("sysNumberMain.fdName")%>: <span id="fdName"><%=h(form.getFdName())%></span></p>
	<p><%=msg("sysNumberMain.fdModelName")%>: <span id="fdModelName"><%=h(form.getFdModelName())%></span></p>
	<p><%=msg("sysNumberMain.fdOrder")%>: <span id="fdOrder"><%=h(form.getFdOrder())%></span></p>
	<p><%=msg("sysNumberMain.fdDefaultFlag")%>: <span id="fdDefaultFlag"><%=h(form.getFdDefaultFlag())%></span></p>
	<p><%=msg("sysNumberMain.fdTemplateFlag")%>: <span id="fdTemplateFlag"><%=h(form.getFdTemplateFlag())%></span></p>
	<p><%=msg("sysNumberMain.fdContent")%>: <span id="fdContent"><%=h(form.getFdContent())%></span></p>
	<p><%=msg("sysNumberMain.docCreatorName")%>: <span id="docCreatorName"><%=h(form.getDocCreatorName())%></span></p>
	<p><%=msg("sysNumberMain.docCreateTime")%>: <span id="docCreateTime"><%=h(form.getDocCreateTime())%></span></p>
</body>
</html>
