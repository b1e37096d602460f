<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.forms.*"%>
<%-- An answer sheet: its survey, its author and one answer fdItems[i] a question. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% KmPindagateResponseForm form = (KmPindagateResponseForm) request.getAttribute("kmPindagateResponseForm"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdQuetionairName())%></title></head>
<body>
	<h1 id="fdQuetionairName"><%=h(form.getFdQuetionairName())%></h1>
	<p>docCreator: <span id="docCreatorName"><%=h(form.getDocCreatorName())%></span>,
		docStatus: <span id="docStatus"><%=h(form.getDocStatus())%></span></p>
	<ul>
		<% for (Object o : form.getFdItems()) {
			KmPindagateQuestionResForm a = (KmPindagateQuestionResForm) o; %>
		<li><%=h(a.getFdAnswer())%>: <%=h(a.getFdAnswerTxt())%></li>
		<% } %>
	</ul>
</body>
</html>
