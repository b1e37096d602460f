<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ include file="/sys/anonym/resource/page.jspf"%>
<%@ page import="com.selnotix.kmss.sys.anonym.forms.SysAnonymCateForm"%>
<%-- A new (add, copy: save) or an existing (edit: update) category. --%>
<%!
	static final String[] FIELDS = { "fdName", "fdModelName", "fdOrder", "fdDesc", "fdParentId",
			"authReaderIds", "authEditorIds", "fdIsinheritMaintainer", "fdIsinheritUser" };
%>
<%
	SysAnonymCateForm form = (SysAnonymCateForm) request.getAttribute("sysAnonymCateForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.sysAnonymCate")%></title></head>
<body>
	<h1><%=msg("table.sysAnonymCate")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/anonym/sys_anonym_cate/sysAnonymCate.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<% for (String f : FIELDS) { %>
		<p><label><%=msg("sysAnonymCate." + f)%> <input type="text" name="<%=f%>" value="<%=p(form, f)%>"></label></p>
		<% } %>
		<p><%=msg("sysAnonymCate.fdParentId")%>: <span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
