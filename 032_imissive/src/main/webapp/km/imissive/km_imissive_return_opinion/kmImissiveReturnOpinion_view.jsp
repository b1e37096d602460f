<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveReturnOpinionForm"%>
<%-- One opinion given back on an exchange record (view, viewByDetail). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveReturnOpinionForm form = (KmImissiveReturnOpinionForm) request.getAttribute("kmImissiveReturnOpinionForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveReturnOpinion")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveReturnOpinion")%></h1>
	<p><%=msg("kmImissiveReturnOpinion.docContent")%>: <span id="docContent"><%=h(form.getDocContent())%></span></p>
	<p><%=msg("kmImissiveReturnOpinion.fdUnitName")%>: <span id="fdUnitName"><%=h(form.getFdUnitName())%></span></p>
	<p><%=msg("kmImissiveReturnOpinion.fdDeliverType")%>: <span id="fdDeliverType"><%=h(form.getFdDeliverType())%></span></p>
	<p><%=msg("kmImissiveReturnOpinion.fdDetailId")%>: <span id="fdDetailId"><%=h(form.getFdDetailId())%></span></p>
	<p><%=msg("kmImissiveReturnOpinion.docCreatorName")%>: <span id="docCreatorName"><%=h(form.getDocCreatorName())%></span></p>
</body>
</html>
