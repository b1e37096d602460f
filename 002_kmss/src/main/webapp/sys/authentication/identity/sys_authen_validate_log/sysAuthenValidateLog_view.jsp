<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.authentication.identity.forms.SysAuthenValidateLogForm"%>
<%-- One identity validation attempt. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-authentication-identity");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysAuthenValidateLogForm form = (SysAuthenValidateLogForm) request.getAttribute("sysAuthenValidateLogForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysAuthenValidateLog")%></title>
</head>
<body>
	<h1><%=msg("table.sysAuthenValidateLog")%></h1>
	<p><%=msg("sysAuthenValidateLog.fdRequesttime")%>: <span id="fdRequesttime"><%=h(form.getFdRequesttime())%></span></p>
	<p><%=msg("sysAuthenValidateLog.fdValidateType")%>: <span id="fdValidateType"><%=h(form.getFdValidateType())%></span></p>
	<p><%=msg("sysAuthenValidateLog.fdResult")%>: <span id="fdResult"><%=h(form.getFdResult())%></span></p>
	<p><%=msg("sysAuthenValidateLog.fdClientip")%>: <span id="fdClientip"><%=h(form.getFdClientip())%></span></p>
	<p><%=msg("sysAuthenValidateLog.fdPhone")%>: <%=h(form.getFdPhone())%>, <%=msg("sysAuthenValidateLog.fdEmail")%>: <%=h(form.getFdEmail())%></p>
</body>
</html>
