<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.log.forms.SysLogAppForm"%>
<%-- One entry of the app log. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysLogAppForm form = (SysLogAppForm) request.getAttribute("sysLogAppForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysLogApp")%></title>
</head>
<body>
	<h1><%=msg("table.sysLogApp")%></h1>
	<p><%=msg("sysLogApp.fdCreateTime")%>: <span id="fdCreateTime"><%=h(form.getFdCreateTime())%></span></p>
	<p><%=msg("sysLogApp.fdOperator")%>: <span id="fdOperator"><%=h(form.getFdOperator())%></span></p>
	<p><%=msg("sysLogApp.fdIp")%>: <span id="fdIp"><%=h(form.getFdIp())%></span></p>
	<p><%=msg("sysLogApp.fdUrl")%>: <span id="fdUrl"><%=h(form.getFdUrl())%></span></p>
	<p><%=msg("sysLogApp.fdMethod")%>: <span id="fdMethod"><%=h(form.getFdMethod())%></span></p>
	<p><%=msg("sysLogApp.fdParaMethod")%>: <span id="fdParaMethod"><%=h(form.getFdParaMethod())%></span></p>
</body>
</html>
