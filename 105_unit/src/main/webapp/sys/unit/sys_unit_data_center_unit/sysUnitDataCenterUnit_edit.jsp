<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%@ page import="com.selnotix.kmss.sys.unit.forms.SysUnitDataCenterUnitForm"%>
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
	SysUnitDataCenterUnitForm form = (SysUnitDataCenterUnitForm) request.getAttribute("sysUnitDataCenterUnitForm");
	String method = form.getMethod_GET();
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysUnitDataCenterUnit")%></title>
</head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/unit/sys_unit_data_center_unit/sysUnitDataCenterUnit.do">
		<input type="hidden" name="method" value="<%="add".equals(method) ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(method)%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysUnitDataCenterUnit.fdUnitCode")%> <input type="text" name="fdUnitCode" value="<%=h(form.getFdUnitCode())%>"></label></p>
		<p><label><%=msg("sysUnitDataCenterUnit.fdIsAvailable")%> <input type="text" name="fdIsAvailable" value="<%=h(form.getFdIsAvailable())%>"></label></p>
		<p><label><%=msg("sysUnitDataCenterUnit.fdCenterIds")%> <input type="text" name="fdCenterIds" value="<%=h(form.getFdCenterIds())%>"></label></p>
		<p><label><%=msg("sysUnitDataCenterUnit.fdSecretaryIds")%> <input type="text" name="fdSecretaryIds" value="<%=h(form.getFdSecretaryIds())%>"></label></p>
		<p><label><%=msg("sysUnitDataCenterUnit.fdSupervisePersonIds")%> <input type="text" name="fdSupervisePersonIds" value="<%=h(form.getFdSupervisePersonIds())%>"></label></p>
		<% if (!"view".equals(method)) { %><p><input type="submit" value="<%=msg("button.save")%>"></p><% } %>
	</form>
</body>
</html>
