<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.log.forms.SysLogErrorForm"%>
<%-- One entry of the error log. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysLogErrorForm form = (SysLogErrorForm) request.getAttribute("sysLogErrorForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysLogError")%></title>
</head>
<body>
	<h1><%=msg("table.sysLogError")%></h1>
	<p><%=msg("sysLogError.fdCreateTime")%>: <span id="fdCreateTime"><%=h(form.getFdCreateTime())%></span></p>
	<p><%=msg("sysLogError.fdOperator")%>: <span id="fdOperator"><%=h(form.getFdOperator())%></span></p>
	<p><%=msg("sysLogError.fdIp")%>: <span id="fdIp"><%=h(form.getFdIp())%></span></p>
	<p><%=msg("sysLogError.fdUrl")%>: <span id="fdUrl"><%=h(form.getFdUrl())%></span></p>
	<p><%=msg("sysLogError.fdMethod")%>: <span id="fdMethod"><%=h(form.getFdMethod())%></span></p>
	<p><%=msg("sysLogError.fdBrowser")%>: <span id="fdBrowser"><%=h(form.getFdBrowser())%></span></p>
	<p><%=msg("sysLogError.fdEquipment")%>: <span id="fdEquipment"><%=h(form.getFdEquipment())%></span></p>
	<p><%=msg("sysLogError.fdErrorInfo")%>: <span id="fdErrorInfo"><%=h(form.getFdErrorInfo())%></span></p>
</body>
</html>
