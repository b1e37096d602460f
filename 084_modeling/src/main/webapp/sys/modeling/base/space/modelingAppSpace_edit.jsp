<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.space.forms.ModelingAppSpaceForm"%>
<%-- A new (save) or an existing (update) space of an application. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingAppSpaceForm form = (ModelingAppSpaceForm) request.getAttribute("modelingAppSpaceForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingAppSpace")%></title></head>
<body>
	<h1><%=msg("table.modelingAppSpace")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/modeling/base/modelingAppSpace.do">
		<input type="hidden" name="method" value="<%=StringUtil.isNull(form.getFdId()) || "add".equals(form.getMethod_GET()) ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdApplicationId" value="<%=h(form.getFdApplicationId())%>">
		<p><label><%=msg("modelingAppSpace.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("modelingAppSpace.fdDesc")%> <input type="text" name="fdDesc" value="<%=h(form.getFdDesc())%>"></label></p>
		<p><label><%=msg("modelingAppSpace.fdConfig")%> <textarea name="fdConfig"><%=h(form.getFdConfig())%></textarea></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
