<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="net.sf.json.JSONArray,net.sf.json.JSONObject"%>
<%-- The own subject of a bundle key in each language (selfTitleLang: of a to-do or setting fdId,
     addSelfTitleLang: a new one); posted as JSON by saveTitleLang / addTitleLang. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-notify");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	JSONObject official = (JSONObject) request.getAttribute("langOffical");
	JSONArray support = (JSONArray) request.getAttribute("langSupport");
	Object bundle = request.getAttribute("bundle");
	JSONObject titles = (JSONObject) request.getAttribute("langTitles");
	JSONObject oriTitles = (JSONObject) request.getAttribute("oriLangTitles");
	JSONArray langs = new JSONArray();
	if (official != null) {
		langs.add(official);
	}
	if (support != null) {
		for (int i = 0; i < support.size(); i++) {
			if (official == null || !official.getString("value").equals(support.getJSONObject(i).getString("value"))) {
				langs.add(support.getJSONObject(i));
			}
		}
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("table.sysNotifySelfTitleSetting")%></title>
</head>
<body>
	<h1><%=msg("table.sysNotifySelfTitleSetting")%></h1>
	<form method="post" action="<%=request.getContextPath()%>/sys/notify/sys_notify_self_title_setting/sysNotifySelfTitleSetting.do">
		<input type="hidden" name="method" value="<%=bundle == null ? "addTitleLang" : "saveTitleLang"%>">
		<input type="hidden" name="fdId" value="<%=h(request.getParameter("fdId"))%>">
		<p><label><%=msg("sysNotifySelfTitleSetting.fdBundle")%> <input type="text" name="fdBundle" id="fdBundle" value="<%=h(bundle)%>"></label>
			<span id="moduleMessageKey"><%=h(request.getAttribute("moduleMessageKey"))%></span></p>
		<% for (int i = 0; i < langs.size(); i++) {
			String lang = langs.getJSONObject(i).getString("value"); %>
		<p><label><%=h(langs.getJSONObject(i).get("text"))%> <input type="text" name="<%=h(lang)%>"
			value="<%=titles == null || !titles.containsKey(lang) ? "" : h(titles.get(lang))%>"></label>
			<span class="ori"><%=oriTitles == null || !oriTitles.containsKey(lang) ? "" : h(oriTitles.get(lang))%></span></p>
		<% } %>
		<p><input type="submit" value="<%=msg("sysNotify.button.save")%>"></p>
	</form>
</body>
</html>
