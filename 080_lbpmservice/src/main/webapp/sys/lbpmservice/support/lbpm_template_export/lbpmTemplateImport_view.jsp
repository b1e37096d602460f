<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The import of a process definition file into a template (templateId, templateName). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>importDefinition</title></head>
<body>
	<p>templateName: <span id="templateName"><%=h(request.getAttribute("templateName"))%></span></p>
	<form method="post" enctype="multipart/form-data" action="<%=request.getContextPath()%>/sys/lbpmservice/support/lbpm_template_export/lbpmTemplateExportAndImport.do?method=importDefinition">
		<input type="hidden" name="fdId" value="<%=h(request.getAttribute("templateId"))%>">
		<input type="hidden" name="fdModelName" value="<%=h(request.getParameter("fdModelName"))%>">
		<p><label>importFile <input type="file" name="importFile"></label></p>
		<p><input type="submit" value="OK"></p>
	</form>
</body>
</html>
