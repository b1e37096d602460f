<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/anonym/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.anonym.forms.SysAnonymCommonForm"%>
<%-- A new (add: save) or an existing (edit: update) common copy. --%>
<%!
	static final String[] FIELDS = { "fdName", "fdModelName", "fdModelId", "fdAnonymId", "anonymCateId",
			"docAuthorName", "fdNumber", "fdOrder", "fdSummary", "docContent", "docPublishTime" };
%>
<%
	SysAnonymCommonForm form = (SysAnonymCommonForm) request.getAttribute("sysAnonymCommonForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAnonymCommon")%></title></head>
<body>
	<h1><%=msg("table.sysAnonymCommon")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/anonym/sys_anonym_common/sysAnonymCommon.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<% for (String f : FIELDS) { %>
		<p><label><%=msg("sysAnonymCommon." + f)%> <input type="text" name="<%=f%>" value="<%=p(form, f)%>"></label></p>
		<% } %>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
