<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- Asks whether a form's data is to get a table of its own (the table screen's prompt). --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>sysFormDbTable</title></head>
<body>
	<form method="get" action="<%=request.getContextPath()%>/sys/xform/sys_form_db_table/sysFormDbTable.do">
		<input type="hidden" name="method" value="add">
		<input type="hidden" name="fdTableType" value="auto">
		<input type="hidden" name="fdFormId" value="<%=StringUtil.XMLEscape(String.valueOf(request.getParameter("fdFormId")))%>">
		<input type="hidden" name="fdFormType" value="<%=StringUtil.XMLEscape(String.valueOf(request.getParameter("fdFormType")))%>">
		<p><input type="submit" value="add"></p>
	</form>
</body>
</html>
