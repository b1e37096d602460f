<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.log.model.SysLogUserOper"%>
<%-- One entry of the user operation log (Elasticsearch). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-log");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysLogUserOper model = (SysLogUserOper) request.getAttribute("sysLogUserOper");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysLogUserOper")%></title>
</head>
<body>
	<h1><%=msg("table.sysLogUserOper")%></h1>
	<p><%=msg("sysLogUserOper.fdCreateTime")%>: <span id="fdCreateTime"><%=h(model.getFdCreateTime())%></span></p>
	<p><%=msg("sysLogUserOper.fdOperator")%>: <span id="fdOperator"><%=h(model.getFdOperator())%></span></p>
	<p><%=msg("sysLogUserOper.fdIp")%>: <span id="fdIp"><%=h(model.getFdIp())%></span></p>
	<p><%=msg("sysLogUserOper.fdModelDesc")%>: <span id="fdModelDesc"><%=h(model.getFdModelDesc())%></span></p>
	<p><%=msg("sysLogUserOper.fdEventType")%>: <span id="fdEventType"><%=h(model.getFdEventType())%></span></p>
	<p><%=msg("sysLogUserOper.fdSuccess")%>: <span id="fdSuccess"><%=h(model.getFdSuccess())%></span></p>
	<p><%=msg("sysLogUserOper.fdStatus")%>: <span id="fdStatus"><%=h(model.getFdStatus())%></span></p>
</body>
</html>
