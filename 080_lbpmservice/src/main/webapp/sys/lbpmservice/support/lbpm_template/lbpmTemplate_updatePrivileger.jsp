<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The templates whose privileged people are added (oprType 1), removed (2) or reset (3): the ids the action left
     (templateIds, or templateList of the templates found), the people, and whether templates and/or documents change. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String action = request.getContextPath() + "/sys/lbpmservice/support/lbpm_template/lbpmTemplate.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>updatePrivileger</title>
</head>
<body>
	<h1>updatePrivileger</h1>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="method" value="doUpdatePrivileger">
		<% java.util.List<?> templates = (java.util.List<?>) request.getAttribute("templateList");
		if (templates != null) for (Object o : templates) {
			java.util.Map<?, ?> t = (java.util.Map<?, ?>) o; %>
		<p><label><input type="checkbox" name="List_Selected" value="<%=h(t.get("id"))%>" checked> <%=h(t.get("type"))%> (<%=h(t.get("modelSubject"))%>)</label></p>
		<% }
		String[] ids = (String[]) request.getAttribute("templateIds");
		if (ids != null) for (String id : ids) { %>
		<p><label><input type="checkbox" name="List_Selected" value="<%=h(id)%>" checked> <%=h(id)%></label></p>
		<% } %>
		<p><label>orgIds <input type="text" name="orgIds"></label></p>
		<p><label>oprType <select name="oprType"><option value="1">1</option><option value="2">2</option><option value="3">3</option></select></label></p>
		<p><label><input type="checkbox" name="template" value="true" checked> template</label>
			<label><input type="checkbox" name="doc" value="true"> doc</label></p>
		<p><input type="submit" value="<%=ResourceUtil.getString("button.save", "sys-lbpmservice")%>"></p>
	</form>
</body>
</html>
