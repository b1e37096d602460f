<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.util.DateUtil"%>
<%@ page import="com.selnotix.kmss.kms.log.model.KmsLogSysConfig"%>
<%-- Two entries of the settings log side by side (data1, data2). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "kms-log");
	}
	static String h(Object o) {
		if (o instanceof java.util.Date) {
			return DateUtil.convertDateToString((java.util.Date) o, "yyyy-MM-dd HH:mm:ss");
		}
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmsLogSysConfig")%></title>
</head>
<body>
	<table id="compare" border="1">
		<tr>
		<% for (String name : new String[] { "data1", "data2" }) { KmsLogSysConfig data = (KmsLogSysConfig) request.getAttribute(name); %>
			<td id="<%=name%>"><p><%=h(data.getFdItemKey())%> <%=h(data.getFdCreateTime())%></p><pre><%=h(data.getFdContent())%></pre></td>
		<% } %>
		</tr>
	</table>
</body>
</html>
