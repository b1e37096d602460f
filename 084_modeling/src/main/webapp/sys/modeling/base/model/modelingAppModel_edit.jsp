<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.forms.ModelingAppModelForm"%>
<%-- An existing form (model) of an application (update); the settings pages of a form use it too. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingAppModelForm form = (ModelingAppModelForm) request.getAttribute("modelingAppModelForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingAppModel")%></title></head>
<body>
	<h1><%=msg("table.modelingAppModel")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/modeling/base/modelingAppModel.do">
		<input type="hidden" name="method" value="update">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdApplicationId" value="<%=h(form.getFdApplicationId())%>">
		<p><label><%=msg("modelingAppModel.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("modelingApplication.fdIcon")%> <input type="text" name="fdIcon" value="<%=h(form.getFdIcon())%>"></label></p>
		<p><label><%=msg("modelingAppModel.fdTableName")%> <input type="text" name="fdTableName" value="<%=h(form.getFdTableName())%>"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
