<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/help/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.help.forms.SysHelpConfigForm"%>
<%-- A new (add: save) or an existing (edit: update) page that has help; several urls are joined by __and__. --%>
<%
	SysHelpConfigForm form = (SysHelpConfigForm) request.getAttribute("sysHelpConfigForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysHelpConfig")%></title></head>
<body>
	<h1><%=msg("table.sysHelpConfig")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/help/sys_help_config/sysHelpConfig.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdStatus" value="<%=h(form.getFdStatus())%>">
		<input type="hidden" name="sysHelpCatelogId" value="<%=h(form.getSysHelpCatelogId())%>">
		<p><label><%=msg("sysHelpConfig.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysHelpConfig.fdModuleName")%> <input type="text" name="fdModuleName" value="<%=h(form.getFdModuleName())%>"></label>
			<input type="text" name="fdModulePath" value="<%=h(form.getFdModulePath())%>"></p>
		<p><label><%=msg("sysHelpConfig.fdUrl")%> <input type="text" name="fdUrl" size="80" value="<%=h(form.getFdUrl())%>"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
