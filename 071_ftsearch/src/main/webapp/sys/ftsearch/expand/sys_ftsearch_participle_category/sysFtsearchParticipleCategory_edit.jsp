<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchParticipleCategoryForm"%>
<%-- A new (add: save) or an existing (edit: update) category of participles. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-ftsearch-expand");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysFtsearchParticipleCategoryForm form = (SysFtsearchParticipleCategoryForm) request.getAttribute("sysFtsearchParticipleCategoryForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysFtsearchParticipleCategory")%></title>
</head>
<body>
	<h1><%=msg("table.sysFtsearchParticipleCategory")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/ftsearch/expand/sys_ftsearch_participle_category/sysFtsearchParticipleCategory.do">
		<input type="hidden" name="method" value="<%="add".equals(form.getMethod_GET()) ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysFtsearchParticipleCategory.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysFtsearchParticipleCategory.fdParent")%> <input type="text" name="fdParentId" value="<%=h(form.getFdParentId())%>"></label>
			<span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
		<p><%=msg("sysFtsearch.docCreator")%>: <span id="docCreatorName"><%=h(form.getDocCreatorName())%></span>
			<input type="hidden" name="docCreatorName" value="<%=h(form.getDocCreatorName())%>"></p>
		<p><input type="submit" value="<%=msg("sysFtsearch.button.save")%>"></p>
	</form>
</body>
</html>
