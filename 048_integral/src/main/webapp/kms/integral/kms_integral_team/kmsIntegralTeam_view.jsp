<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.forms.KmsIntegralTeamForm"%>
<%-- One row of KmsIntegralTeam. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-integral");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsIntegralTeamForm form = (KmsIntegralTeamForm) request.getAttribute("kmsIntegralTeamForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdName())%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("kmsIntegralTeam.fdPersonIds")%>: <span id="fdPersonIds"><%=h(form.getFdPersonIds())%></span></p>
	<p><%=msg("kmsIntegralTeam.fdPersonNames")%>: <span id="fdPersonNames"><%=h(form.getFdPersonNames())%></span></p>
</body>
</html>
