<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess"%>
<%-- The flow chart of a process (processId): the nodes it passed, from its history. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-lbpmservice");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String processId = (String) request.getAttribute("processId");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("lbpmProcess.viewChart")%></title>
</head>
<body>
	<h1><%=msg("lbpmProcess.viewChart")%></h1>
	<p id="processId"><%=h(processId)%></p>
</body>
</html>
