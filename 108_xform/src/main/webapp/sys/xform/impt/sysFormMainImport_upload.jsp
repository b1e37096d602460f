<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- Importing a flow form's data from Excel: the file is posted into the frame below, whose answer calls the functions of this page
     with the import's status, its errors and the form data read. --%>
<%!
	static String h(String s) {
		return s == null ? "" : StringUtil.XMLEscape(s);
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>sysFormMainImport</title>
<script>
	function changeImportStatus(status) { document.getElementById("importStatus").textContent = status; }
	function showResultTr() { document.getElementById("resultTr").style.display = ""; }
	function callback(errors) { document.getElementById("errors").textContent = errors; }
	function setImportDataAndXform(data) { document.getElementById("formData").textContent = JSON.stringify(data); }
</script>
</head>
<body>
	<form method="post" enctype="multipart/form-data" target="importFrame"
		action="<%=request.getContextPath()%>/sys/xform/impt/sysFormMainImport.do?method=uploadFormData">
		<input type="hidden" name="fdTemplateModelId" value="<%=h(request.getParameter("fdTemplateModelId"))%>">
		<input type="hidden" name="fdTemplateModelName" value="<%=h(request.getParameter("fdTemplateModelName"))%>">
		<input type="hidden" name="modelName" value="<%=h(request.getParameter("modelName"))%>">
		<p><input type="file" name="file"> <input type="submit" value="upload"></p>
	</form>
	<p id="importStatus"></p>
	<table><tr id="resultTr" style="display:none"><td id="errors"></td></tr></table>
	<pre id="formData"></pre>
	<iframe name="importFrame" style="display:none"></iframe>
</body>
</html>
