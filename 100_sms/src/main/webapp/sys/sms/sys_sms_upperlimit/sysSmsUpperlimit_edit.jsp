<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.sms.forms.SysSmsUpperlimitForm"%>
<%-- A new (add: save) or an existing (edit: update) monthly upper limit. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-sms");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysSmsUpperlimitForm form = (SysSmsUpperlimitForm) request.getAttribute("sysSmsUpperlimitForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysSmsUpperlimit")%></title>
</head>
<body>
	<h1><%=msg("table.sysSmsUpperlimit")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/sms/sys_sms_upperlimit/sysSmsUpperlimit.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("sysSmsUpperlimit.theSmsPersons")%> <input type="text" name="theSmsPersonIds" value="<%=h(form.getTheSmsPersonIds())%>"></label>
			<%=h(form.getTheSmsPersonNames())%></p>
		<p><label><%=msg("sysSmsUpperlimit.fdUpperlimit")%> <input type="text" name="fdUpperlimit" value="<%=h(form.getFdUpperlimit())%>"></label></p>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
