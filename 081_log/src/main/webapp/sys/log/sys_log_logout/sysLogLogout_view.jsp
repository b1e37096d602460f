<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.log.forms.SysLogLogoutForm"%>
<%-- One entry of the logout log. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysLogLogoutForm form = (SysLogLogoutForm) request.getAttribute("sysLogLogoutForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysLogLogout")%></title>
</head>
<body>
	<h1><%=msg("table.sysLogLogout")%></h1>
	<p><%=msg("sysLogLogout.fdCreateTime")%>: <span id="fdCreateTime"><%=h(form.getFdCreateTime())%></span></p>
	<p><%=msg("sysLogLogout.fdOperator")%>: <span id="fdOperator"><%=h(form.getFdOperator())%></span></p>
	<p><%=msg("sysLogLogout.fdIp")%>: <span id="fdIp"><%=h(form.getFdIp())%></span></p>
	<p><%=msg("sysLogLogout.fdBrowser")%>: <span id="fdBrowser"><%=h(form.getFdBrowser())%></span></p>
	<p><%=msg("sysLogLogout.fdEquipment")%>: <span id="fdEquipment"><%=h(form.getFdEquipment())%></span></p>
</body>
</html>
