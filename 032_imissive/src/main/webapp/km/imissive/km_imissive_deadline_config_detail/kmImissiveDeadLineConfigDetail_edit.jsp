<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveDeadLineConfigDetailForm"%>
<%-- A new (add: save) or an existing (edit: update) KmImissiveDeadLineConfigDetail record. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveDeadLineConfigDetailForm form = (KmImissiveDeadLineConfigDetailForm) request.getAttribute("kmImissiveDeadLineConfigDetailForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveDeadLineConfigDetail")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveDeadLineConfigDetail")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/km/imissive/km_imissive_deadline_config_detail/kmImissiveDeadLineConfigDetail.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label><%=msg("kmImissiveDeadLineConfigDetail.fdExpression")%> <input type="text" name="fdExpression" value="<%=h(form.getFdExpression())%>"></label></p>
		<p><label><%=msg("kmImissiveDeadLineConfigDetail.fdDay")%> <input type="text" name="fdDay" value="<%=h(form.getFdDay())%>"></label></p>
		<p><label><%=msg("kmImissiveDeadLineConfigDetail.fdDay2")%> <input type="text" name="fdDay2" value="<%=h(form.getFdDay2())%>"></label></p>
		<p><label><%=msg("kmImissiveDeadLineConfigDetail.fdColor")%> <input type="text" name="fdColor" value="<%=h(form.getFdColor())%>"></label></p>
		<p><label><%=msg("kmImissiveDeadLineConfigDetail.fdConfigId")%> <input type="text" name="fdConfigId" value="<%=h(form.getFdConfigId())%>"></label></p>
		<p><input type="submit" value="<%=msg("kmImissive.button.save")%>"></p>
	</form>
</body>
</html>
