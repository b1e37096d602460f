<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.tic.core.common.forms.TicCoreTransSettForm"%>
<%-- One TicCoreTransSett. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	TicCoreTransSettForm form = (TicCoreTransSettForm) request.getAttribute("ticCoreTransSettForm");
	String action = request.getContextPath() + "/tic/core/common/tic_core_trans_sett/ticCoreTransSett.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>TicCoreTransSett</title></head>
<body>
	<h1>TicCoreTransSett</h1>
	<p>fdName: <span id="fdName"><%=h(form.getFdName())%></span></p>
	<p>fdKey: <span id="fdKey"><%=h(form.getFdKey())%></span></p>
	<p>fdFuncBaseId: <span id="fdFuncBaseId"><%=h(form.getFdFuncBaseId())%></span></p>
	<p>fdFuncBaseName: <span id="fdFuncBaseName"><%=h(form.getFdFuncBaseName())%></span></p>
	<p>fdTransTypeIn: <span id="fdTransTypeIn"><%=h(form.getFdTransTypeIn())%></span></p>
	<p>fdTransTypeOut: <span id="fdTransTypeOut"><%=h(form.getFdTransTypeOut())%></span></p>
	<p>fdTransSett: <span id="fdTransSett"><%=h(form.getFdTransSett())%></span></p>
	<p>fdTransDesc: <span id="fdTransDesc"><%=h(form.getFdTransDesc())%></span></p>
	<p>fdIsDefault: <span id="fdIsDefault"><%=h(form.getFdIsDefault())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>">edit</a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>">delete</a></p>
</body>
</html>
