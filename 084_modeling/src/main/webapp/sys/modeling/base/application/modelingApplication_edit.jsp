<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.forms.ModelingApplicationForm"%>
<%-- A new (add: save) or an existing (edit: update) modeling application. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingApplicationForm form = (ModelingApplicationForm) request.getAttribute("modelingApplicationForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingApplication")%></title></head>
<body>
	<h1><%=msg("table.modelingApplication")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/modeling/base/modelingApplication.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("modelingApplication.fdAppName")%> <input type="text" name="fdAppName" value="<%=h(form.getFdAppName())%>"></label></p>
		<p><label><%=msg("modelingApplication.fdAppDesc")%> <textarea name="fdAppDesc"><%=h(form.getFdAppDesc())%></textarea></label></p>
		<p><label><%=msg("modelingApplication.fdIcon")%> <input type="text" name="fdIcon" value="<%=h(form.getFdIcon())%>"></label></p>
		<p><label><%=msg("modelingApplication.fdCategory")%> <input type="text" name="fdCategoryId" value="<%=h(form.getFdCategoryId())%>"></label>
			<span id="fdCategoryName"><%=h(form.getFdCategoryName())%></span></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
