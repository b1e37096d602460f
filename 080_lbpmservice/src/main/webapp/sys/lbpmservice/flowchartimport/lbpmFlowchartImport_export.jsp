<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The export of the nodes of chosen processes, templates or categories to Excel, when nothing was found to export. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>exportNodesExcel</title></head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/sys/lbpmservice/flowchartimport/lbpmFlowchartImport.do">
		<input type="hidden" name="method" value="doExportNodesExcel">
		<p><label>type <input type="text" name="type" value="<%=h(request.getParameter("type"))%>"></label></p>
		<p><label>fdIds <input type="text" name="fdIds" value="<%=h(request.getParameter("fdIds"))%>"></label></p>
		<p id="empty">-</p>
		<p><input type="submit" value="OK"></p>
	</form>
</body>
</html>
