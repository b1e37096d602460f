<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.KmssReturnPage"%>
<%@ page import="com.selnotix.kmss.kms.integral.forms.KmsIntegralServerForm"%>
<%-- A points server's connection (add or nowconfig: save; edit: update), with the answer of a connection test (the return page's title). --%>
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
	boolean isEdit = "edit".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsIntegralServer")%></title>
</head>
<body>
	<h1><%=msg("table.kmsIntegralServer")%></h1>
	<% if (answer != null && answer.getTitle() != null) { %>
	<p id="title"><%=h(ResourceUtil.getString(answer.getTitle().getMessageKey()))%></p>
	<% } %>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath() + "/kms/integral/kms_integral_server/kmsIntegralServer.do"%>">
		<input type="hidden" name="method" value="<%=isEdit ? "update" : "save"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmsIntegralServer.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("kmsIntegralServer.fdDatabaseType")%> <input type="text" name="fdDatabaseType" value="<%=h(form.getFdDatabaseType())%>"></label></p>
		<p><label><%=msg("kmsIntegralServer.fdDatabaseUrl")%> <input type="text" name="fdDatabaseUrl" value="<%=h(form.getFdDatabaseUrl())%>"></label></p>
		<p><label><%=msg("kmsIntegralServer.fdUserName")%> <input type="text" name="fdUserName" value="<%=h(form.getFdUserName())%>"></label></p>
		<p><label><%=msg("kmsIntegralServer.fdUserPw")%> <input type="password" name="fdUserPw" value=""></label></p>
		<p><label><%=msg("kmsIntegralServer.fdPrefix")%> <input type="text" name="fdPrefix" value="<%=h(form.getFdPrefix())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmsIntegral.button.save")%>"></p>
	</form>
</body>
</html>
