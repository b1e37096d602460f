<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchParticipleCategoryForm"%>
<%-- One category of participles. --%>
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
<title><%=h(form.getFdName())%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("sysFtsearchParticipleCategory.fdParent")%>: <span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
	<p><%=msg("sysFtsearch.docCreator")%>: <%=h(form.getDocCreatorName())%> <%=h(form.getDocCreateTime())%></p>
</body>
</html>
