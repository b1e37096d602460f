<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.forms.KmPindagateMainTempForm,com.selnotix.kmss.km.pindagate.forms.KmPindagateQuestionForm"%>
<%-- One question template with its questions. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% KmPindagateMainTempForm form = (KmPindagateMainTempForm) request.getAttribute("kmPindagateMainTempForm"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getDocSubject())%></title></head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<p>fdCategoryName: <span id="fdCategoryName"><%=h(form.getFdCategoryName())%></span></p>
	<ol id="fdItems">
		<% for (Object o : form.getFdItems()) {
			KmPindagateQuestionForm q = (KmPindagateQuestionForm) o; %>
		<li><%=h(q.getFdName())%> (<%=h(q.getFdType())%>)</li>
		<% } %>
	</ol>
</body>
</html>
