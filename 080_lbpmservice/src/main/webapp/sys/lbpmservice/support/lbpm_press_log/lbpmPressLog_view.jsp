<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmPressLogForm"%>
<%-- One press log. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmPressLogForm form = (LbpmPressLogForm) request.getAttribute("lbpmPressLogForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmPressLogForm</title></head>
<body>
	<p>fdProcessId: <span id="fdProcessId"><%=h(form.getFdProcessId())%></span></p>
	<p>fdNodeId: <span id="fdNodeId"><%=h(form.getFdNodeId())%></span></p>
	<p>fdActionKey: <span id="fdActionKey"><%=h(form.getFdActionKey())%></span></p>
	<p>docCreatorName: <span id="docCreatorName"><%=h(form.getDocCreatorName())%></span></p>
	<p>fdPressedName: <span id="fdPressedName"><%=h(form.getFdPressedName())%></span></p>
	<p>docCreateTime: <span id="docCreateTime"><%=h(form.getDocCreateTime())%></span></p>
</body>
</html>
