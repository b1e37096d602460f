<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.KmssReturnPage"%>
<%@ page import="com.selnotix.kmss.kms.integral.forms.KmsIntegralServerForm"%>
<%-- One points server, with the answer of a connection test (testConnectView: the return page's title). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-integral");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsIntegralServerForm form = (KmsIntegralServerForm) request.getAttribute("kmsIntegralServerForm");
	KmssReturnPage answer = (KmssReturnPage) request.getAttribute(KmssReturnPage.REQUEST_KEY);
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdName())%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<% if (answer != null && answer.getTitle() != null) { %>
	<p id="title"><%=h(ResourceUtil.getString(answer.getTitle().getMessageKey()))%></p>
	<% } %>
	<p><%=msg("kmsIntegralServer.fdDatabaseType")%>: <span id="fdDatabaseType"><%=h(form.getFdDatabaseType())%></span></p>
	<p><%=msg("kmsIntegralServer.fdDatabaseUrl")%>: <span id="fdDatabaseUrl"><%=h(form.getFdDatabaseUrl())%></span></p>
	<p><%=msg("kmsIntegralServer.fdUserName")%>: <span id="fdUserName"><%=h(form.getFdUserName())%></span></p>
	<p><%=msg("kmsIntegralServer.fdStartOrStop")%>: <span id="fdStartOrStop"><%=h(form.getFdStartOrStop())%></span></p>
</body>
</html>
