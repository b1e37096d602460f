/*
 * Renders a print-design standardRule tag as JSP. parse routes the tag through
 * TagNodeUtils.filterNode, and start emits the tag HTML and then picks one of two outputs from
 * formDetailTableFlag. For detail-table default fields it writes a plain c:out of the id
 * expression. Otherwise it writes a hidden xform:text in a control wrapper, followed by a jQuery
 * script that turns status 0, 1 or 2 into localized text and shows it. Before the normal output,
 * modifyTagName rewrites the tag id from propertyMap entries when the data type is an organisation
 * class or a non-primitive business type.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.sys.category.model.ISysCategoryBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.print.service.parse.SysPrintGenerateContext;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPrintStandardRuleControl implements ISysPrintControl,
		FilterAction,ISysPrintDetailsTableSupport{

	private static final Logger logger = LoggerFactory.getLogger(SysPrintStandardRuleControl.class);

	private Map propertyMap;

	private SysDictModel dictModel;

	public SysPrintStandardRuleControl() {
	}

	/**
	 * modifyTagName reads propertyMap, so this constructor is needed wherever organisation or
	 * business data types occur; the no-argument one leaves the map null.
	 */
	public SysPrintStandardRuleControl(SysPrintGenerateContext genContext) {
		this.propertyMap=genContext.getMap();
		this.dictModel=genContext.getDictModel();
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("standardRule", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					tagNode.toHtml());
		}
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode node1 = (TagNode) node;

		}
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					tagNode.toHtml());

			String formDetailTableFlag = tagNode
					.getAttribute("formDetailTableFlag");// 是否是明细表主字段默认字段
			// Any value other than exactly "true", including a missing attribute, takes the normal
			// path.
			if (!"true".equals(formDetailTableFlag)) {
				doStart(tagNode, jsp);
			} else {
				doDetailTableStart(tagNode, jsp);
			}
		}
	}

	private void doStart(Node node, StringBuilder jsp) throws Exception {
		TagNode tagNode = (TagNode) node;
		tagNode.getAttribute("fd_extend");
		// The id must be rewritten first, because the wrapper, setProperty and the subject all
		// read the id afterwards.
		modifyTagName(tagNode);
		jsp.append("\r\n").append(TagNodeUtils.getElementTab());
		tagNode.setAttribute("id", tagNode.getAttribute("id"));
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(tagNode
				.getAttribute("id"), "xform_text", "text"));
			// The hidden div with class standardStatus is what the following script looks for; it
			// is revealed only after its content has been translated.
			jsp.append("<div style=\"display:none;\" class=\"standardStatus\"><xform:text ");
            String className=new StringBuilder("inputread_normal ")
            .append(tagNode.getAttribute("class")).toString();
            TagNodeUtils.setAttribute(jsp, "className",className);
            TagNodeUtils.setProperty(jsp, tagNode);
            TagNodeUtils.setStyle(jsp, tagNode);
            TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
            jsp.append(" /></div>");
		jsp.append("\r\n").append(
				TagNodeUtils.buildControlWrapHTMLEnd());
		// The script skips divs that are already visible, so running it again does not
		// re-translate them. An empty innerHTML counts as 0, values 0 to 2 are replaced with
		// sys-print resource strings, and any other value is shown as it is.
		jsp.append("<script>$('.standardStatus').each(function(){if($(this).css(\"display\")!='none'){return;};var status=this.innerHTML||0;");
		jsp.append(new StringBuilder("if(status=='0'){$(this).html(\"").append(ResourceUtil.getString("py.standard.0", "sys-print")).append("\");}else if(status=='1'){$(this).html(\"").append(ResourceUtil.getString("py.standard.1", "sys-print")).append("\");}else if(status=='2'){$(this).html(\"").append(ResourceUtil.getString("py.standard.2", "sys-print")).append("\");}").toString());
		jsp.append("$(this).show()");
		jsp.append("});</script>");
	}

	private void doDetailTableStart(Node node, StringBuilder jsp)
			throws Exception {
		TagNode tagNode = (TagNode) node;
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
				"<c:out ");
		// For id fd_a the output is <c:out value="${fd_a}" />.
		TagNodeUtils.setAttribute(jsp, "value", new StringBuilder("${").append(
				tagNode.getAttribute("id")).append("}").toString());
		jsp.append(" />");
	}

	/**
	 * 根据字段类型的不同，修改property
	 * 
	 * @param node
	 * @throws Exception
	 */
	private void modifyTagName(Node node) throws Exception {
		TagNode tagNode = (TagNode) node;
		String dataType = tagNode.getAttribute("data_type");
		// 根据机构类型的不同，修改property
		if (isOrgType(dataType)) {
			String fd_extend = tagNode.getAttribute("fd_extend");
			if ("true".equals(fd_extend)) {
				// 名称字段
				tagNode.setAttribute("id", new StringBuilder(String
						.valueOf(tagNode.getAttribute("id"))).append(".name")
						.toString());
			} else {
				logger.warn(new StringBuilder("propertyMap:").append(propertyMap.toString()).toString());
				//status属性直接设置 fdName
				Object value = propertyMap.get(new StringBuilder(String
						.valueOf(tagNode.getAttribute("id"))).append(".fdName")
						.toString());
				
				logger.warn(new StringBuilder("value:").append(value).toString());
				if (value == null) {
					value = propertyMap.get(new StringBuilder(String
							.valueOf(tagNode.getAttribute("id")))
							.append(".deptLevelNames").toString());
					logger.warn(new StringBuilder("deptLevelNames:").append(value).toString());
				}
				//id=("field12.fdName")	id=("field35-0.fdName")
				if (value != null) {
					// Only a ModelConvertor_Common value changes the id, to its property name; a
					// value of any other type leaves the id unchanged.
					if (value instanceof ModelConvertor_Common) {
						ModelConvertor_Common v = (ModelConvertor_Common) value;
						tagNode.setAttribute("id", v.getTPropertyName());
					}
				} else {
					if (propertyMap
							.get(tagNode.getAttribute("id")) != null) {
						Object oId = propertyMap.get(tagNode
								.getAttribute("id"));
						if (oId instanceof ModelConvertor_ModelListToString) {
							ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString) oId;
							// The id becomes the part after the first colon, so "a:b" gives "b";
							// with no colon the id stays as it was.
							String[] ids = bag.getTPropertyName().split(":");
							if (ids.length > 1) {
								tagNode.setAttribute("id", ids[1]);
							}
						}
					}
				}
			}
		}else if(isBusObjectType(dataType)){//其它业务模块
			//id=("field12.fdName")	id=("field35-0.fdName")
			Object value = propertyMap.get(new StringBuilder(String
					.valueOf(tagNode.getAttribute("id"))).append(".fdName").toString());
			if(value!=null){
				if (value instanceof ModelConvertor_Common) {
					ModelConvertor_Common v = (ModelConvertor_Common) value;
					tagNode.setAttribute("id", v.getTPropertyName());
				}else if(value instanceof String){
					tagNode.setAttribute("id",(String)value);
				}
			}else{
				Object oId = propertyMap.get(tagNode
								.getAttribute("id"));
				if (oId != null && oId instanceof ModelConvertor_ModelListToString) {
					ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString) oId;
					String[] ids = bag.getTPropertyName().split(":");
					if (ids.length > 1) {
						tagNode.setAttribute("id", ids[1]);
					}
				}
				
			}
		}
	}

	/**
	 * Loads the class named by type and tests whether it is an organisation element. If it is not
	 * and the name ends in "[]", the suffix is stripped and the test repeats, so "X[]" is checked
	 * as "X". Any exception, such as an unknown class or a null type, yields false.
	 */
	private boolean isOrgType(String type) throws Exception {
		Class<?> clz = null;
		try {
			clz = ClassUtils.forName(type);
			if (clz != null) {
				if (SysOrgElement.class.isAssignableFrom(clz)) {
					return true;
				}
			}
			if(!type.endsWith("[]")){
				return false;
			}
			String newType = type.substring(0,type.length()-2);
			clz = ClassUtils.forName(newType);
			if (clz != null) {
				if (SysOrgElement.class.isAssignableFrom(clz)) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Strips one trailing "[]" and treats every type outside the ten listed primitive names as a
	 * business object, ignoring case. So "Date[]" gives false and a class name gives true. Because
	 * isOrgType is checked first, organisation types never reach this test in modifyTagName.
	 */
	private boolean isBusObjectType(String type) throws Exception {
		if(StringUtil.isNull(type)){
			return false;
		}
		Class<?> clz = null;
		List<String> list = new ArrayList<String>();
		String[] _type={"string","long","boolean","rtf","double",
					"date","datetime","time","blob","integer"};
		list.addAll(Arrays.asList(_type));
		
		String newType=type;		
		if(type.endsWith("[]")){
			newType = type.substring(0,type.length()-2);
		}		
		if(!list.contains(newType.toLowerCase())){
			return true;
		}
		return false;
	}
	
	private boolean isTemplateType(String type) throws Exception {
		Class<?> clz = null;
		try {
			clz = ClassUtils.forName(type);
		} catch (Exception e) {

		}
		if (clz != null) {
			if (IBaseTemplateModel.class.isAssignableFrom(clz)
					|| ISysCategoryBaseModel.class.isAssignableFrom(clz)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp,
			String idPrefix, List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("standardRule", tagNode)) {
				// The id is adjusted for the detail table before the normal parse runs.
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}

		}
		return false;
	}
}
