<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.authentication.token.server.forms.SysTokenConfigForm"%>
<%-- The token settings (editTokenConfig or edit: update; add: save). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-authentication-token");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysTokenConfigForm form = (SysTokenConfigForm) request.getAttribute("sysTokenConfigForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysTokenConfig")%></title>
</head>
<body>
	<h1><%=msg("table.sysTokenConfig")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/authentication/token/sys_token_config/sysTokenConfig.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysTokenConfig.fdAlgorithm")%> <input type="text" name="fdAlgorithm" value="<%=h(form.getFdAlgorithm())%>"></label></p>
		<p><label><%=msg("sysTokenConfig.fdSalt")%> <input type="text" name="fdSalt" value="<%=h(form.getFdSalt())%>"></label></p>
		<p><label><%=msg("sysTokenConfig.fdMaxVisitCount")%> <input type="text" name="fdMaxVisitCount" value="<%=h(form.getFdMaxVisitCount())%>"></label></p>
		<p><label><%=msg("sysTokenConfig.fdCron")%> <input type="text" name="fdCron" value="<%=h(form.getFdCron())%>"></label></p>
		<p><%=msg("sysTokenConfig.docAlteror")%>: <span id="docAlterorName"><%=h(form.getDocAlterorName())%></span> <%=h(form.getDocAlterTime())%></p>
		<p><input type="submit" value="<%=msg("sysTokenConfig.button.save")%>"></p>
	</form>
</body>
</html>
