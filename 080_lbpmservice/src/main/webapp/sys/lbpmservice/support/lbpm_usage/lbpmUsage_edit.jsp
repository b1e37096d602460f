<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmUsageForm"%>
<%-- A new (add: save) or an existing (edit: update) usual opinion. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmUsageForm form = (LbpmUsageForm) request.getAttribute("lbpmUsageForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmUsageForm</title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/lbpmservice/support/lbpm_usage/lbpmUsage.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label>fdUsageContent <input type="text" name="fdUsageContent" value="<%=h(form.getFdUsageContent())%>"></label></p>
		<p><label>fdIsSysSetup <input type="text" name="fdIsSysSetup" value="<%=h(form.getFdIsSysSetup())%>"></label></p>
		<p><label>fdIsAppend <input type="text" name="fdIsAppend" value="<%=h(form.getFdIsAppend())%>"></label></p>
		<p><input type="submit" value="OK"></p>
	</form>
</body>
</html>
