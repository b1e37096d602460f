<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.km.pindagate.forms.KmPindagateMainTempForm,com.selnotix.kmss.km.pindagate.forms.KmPindagateQuestionForm"%>
<%-- A new (add: save) or an existing (edit: update) question template with its questions fdItems[i]. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	KmPindagateMainTempForm form = (KmPindagateMainTempForm) request.getAttribute("kmPindagateMainTempForm");
	boolean isAdd = "add".equals(request.getParameter("method"));
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>kmPindagateMainTemp</title></head>
<body>
	<form method="post" action="<%=request.getContextPath()%>/km/pindagate/km_pindagate_main_temp/kmPindagateMainTemp.do">
		<input type="hidden" name="method" value="<%=isAdd ? "save" : "update"%>">
		<input type="hidden" name="fdId" value="<%=h(form.getFdId())%>">
		<p><label>docSubject <input type="text" name="docSubject" value="<%=h(form.getDocSubject())%>"></label></p>
		<p><label>fdCategoryId <input type="text" name="fdCategoryId" value="<%=h(form.getFdCategoryId())%>"></label>
			<span id="fdCategoryName"><%=h(form.getFdCategoryName())%></span> <%=h(request.getAttribute("noAccessCategory"))%></p>
		<p>docCreatorName: <span id="docCreatorName"><%=h(form.getDocCreatorName())%></span></p>
		<% for (int i = 0; form.getFdItems() != null && i < form.getFdItems().size(); i++) {
			KmPindagateQuestionForm q = (KmPindagateQuestionForm) form.getFdItems().get(i); %>
		<p><input type="hidden" name="fdItems[<%=i%>].fdId" value="<%=h(q.getFdId())%>">
			<input type="text" name="fdItems[<%=i%>].fdName" value="<%=h(q.getFdName())%>">
			<input type="text" name="fdItems[<%=i%>].fdType" value="<%=h(q.getFdType())%>">
			<input type="text" name="fdItems[<%=i%>].fdOrder" value="<%=h(q.getFdOrder())%>">
			<input type="text" name="fdItems[<%=i%>].fdQuestionDef" value="<%=h(q.getFdQuestionDef())%>"></p>
		<% } %>
		<p><input type="submit" value="save"></p>
	</form>
</body>
</html>
