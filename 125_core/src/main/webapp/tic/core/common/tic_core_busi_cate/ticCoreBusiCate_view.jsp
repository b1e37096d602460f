<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.tic.core.common.forms.TicCoreBusiCateForm"%>
<%-- One TicCoreBusiCate. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	TicCoreBusiCateForm form = (TicCoreBusiCateForm) request.getAttribute("ticCoreBusiCateForm");
	String action = request.getContextPath() + "/tic/core/common/tic_core_busi_cate/ticCoreBusiCate.do";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>TicCoreBusiCate</title></head>
<body>
	<h1>TicCoreBusiCate</h1>
	<p>fdName: <span id="fdName"><%=h(form.getFdName())%></span></p>
	<p>fdOrder: <span id="fdOrder"><%=h(form.getFdOrder())%></span></p>
	<p>fdParentId: <span id="fdParentId"><%=h(form.getFdParentId())%></span></p>
	<p>fdParentName: <span id="fdParentName"><%=h(form.getFdParentName())%></span></p>
	<p>fdAppType: <span id="fdAppType"><%=h(form.getFdAppType())%></span></p>
	<p>fdEnviromentId: <span id="fdEnviromentId"><%=h(form.getFdEnviromentId())%></span></p>
	<p>fdDesc: <span id="fdDesc"><%=h(form.getFdDesc())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>">edit</a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>">delete</a></p>
</body>
</html>
