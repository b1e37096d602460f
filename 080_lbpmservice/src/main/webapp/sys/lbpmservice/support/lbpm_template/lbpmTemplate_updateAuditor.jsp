<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The templates (or categories) whose auditor is replaced: the ids the action left (templateIds, or templateList of
     the templates found), and the two people. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmservice");
	}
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
<title><%=msg("lbpmTemplate.updateAuditor")%></title>
</head>
<body>
	<h1><%=msg("lbpmTemplate.updateAuditor")%></h1>
	<form method="post" action="<%=action%>">
		<input type="hidden" name="method" value="doUpdateAuditor">
		<% java.util.List<?> templates = (java.util.List<?>) request.getAttribute("templateList");
		if (templates != null) for (Object o : templates) {
			java.util.Map<?, ?> t = (java.util.Map<?, ?>) o; %>
		<p><label><input type="checkbox" name="List_Selected" value="<%=h(t.get("id"))%>" checked> <%=h(t.get("type"))%> (<%=h(t.get("modelSubject"))%>)</label></p>
		<% }
		String[] ids = (String[]) request.getAttribute("templateIds");
		if (ids != null) for (String id : ids) { %>
		<p><label><input type="checkbox" name="List_Selected" value="<%=h(id)%>" checked> <%=h(id)%></label></p>
		<% } %>
		<p><label>srcOrgElemId <input type="text" name="srcOrgElemId"></label></p>
		<p><label>targetOrgElemId <input type="text" name="targetOrgElemId"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
