<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.List,java.util.Map"%>
<%@ page import="com.selnotix.kmss.sys.admin.dbchecker.action.SysAdminDbcheckerAction"%>
<%@ page import="com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult,com.selnotix.kmss.sys.admin.dbchecker.core.LevelType"%>
<%-- The result of the database check kept in the session: by level and module, each table's
     difference and the SQL that repairs it. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-admin");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Map<LevelType, Map<String, List<CheckResult>>> result = (Map<LevelType, Map<String, List<CheckResult>>>) session
			.getAttribute(SysAdminDbcheckerAction.CHECK_RESULT_SESSION_KEY);
	String action = request.getContextPath() + "/sys/admin/sys_admin_dbchecker/sysAdminDbchecker.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysAdminDbchecker.result")%></title>
</head>
<body>
	<h1><%=msg("sysAdminDbchecker.result")%></h1>
	<p><a href="<%=action%>?method=select&reCheck=true"><%=msg("sysAdminDbchecker.button.reCheck")%></a></p>
	<table id="result" border="1">
		<tr>
			<th><%=msg("sysAdminDbchecker.result.level")%></th>
			<th><%=msg("sysAdminDbchecker.result.module")%></th>
			<th><%=msg("sysAdminDbchecker.result.table")%></th>
			<th><%=msg("sysAdminDbchecker.result.result")%></th>
			<th><%=msg("sysAdminDbchecker.result.sql")%></th>
		</tr>
	<% if (result != null) for (LevelType level : new LevelType[] { LevelType.ERROR, LevelType.WARN, LevelType.SUGGEST, LevelType.INFO }) {
		Map<String, List<CheckResult>> modules = result.get(level);
		if (modules != null) for (Map.Entry<String, List<CheckResult>> module : modules.entrySet()) {
			for (CheckResult item : module.getValue()) {
				Object sql = item.getResultRepair() == null || item.getResultRepair().getFdJson() == null ? null
						: item.getResultRepair().getFdJson().get("sql"); %>
		<tr class="<%=level.getType()%>">
			<td><%=h(level.getName())%></td>
			<td><%=h(module.getKey())%></td>
			<td><%=h(item.getFdTable())%></td>
			<td><%=h(item.getFdResult())%></td>
			<td><%=h(sql)%></td>
		</tr>
	<% } } } %>
	</table>
</body>
</html>
