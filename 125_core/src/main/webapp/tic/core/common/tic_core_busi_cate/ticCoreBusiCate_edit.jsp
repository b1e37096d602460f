<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.tic.core.common.forms.TicCoreBusiCateForm"%>
<%-- A new (add: save) or an existing (edit: update) TicCoreBusiCate. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	TicCoreBusiCateForm form = (TicCoreBusiCateForm) request.getAttribute("ticCoreBusiCateForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>TicCoreBusiCate</title></head>
<body>
	<h1>TicCoreBusiCate</h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/tic/core/common/tic_core_busi_cate/ticCoreBusiCate.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label>fdName <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label>fdOrder <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label>fdParentId <input type="text" name="fdParentId" value="<%=h(form.getFdParentId())%>"></label></p>
		<p><label>fdParentName <input type="text" name="fdParentName" value="<%=h(form.getFdParentName())%>"></label></p>
		<p><label>fdAppType <input type="text" name="fdAppType" value="<%=h(form.getFdAppType())%>"></label></p>
		<p><label>fdEnviromentId <input type="text" name="fdEnviromentId" value="<%=h(form.getFdEnviromentId())%>"></label></p>
		<p><label>fdDesc <input type="text" name="fdDesc" value="<%=h(form.getFdDesc())%>"></label></p>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
