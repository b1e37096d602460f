<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.business.form.ModelingGanttForm"%>
<%-- A new (save) or an existing (update) Gantt view of a form: its name, form and configuration. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingGanttForm form = (ModelingGanttForm) request.getAttribute("modelingGanttForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdName())%></title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/modeling/base/gantt.do">
		<input type="hidden" name="method" value="<%=StringUtil.isNull(form.getFdId()) || "add".equals(form.getMethod_GET()) ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><input type="text" name="fdName" value="<%=h(form.getFdName())%>"></p>
		<p><input type="text" name="modelMainId" value="<%=h(form.getModelMainId())%>"></p>
		<input type="hidden" name="listOperationIds" value="<%=h(form.getListOperationIds())%>">
		<p><textarea name="fdConfig"><%=h(form.getFdConfig())%></textarea></p>
		<p><input type="submit"></p>
	</form>
</body>
</html>
