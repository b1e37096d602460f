<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.log.forms.SysLogChangePwdForm"%>
<%-- One entry of the changepwd log. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysLogChangePwdForm form = (SysLogChangePwdForm) request.getAttribute("sysLogChangePwdForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysLogChangePwd")%></title>
</head>
<body>
	<h1><%=msg("table.sysLogChangePwd")%></h1>
	<p><%=msg("sysLogChangePwd.fdCreateTime")%>: <span id="fdCreateTime"><%=h(form.getFdCreateTime())%></span></p>
	<p><%=msg("sysLogChangePwd.fdOperator")%>: <span id="fdOperator"><%=h(form.getFdOperator())%></span></p>
	<p><%=msg("sysLogChangePwd.fdIp")%>: <span id="fdIp"><%=h(form.getFdIp())%></span></p>
	<p><%=msg("sysLogChangePwd.fdLocation")%>: <span id="fdLocation"><%=h(form.getFdLocation())%></span></p>
	<p><%=msg("sysLogChangePwd.fdDetails")%>: <span id="fdDetails"><%=h(form.getFdDetails())%></span></p>
</body>
</html>
