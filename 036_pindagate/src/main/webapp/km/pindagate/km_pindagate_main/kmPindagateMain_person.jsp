<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.forms.KmPindagateMainForm"%>
<%-- Who takes part in a survey. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% KmPindagateMainForm form = (KmPindagateMainForm) request.getAttribute("kmPindagateMainForm"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>person</title></head>
<body>
	<h1 id="docSubject"><%=form == null ? "" : h(form.getDocSubject())%></h1>
	<p>indagateParticipantNames: <span id="indagateParticipantNames"><%=form == null ? "" : h(form.getIndagateParticipantNames())%></span></p>
	<p>fdParticipantNum: <span id="fdParticipantNum"><%=form == null ? "" : h(form.getFdParticipantNum())%></span></p>
</body>
</html>
