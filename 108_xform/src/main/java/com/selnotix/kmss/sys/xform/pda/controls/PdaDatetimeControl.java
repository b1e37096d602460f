/*
 * Rewrites datetime elements into xform tags backed by the kalendae picker, writing into the
 * context's JSP buffer. parse sends the opening node to start, which includes the picker's CSS and
 * script in edit mode before echoing the tag. The closing node goes to end and every inner node to
 * filter. filter turns each input into either a read-only date text, or a view-mode date text plus
 * an edit-mode date text, half-hour time select or date-and-time pair chosen by businessType. The
 * pair relies on generated JavaScript that keeps a hidden field holding the combined value in step
 * with its two visible parts.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.util.StringUtil;

import org.htmlparser.Node;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "datetime")
public class PdaDatetimeControl implements ParseHandler {
	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		StringBuilder jsp = context.getJsp();
		for (ParseElement e : elem) {
			Node node = e.getNode();
			if (e.isBegin()) {
				start(node, jsp);
			} else if (e.isEnd()) {
				end(node, jsp);
			} else {
				filter(node, jsp);
			}
		}
		return true;
	}

	public void end(Node node, StringBuilder jsp) throws ParserException {
		jsp.append(node.toHtml()).append("\r\n");
	}

	public void filter(Node node, StringBuilder jsp) throws ParserException {
		// Nodes other than input tags produce no output.
		if (node instanceof InputTag) {
			InputTag input = (InputTag) node;
			String dateType = input.getAttribute("businessType");
			// Only the exact string "true" in _readOnly makes the field read-only, and then no
			// viewShow/editShow split is written.
			boolean readOnly = "true".equals(input.getAttribute("_readOnly"));
			String idField = TagNodeUtils.getFieldName(input);
			if (readOnly) {
				date(input, jsp, idField, readOnly);
			} else {
				// The view part still gets the editable form of the date text, including the
				// auto-kal class, because readOnly is false in this branch.
				jsp.append("<xform:viewShow>").append("\r\n");
				date(input, jsp, idField, readOnly);
				jsp.append("\r\n").append("</xform:viewShow>").append("\r\n");
				jsp.append("<xform:editShow>").append("\r\n");
				// Any businessType other than dateDialog or timeDialog, including a missing one,
				// falls through to the combined date and time editor.
				if ("dateDialog".equals(dateType)) {
					date(input, jsp, idField, readOnly);
				} else if ("timeDialog".equals(dateType)) {
					time(input, jsp, idField);
				} else {
					dateTime(input, jsp, idField);
				}
				jsp.append("\r\n").append("</xform:editShow>").append("\r\n");
			}
		}
	}

	private void date(InputTag input, StringBuilder jsp, String idField,
			boolean readOnly) throws ParserException {
		// A null change handler makes the full overload attach __xformDispatch.
		date(input, jsp, idField, readOnly, null);
	}

	private void date(InputTag input, StringBuilder jsp, String idField,
			boolean readOnly, String valueChangeFun) throws ParserException {
		if (readOnly) {
			jsp.append("<span class='readOnlyStyle'>");
		}
		jsp.append("<xform:text");
		TagNodeUtils.setAttribute(jsp, "property", idField);
		// 日期文本框宽度:
		jsp.append(" style=\"width: 130px\" ");
		TagNodeUtils.setAttribute(jsp, "required", input);
		TagNodeUtils.setTitleAndSubject(jsp, input.getAttribute("label"));
		TagNodeUtils.setAttribute(jsp, "isLoadDataDict", "false");
		// The native input carries the field name as its id plus the readonly attribute, so it
		// cannot be typed into directly.
		TagNodeUtils.setAttribute(jsp, "htmlElementProperties", new StringBuilder(" id=\"")
				.append(idField).append("\" readonly").toString());
		// 可编辑时加上auto-kal样式以挂载日期选择扩展:
		if (!readOnly) {
			// dateTime's load script queries '.auto-kal' elements when filling the date and time
			// parts from a saved value.
			TagNodeUtils.setAttribute(jsp, "className", "auto-kal");
		}
		if (StringUtil.isNotNull(valueChangeFun)) {
			TagNodeUtils.setAttribute(jsp, "onValueChange", valueChangeFun);
		} else {
			TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
		}
		jsp.append("/>");
		if (readOnly) {
			jsp.append("</span>");
		}
	}

	private void time(InputTag input, StringBuilder jsp, String idField)
			throws ParserException {
		time(input, jsp, idField, null);
	}

	private void time(InputTag input, StringBuilder jsp, String idField,
			String valueChangeFun) throws ParserException {
		jsp.append("<xform:select ");
		TagNodeUtils.setAttribute(jsp, "property", idField);
		TagNodeUtils.setTitleAndSubject(jsp, input.getAttribute("label"));
		TagNodeUtils.setAttribute(jsp, "required", input);
		TagNodeUtils.setAttribute(jsp, "showPleaseSelect", "false");
		if (StringUtil.isNotNull(valueChangeFun)) {
			TagNodeUtils.setAttribute(jsp, "onValueChange", valueChangeFun);
		} else {
			TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
		}
		jsp.append(">");
		// Builds 48 options at half-hour steps: i=0 gives hour 0 and minute 0, written 00:00; i=3
		// gives 90/60=1 and 30, written 01:30; i=47 gives 23:30. Hours up to 9 get a leading zero,
		// and a zero minute is written as 00.
		for (int i = 0; i < 48; i++) {
			jsp.append("\r\n").append(TagNodeUtils.getElementTab());
			jsp.append("<xform:simpleDataSource ");
			int hour = (30 * i / 60);
			int minu = (30 * (i % 2));
			String timeExp = (hour <= 9 ? new StringBuilder("0").append(hour)
					.toString() : hour)
					+ ":" + (minu != 0 ? minu : "00");
			TagNodeUtils.setAttribute(jsp, "value", timeExp);
			jsp.append(">").append(timeExp);
			jsp.append("</xform:simpleDataSource>");
		}
		jsp.append("\r\n").append(TagNodeUtils.getElementTab())
				.append("</xform:select>");
	}

	private void dateTime(InputTag input, StringBuilder jsp, String idField)
			throws ParserException {
		// The visible parts are named by prefixing the field name with _datearea_ and _timearea_,
		// and both call __DateTimeChg. The real field is a hidden xform:text under the plain name
		// that carries the combined value.
		String dateFiled = new StringBuilder("_datearea_").append(idField)
				.toString();
		String timeFiled = new StringBuilder("_timearea_").append(idField)
				.toString();
		date(input, jsp, dateFiled, false, "__DateTimeChg");
		time(input, jsp, timeFiled, "__DateTimeChg");

		jsp.append("\r\n").append("<xform:text");
		TagNodeUtils.setAttribute(jsp, "property", idField);
		TagNodeUtils.setAttribute(jsp, "required", input);
		TagNodeUtils.setAttribute(jsp, "htmlElementProperties", " style='display:none' ");
		TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
		jsp.append("/>");

		jsp.append("<script type='text/javascript'>");
		jsp.append("\r\n");
		// __DateTimeChg acts only when the changed element's name starts with one of the prefixes.
		// It swaps the prefix to find the sibling part and strips it to find the hidden field. It
		// then writes the date, a space and the time, or just the time when the date is empty,
		// e.g. 08:30.
		jsp.append("\r\n").append("function __DateTimeChg(value,domObj){");
		jsp.append("\r\n").append(
				"   var tmpTimeId = domObj.getAttribute('name'); ");
		jsp.append("\r\n").append(
				"   var dateIndex = tmpTimeId.indexOf('_datearea_'); ");
		jsp.append("\r\n").append(
				"   var timeIndex = tmpTimeId.indexOf('_timearea_'); ");
		jsp.append("\r\n").append("   if((dateIndex == 0)||(timeIndex == 0)){ ");
		jsp
				.append("\r\n")
				.append(
						"   \tvar dateId = tmpTimeId.indexOf('_datearea_')>-1?tmpTimeId:tmpTimeId.replace('_timearea_','_datearea_');");
		jsp
				.append("\r\n")
				.append(
						"   \tvar timeId = tmpTimeId.indexOf('_timearea_')>-1?tmpTimeId:tmpTimeId.replace('_datearea_','_timearea_');");
		jsp
				.append("\r\n")
				.append(
						"   \tvar dateTimeId = tmpTimeId.replace('_datearea_','').replace('_timearea_',''); ");
		jsp.append("\r\n").append(
				"   \tvar dateTimeObj = document.getElementsByName(dateTimeId)[0];");
		jsp.append("\r\n").append("\t \tif(dateTimeObj!=null){");
		jsp.append("\r\n").append(
				" \t\t\tvar dateStr = document.getElementsByName(dateId)[0].value;");
		jsp.append("\r\n").append(
				" \t\t\tvar timeStr = document.getElementsByName(timeId)[0].value;");
		jsp.append("\r\n").append(
				" \t\t\tdateTimeObj.value = (dateStr==''?'':dateStr+' ') + timeStr;");
		jsp.append("\r\n").append("\t \t}");
		jsp.append("\r\n").append("\t }");
		jsp.append("\r\n").append("}");
		jsp.append("\r\n");
		// The window.___dateTimeLoaded flag lets only the first of the copies emitted per datetime
		// field do any work. That run splits each hidden value on a space and fills the date and
		// time parts only when there are at least two pieces.
		jsp.append("\r\n").append("Com_AddEventListener(window,'load',function(){");
		jsp.append("\r\n").append("   if(window.___dateTimeLoaded) return;");
		jsp.append("\r\n").append(
				"   var _domArr = document.querySelectorAll('.auto-kal');");
		jsp.append("\r\n").append("   if(_domArr!=null && _domArr.length>0){");
		jsp.append("\r\n").append("   \tfor(var i=0 ; i<_domArr.length; i++){");
		jsp.append("\r\n").append(
				"   \t\tvar domObj = _domArr[i];");
		jsp.append("\r\n").append(
				"   \t\tvar tmpTimeId = domObj.getAttribute('name'); ");
		jsp.append("\r\n").append(
				"   \t\tvar dateIndex = tmpTimeId.indexOf('_datearea_');");
		jsp.append("\r\n").append(
				"   \t\tvar timeIndex = tmpTimeId.indexOf('_timearea_');");
		jsp.append("\r\n").append(
				"   \t\tif((dateIndex==0)||(timeIndex == 0)){");
		jsp
				.append("\r\n")
				.append(
						"   \t\t\tvar dateId = dateIndex>-1?tmpTimeId:tmpTimeId.replace('_timearea_','_datearea_');");
		jsp
				.append("\r\n")
				.append(
						"   \t\t\tvar timeId = timeIndex>-1?tmpTimeId:tmpTimeId.replace('_datearea_','_timearea_');");
		jsp
				.append("\r\n")
				.append(
						"   \t\t\tvar dateTimeId = tmpTimeId.replace('_datearea_','').replace('_timearea_',''); ");
		jsp.append("\r\n")
				.append(
						"   \t\t\tvar dateTimeObj = document.getElementsByName(dateTimeId)[0];");
		jsp.append("\r\n").append("\t \t\t\tif(dateTimeObj!=null){");
		jsp.append("\r\n").append("\t \t\t\t\tvar tmpVar = dateTimeObj.value.split(' ');");
		jsp.append("\r\n").append("\t\t\t\t\tif(tmpVar.length>1){");
		jsp.append("\r\n").append("\t\t\t\t\t\tif(document.getElementsByName(dateId)[0]!=null)");
		jsp.append("\r\n").append("\t\t\t\t\t\t\tdocument.getElementsByName(dateId)[0].value =  tmpVar[0];");
		jsp.append("\r\n").append("\t\t\t\t\t\tif(document.getElementsByName(timeId)[0]!=null)");
		jsp.append("\r\n").append("\t\t\t\t\t\t\tdocument.getElementsByName(timeId)[0].value =  tmpVar[1];");
		jsp.append("\r\n").append("\t\t\t\t\t}");
		jsp.append("\r\n").append("\t \t\t\t}");
		jsp.append("\r\n").append("   \t\t}");
		jsp.append("\r\n").append("   \t}");
		jsp.append("\r\n").append("   }");
		jsp.append("\r\n").append("\t window.___dateTimeLoaded = true;");
		jsp.append("\r\n").append("});");
		jsp.append("\r\n").append("</script>");
	}

	public void start(Node node, StringBuilder jsp) throws ParserException {
		// 编辑状态下引入kalendae的样式与脚本
		jsp.append("\r\n").append("<xform:editShow>");
		jsp.append("\r\n");
		jsp.append("<script type='text/javascript'>");
		jsp.append("\r\n");
		jsp.append("Com_IncludeFile('kalendae.css','${KMSS_Parameter_ContextPath}third/pda/resource/style/','css',true);");
		jsp.append("\r\n");
		jsp.append("Com_IncludeFile('kalendae.js','${KMSS_Parameter_ContextPath}third/pda/resource/script/','js',true);");
		jsp.append("\r\n");
		jsp.append("</script>");
		jsp.append("\r\n").append("</xform:editShow>");
		jsp.append("\r\n");
		// The source opening tag is echoed after the edit-mode includes, matching end, which
		// echoes the closing tag.
		jsp.append(node.toHtml());
	}
}
