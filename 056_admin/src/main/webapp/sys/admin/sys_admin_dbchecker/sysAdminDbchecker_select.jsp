<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.List,java.util.Map"%>
<%@ page import="com.selnotix.kmss.sys.admin.dbchecker.form.SysAdminDbcheckerForm"%>
<%-- The modules to check (moduleList: name, urlPrefix), or every module. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-admin");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	List<Map<String, String>> moduleList = (List<Map<String, String>>) request.getAttribute("moduleList");
	SysAdminDbcheckerForm form = (SysAdminDbcheckerForm) request.getAttribute("sysAdminDbcheckerForm");
	String type = form == null || form.getFdCheckType() == null ? "2" : form.getFdCheckType();
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysAdminDbchecker.dbchecker")%></title>
</head>
<body>
	<h1><%=msg("sysAdminDbchecker.dbchecker")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/admin/sys_admin_dbchecker/sysAdminDbchecker.do">
		<input type="hidden" name="method" value="check">
		<p><%=msg("sysAdminDbchecker.fdCheckType")%>
		<% for (String t : new String[] { "1", "2", "3" }) { if ("3".equals(t) && request.getAttribute("sqlserver") == null) continue; %>
			<label><input type="radio" name="fdCheckType" value="<%=t%>"<%=t.equals(type) ? " checked" : ""%>><%=msg("sysAdminDbchecker.fdCheckType." + t)%></label>
		<% } %></p>
		<p><%=msg("sysAdminDbchecker.fdCheckScope")%></p>
		<ul id="modules">
		<% if (moduleList != null) for (Map<String, String> module : moduleList) { %>
			<li><label><input type="checkbox" name="fdCheckScope" value="<%=h(module.get("urlPrefix"))%>"><%=h(module.get("name"))%></label></li>
		<% } %>
		</ul>
		<p><input type="submit" value="<%=msg("sysAdminDbchecker.button.check")%>"></p>
	</form>
</body>
</html>
