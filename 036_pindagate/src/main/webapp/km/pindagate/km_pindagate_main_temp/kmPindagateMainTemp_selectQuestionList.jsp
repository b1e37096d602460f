<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.model.KmPindagateMainTemp,com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion"%>
<%-- The questions of a template to pick from (the model is stored under the form's name). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmPindagateMainTemp temp = (KmPindagateMainTemp) request.getAttribute("kmPindagateMainTempForm");
	if (temp == null) {
		temp = new KmPindagateMainTemp();
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(temp.getDocSubject())%></title></head>
<body>
	<h1 id="docSubject"><%=h(temp.getDocSubject())%></h1>
	<% for (KmPindagateQuestion q : temp.getFdItems()) { %>
	<p><label><input type="checkbox" name="questionId" value="<%=h(q.getFdId())%>"> <%=h(q.getFdName())%></label></p>
	<% } %>
</body>
</html>
