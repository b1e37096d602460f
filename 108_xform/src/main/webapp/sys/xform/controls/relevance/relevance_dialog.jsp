<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The dialog of a relevance control: the documents of its modules are read through the action's list calls. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>relevance</title></head>
<body>
	<form id="relevance" action="<%=request.getContextPath()%>/sys/xform/controls/relevance/sysFormControlRelevance.do">
		<input type="hidden" name="method" value="getAllList">
		<input type="hidden" name="fdControlId" value="<%=StringUtil.XMLEscape(String.valueOf(request.getParameter("fdControlId")))%>">
		<input type="hidden" name="extendXmlPath" value="<%=StringUtil.XMLEscape(String.valueOf(request.getParameter("extendXmlPath")))%>">
	</form>
</body>
</html>
