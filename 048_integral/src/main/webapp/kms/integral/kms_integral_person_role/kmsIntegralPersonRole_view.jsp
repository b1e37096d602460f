<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.forms.KmsIntegralPersonRoleForm"%>
<%-- One row of KmsIntegralPersonRole. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-integral");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmsIntegralPersonRoleForm form = (KmsIntegralPersonRoleForm) request.getAttribute("kmsIntegralPersonRoleForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdName())%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("kmsIntegralPersonRole.fdBalance")%>: <span id="fdBalance"><%=h(form.getFdBalance())%></span></p>
	<p><%=msg("kmsIntegralPersonRole.fdPersonNames")%>: <span id="fdPersonNames"><%=h(form.getFdPersonNames())%></span></p>
	<p><%=msg("kmsIntegralPersonRole.fdPersonIds")%>: <span id="fdPersonIds"><%=h(form.getFdPersonIds())%></span></p>
</body>
</html>
