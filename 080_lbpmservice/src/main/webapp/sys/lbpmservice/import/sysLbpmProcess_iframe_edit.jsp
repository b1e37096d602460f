<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.common.forms.IExtendForm"%>
<%@ page import="com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm,com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm"%>
<%-- The process part of a new (add) or an existing (edit) document in a frame: its process fields to post. --%>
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
	<input type="hidden" name="sysWfBusinessForm.fdProcessId" value="<%=h(wf.getFdProcessId())%>">
	<input type="hidden" name="sysWfBusinessForm.fdParameterJson" value="<%=h(wf.getFdParameterJson())%>">
	<% } %>
</body>
</html>
