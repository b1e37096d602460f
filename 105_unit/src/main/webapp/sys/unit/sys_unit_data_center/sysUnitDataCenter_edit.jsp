<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.unit.forms.SysUnitDataCenterForm"%>
<%-- A record: view, or a form (add: save; edit: update). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-unit");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysUnitDataCenterForm form = (SysUnitDataCenterForm) request.getAttribute("sysUnitDataCenterForm");
	String method = form.getMethod_GET();
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysUnitDataCenter")%></title>
</head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/unit/sys_unit_data_center/sysUnitDataCenter.do">
		<input type="hidden" name="method" value="<%="add".equals(method) ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(method)%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysUnitDataCenter.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysUnitDataCenter.fdAppkey")%> <input type="text" name="fdAppkey" value="<%=h(form.getFdAppkey())%>"></label></p>
		<p><label><%=msg("sysUnitDataCenter.fdType")%> <input type="text" name="fdType" value="<%=h(form.getFdType())%>"></label></p>
		<p><label><%=msg("sysUnitDataCenter.fdDomain")%> <input type="text" name="fdDomain" value="<%=h(form.getFdDomain())%>"></label></p>
		<p><label><%=msg("sysUnitDataCenter.fdIp")%> <input type="text" name="fdIp" value="<%=h(form.getFdIp())%>"></label></p>
		<p><label><%=msg("sysUnitDataCenter.fdAccount")%> <input type="text" name="fdAccount" value="<%=h(form.getFdAccount())%>"></label></p>
		<% if ("add".equals(method)) { %><p><label><%=msg("sysUnitDataCenter.newPassword")%> <input type="password" name="fdPassword"></label></p><% } %>
		<p><label><%=msg("sysUnitDataCenter.fdDataType")%> <input type="text" name="fdDataType" value="<%=h(form.getFdDataType())%>"></label></p>
		<p><label><%=msg("sysUnitDataCenter.fdFileType")%> <input type="text" name="fdFileType" value="<%=h(form.getFdFileType())%>"></label></p>
		<p><label><%=msg("sysUnitDataCenter.fdRestModels")%> <input type="text" name="fdRestModels" value="<%=h(form.getFdRestModels())%>"></label></p>
		<p><label><%=msg("sysUnitDataCenter.fdIsAvailable")%> <input type="text" name="fdIsAvailable" value="<%=h(form.getFdIsAvailable())%>"></label></p>
		<p><label><%=msg("sysUnitDataCenter.fdDesc")%> <input type="text" name="fdDesc" value="<%=h(form.getFdDesc())%>"></label></p>
		<% if (!"view".equals(method)) { %><p><input type="submit" value="<%=msg("button.save")%>"></p><% } %>
	</form>
</body>
</html>
