<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveDeadLineConfigDetailForm"%>
<%-- One KmImissiveDeadLineConfigDetail record. --%>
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
	String action = request.getContextPath() + "/km/imissive/km_imissive_deadline_config_detail/kmImissiveDeadLineConfigDetail.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveDeadLineConfigDetail")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveDeadLineConfigDetail")%></h1>
	<p><%=msg("kmImissiveDeadLineConfigDetail.fdExpression")%>: <span id="fdExpression"><%=h(form.getFdExpression())%></span></p>
	<p><%=msg("kmImissiveDeadLineConfigDetail.fdDay")%>: <span id="fdDay"><%=h(form.getFdDay())%></span></p>
	<p><%=msg("kmImissiveDeadLineConfigDetail.fdDay2")%>: <span id="fdDay2"><%=h(form.getFdDay2())%></span></p>
	<p><%=msg("kmImissiveDeadLineConfigDetail.fdColor")%>: <span id="fdColor"><%=h(form.getFdColor())%></span></p>
	<p><%=msg("kmImissiveDeadLineConfigDetail.fdConfigId")%>: <span id="fdConfigId"><%=h(form.getFdConfigId())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("kmImissive.button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("kmImissive.button.delete")%></a></p>
</body>
</html>
