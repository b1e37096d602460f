/*
 * Builds the mobile relation-choose widget for each input tag of a relationChoose element. doParse
 * copies the relation settings from the input's attributes into data-dojo-props. It adds the
 * ;-joined input and output field ids parsed from inputParams and outputParams, plus JSP EL
 * expressions that read saved values from the form data. It then writes three hidden inputs for
 * the value, its display text and the selected data. parse hands every node to doParse, including
 * begin and end markers, and doParse ignores anything that is not an input.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;

import net.sf.json.JSONObject;

import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "relationChoose")
public class MobileRelationChooseControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		for (ParseElement e : elem) {
			Node node = e.getNode();
			this.doParse(node, jsp);
		}
		return true;
	}

	public void doParse(Node node, JSPBuilder jsp) throws ParserException {
		if (!(node instanceof InputTag)) {
			return;
		}

		TagNode tagNode = (TagNode) node;
		jsp.html(ParseUtils.buildControlWrapHTMLBegin(tagNode, this.getClass()));
		String filedName = ParseUtils.getFieldName(tagNode);
		String id = tagNode.getAttribute("id");

		String inputParams = tagNode.getAttribute("inputParams");
		String outputParams = tagNode.getAttribute("outputParams");
		String outerSearchParams = tagNode.getAttribute("outerSearchParams");
		String source = tagNode.getAttribute("source");
		String funKey = tagNode.getAttribute("funKey");
		String listRule = tagNode.getAttribute("listRule");
		String fillType = tagNode.getAttribute("fillType");
		String appendSearchResult = tagNode.getAttribute("appendSearchResult");
		// Any case of "true" is normalised to "true"; everything else, including a missing
		// attribute, becomes "false".
		if("true".equalsIgnoreCase(appendSearchResult)){
			appendSearchResult = "true";
		}else{
			appendSearchResult = "false";
		}
		//获取style属性
    	String style =  tagNode.getAttribute("style");
		// A missing attribute and the literal text "null" both mean no fill type.
		if ("null".equals(fillType) || fillType == null) {
			fillType = "";
		}
		jsp.beginTag("div");
		jsp.attr("data-dojo-type",
				"sys/xform/mobile/controls/RelationChoose");
		JSONObject props = new JSONObject();
		props.accumulate("name", filedName);
		
		if(StringUtil.isNotNull(inputParams)) {//绑定domId
			// Object values without fieldIdForm and values that are not objects are skipped.
			JSONObject inputObject = JSONObject.fromObject(inputParams.replaceAll("quot;", "\""));
			//以;组合
			StringBuffer inputDomIds = new StringBuffer();
			Iterator keyIterator = inputObject.keys();
			while(keyIterator.hasNext()) {
				String key = (String) keyIterator.next();
				Object value = inputObject.get(key);
				if(value instanceof JSONObject && ((JSONObject)value).containsKey("fieldIdForm")) {
					inputDomIds.append(((JSONObject)value).getString("fieldIdForm"));
					// A separator is added whenever more keys remain, so keys a and b with
					// fieldIdForm f1 and f2 give "f1;f2".
					if(keyIterator.hasNext()) {
						inputDomIds.append(";");
					}
				}
				
			}
			props.accumulate("inputDomIds", inputDomIds.toString());
		}
		if(StringUtil.isNotNull(outputParams)) {//输出domId
			JSONObject outputObject = JSONObject.fromObject(outputParams.replaceAll("quot;", "\""));
			//以;组合
			StringBuffer outputDomIds = new StringBuffer();
			Iterator keyIterator = outputObject.keys();
			while(keyIterator.hasNext()) {
				String key = (String) keyIterator.next();
				Object value = outputObject.get(key);
				// Every object value in outputParams contributes its fieldIdForm, joined with ";"
				// in the same way.
				if(value instanceof JSONObject) {
					outputDomIds.append(((JSONObject)value).getString("fieldIdForm"));
					if(keyIterator.hasNext()) {
						outputDomIds.append(";");
					}
				}
				
			}
			props.accumulate("outputDomIds", outputDomIds.toString());
		}
		props.accumulate("showStatus","${_xformRight!=null?_xformRight:param['optType']}");
		// elStr is the EL path to this control's saved data; for example, id "fd_1" gives
		// _xformForm.extendDataFormInfo.formData.fd_1. The _dataFdId, _dataSourceId and
		// _dataModelName keys are read under the same path, and each expression renders '' when
		// its key is null.
		String elStr = "_xformForm.extendDataFormInfo.formData." + id;
		props.accumulate("dataFdIdVal","${("+elStr+"_dataFdId==null)?'':("+elStr+"_dataFdId)}");
		props.accumulate("dataSourceIdVal","${("+elStr+"_dataSourceId==null)?'':("+elStr+"_dataSourceId)}");
		props.accumulate("dataModelNameVal","${("+elStr+"_dataModelName==null)?'':("+elStr+"_dataModelName)}");
		//保存label（传递到后台）
		props.accumulate("textId", id + "_text");
		props.accumulate("inputParams", inputParams);
		props.accumulate("outputParams", outputParams);
		props.accumulate("outerSearchParams", outerSearchParams);
		props.accumulate("appendSearchResult", appendSearchResult);
		props.accumulate("source", source);
	    props.accumulate("funKey", funKey);
	    props.accumulate("listRule", listRule);
	    props.accumulate("fillType", fillType);
	    //添加label
	    props.accumulate("subject", "${xform:subject('"+tagNode.getAttribute("id")+"','label')}");
	    props.accumulate("onValueChange", "__xformDispatch");
	    //移动端添加样式处理
	    props.accumulate("_style", style);
	    // _required overrides required, and only the exact string "true" counts as set. When set,
	    // validate is also given "required".
	    Attribute req = tagNode.getAttributeEx("_required");
		if (req != null) {
			props.accumulate("required", "true".equals(req.getValue()));
		} else {
			props.accumulate("required", "true".equals(tagNode.getAttribute("required")));
		}
		if (props.getBoolean("required")) {
			props.accumulate("validate", "required");
		}
		// Stripping the outer braces leaves bare key-value pairs for data-dojo-props. The
		// attribute is skipped only if nothing remains.
		String jsonStr = props.toString();
		if (StringUtil.isNotNull(jsonStr))
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		if (StringUtil.isNotNull(jsonStr)) {
			jsp.html(" data-dojo-props=\"" + StringUtil.XMLEscape(jsonStr) + "\"");
		}
		// The ">" closes the div's start tag before the hidden inputs, and the last input closes
		// the div itself. The saved value is HTML-escaped through lfn:escapeHtml and renders ''
		// when absent.
		jsp.html("><input type='hidden' name='" + filedName + "' value=\""
				+ "${(" + elStr
				+ "==null)?'':(lfn:escapeHtml(" + elStr
				+ "))}" + "\" class='relationChooseHiddenValue'/>");
		// A field name ending in ")" gets the suffix inserted before that bracket, so value(fd_1)
		// becomes value(fd_1_text). A name without a trailing ")" is left unchanged.
		jsp.html("<input type='hidden' name='" + filedName.replaceAll("\\)$", "_text)")
				+ "' value=\""
				+ "${(" + elStr + "_text==null)?'':(lfn:escapeHtml("
				+ elStr + "_text))}"
				+ "\" class='relationChooseHiddenText'/>");
		// The same naming rule applies with _selectedDatas, giving for example
		// value(fd_1_selectedDatas).
		jsp.html("<input type='hidden' name='" + filedName.replaceAll("\\)$", "_selectedDatas)")
				+ "' value=\""
				+ "${(" + elStr + "_selectedDatas==null)?'':(lfn:escapeHtml("
				+ elStr + "_selectedDatas))}"
				+ "\" class='relationChooseSelectDatas'/></div>");
		// This closes the wrapper opened at the start of doParse, so the two calls must stay
		// paired.
		jsp.html(ParseUtils.buildControlWrapHTMLEnd());
	}

}
