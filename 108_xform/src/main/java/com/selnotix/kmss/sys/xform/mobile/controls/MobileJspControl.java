/*
 * Passes the stored JSP source of a custom-JSP control through to the mobile page when the control
 * is shown on mobile. The sys.xform.pda.jsp setting is read once, when the handler is created.
 * parse then either writes the unescaped value attribute of each input child, one per line, or
 * skips the whole node.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;

/**
 * 自定义jsp控件
 * 移动端: mobileView为enable时显示；为default或未配置时，需开启 sys.xform.pda.jsp 才显示。
 */
@ParseAnnotation(acceptType = "jsp")
public class MobileJspControl implements ParseHandler {

	/*
	 * <div xform_type="jsp" class="inputusercontrol"
	 * style="width: 100%; position: relative;" id="jsp5" width="100%"
	 * _propertyName="XForm:绑定业务模型(.)" _clickType="1" mobileView="disable" pcView="enable"
	 * _showDialog="false" autocomplete="off" readonly=""> <input value="开始"/>
	 */
	private final boolean isEnable = "true".equals(ResourceUtil.getKmssConfigString("sys.xform.pda.jsp"));

	/*
	 * 将子节点 input 的 value 反转义后原样输出到 jsp 中
	 */
	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {

		TagNode node = elem.getTagNode();
		String mobileView = node.getAttribute("mobileView");

		// && binds tighter than ||, so "enable" shows the control whatever the setting says, while
		// "default" or an absent mobileView needs the setting on; any other value, such as
		// disable, goes to the skip branch.
		if (("default".equalsIgnoreCase(mobileView) || StringUtil.isNull(mobileView)) && isEnable
				|| "enable".equalsIgnoreCase(mobileView)) {
			JSPBuilder builder = context.newJSPBuilder();
			ParseIterator iter = elem.newParseIterator();
			while (iter.hasNext()) {
				ParseElement e = iter.nextNode();
				if (e.getNode() instanceof InputTag) {
					InputTag jspNode = (InputTag) e.getNode();
					// The value holds HTML-escaped JSP; unescaping turns for example &lt;% back
					// into <% before it is written raw.
					String jspStr = StringEscapeUtils.unescapeHtml(jspNode.getAttribute("value"));

					if (StringUtil.isNotNull(jspStr)) {
						builder.html(jspStr).addEnter();
					}
				}
			}
			return true;
		} else {
			elem.skipThisNode();
			return true;
		}
	}

}
