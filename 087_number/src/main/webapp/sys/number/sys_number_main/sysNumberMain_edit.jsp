<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.number.forms.SysNumberMainForm"%>
<%-- A new (add, clone: save) or an existing (edit: update) number rule; fdContent is the JSON array of its parts. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-number");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysNumberMainForm form = (SysNumberMainForm) request.getAttribute("sysNumberMainForm");
	boolean isAdd = !"edit".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysNumberMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysNumberMain")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/number/sys_number_main/sysNumberMain.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdDefaultFlag" value="<%=h(form.getFdDefaultFlag())%>">
		<input type="hidden" name="fdTemplateFlag" value="<%=h(form.getFdTemplateFlag())%>">
		<p><label><%=msg("sysNumberMain.fdName")%> <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label><%=msg("sysNumberMain.fdModelName")%> <input type="text" name="fdModelName" value="<%=h(form.getFdModelName())%>"></label></p>
		<p><label><%=msg("sysNumberMain.fdOrder")%> <input type="text" name="fdOrder" value="<%=h(form.getFdOrder())%>"></label></p>
		<p><label><%=msg("sysNumberMain.fdContent")%> <textarea name="fdContent" id="fdContent"><%=h(form.getFdContent())%></textarea></label></p>
		<p><label><%=msg("sysNumberMain.authReaders")%> <input type="text" name="authReaderIds" value="<%=h(form.getAuthReaderIds())%>"></label>
			<%=h(form.getAuthReaderNames())%></p>
		<p><input type="submit" value="<%=msg("sysNumber.button.save")%>"></p>
	</form>
</body>
</html>
