<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.kms.ask.model.KmsAskTopic,com.selnotix.kmss.util.StringUtil,com.sunbor.web.tag.Page"%>
<%-- The latest topics (queryPage), with the columns the portlet asked for (s_money, s_status, s_reply, s_time, s_category). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	boolean money = Boolean.TRUE.equals(request.getAttribute("s_money")), status = Boolean.TRUE.equals(request.getAttribute("s_status")),
			reply = Boolean.TRUE.equals(request.getAttribute("s_reply")), time = Boolean.TRUE.equals(request.getAttribute("s_time")),
			category = Boolean.TRUE.equals(request.getAttribute("s_category"));
%>
<table id="list">
	<% for (Object o : queryPage.getList()) {
		KmsAskTopic topic = (KmsAskTopic) o; %>
	<tr>
		<td><a href="<%=request.getContextPath()%>/kms/ask/kms_ask_topic/kmsAskTopic.do?method=view&fdId=<%=topic.getFdId()%>"><%=h(topic.getDocSubject())%></a></td>
		<% if (money) { %><td class="fdScore"><%=h(topic.getFdScore())%></td><% } %>
		<% if (status) { %><td class="fdStatus"><%=h(topic.getFdStatus())%></td><% } %>
		<% if (reply) { %><td class="fdReplyCount"><%=h(topic.getFdReplyCount())%></td><% } %>
		<% if (time) { %><td class="fdPostTime"><%=h(topic.getFdPostTime())%></td><% } %>
		<% if (category) { %><td class="category"><%=topic.getFdKmsAskCategory() == null ? "" : h(topic.getFdKmsAskCategory().getFdName())%></td><% } %>
	</tr>
	<% } %>
</table>
