<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil,java.util.List"%>
<%@ page import="com.selnotix.kmss.component.bklink.forms.CompBklinkForm"%>
<%@ page import="com.selnotix.kmss.component.bklink.context.CompBklinkContext,com.selnotix.kmss.component.bklink.context.CompBklinkQuoteContext"%>
<%-- The records to delete (ids of modelName) and, for each, the records that point at it; they are
     moved to another record (fdRemoveToModelId) or removed with it. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "component-bklink");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	CompBklinkForm form = (CompBklinkForm) request.getAttribute("compBklinkForm");
	List<CompBklinkContext> records = form == null ? null : form.getModelquoteList();
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("compBklink.title")%></title>
</head>
<body>
	<h1><%=msg("compBklink.title")%></h1>
	<p id="count"><%=h(request.getAttribute("modelName"))%> <%=h(request.getAttribute("contextListSize"))%></p>
	<form method="post" action="<%=request.getContextPath()%>/component/bklink/compBklink.do">
		<input type="hidden" name="method" value="saveRemoveQuoteAndDelete">
	<% if (records == null || records.isEmpty()) { %>
	<p id="empty"><%=msg("compBklink.list.empty")%></p>
	<% } else for (int i = 0; i < records.size(); i++) {
		CompBklinkContext record = records.get(i); %>
		<h2><%=msg("compBklink.record")%> <%=h(record.getFdName())%></h2>
		<input type="hidden" name="modelquoteList[<%=i%>].fdId" value="<%=h(record.getFdId())%>">
		<input type="hidden" name="modelquoteList[<%=i%>].fdModelName" value="<%=h(record.getFdModelName())%>">
		<p><label><%=msg("compBklink.removeTo")%> <input type="text" name="modelquoteList[<%=i%>].fdRemoveToModelId"></label></p>
		<table class="quotes" border="1">
			<tr><th><%=msg("compBklink.quote")%></th><th><%=msg("compBklink.fdModelName")%></th><th><%=msg("compBklink.fdProperty")%></th>
				<th><%=msg("compBklink.docCreator")%></th><th><%=msg("compBklink.docCreateTime")%></th></tr>
		<% for (CompBklinkQuoteContext quote : record.getQuoteObjList()) { %>
			<tr><td><a href="<%=h(quote.getFdLinkHref())%>"><%=h(quote.getFdIntroduction())%></a></td><td><%=h(quote.getFdModelName())%></td>
				<td><%=h(quote.getFdProperty())%></td><td><%=h(quote.getDocCreator())%></td><td><%=h(quote.getDocCreateTime())%></td></tr>
		<% } %>
		</table>
	<% } %>
		<p><input type="submit" value="<%=msg("compBklink.button.delete")%>"></p>
	</form>
</body>
</html>
