<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.print.forms.SysPrintTemplateHistoryForm"%>
<%-- An edition of a print template: its fields, and the form design of the same edition. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-print");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysPrintTemplateHistoryForm form = (SysPrintTemplateHistoryForm) request.getAttribute("sysPrintTemplateHistoryForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysPrintTemplateHistory")%></title>
</head>
<body>
	<h1><%=msg("table.sysPrintTemplateHistory")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/print/sys_print_template_history/sysPrintTemplateHistory.do">
		<input type="hidden" name="method" value="<%="add".equals(form.getMethod_GET()) ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdTemplateId" value="<%=h(form.getFdTemplateId())%>">
		<input type="hidden" name="fdModelName" value="<%=h(form.getFdModelName())%>">
		<input type="hidden" name="fdModelId" value="<%=h(form.getFdModelId())%>">
		<%-- save and update take the template's fields from sysPrintTemplateForm --%>
		<input type="hidden" name="sysPrintTemplateForm.fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="sysPrintTemplateForm.fdModelName" value="<%=h(form.getFdModelName())%>">
		<input type="hidden" name="sysPrintTemplateForm.fdModelId" value="<%=h(form.getFdModelId())%>">
		<input type="hidden" name="sysPrintTemplateForm.fdKey" value="<%=h(form.getFdKey())%>">
		<input type="hidden" name="sysPrintTemplateForm.fdMainModelName" value="<%=h(form.getFdMainModelName())%>">
		<p><label><%=msg("sysPrintTemplate.fdName")%> <input type="text" name="sysPrintTemplateForm.fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysPrintTemplate.fdTemplateEdition")%> <input type="text" name="fdTemplateEdition" value="<%=h(form.getFdTemplateEdition())%>"></label></p>
		<input type="hidden" name="sysPrintTemplateForm.fdTemplateEdition" value="<%=h(form.getFdTemplateEdition())%>">
		<textarea name="sysPrintTemplateForm.fdTmpXml"><%=h(form.getFdTmpXml())%></textarea>
		<div id="formDesginerHtml"><%=h(request.getAttribute("formDesginerHtml"))%></div>
		<p><input type="submit" value="<%=msg("sysPrint.button.save")%>"></p>
	</form>
</body>
</html>
