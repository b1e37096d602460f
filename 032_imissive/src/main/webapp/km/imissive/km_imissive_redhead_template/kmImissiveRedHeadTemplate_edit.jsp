<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveRedHeadTemplateForm"%>
<%-- A new (add: save) or an existing (edit: update) KmImissiveRedHeadTemplate record. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveRedHeadTemplateForm form = (KmImissiveRedHeadTemplateForm) request.getAttribute("kmImissiveRedHeadTemplateForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveRedHeadTemplate")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveRedHeadTemplate")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/km/imissive/km_imissive_redhead_template/kmImissiveRedHeadTemplate.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmImissiveRedHeadTemplate.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("kmImissiveRedHeadTemplate.fdType")%> <input type="text" name="fdType" value="<%=h(form.getFdType())%>"></label></p>
		<p><label><%=msg("kmImissiveRedHeadTemplate.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label><%=msg("kmImissiveRedHeadTemplate.fdParentId")%> <input type="text" name="fdParentId" value="<%=h(form.getFdParentId())%>"></label></p>
		<p><label><%=msg("kmImissiveRedHeadTemplate.docCreatorName")%> <input type="text" name="docCreatorName" value="<%=h(form.getDocCreatorName())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmImissive.button.save")%>"></p>
	</form>
</body>
</html>
