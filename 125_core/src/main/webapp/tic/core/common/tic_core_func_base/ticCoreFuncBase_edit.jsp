<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.tic.core.common.forms.TicCoreFuncBaseForm"%>
<%-- A new (add: save) or an existing (edit: update) TicCoreFuncBase. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	TicCoreFuncBaseForm form = (TicCoreFuncBaseForm) request.getAttribute("ticCoreFuncBaseForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>TicCoreFuncBase</title></head>
<body>
	<h1>TicCoreFuncBase</h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/tic/core/common/tic_core_func_base/ticCoreFuncBase.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label>fdName <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label>fdKey <input type="text" name="fdKey" value="<%=h(form.getFdKey())%>"></label></p>
		<p><label>fdFuncType <input type="text" name="fdFuncType" value="<%=h(form.getFdFuncType())%>"></label></p>
		<p><label>fdAppType <input type="text" name="fdAppType" value="<%=h(form.getFdAppType())%>"></label></p>
		<p><label>fdEnviromentId <input type="text" name="fdEnviromentId" value="<%=h(form.getFdEnviromentId())%>"></label></p>
		<p><label>fdCategoryId <input type="text" name="fdCategoryId" value="<%=h(form.getFdCategoryId())%>"></label></p>
		<p><label>fdInvoke <input type="text" name="fdInvoke" value="<%=h(form.getFdInvoke())%>"></label></p>
		<p><label>fdIsAvailable <input type="text" name="fdIsAvailable" value="<%=h(form.getFdIsAvailable())%>"></label></p>
		<p><label>fdParaIn <input type="text" name="fdParaIn" value="<%=h(form.getFdParaIn())%>"></label></p>
		<p><label>fdParaOut <input type="text" name="fdParaOut" value="<%=h(form.getFdParaOut())%>"></label></p>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
