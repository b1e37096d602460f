<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.sys.sms.forms.SysSmsMainForm"%>
<%-- One short message. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-sms");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysSmsMainForm form = (SysSmsMainForm) request.getAttribute("sysSmsMainForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysSmsMain")%></title>
</head>
<body>
	<h1><%=msg("table.sysSmsMain")%></h1>
	<p id="docContent"><%=h(form.getDocContent())%></p>
	<p><%=msg("sysSmsMain.fdRecPersons")%>: <span id="fdRecPersonNames"><%=h(form.getFdRecPersonNames())%></span> <%=h(form.getFdOutRecPersons())%></p>
	<p><%=msg("sysSmsMain.fdCreator")%>: <%=h(form.getFdCreatorName())%>, <%=h(form.getDocCreateTime())%></p>
	<p><%=msg("sysSmsMain.docStatus")%>: <%=h(form.getDocStatus())%></p>
</body>
</html>
