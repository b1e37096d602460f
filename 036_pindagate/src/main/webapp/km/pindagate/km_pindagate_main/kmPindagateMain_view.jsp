<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.forms.KmPindagateMainForm,com.selnotix.kmss.km.pindagate.forms.KmPindagateQuestionForm"%>
<%-- One survey with its questions. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% KmPindagateMainForm form = (KmPindagateMainForm) request.getAttribute("kmPindagateMainForm"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getDocSubject())%></title></head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<p>docStatus: <span id="docStatus"><%=h(form.getDocStatus())%></span>, fdPindagateType: <span id="fdPindagateType"><%=h(form.getFdPindagateType())%></span></p>
	<p>docStartTime: <span id="docStartTime"><%=h(form.getDocStartTime())%></span>, docFinishedTime: <span id="docFinishedTime"><%=h(form.getDocFinishedTime())%></span></p>
	<p>fdTemplateName: <span id="fdTemplateName"><%=h(form.getFdTemplateName())%></span></p>
	<p>indagateParticipantNames: <span id="indagateParticipantNames"><%=h(form.getIndagateParticipantNames())%></span></p>
	<p>indagateResultReaderNames: <span id="indagateResultReaderNames"><%=h(form.getIndagateResultReaderNames())%></span></p>
	<ol id="fdItems">
		<% for (Object o : form.getFdItems()) {
			KmPindagateQuestionForm q = (KmPindagateQuestionForm) o; %>
		<li><%=h(q.getFdName())%> (<%=h(q.getFdType())%>)</li>
		<% } %>
	</ol>
</body>
</html>
