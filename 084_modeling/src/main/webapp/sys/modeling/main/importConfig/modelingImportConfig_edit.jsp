<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.forms.ModelingImportConfigForm,com.selnotix.kmss.sys.modeling.base.forms.ModelingTransportPropertyForm"%>
<%-- An import setting of a form (add or edit): its name, its type, the fields it imports (names joined by ";") and the fields it may take. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingImportConfigForm form = (ModelingImportConfigForm) request.getAttribute("modelingImportConfigForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingImportConfig")%></title></head>
<body>
	<h1><%=msg("table.modelingImportConfig")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/modeling/main/modelingImportConfig.do">
		<input type="hidden" name="method" value="<%="add".equals(request.getParameter("method")) ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdModelId" value="<%=h(form.getFdModelId() != null ? form.getFdModelId() : request.getParameter("fdModelId"))%>">
		<p><label><%=msg("modelingImportConfig.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("modelingImportConfig.fdImportType")%> <input type="text" name="fdImportType" value="<%=h(form.getFdImportType())%>"></label></p>
		<p><label><%=msg("modelingImportConfig.selectedPropertyNames")%> <input type="text" name="selectedPropertyNames" value="<%=h(form.getSelectedPropertyNames())%>"></label></p>
		<p><label><%=msg("modelingImportConfig.primaryKey")%> <input type="text" name="primaryKey1" value="<%=h(form.getPrimaryKey1())%>"></label></p>
		<ul id="options">
			<% if (form.getOptionList() != null) for (ModelingTransportPropertyForm p : form.getOptionList()) { %>
			<li id="<%=h(p.getFdName())%>"><%=h(p.getShowName())%></li>
			<% } %>
		</ul>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
