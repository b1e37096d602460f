<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.kms.integral.forms.KmsIntegralTeamForm"%>
<%-- A new (add: save) or an existing (edit: update) row of KmsIntegralTeam. --%>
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
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsIntegralTeam")%></title>
</head>
<body>
	<h1><%=msg("table.kmsIntegralTeam")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath() + "/kms/integral/kms_integral_team/kmsIntegralTeam.do"%>">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmsIntegralTeam.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("kmsIntegralTeam.fdPersonIds")%> <input type="text" name="fdPersonIds" value="<%=h(form.getFdPersonIds())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmsIntegral.button.save")%>"></p>
	</form>
</body>
</html>
