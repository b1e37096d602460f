<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="org.apache.commons.beanutils.PropertyUtils,com.selnotix.kmss.util.StringUtil"%>
<%-- A form template's preview: the document's empty form (named by __formName) with the template's form file, in edit mode. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	String formName = (String) request.getAttribute("__formName");
	Object mainForm = formName == null ? null : request.getAttribute(formName);
	Object filePath = mainForm == null ? null : PropertyUtils.getNestedProperty(mainForm, "extendDataFormInfo.extendFilePath");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>preview</title></head>
<body>
	<form action="<%=request.getContextPath()%><%=h(request.getAttribute("_url"))%>" method="post">
		<p id="formName"><%=h(formName)%></p>
		<p id="extendFilePath"><%=h(filePath)%></p>
		<input type="hidden" name="fdKey" value="<%=h(request.getAttribute("_fdKey"))%>" />
		<input type="hidden" name="fdTemplateId" value="<%=h(request.getAttribute("fdTemplateId"))%>" />
		<input type="hidden" name="fdModelName" value="<%=h(request.getAttribute("fdModelName"))%>" />
		<p id="right"><%=h(request.getAttribute("_xformRight"))%></p>
	</form>
</body>
</html>
