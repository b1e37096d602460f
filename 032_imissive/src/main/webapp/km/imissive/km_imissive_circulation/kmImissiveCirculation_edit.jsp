<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveCirculationForm"%>
<%-- A document's circulation: the document, its receivers and whether they become its readers (fdIsBusiness=1). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveCirculationForm form = (KmImissiveCirculationForm) request.getAttribute("kmImissiveCirculationForm");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>kmImissiveCirculation</title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/km/imissive/km_imissive_circulation/kmImissiveCirculation.do">
		<input type="hidden" name="method" value="save">
		<input type="hidden" name="fdModelId" value="<%=h(form == null ? null : form.getFdModelId())%>">
		<input type="hidden" name="fdModelName" value="<%=h(form == null ? null : form.getFdModelName())%>">
		<p><label>receivedCirCulatorIds <input type="text" name="receivedCirCulatorIds" value="<%=h(form == null ? null : form.getReceivedCirCulatorIds())%>"></label></p>
		<p><label>fdIsBusiness <input type="text" name="fdIsBusiness" value="<%=h(form == null ? null : form.getFdIsBusiness())%>"></label></p>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
