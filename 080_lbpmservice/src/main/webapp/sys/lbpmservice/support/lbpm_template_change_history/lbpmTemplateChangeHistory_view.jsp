<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateChangeHistoryForm"%>
<%-- One change of a category's process template. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmTemplateChangeHistoryForm form = (LbpmTemplateChangeHistoryForm) request.getAttribute("lbpmTemplateChangeHistoryForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmTemplateChangeHistoryForm</title></head>
<body>
	<p>fdMainName: <span id="fdMainName"><%=h(form.getFdMainName())%></span></p>
	<p>fdType: <span id="fdType"><%=h(form.getFdType())%></span></p>
	<p>fdCommonName: <span id="fdCommonName"><%=h(form.getFdCommonName())%></span></p>
	<p>fdStartDate: <span id="fdStartDate"><%=h(form.getFdStartDate())%></span></p>
	<p>fdEndDate: <span id="fdEndDate"><%=h(form.getFdEndDate())%></span></p>
	<p>fdCreatorName: <span id="fdCreatorName"><%=h(form.getFdCreatorName())%></span></p>
</body>
</html>
