/*
 * Turns each input inside a "ctripTrain" form control into a mobile booking button. parse iterates
 * the element's children, ignores the begin and end markers, and gives every InputTag to doParse.
 * That method parses the input's props as JSON and writes a styled div whose click calls
 * bookticketOfTrainMobile, then a script loading CtripJS.js, into the JSPBuilder made in parse.
 */
package com.selnotix.kmss.fssc.ctrip.control.mobile;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.util.ResourceUtil;

import net.sf.json.JSONObject;

import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "ctripTrain", removeDesignAttrs = false)
public class FsscCtripMobileTrainControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {

		JSPBuilder jsp = context.newJSPBuilder();

		for (ParseElement e : elem) {

			if (e.isBegin() || e.isEnd()) {
				continue;
			} else {
				if (e.getNode() instanceof InputTag) {
					doParse((InputTag) e.getNode(), jsp);
				}
			}
		}

		// Returns true in every case, with or without input children.
		return true;
	}

	private void doParse(InputTag node, JSPBuilder jsp)
			throws ParserException {

		if (node instanceof InputTag) {
			InputTag input = node;

			// Quotes are swapped so single-quoted attribute text parses as JSON: {'a':'1'} becomes
			// {"a":"1"}; the input must carry a props attribute.
			JSONObject props = JSONObject.fromObject(input.getAttribute("props").replaceAll("'", "\""));

			StringBuilder sb = new StringBuilder("");
			// The double-quoted JSON string is embedded inside the single-quoted props attribute;
			// the label is message.sso.train from the fssc-ctrip bundle.
			sb.append("<div style=\"width: 75px;height: 28px;line-height: 28px;text-align: center;color: #fff;background: #47b5ea; border-radius: 5px;\" id=\"ctripSSOButton\" props='" + props + "' onclick=\"bookticketOfTrainMobile(this);\" >" + ResourceUtil.getString("message.sso.train", "fssc-ctrip") +"</div>");
            sb.append("<script>Com_IncludeFile(\"CtripJS.js\","          //携程JS
                    + "Com_Parameter.ContextPath+\"fssc/ctrip/fssc_ctrip_control/js/\",\"js\",true);</script>");
			jsp.html(sb.toString());
		}
	}
}
