<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.forms.KmsLogSearchHistoryForm"%>
<%-- One row of KmsLogSearchHistory. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsLogSearchHistoryForm form = (KmsLogSearchHistoryForm) request.getAttribute("kmsLogSearchHistoryForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdSearchKey())%></title>
</head>
<body>
	<h1 id="fdSearchKey"><%=h(form.getFdSearchKey())%></h1>
	<p><%=msg("kmsLogSearchHistory.fdIp")%>: <span id="fdIp"><%=h(form.getFdIp())%></span></p>
	<p><%=msg("kmsLogSearchHistory.fdOperatorName")%>: <span id="fdOperatorName"><%=h(form.getFdOperatorName())%></span></p>
	<p><%=msg("kmsLogSearchHistory.fdCreateTime")%>: <span id="fdCreateTime"><%=h(form.getFdCreateTime())%></span></p>
</body>
</html>
