/*
 * Turns a mobile text-box input into a JSP xform tag through a new JSPBuilder. parse stores the
 * begin element's style in the style field and reads the control's alignment once. It then passes
 * each middle input tag to doParse, so the style is in place before any input is rendered. doParse
 * chooses xform:number with money formatting when _dataType is BigDecimal_Money, and xform:xtext
 * otherwise. It then adds display format, alignment, mobile style, read-only flags, placeholder,
 * label and a space-separated validator list derived from the dataType attribute.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import org.htmlparser.tags.InputTag;

/**
 * 文本框
 */
@ParseAnnotation(acceptType = "inputText")
public class MobileInputTextControl implements ParseHandler {

	/*
	 * select="false"
	 * dataType="string"
	 * xform_type="inputText"
	 * maxlength="100"
	 * id="text5"
	 * width="100%"
	 * _placeholder="XForm:绑定业务模型(.)"
	 * style="width: 100%"
	 * _required="true"
	 * _validator="required required-manual"
	 * _beginNum=""
	 * _endNum=""
	 * subject="文本框"
	 * _dataType="string"
	 * _curr="false"
	 * _tipInfo=""
	 * required="true"
	 * beanName="formBean"
	 * fieldPrefix="test:testMain"
	 * extendDataFormInfo="value(extendDataFormInfo)"
	 * fieldObj="formBean.fd_receiver_id"
	 * font="Arial"
	 * size="Large"
	 * align="center"
	 * _scale=""
	 * _digit=""
	 * _validator_txt=""
	 *
	 * _showDialog="false"
	 */
	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		// Alignment is read once from the whole control and then applied to each input element
		// before it is rendered.
		String align = ParseUtils.getAlign(elem);
		for (ParseElement e : elem) {
			if(e.isBegin()){
				// The style is kept on the handler between loop iterations so that doParse, which
				// only receives the input tag, can use it.
				style = ParseUtils.getStyle(e);
			} else if (!e.isEnd() && e.getNode() instanceof InputTag) {
				//设置了对齐属性
				ParseUtils.setAlign(e, align);
				doParse((InputTag) e.getNode(), builder);
			}
		}
		return true;
	}

	/**
	 * Written by parse and read by doParse; it holds what the latest begin element carried and
	 * applies to every input rendered after it.
	 */
	private String style;//保存style属性

	private void doParse(InputTag tagNode, JSPBuilder builder) {
		String dataType = tagNode.getAttribute("_dataType");
		String isHide = tagNode.getAttribute("canShow");
		boolean flag = false;
		if ("false".equals(isHide)) {
			flag = true;
		}
		builder.html(ParseUtils.buildControlWrapHTMLBegin(tagNode, getClass(), flag));
		if (StringUtil.isNotNull(dataType) && dataType.equalsIgnoreCase("BigDecimal_Money")) { // 货币
			builder.beginTag("xform:number").property(tagNode).required(tagNode);
			// scale decides how many hash signs become decimal places, so scale 2 gives the
			// pattern ##,###.## . scale must be a whole number no longer than this template, or
			// parseInt or substring throws.
			String templateDecimal = "#################################";
			String scale = tagNode.getAttribute("scale");

			// A scale of zero, or no scale at all, leaves the money pattern unset and keeps only
			// the money format.
			if (StringUtil.isNotNull(scale) && Integer.parseInt(scale) > 0) {
				templateDecimal = "##,###." + templateDecimal.substring(0, Integer.parseInt(scale));
				builder.attr("pattern", templateDecimal);
			}
			builder.attr("format", "money");
			builder.attr("showChinese", "false");
		} else {
			builder.beginTag("xform:xtext").property(tagNode).required(tagNode);
		}
		String validators = "";
		String validateType = tagNode.getAttribute("dataType");
		String readOnly = tagNode.getAttribute("_readOnly");

		// 文本框如果带有格式化属性,传给控件
		String displayFormat = tagNode.getAttribute("displayFormat");
		// A displayFormat that contains the text "false" anywhere is not passed on.
		if (StringUtil.isNotNull(displayFormat) && displayFormat.indexOf("false") == -1) {
			builder.attr("displayFormat", displayFormat);
		}
		//事件框对齐属性
		String align=tagNode.getAttribute("mobileAlign");
		builder.align(align);
		//style行内样式
		if (StringUtil.isNotNull(style)) {
			String xformStyle = ParseUtils.buildMobileStyle(style);
			if (StringUtil.isNotNull(xformStyle) && ParseUtils.isEnableShowMobileStyle()) {
				builder.attr("mobileStyle", xformStyle);
			}
		}

		// 处理数字换了控件,自定义属性的问题
		if (!"number".equals(validateType) && StringUtil.isNotNull(readOnly) && readOnly.equalsIgnoreCase("true")) {					// 传只读属性
			builder.attr("htmlElementProperties", "dataReadOnly='true'");
		}

		// Validators accumulate with a leading space each: dataType number with beginNum 1, endNum
		// 10 and scale 2 yields " number range(1,10) scaleLength(2)".
		if ("string".equals(validateType)) {
			String maxlength = tagNode.getAttribute("maxlength"); // maxLength(3)

			if (StringUtil.isNotNull(maxlength)) {
				validators += " maxLength(" + maxlength + ")";
			}
			builder.attr("dataType", "String");
		} else if ("number".equals(validateType)) {
			String readOnlyAtt = "";
			if (StringUtil.isNotNull(readOnly) && readOnly.equalsIgnoreCase("true")) { // 传只读属性
				readOnlyAtt = "dataReadOnly='true'";
			}
			builder.attr("htmlElementProperties",
					"thousandShow='" + tagNode.getAttribute("thousandShow") + "' datatype='number' " + readOnlyAtt);
			validators += " number";
			String begin = tagNode.getAttribute("beginNum");
			String end = tagNode.getAttribute("endNum");
			String scale = tagNode.getAttribute("scale");
			// Both bounds give range; a single bound gives min or max.
			if (StringUtil.isNotNull(begin) && StringUtil.isNotNull(end)) {
				validators += " range(" + begin + "," + end + ")";
			} else if (StringUtil.isNotNull(begin)) {
				validators += " min(" + begin + ")";
			} else if (StringUtil.isNotNull(end)) {
				validators += " max(" + end + ")";
			}
			if (StringUtil.isNotNull(scale)) {
				validators += " scaleLength(" + scale + ")";
			}
			if (!"BigDecimal_Money".equalsIgnoreCase(dataType)) { // 非货币控制 dataType
				// dataType defaults to Double when _dataType is empty; for money fields it is left
				// unset.
				builder.attr("dataType", StringUtil.isNull(dataType) ? "Double" : dataType);
			}
		} else if ("email".equals(validateType)) {
			validators += " email";
			builder.attr("dataType", "String");
		} else if ("phoneNumber".equals(validateType)) {
			validators += " phoneNumber";
			builder.attr("dataType", "String");
		} else if ("idCard".equals(validateType)) {
			validators += " idCard";
			builder.attr("dataType", "String");
		}

		String canShow = tagNode.getAttribute("canShow");
		if ("false".equals(canShow)) {
			builder.showStatus("noShow");
		}

		builder.attr("mobile", "true");
		// 输入提示语
		String tipInfo = tagNode.getAttribute("tipInfo");
		if (StringUtil.isNotNull(tipInfo)) {
			// The tip text itself is not copied; tipInfo only has to be present, and the text is
			// looked up when the page runs via xform:subject with the control id.
			builder.attr("placeholder", "${xform:subject('" + tagNode.getAttribute("id") + "','tipInfo')}");
		}
		// subject属性
		builder.subject("${xform:subject('" + tagNode.getAttribute("id") + "','label')}");
		// 生成要调用的验证脚本
		builder.validators(validators);
		builder.onValueChange("__xformDispatch");
		builder.endTag();

		builder.html(ParseUtils.buildControlWrapHTMLEnd());
	}

}
