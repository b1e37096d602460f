<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.KmssReturnPage"%>
<%@ page import="com.selnotix.kmss.sys.property.custom.DynamicAttributeField"%>
<%-- A custom field of the model modelName (dynamicAttributeField), and the messages of a failed save. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	DynamicAttributeField f = (DynamicAttributeField) request.getAttribute("dynamicAttributeField");
	if (f == null) {
		f = new DynamicAttributeField();
	}
	KmssReturnPage rp = (KmssReturnPage) request.getAttribute("KMSS_RETURNPAGE");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>customField</title></head>
<body>
	<% if (rp != null && rp.getMessages().hasError()) { %><div id="errors"><%=h(rp.getMessages())%></div><% } %>
	<form method="post" action="<%=request.getContextPath()%>/sys/property/custom_field/customField.do">
		<input type="hidden" name="method" value="save" />
		<input type="hidden" name="modelName" value="<%=h(request.getParameter("modelName"))%>" />
		<input name="fieldName" value="<%=h(f.getFieldName())%>" />
		<input name="columnName" value="<%=h(f.getColumnName())%>" />
		<input name="fieldTexts(def)" value="<%=h(f.getFieldTexts().get("def"))%>" />
		<input name="fieldType" value="<%=h(f.getFieldType())%>" />
		<input name="fieldLength" value="<%=h(f.getFieldLength())%>" />
		<input name="status" value="<%=h(f.getStatus())%>" />
		<span id="fieldTypeName"><%=h(request.getAttribute("fieldTypeName"))%></span>
		<input type="submit" />
	</form>
</body>
</html>
