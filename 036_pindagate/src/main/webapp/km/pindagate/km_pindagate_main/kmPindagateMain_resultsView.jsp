<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.forms.KmPindagateMainForm,com.selnotix.kmss.km.pindagate.model.KmPindagateStatistic"%>
<%-- The results of a survey: its statistic (a JSON a question) when the user may see them. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmPindagateMainForm form = (KmPindagateMainForm) request.getAttribute("kmPindagateMainForm");
	KmPindagateStatistic stat = (KmPindagateStatistic) request.getAttribute("kmPindagateStatistic");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getDocSubject())%></title></head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<p>canViewResult: <span id="canViewResult"><%=h(request.getAttribute("canViewResult"))%></span></p>
	<% if (stat != null) { %>
	<p>fdLastStatNum: <span id="fdLastStatNum"><%=h(stat.getFdLastStatNum())%></span></p>
	<pre id="fdStatistic"><%=h(stat.getFdStatistic())%></pre>
	<% } %>
</body>
</html>
