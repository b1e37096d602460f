<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.workflow.base.forms.SysWfApprovalTypeForm"%>
<%-- A new (add: save) or an existing (edit: update) approval type. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-workflow");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysWfApprovalTypeForm form = (SysWfApprovalTypeForm) request.getAttribute("sysWfApprovalTypeForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysWfApprovalType")%></title>
</head>
<body>
	<h1><%=msg("table.sysWfApprovalType")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/workflow/sys_wf_approval_type/sysWfApprovalType.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdModelName" value="<%=h(form.getFdModelName())%>">
		<input type="hidden" name="fdKey" value="<%=h(form.getFdKey())%>">
		<p><label><%=msg("sysWfApprovalType.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysWfApprovalType.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label><%=msg("sysWfApprovalType.fdProhibitDraftor")%> <input type="text" name="fdProhibitDraftor" value="<%=h(form.getFdProhibitDraftor())%>"></label></p>
		<p><input type="submit" value="<%=msg("sysWfApprovalType.button.save")%>"></p>
	</form>
</body>
</html>
