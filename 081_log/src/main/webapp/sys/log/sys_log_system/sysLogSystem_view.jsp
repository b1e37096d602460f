<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.log.model.SysLogSystem"%>
<%-- One entry of the system log (Elasticsearch). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysLogSystem model = (SysLogSystem) request.getAttribute("sysLogSystem");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysLogSystem")%></title>
</head>
<body>
	<h1><%=msg("table.sysLogSystem")%></h1>
	<p><%=msg("sysLogSystem.fdStartTime")%>: <span id="fdStartTime"><%=h(model.getFdStartTime())%></span></p>
	<p><%=msg("sysLogSystem.fdSubject")%>: <span id="fdSubject"><%=h(model.getFdSubject())%></span></p>
	<p><%=msg("sysLogSystem.fdType")%>: <span id="fdType"><%=h(model.getFdType())%></span></p>
	<p><%=msg("sysLogSystem.fdServiceBean")%>: <span id="fdServiceBean"><%=h(model.getFdServiceBean())%></span></p>
	<p><%=msg("sysLogSystem.fdSuccess")%>: <span id="fdSuccess"><%=h(model.getFdSuccess())%></span></p>
	<p><%=msg("sysLogSystem.fdClientIp")%>: <span id="fdClientIp"><%=h(model.getFdClientIp())%></span></p>
	<p><%=msg("sysLogSystem.fdDesc")%>: <span id="fdDesc"><%=h(model.getFdDesc())%></span></p>
</body>
</html>
