<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveRedHeadTemplateForm"%>
<%-- One KmImissiveRedHeadTemplate record. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveRedHeadTemplateForm form = (KmImissiveRedHeadTemplateForm) request.getAttribute("kmImissiveRedHeadTemplateForm");
	String action = request.getContextPath() + "/km/imissive/km_imissive_redhead_template/kmImissiveRedHeadTemplate.do";
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveRedHeadTemplate")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveRedHeadTemplate")%></h1>
	<p><%=msg("kmImissiveRedHeadTemplate.fdName")%>: <span id="fdName"><%=h(form.getFdName())%></span></p>
	<p><%=msg("kmImissiveRedHeadTemplate.fdType")%>: <span id="fdType"><%=h(form.getFdType())%></span></p>
	<p><%=msg("kmImissiveRedHeadTemplate.fdOrder")%>: <span id="fdOrder"><%=h(form.getFdOrder())%></span></p>
	<p><%=msg("kmImissiveRedHeadTemplate.fdParentId")%>: <span id="fdParentId"><%=h(form.getFdParentId())%></span></p>
	<p><%=msg("kmImissiveRedHeadTemplate.docCreatorName")%>: <span id="docCreatorName"><%=h(form.getDocCreatorName())%></span></p>
	<p><a href="<%=action%>?method=edit&fdId=<%=h(form.getFdId())%>"><%=msg("kmImissive.button.edit")%></a>
		<a href="<%=action%>?method=delete&fdId=<%=h(form.getFdId())%>"><%=msg("kmImissive.button.delete")%></a></p>
</body>
</html>
