<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveReturnOpinionForm"%>
<%-- A new opinion on an exchange record (add, addSignOpinion, addAdviceOpinion), posted to save. --%>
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
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/km/imissive/km_imissive_return_opinion/kmImissiveReturnOpinion.do">
		<input type="hidden" name="method" value="save">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdDetailId" value="<%=h(form.getFdDetailId())%>">
		<input type="hidden" name="fdImissiveId" value="<%=h(form.getFdImissiveId())%>">
		<input type="hidden" name="fdUnitId" value="<%=h(form.getFdUnitId())%>">
		<input type="hidden" name="fdRegType" value="<%=h(form.getFdRegType())%>">
		<input type="hidden" name="fdDeliverType" value="<%=h(form.getFdDeliverType())%>">
		<p><%=msg("kmImissiveReturnOpinion.fdUnitName")%>: <span id="fdUnitName"><%=h(form.getFdUnitName())%></span></p>
		<p><%=msg("kmImissiveReturnOpinion.fdDeliverType")%>: <span id="fdDeliverType"><%=h(form.getFdDeliverType())%></span></p>
		<p><label><%=msg("kmImissiveReturnOpinion.docContent")%> <textarea name="docContent"><%=h(form.getDocContent())%></textarea></label></p>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
