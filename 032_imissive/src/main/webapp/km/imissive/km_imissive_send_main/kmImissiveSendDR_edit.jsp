<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.imissive.forms.KmImissiveSendDRForm"%>
<%-- The distribution (method=distribute) or report (method=report) of a sendd document: its settings, and the
     receivers posted to updateDistribute or updateReport. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmImissiveSendDRForm form = (KmImissiveSendDRForm) request.getAttribute("kmImissiveSendDRForm");
	String report = "report".equals(request.getParameter("method")) || "updateReport".equals(request.getParameter("method")) ? "Report" : "Distribute";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>kmImissiveSendDR</title></head>
<body>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/km/imissive/km_imissive_send_main/kmImissiveSendDR.do">
		<input type="hidden" name="method" value="update<%=report%>">
		<input type="hidden" name="fdMainId" value="<%=h(form.getFdMainId())%>">
		<p>fdMainId: <span id="fdMainId"><%=h(form.getFdMainId())%></span>, fdContentKey: <span id="fdContentKey"><%=h(request.getAttribute("fdContentKey"))%></span></p>
		<p>fdReadOpinion: <span id="fdReadOpinion"><%=h(form.getFdReadOpinion())%></span>, fdDeliverOpinion: <span id="fdDeliverOpinion"><%=h(form.getFdDeliverOpinion())%></span>, fdAttAuthFlag: <span id="fdAttAuthFlag"><%=h(form.getFdAttAuthFlag())%></span></p>
		<p><label>fdMaintoIds <input type="text" name="fdMaintoIds" value="<%=h(form.getFdMaintoIds())%>"></label> <%=h(form.getFdMaintoNames())%></p>
		<p><label>fdCopytoIds <input type="text" name="fdCopytoIds" value="<%=h(form.getFdCopytoIds())%>"></label> <%=h(form.getFdCopytoNames())%></p>
		<p><label>fdReporttoIds <input type="text" name="fdReporttoIds" value="<%=h(form.getFdReporttoIds())%>"></label> <%=h(form.getFdReporttoNames())%></p>
		<p><label>fdMissiveMaintoIds <input type="text" name="fdMissiveMaintoIds" value="<%=h(form.getFdMissiveMaintoIds())%>"></label> <%=h(form.getFdMissiveMaintoNames())%></p>
		<p><label>fdMissiveCopytoIds <input type="text" name="fdMissiveCopytoIds" value="<%=h(form.getFdMissiveCopytoIds())%>"></label> <%=h(form.getFdMissiveCopytoNames())%></p>
		<p><label>fdMissiveReporttoIds <input type="text" name="fdMissiveReporttoIds" value="<%=h(form.getFdMissiveReporttoIds())%>"></label> <%=h(form.getFdMissiveReporttoNames())%></p>
		<p><label>fdNotifyType <input type="text" name="fdNotifyType" value="<%=h(form.getFdNotifyType())%>"></label></p>
		<p><input type="submit" value="update<%=report%>"></p>
	</form>
</body>
</html>
