<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.log.model.SysLogNotify"%>
<%-- One entry of the notify log (Elasticsearch). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysLogNotify model = (SysLogNotify) request.getAttribute("sysLogNotify");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysLogNotify")%></title>
</head>
<body>
	<h1><%=msg("table.sysLogNotify")%></h1>
	<p><%=msg("sysLogNotify.fdCreateTime")%>: <span id="fdCreateTime"><%=h(model.getFdCreateTime())%></span></p>
	<p><%=msg("sysLogNotify.fdSubject")%>: <span id="fdSubject"><%=h(model.getFdSubject())%></span></p>
	<p><%=msg("sysLogNotify.fdNotifyType")%>: <span id="fdNotifyType"><%=h(model.getFdNotifyType())%></span></p>
	<p><%=msg("sysLogNotify.fdNotifyTargets")%>: <span id="fdNotifyTargets"><%=h(model.getFdNotifyTargets())%></span></p>
	<p><%=msg("sysLogNotify.fdDesc")%>: <span id="fdDesc"><%=h(model.getFdDesc())%></span></p>
</body>
</html>
