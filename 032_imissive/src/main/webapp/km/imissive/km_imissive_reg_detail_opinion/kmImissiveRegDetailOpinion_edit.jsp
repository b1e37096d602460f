<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveRegDetailOpinionForm"%>
<%-- The opinion a unit gives on a document a data center handed it (editOuter; edit again with the
     reason when saving failed). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "km-imissive");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveRegDetailOpinionForm form = (KmImissiveRegDetailOpinionForm) request.getAttribute("kmImissiveRegDetailOpinionForm");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.kmImissiveRegDetailOpinion")%></title>
</head>
<body>
	<h1><%=msg("table.kmImissiveRegDetailOpinion")%></h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/km/imissive/km_imissive_reg_detail_opinion/kmImissiveRegDetailOpinion.do">
		<input type="hidden" name="method" value="saveOuter">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdDetailId" value="<%=h(form.getFdDetailId())%>">
		<input type="hidden" name="fdImissiveId" value="<%=h(form.getFdImissiveId())%>">
		<input type="hidden" name="fdRegType" value="<%=h(form.getFdRegType())%>">
		<input type="hidden" name="fdDeliverType" value="<%=h(form.getFdDeliverType())%>">
		<input type="hidden" name="fdUnitId" value="<%=h(form.getFdUnitId())%>">
		<p><%=msg("kmImissiveReturnOpinion.fdUnitName")%>: <span id="fdUnitName"><%=h(form.getFdUnitName())%></span></p>
		<p><label><%=msg("kmImissiveReturnOpinion.docContent")%> <textarea name="docContent"><%=h(form.getDocContent())%></textarea></label></p>
		<p><input type="submit" value="<%=msg("kmImissive.button.save")%>"></p>
	</form>
</body>
</html>
