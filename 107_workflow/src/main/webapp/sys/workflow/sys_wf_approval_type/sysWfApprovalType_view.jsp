<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.workflow.base.forms.SysWfApprovalTypeForm"%>
<%-- One approval type. --%>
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
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getFdName())%></title>
</head>
<body>
	<h1 id="fdName"><%=h(form.getFdName())%></h1>
	<p><%=msg("sysWfApprovalType.fdOrder")%>: <span id="fdOrder"><%=h(form.getFdOrder())%></span></p>
	<p><%=msg("sysWfApprovalType.fdProhibitDraftor")%>: <span id="fdProhibitDraftor"><%=h(form.getFdProhibitDraftor())%></span></p>
	<p><%=msg("sysWfApprovalType.fdModelName")%>: <span id="fdModelName"><%=h(form.getFdModelName())%></span> <span id="fdKey"><%=h(form.getFdKey())%></span></p>
	<p><%=msg("sysWfApprovalType.fdCreator")%>: <%=h(form.getFdCreatorName())%>, <%=h(form.getFdCreateTime())%></p>
</body>
</html>
