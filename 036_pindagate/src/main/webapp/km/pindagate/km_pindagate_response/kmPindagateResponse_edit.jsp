<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.forms.*"%>
<%-- The answer sheet of a survey: a new one (save) or the user's earlier one (update), one answer fdItems[i] a question. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmPindagateMainForm main = (KmPindagateMainForm) request.getAttribute("kmPindagateMainForm");
	KmPindagateResponseForm form = (KmPindagateResponseForm) request.getAttribute("kmPindagateResponseForm");
	boolean isAdd = !"edit".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(main.getDocSubject())%></title></head>
<body>
	<h1 id="docSubject"><%=h(main.getDocSubject())%></h1>
	<p>canResponse: <span id="canResponse"><%=h(request.getAttribute("canResponse"))%></span>,
		isPindagateFinish: <span id="isPindagateFinish"><%=h(request.getAttribute("isPindagateFinish"))%></span>,
		isReject: <span id="isReject"><%=h(request.getAttribute("isReject"))%></span></p>
	<form method="post" action="<%=request.getContextPath()%>/km/pindagate/km_pindagate_response/kmPindagateResponse.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdQuetionairId" value="<%=h(form.getFdQuetionairId())%>">
		<input type="hidden" name="docStatus" value="30">
		<% for (int i = 0; i < main.getFdItems().size(); i++) {
			KmPindagateQuestionForm q = (KmPindagateQuestionForm) main.getFdItems().get(i);
			KmPindagateQuestionResForm a = i < form.getFdItems().size() ? (KmPindagateQuestionResForm) form.getFdItems().get(i) : null; %>
		<p><%=h(q.getFdName())%>
			<input type="hidden" name="fdItems[<%=i%>].fdQuestionId" value="<%=h(q.getFdId())%>">
			<input type="hidden" name="fdItems[<%=i%>].fdOrder" value="<%=h(q.getFdOrder())%>">
			<input type="text" name="fdItems[<%=i%>].fdAnswer" value="<%=a == null ? "" : h(a.getFdAnswer())%>">
			<input type="text" name="fdItems[<%=i%>].fdAnswerTxt" value="<%=a == null ? "" : h(a.getFdAnswerTxt())%>"></p>
		<% } %>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
