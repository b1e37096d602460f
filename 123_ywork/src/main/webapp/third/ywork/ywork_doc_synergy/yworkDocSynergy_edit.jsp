<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.third.ywork.forms.YworkDocSynergyForm"%>
<%-- A new (add: save) or an existing (edit: update) YworkDocSynergy. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	YworkDocSynergyForm form = (YworkDocSynergyForm) request.getAttribute("yworkDocSynergyForm");
	boolean isAdd = "add".equals(form.getMethod_GET());
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>YworkDocSynergy</title></head>
<body>
	<h1>YworkDocSynergy</h1>
	<%@ include file="/resource/jsp/messages.jspf"%>
	<form method="post" action="<%=request.getContextPath()%>/third/ywork/ywork_doc_synergy/yworkDocSynergy.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="method_GET" value="<%=h(form.getMethod_GET())%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label>fdName <input type="text" name="fdName" value="<%=h(form.getFdName())%>"></label></p>
		<p><label>fdBusinessId <input type="text" name="fdBusinessId" value="<%=h(form.getFdBusinessId())%>"></label></p>
		<p><label>fdCompanyId <input type="text" name="fdCompanyId" value="<%=h(form.getFdCompanyId())%>"></label></p>
		<p><label>fdCompanyName <input type="text" name="fdCompanyName" value="<%=h(form.getFdCompanyName())%>"></label></p>
		<p><label>fdData <input type="text" name="fdData" value="<%=h(form.getFdData())%>"></label></p>
		<p><label>fdHead <input type="text" name="fdHead" value="<%=h(form.getFdHead())%>"></label></p>
		<p><label>fdSourceShareId <input type="text" name="fdSourceShareId" value="<%=h(form.getFdSourceShareId())%>"></label></p>
		<p><label>fdUserId <input type="text" name="fdUserId" value="<%=h(form.getFdUserId())%>"></label></p>
		<p><label>fdUserName <input type="text" name="fdUserName" value="<%=h(form.getFdUserName())%>"></label></p>
		<p><label>fdDocId <input type="text" name="fdDocId" value="<%=h(form.getFdDocId())%>"></label></p>
		<p><label>fdStatus <input type="text" name="fdStatus" value="<%=h(form.getFdStatus())%>"></label></p>
		<p><label>fdErrorContent <input type="text" name="fdErrorContent" value="<%=h(form.getFdErrorContent())%>"></label></p>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
