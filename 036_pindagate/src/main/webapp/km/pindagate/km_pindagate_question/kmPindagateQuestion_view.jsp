<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.forms.KmPindagateQuestionForm"%>
<%-- A question of a survey. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% KmPindagateQuestionForm form = (KmPindagateQuestionForm) request.getAttribute("kmPindagateQuestionForm"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getFdName())%></title></head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p>fdType: <span id="fdType"><%=h(form.getFdType())%></span>, fdOrder: <span id="fdOrder"><%=h(form.getFdOrder())%></span></p>
</body>
</html>
