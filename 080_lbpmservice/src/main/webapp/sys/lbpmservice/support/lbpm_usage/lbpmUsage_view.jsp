<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmUsageForm"%>
<%-- One usual opinion. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmUsageForm form = (LbpmUsageForm) request.getAttribute("lbpmUsageForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmUsageForm</title></head>
<body>
	<p>fdUsageContent: <span id="fdUsageContent"><%=h(form.getFdUsageContent())%></span></p>
	<p>fdIsSysSetup: <span id="fdIsSysSetup"><%=h(form.getFdIsSysSetup())%></span></p>
	<p>fdIsAppend: <span id="fdIsAppend"><%=h(form.getFdIsAppend())%></span></p>
	<p>fdCreatorName: <span id="fdCreatorName"><%=h(form.getFdCreatorName())%></span></p>
	<p>fdCreateTime: <span id="fdCreateTime"><%=h(form.getFdCreateTime())%></span></p>
</body>
</html>
