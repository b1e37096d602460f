<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveSignMainForm"%>
<%-- A new (add: save) or an existing (edit: update) signed document, with its process and the operation its flow
     prepared (the draft's submit). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveSignMainForm form = (KmImissiveSignMainForm) request.getAttribute("kmImissiveSignMainForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveSignMain")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveSignMain")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/km/imissive/km_imissive_sign_main/kmImissiveSignMain.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdTemplateId" value="<%=h(form.getFdTemplateId())%>">
		<input type="hidden" name="docStatus" value="<%=h(form.getDocStatus())%>">
		<input type="hidden" name="fdDrafterId" value="<%=h(form.getFdDrafterId())%>">
		<input type="hidden" name="fdDraftTime" value="<%=h(form.getFdDraftTime())%>">
		<p><label><%=msg("kmImissiveSignMain.docSubject")%> <input type="text" name="docSubject" value="<%=h(form.getDocSubject())%>"></label></p>
		<input type="hidden" name="sysWfBusinessForm.fdProcessId" value="<%=h(form.getSysWfBusinessForm().getFdProcessId())%>">
		<input type="hidden" name="sysWfBusinessForm.fdParameterJson" value="<%=h(form.getSysWfBusinessForm().getFdParameterJson())%>">
		<p><input type="submit" value="<%=msg("kmImissive.button.save")%>"></p>
	</form>
</body>
</html>
