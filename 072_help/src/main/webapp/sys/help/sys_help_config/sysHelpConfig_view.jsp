<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/help/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.help.forms.SysHelpConfigForm"%>
<%-- One page that has help. --%>
<%
	SysHelpConfigForm form = (SysHelpConfigForm) request.getAttribute("sysHelpConfigForm");
	String action = request.getContextPath() + "/sys/help/sys_help_config/sysHelpConfig.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdName())%></title></head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("sysHelpConfig.fdModuleName")%>: <span id="fdModuleName"><%=h(form.getFdModuleName())%></span> (<%=h(form.getFdModulePath())%>)</p>
	<p><%=msg("sysHelpConfig.fdUrl")%>: <span id="fdUrl"><%=h(form.getFdUrl())%></span></p>
	<p><%=msg("sysHelpConfig.fdStatus")%>: <span id="fdStatus"><%=h(form.getFdStatus())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("button.delete")%></a></p>
</body>
</html>
