<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.recycle.forms.SysRecycleLogForm"%>
<%-- One entry of the recycle bin log. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-recycle");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysRecycleLogForm form = (SysRecycleLogForm) request.getAttribute("sysRecycleLogForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=h(form.getDocSubject())%></title>
</head>
<body>
	<h1 id="docSubject"><%=h(form.getDocSubject())%></h1>
	<p><%=msg("sysRecycleLog.fdModelName")%>: <span id="fdModelName"><%=h(form.getFdModelName())%></span></p>
	<p><%=msg("sysRecycleLog.fdModelId")%>: <span id="fdModelId"><%=h(form.getFdModelId())%></span></p>
	<p><%=msg("sysRecycleLog.fdOptType")%>: <%=msg("sysRecycleLog.fdOptType." + form.getFdOptType())%></p>
	<p><%=msg("sysRecycleLog.fdOperator")%>: <%=h(form.getFdOperatorName())%> (<%=h(form.getFdOperatorIp())%>), <%=h(form.getFdOptDate())%></p>
	<p><%=msg("sysRecycleLog.fdCreator")%>: <%=h(form.getFdCreatorName())%>, <%=h(form.getFdCreateTime())%></p>
</body>
</html>
