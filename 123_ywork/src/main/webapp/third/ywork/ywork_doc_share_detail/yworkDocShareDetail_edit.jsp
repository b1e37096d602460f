<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.third.ywork.forms.YworkDocShareDetailForm"%>
<%-- A new (add: save) or an existing (edit: update) YworkDocShareDetail. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	YworkDocShareDetailForm form = (YworkDocShareDetailForm) request.getAttribute("yworkDocShareDetailForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>YworkDocShareDetail</title></head>
<body>
	<h1>YworkDocShareDetail</h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/third/ywork/ywork_doc_share_detail/yworkDocShareDetail.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label>fdName <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label>fdBusinessId <input type="text" name="fdBusinessId" value="<%=h(form.getFdBusinessId())%>"></label></p>
		<p><label>fdCodeUrl <input type="text" name="fdCodeUrl" value="<%=h(form.getFdCodeUrl())%>"></label></p>
		<p><label>fdDocId <input type="text" name="fdDocId" value="<%=h(form.getFdDocId())%>"></label></p>
		<p><label>fdShareId <input type="text" name="fdShareId" value="<%=h(form.getFdShareId())%>"></label></p>
		<p><label>fdShareName <input type="text" name="fdShareName" value="<%=h(form.getFdShareName())%>"></label></p>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
