<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.common.forms.IExtendForm"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm,com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm"%>
<%-- The process part of a document, shown in a frame: the document's form after its action's view. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Object form = request.getAttribute("com.selnotix.kmss.web.taglib.FormBean");
	LbpmProcessForm wf = form instanceof ISysLbpmMainForm ? ((ISysLbpmMainForm) form).getSysWfBusinessForm() : null;
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>sysLbpmProcess</title></head>
<body>
	<p>fdId: <span id="fdId"><%=h(form instanceof IExtendForm ? ((IExtendForm) form).getFdId() : null)%></span></p>
	<% if (wf != null) { %>
	<p>fdProcessId: <span id="fdProcessId"><%=h(wf.getFdProcessId())%></span></p>
	<p>fdProcessStatus: <span id="fdProcessStatus"><%=h(wf.getFdProcessStatus())%></span></p>
	<p>fdCurHanderNames: <span id="fdCurHanderNames"><%=h(wf.getFdCurHanderNames())%></span></p>
	<% } %>
</body>
</html>
