<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmPostscriptForm"%>
<%-- A new postscript to an audit note (save). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	LbpmPostscriptForm form = (LbpmPostscriptForm) request.getAttribute("lbpmPostscriptForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>LbpmPostscriptForm</title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/lbpmservice/support/lbpm_postscript/lbpmPostscript.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label>fdAuditNoteId <input type="text" name="fdAuditNoteId" value="<%=h(form.getFdAuditNoteId())%>"></label></p>
		<p><label>fdProcessId <input type="text" name="fdProcessId" value="<%=h(form.getFdProcessId())%>"></label></p>
		<p><label>fdModelId <input type="text" name="fdModelId" value="<%=h(form.getFdModelId())%>"></label></p>
		<p><label>fdModelName <input type="text" name="fdModelName" value="<%=h(form.getFdModelName())%>"></label></p>
		<p><label>fdPostscript <input type="text" name="fdPostscript" value="<%=h(form.getFdPostscript())%>"></label></p>
		<input type="hidden" name="fdCreatorId" value="<%=h(form.getFdCreatorId())%>">
		<p><label>fdIsNotify <input type="text" name="fdIsNotify" value="<%=h(form.getFdIsNotify())%>"></label></p>
		<p><label>fdNotifyType <input type="text" name="fdNotifyType" value="<%=h(form.getFdNotifyType())%>"></label></p>
		<p><input type="submit" value="OK"></p>
	</form>
</body>
</html>
