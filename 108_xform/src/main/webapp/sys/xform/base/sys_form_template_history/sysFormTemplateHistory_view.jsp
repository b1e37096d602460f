<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateHistoryForm"%>
<%-- One edition of a form template: its edition, file, changes and design. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysFormTemplateHistoryForm form = (SysFormTemplateHistoryForm) request.getAttribute("sysFormTemplateHistoryForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdFormFileName())%></title></head>
<body>
	<h1 id="fdTemplateEdition"><%=h(form.getFdTemplateEdition())%></h1>
	<p><span id="fdFormFileName"><%=h(form.getFdFormFileName())%></span> <span id="fdTemplateId"><%=h(form.getFdTemplateId())%></span>
		<span id="fdAlterorName"><%=h(form.getFdAlterorName())%></span> <%=h(form.getFdAlterTime())%></p>
	<p id="fdChangeLog"><%=h(form.getFdChangeLog())%></p>
	<pre id="fdMetadataXml"><%=h(form.getFdMetadataXml())%></pre>
	<div id="fdDesignerHtml"><%=h(form.getFdDesignerHtml())%></div>
</body>
</html>
