<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.authentication.token.server.forms.SysTokenConfigForm"%>
<%-- The token settings. --%>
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
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysTokenConfig")%></title>
</head>
<body>
	<h1><%=msg("table.sysTokenConfig")%></h1>
	<p><%=msg("sysTokenConfig.fdAlgorithm")%>: <span id="fdAlgorithm"><%=h(form.getFdAlgorithm())%></span></p>
	<p><%=msg("sysTokenConfig.fdMaxVisitCount")%>: <span id="fdMaxVisitCount"><%=h(form.getFdMaxVisitCount())%></span></p>
	<p><%=msg("sysTokenConfig.fdCron")%>: <span id="fdCron"><%=h(form.getFdCron())%></span></p>
	<p><%=msg("sysTokenConfig.docAlteror")%>: <%=h(form.getDocAlterorName())%> <%=h(form.getDocAlterTime())%></p>
	<p><a href="<%=request.getContextPath()%>/sys/authentication/token/sys_token_config/sysTokenConfig.do?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("sysTokenConfig.button.edit")%></a></p>
</body>
</html>
