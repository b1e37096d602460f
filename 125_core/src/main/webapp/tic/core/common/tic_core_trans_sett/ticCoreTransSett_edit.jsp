<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.tic.core.common.forms.TicCoreTransSettForm"%>
<%-- A new (add: save) or an existing (edit: update) TicCoreTransSett. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	TicCoreTransSettForm form = (TicCoreTransSettForm) request.getAttribute("ticCoreTransSettForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>TicCoreTransSett</title></head>
<body>
	<h1>TicCoreTransSett</h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/tic/core/common/tic_core_trans_sett/ticCoreTransSett.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label>fdName <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label>fdKey <input type="text" name="fdKey" value="<%=h(form.getFdKey())%>"></label></p>
		<p><label>fdFuncBaseId <input type="text" name="fdFuncBaseId" value="<%=h(form.getFdFuncBaseId())%>"></label></p>
		<p><label>fdFuncBaseName <input type="text" name="fdFuncBaseName" value="<%=h(form.getFdFuncBaseName())%>"></label></p>
		<p><label>fdTransTypeIn <input type="text" name="fdTransTypeIn" value="<%=h(form.getFdTransTypeIn())%>"></label></p>
		<p><label>fdTransTypeOut <input type="text" name="fdTransTypeOut" value="<%=h(form.getFdTransTypeOut())%>"></label></p>
		<p><label>fdTransSett <input type="text" name="fdTransSett" value="<%=h(form.getFdTransSett())%>"></label></p>
		<p><label>fdTransDesc <input type="text" name="fdTransDesc" value="<%=h(form.getFdTransDesc())%>"></label></p>
		<p><label>fdIsDefault <input type="text" name="fdIsDefault" value="<%=h(form.getFdIsDefault())%>"></label></p>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
