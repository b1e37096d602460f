package com.selnotix.kmss.sys.ui.taglib.widget;

/**
 * 生成前端LUI组件的HTML: 带组件类型的div, 其中是组件配置和内容
 */
public class BuildUtils {

	/**
	 * @param id
	 *            组件ID, 可为空
	 * @param type
	 *            组件类型, 如 lui/criteria/criterion_input!TextInput
	 * @param style
	 *            div的样式, 可为空
	 * @param config
	 *            组件配置(JSON), 可为空
	 * @param content
	 *            内部HTML, 可为空
	 */
	public static String buildLUIHtml(String id, String type, String style,
			Object config, String content) {
		StringBuilder html = new StringBuilder("<div data-lui-type=\"")
				.append(type).append("\"");
		if (id != null && id.length() > 0) {
			html.append(" id=\"").append(id).append("\"");
		}
		if (style != null && style.length() > 0) {
			html.append(" style=\"").append(style).append("\"");
		}
		html.append(">");
		if (config != null) {
			html.append("<script type=\"lui/config\">").append(config)
					.append("</script>");
		}
		if (content != null) {
			html.append(content);
		}
		return html.append("</div>").toString();
	}

	/**
	 * 组件内的代码/数据块, 如静态数据源的数据
	 */
	public static String buildCodeHtml(String xtype, String code) {
		StringBuilder html = new StringBuilder("<script type=\"lui/code\"");
		if (xtype != null && xtype.length() > 0) {
			html.append(" xtype=\"").append(xtype).append("\"");
		}
		return html.append(">").append(code == null ? "" : code)
				.append("</script>").toString();
	}
}
