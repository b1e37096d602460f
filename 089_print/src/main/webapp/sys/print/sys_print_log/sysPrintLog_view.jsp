<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%-- The print log frame of a document: its list comes from method=list with the same modelName and modelId. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-print");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String list = request.getContextPath() + "/sys/print/sys_print_log/sysPrintLog.do?method=list&modelName="
			+ h(request.getParameter("modelName")) + "&modelId=" + h(request.getParameter("modelId"));
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysPrintLog")%></title>
</head>
<body>
	<h1><%=msg("table.sysPrintLog")%></h1>
	<p><a id="list" href="<%=list%>"><%=msg("table.sysPrintLog")%></a></p>
</body>
</html>
