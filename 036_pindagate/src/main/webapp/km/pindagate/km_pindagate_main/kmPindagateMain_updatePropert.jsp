<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.forms.KmPindagateMainForm"%>
<%-- The properties of a started survey (updateProValue): participants, result readers and notifiers, end time, explanation. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% KmPindagateMainForm form = (KmPindagateMainForm) request.getAttribute("kmPindagateMainForm"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(form.getDocSubject())%></title></head>
<body>
	<p>fdLastStatNum: <span id="fdLastStatNum"><%=h(request.getAttribute("fdLastStatNum"))%></span></p>
	<form method="post" action="<%=request.getContextPath()%>/km/pindagate/km_pindagate_main/kmPindagateMain.do">
		<input type="hidden" name="method" value="updateProValue">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<input type="hidden" name="fdPindagateType" value="<%=h(form.getFdPindagateType())%>">
		<p><label>indagateParticipantIds <input type="text" name="indagateParticipantIds" value="<%=h(form.getIndagateParticipantIds())%>"></label>
			<span id="indagateParticipantNames"><%=h(form.getIndagateParticipantNames())%></span></p>
		<p><label>fdParticipantNum <input type="text" name="fdParticipantNum" value="<%=h(form.getFdParticipantNum())%>"></label></p>
		<p><label>indagateResultReaderIds <input type="text" name="indagateResultReaderIds" value="<%=h(form.getIndagateResultReaderIds())%>"></label></p>
		<p><label>indagateResultNotifierIds <input type="text" name="indagateResultNotifierIds" value="<%=h(form.getIndagateResultNotifierIds())%>"></label></p>
		<p><label>docFinishedTime <input type="text" name="docFinishedTime" value="<%=h(form.getDocFinishedTime())%>"></label></p>
		<p><label>fdQuestionExplain <input type="text" name="fdQuestionExplain" value="<%=h(form.getFdQuestionExplain())%>"></label></p>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
