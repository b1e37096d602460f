<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.authentication.identity.forms.SysAuthenValidateLogForm"%>
<%-- A new (add: save) or an existing (edit: update) validation attempt. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-authentication-identity");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysAuthenValidateLogForm form = (SysAuthenValidateLogForm) request.getAttribute("sysAuthenValidateLogForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysAuthenValidateLog")%></title>
</head>
<body>
	<h1><%=msg("table.sysAuthenValidateLog")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/sys/authentication/identity/sys_authen_validate_log/sysAuthenValidateLog.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysAuthenValidateLog.fdRequesttime")%> <input type="text" name="fdRequesttime" value="<%=h(form.getFdRequesttime())%>"></label></p>
		<p><label><%=msg("sysAuthenValidateLog.fdValidateType")%> <input type="text" name="fdValidateType" value="<%=h(form.getFdValidateType())%>"></label></p>
		<p><label><%=msg("sysAuthenValidateLog.fdResult")%> <input type="text" name="fdResult" value="<%=h(form.getFdResult())%>"></label></p>
		<p><label><%=msg("sysAuthenValidateLog.fdClientip")%> <input type="text" name="fdClientip" value="<%=h(form.getFdClientip())%>"></label></p>
		<p><input type="submit" value="<%=msg("sysAuthenVerify.button.save")%>"></p>
	</form>
</body>
</html>
