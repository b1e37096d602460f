<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.forms.KmPindagateQuestionForm"%>
<%-- The attachments of a question (editAtt): the keys of its attachment forms. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<% KmPindagateQuestionForm form = (KmPindagateQuestionForm) request.getAttribute("kmPindagateQuestionForm"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>editAtt</title></head>
<body>
	<p>kmPindagateMainFdId: <span id="kmPindagateMainFdId"><%=h(request.getAttribute("kmPindagateMainFdId"))%></span></p>
	<p>attachmentForms: <span id="attachmentForms"><%=form == null ? "" : h(form.getAttachmentForms().keySet())%></span></p>
</body>
</html>
