<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.search.forms.SysSearchMainForm"%>
<%-- A saved search (add: save, edit: update): its name, model, category, key and order. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-search");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysSearchMainForm form = (SysSearchMainForm) request.getAttribute("sysSearchMainForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysSearchMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysSearchMain")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/search/search_main/sysSearchMain.do">
		<input type="hidden" name="method" value="<%="add".equals(form.getMethod_GET()) ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysSearchMain.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysSearchMain.fdModelName")%> <input type="text" name="fdModelName" value="<%=h(form.getFdModelName())%>"></label></p>
		<p><label><%=msg("sysSearchMain.fdCategory")%> <input type="text" name="fdCategoryId" value="<%=h(form.getFdCategoryId())%>"></label>
			<span id="fdCategoryName"><%=h(form.getFdCategoryName())%></span></p>
		<p><label><%=msg("sysSearchMain.fdKey")%> <input type="text" name="fdKey" value="<%=h(form.getFdKey())%>"></label></p>
		<p><label><%=msg("sysSearchMain.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<input type="hidden" name="fdCondition" value="<%=h(form.getFdCondition())%>">
		<input type="hidden" name="fdDisplay" value="<%=h(form.getFdDisplay())%>">
		<input type="hidden" name="fdParemNames" value="<%=h(form.getFdParemNames())%>">
		<input type="hidden" name="fdParameters" value="<%=h(form.getFdParameters())%>">
		<p><input type="submit" value="<%=msg("sysSearch.button.save")%>"></p>
	</form>
</body>
</html>
