<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.forms.ModelingAppListviewForm"%>
<%-- A new (save) or an existing (update) list view entry of a form. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingAppListviewForm form = (ModelingAppListviewForm) request.getAttribute("modelingAppListviewForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingAppListview")%></title></head>
<body>
	<h1><%=msg("table.modelingAppListview")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/modeling/base/modelingAppListview.do">
		<input type="hidden" name="method" value="<%=StringUtil.isNull(form.getFdId()) || "add".equals(form.getMethod_GET()) ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("modelingAppListview.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("table.modelingAppModel")%> <input type="text" name="fdModelId" value="<%=h(form.getFdModelId())%>"></label></p>
		<p><label><%=msg("modelingAppListview.fdModelName")%> <input type="text" name="fdModelName" value="<%=h(form.getFdModelName())%>"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
