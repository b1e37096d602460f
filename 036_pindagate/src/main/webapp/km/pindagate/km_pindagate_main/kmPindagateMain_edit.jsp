<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.forms.KmPindagateMainForm,com.selnotix.kmss.km.pindagate.forms.KmPindagateQuestionForm"%>
<%-- A new (add: savedraft) or an existing (edit: updatedraft) survey with its questions fdItems[i]; drafted from a
     template, it also posts its process and the operation its flow prepared (the draft's submit). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmPindagateMainForm form = (KmPindagateMainForm) request.getAttribute("kmPindagateMainForm");
	boolean isAdd = "add".equals(request.getParameter("method"));
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>kmPindagateMain</title></head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/km/pindagate/km_pindagate_main/kmPindagateMain.do">
		<input type="hidden" name="method" value="<%=isAdd ? "savedraft" : "updatedraft"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdTemplateId" value="<%=h(form.getFdTemplateId())%>">
		<p>fdTemplateName: <span id="fdTemplateName"><%=h(form.getFdTemplateName())%></span></p>
		<p><label>docSubject <input type="text" name="docSubject" value="<%=h(form.getDocSubject())%>"></label></p>
		<p><label>docStartTime <input type="text" name="docStartTime" value="<%=h(form.getDocStartTime())%>"></label></p>
		<p><label>docFinishedTime <input type="text" name="docFinishedTime" value="<%=h(form.getDocFinishedTime())%>"></label></p>
		<p><label>fdQuestionExplain <input type="text" name="fdQuestionExplain" value="<%=h(form.getFdQuestionExplain())%>"></label></p>
		<p><label>indagateParticipantIds <input type="text" name="indagateParticipantIds" value="<%=h(form.getIndagateParticipantIds())%>"></label></p>
		<p><label>indagateResultReaderIds <input type="text" name="indagateResultReaderIds" value="<%=h(form.getIndagateResultReaderIds())%>"></label>
			<span id="indagateResultReaderNames"><%=h(form.getIndagateResultReaderNames())%></span></p>
		<% for (int i = 0; i < form.getFdItems().size(); i++) {
			KmPindagateQuestionForm q = (KmPindagateQuestionForm) form.getFdItems().get(i); %>
		<p><input type="hidden" name="fdItems[<%=i%>].fdId" value="<%=h(q.getFdId())%>">
			<input type="text" name="fdItems[<%=i%>].fdName" value="<%=h(q.getFdName())%>">
			<input type="text" name="fdItems[<%=i%>].fdType" value="<%=h(q.getFdType())%>">
			<input type="text" name="fdItems[<%=i%>].fdOrder" value="<%=h(q.getFdOrder())%>">
			<input type="text" name="fdItems[<%=i%>].fdQuestionDef" value="<%=h(q.getFdQuestionDef())%>"></p>
		<% } %>
		<input type="hidden" name="sysWfBusinessForm.fdProcessId" value="<%=h(form.getSysWfBusinessForm().getFdProcessId())%>">
		<input type="hidden" name="sysWfBusinessForm.fdParameterJson" value="<%=h(form.getSysWfBusinessForm().getFdParameterJson())%>">
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
