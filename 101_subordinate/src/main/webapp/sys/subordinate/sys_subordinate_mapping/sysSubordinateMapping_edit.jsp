<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.sys.subordinate.form.*"%>
<%-- The subordinate settings (edit: update): the two switches, the models all leaders see, and one
     row (org elements, models) a special mapping; an empty row adds one. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-subordinate");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	SysSubordinateMappingConfigForm form = (SysSubordinateMappingConfigForm) request.getAttribute("sysSubordinateMappingConfigForm");
	java.util.List<SysSubordinateMappingForm> rows = new java.util.ArrayList<SysSubordinateMappingForm>(form.getSysSubordinateMappingFormList());
	rows.add(new SysSubordinateMappingForm());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysSubordinateMapping")%></title>
</head>
<body>
	<h1><%=msg("table.sysSubordinateMapping")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/subordinate/sys_subordinate_mapping/sysSubordinateMapping.do">
		<input type="hidden" name="method" value="update">
		<p><label><%=msg("sysSubordinateMapping.isSubordinateEnable")%> <input type="text" name="isSubordinateEnable" value="<%=h(form.getIsSubordinateEnable())%>"></label></p>
		<p><label><%=msg("sysSubordinateMapping.isAllLeaderSupport")%> <input type="text" name="isAllLeaderSupport" value="<%=h(form.getIsAllLeaderSupport())%>"></label></p>
		<p><label><%=msg("sysSubordinateMapping.allLeaderSupportModels")%> <input type="text" name="allLeaderSupportModelNames" size="80" value="<%=h(form.getAllLeaderSupportModelNames())%>"></label>
			<input type="hidden" name="allLeaderSupportMessageKeys" value="<%=h(form.getAllLeaderSupportMessageKeys())%>">
			<span id="allLeaderSupportMessageKeys"><%=h(form.getAllLeaderSupportMessageKeys())%></span></p>
		<table id="special" border="1">
			<tr>
				<th><%=msg("sysSubordinateMapping.fdSpecialElements")%></th>
				<th><%=msg("sysSubordinateMapping.fdSpecialModels")%></th>
			</tr>
			<% for (int i = 0; i < rows.size(); i++) {
				SysSubordinateMappingForm row = rows.get(i);
				String p = "sysSubordinateMappingFormList[" + i + "]."; %>
			<tr>
				<td><input type="text" name="<%=p%>fdSpecialElementIds" value="<%=h(row.getFdSpecialElementIds())%>">
					<span class="names"><%=h(row.getFdSpecialElementNames())%></span></td>
				<td><input type="text" name="<%=p%>fdSpecialModelNames" value="<%=h(row.getFdSpecialModelNames())%>">
					<input type="hidden" name="<%=p%>fdSpecialMessageKeys" value="<%=h(row.getFdSpecialMessageKeys())%>">
					<span class="names"><%=h(row.getFdSpecialMessageKeys())%></span></td>
			</tr>
			<% } %>
		</table>
		<p><input type="submit" value="<%=msg("button.save")%>"></p>
	</form>
</body>
</html>
