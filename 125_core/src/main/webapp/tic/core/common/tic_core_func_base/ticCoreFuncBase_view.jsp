<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.tic.core.common.forms.TicCoreFuncBaseForm"%>
<%-- One TicCoreFuncBase. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	TicCoreFuncBaseForm form = (TicCoreFuncBaseForm) request.getAttribute("ticCoreFuncBaseForm");
	String action = request.getContextPath() + "/tic/core/common/tic_core_func_base/ticCoreFuncBase.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>TicCoreFuncBase</title></head>
<body>
	<h1>TicCoreFuncBase</h1>
	<p>fdName: <span id="fdName"><%=h(form.getFdName())%></span></p>
	<p>fdKey: <span id="fdKey"><%=h(form.getFdKey())%></span></p>
	<p>fdFuncType: <span id="fdFuncType"><%=h(form.getFdFuncType())%></span></p>
	<p>fdAppType: <span id="fdAppType"><%=h(form.getFdAppType())%></span></p>
	<p>fdEnviromentId: <span id="fdEnviromentId"><%=h(form.getFdEnviromentId())%></span></p>
	<p>fdCategoryId: <span id="fdCategoryId"><%=h(form.getFdCategoryId())%></span></p>
	<p>fdInvoke: <span id="fdInvoke"><%=h(form.getFdInvoke())%></span></p>
	<p>fdIsAvailable: <span id="fdIsAvailable"><%=h(form.getFdIsAvailable())%></span></p>
	<p>fdParaIn: <span id="fdParaIn"><%=h(form.getFdParaIn())%></span></p>
	<p>fdParaOut: <span id="fdParaOut"><%=h(form.getFdParaOut())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>">edit</a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>">delete</a></p>
</body>
</html>
