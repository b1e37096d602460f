<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="java.util.*,com.selnotix.kmss.util.StringUtil"%>
<%-- A main data page (card, fields, list, content, icons, related data): each value the action left in the request, by its name. --%>
<%!
	static String h(Object o) {
		if (o instanceof Object[]) {
			o = Arrays.toString((Object[]) o);
		} else if (o instanceof Collection) {
			List<String> items = new ArrayList<String>();
			for (Object i : (Collection<?>) o) {
				items.add(i instanceof Object[] ? Arrays.toString((Object[]) i) : String.valueOf(i));
			}
			o = items;
		}
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(request.getAttribute("title"))%></title></head>
<body>
	<% for (Enumeration<String> e = request.getAttributeNames(); e.hasMoreElements();) {
		String name = e.nextElement();
		Object value = request.getAttribute(name);
		if (name.indexOf('.') < 0 && (value instanceof String || value instanceof Boolean || value instanceof Number
				|| value instanceof Collection || value instanceof Object[])) { %>
	<p id="<%=h(name)%>"><%=h(value)%></p>
	<% } } %>
</body>
</html>
