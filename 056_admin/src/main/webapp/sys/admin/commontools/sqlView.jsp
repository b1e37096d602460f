<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.List"%>
<%-- The SQL that turns the tables of the chosen modules into views of a central database
     (dbtype, modules as [name, selected], dblink, schema, s_data, s_drop; genSql once made). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-admin");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	List<String[]> modules = (List<String[]>) request.getAttribute("modules");
	String genSql = (String) request.getAttribute("genSql");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>SQL</title>
</head>
<body>
	<p id="dbtype"><%=h(request.getAttribute("dbtype"))%></p>
	<form method="post" action="<%=request.getContextPath()%>/sys/admin/commontools/sqlView.do">
		<input type="hidden" name="method" value="genSql">
		<% if (modules != null) for (String[] module : modules) { %>
		<label><input type="checkbox" name="modules" value="<%=h(module[0])%>"<%="true".equals(module[1]) ? " checked" : ""%>><%=h(module[0])%></label>
		<% } %>
		<p><label>dblink <input type="text" name="dblink" value="<%=h(request.getAttribute("dblink"))%>"></label>
			<label>schema <input type="text" name="schema" value="<%=h(request.getAttribute("schema"))%>"></label></p>
		<p><label><input type="checkbox" name="s_data" value="true"<%="true".equals(request.getAttribute("s_data")) ? " checked" : ""%>>data</label>
			<label><input type="checkbox" name="s_drop" value="true"<%="true".equals(request.getAttribute("s_drop")) ? " checked" : ""%>>drop</label></p>
		<p><input type="submit" value="SQL"></p>
	</form>
	<% if (genSql != null) { %>
	<pre id="genSql"><%=h(genSql)%></pre>
	<% } %>
</body>
</html>
