<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.modeling.base.formlog.form.ModelingFormModifiedLogForm"%>
<%-- One change log of a form's design, with the fields it leaves to be mended (fieldMapping). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-modeling-base");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	ModelingFormModifiedLogForm form = (ModelingFormModifiedLogForm) request.getAttribute("modelingFormModifiedLogForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=msg("table.modelingFormModifiedLog")%></title></head>
<body>
	<h1 id="fdIp"><%=h(form.getFdIp())%></h1>
	<p><%=msg("table.modelingAppModel")%>: <span id="modelMainName"><%=h(form.getModelMainName())%></span></p>
	<p><%=msg("modelingApplication.docCreator")%>: <%=h(form.getDocCreatorName())%>, <%=h(form.getDocCreateTime())%></p>
	<pre id="fieldMapping"><%=h(request.getAttribute("fieldMapping"))%></pre>
</body>
</html>
