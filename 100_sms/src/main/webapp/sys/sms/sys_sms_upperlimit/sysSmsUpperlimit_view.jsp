<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.sms.forms.SysSmsUpperlimitForm"%>
<%-- One monthly upper limit. --%>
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
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysSmsUpperlimit")%></title>
</head>
<body>
	<h1><%=msg("table.sysSmsUpperlimit")%></h1>
	<p><%=msg("sysSmsUpperlimit.theSmsPersons")%>: <span id="theSmsPersonNames"><%=h(form.getTheSmsPersonNames())%></span></p>
	<p><%=msg("sysSmsUpperlimit.fdUpperlimit")%>: <span id="fdUpperlimit"><%=h(form.getFdUpperlimit())%></span></p>
	<p><%=msg("sysSmsMain.fdCreator")%>: <%=h(form.getDocCreatorName())%>, <%=h(form.getDocCreateTime())%></p>
</body>
</html>
