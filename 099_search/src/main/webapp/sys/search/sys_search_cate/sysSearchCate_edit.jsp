<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.search.forms.SysSearchCateForm"%>
<%-- A new (add: save) or an existing (edit: update) category of saved searches. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-search");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysSearchCateForm form = (SysSearchCateForm) request.getAttribute("sysSearchCateForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysSearchCate")%></title>
</head>
<body>
	<h1><%=msg("table.sysSearchCate")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/search/sys_search_cate/sysSearchCate.do">
		<input type="hidden" name="method" value="<%="add".equals(form.getMethod_GET()) ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysSearchCate.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysSearchCate.fdModelName")%> <input type="text" name="fdModelName" value="<%=h(form.getFdModelName())%>"></label></p>
		<p><label><%=msg("sysSearchCate.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label><%=msg("sysSearchCate.fdParent")%> <input type="text" name="fdParentId" value="<%=h(form.getFdParentId())%>"></label></p>
		<p><input type="submit" value="<%=msg("sysSearch.button.save")%>"></p>
	</form>
</body>
</html>
