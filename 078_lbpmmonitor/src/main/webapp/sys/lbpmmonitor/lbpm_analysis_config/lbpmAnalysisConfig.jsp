<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.List"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAnalysisConfig"%>
<%-- The handler types counted per node (rule 0) and per process (rule 1), posted back by saveLbpmAnalysisConfig. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmmonitor");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	List configs = (List) request.getAttribute("lbpmAnalysisConfigs");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysLbpmMonitor.analysis.config")%></title>
</head>
<body>
	<h1><%=msg("sysLbpmMonitor.analysis.config")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/lbpmmonitor/lbpm_analysis_config/lbpmAnalysisConfig.do">
		<input type="hidden" name="method" value="saveLbpmAnalysisConfig">
		<table id="list" border="1">
			<tr>
				<th><%=msg("sysLbpmMonitor.analysis.config.dayOfPassRuleType")%></th>
				<th><%=msg("sysLbpmMonitor.analysis.config.handlerPersonType")%></th>
			</tr>
			<% for (Object o : configs) {
				LbpmAnalysisConfig c = (LbpmAnalysisConfig) o;
				String name = Integer.valueOf(1).equals(c.getDayOfPassRuleType()) ? "transactionDayOfPassRuleType" : "nodeDayOfPassRuleType"; %>
			<tr>
				<td><%=h(c.getDayOfPassRuleType())%></td>
				<td><input type="text" name="<%=name%>" value="<%=h(c.getHandlerPersonType())%>"></td>
			</tr>
			<% } %>
		</table>
		<p><input type="submit"></p>
	</form>
</body>
</html>
