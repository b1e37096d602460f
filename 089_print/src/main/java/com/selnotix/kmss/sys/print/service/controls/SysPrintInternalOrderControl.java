/*
 * Turns an "internalOrder" tag in a print template into JSP. The start callback first copies the
 * tag's own HTML. Outside a details table, it then rewrites the tag's id to the property that
 * holds the display name and writes a read-only xform:text field inside the control wrapper.
 * Inside a details table, it writes only a c:out of the id as an EL expression. The name lookup
 * reads propertyMap, which only the SysPrintGenerateContext constructor sets, so org or
 * business-object fields reaching doStart need that constructor.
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

public class SysPrintInternalOrderControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport {

	private static final Logger logger = LoggerFactory
			.getLogger(SysPrintInternalOrderControl.class);

	/**
	 * Keyed by field id, or by id plus a suffix such as ".fdName" or ".deptLevelNames"; values
	 * read here are ModelConvertor_Common, ModelConvertor_ModelListToString or plain String.
	 */
	private Map propertyMap;

	private SysDictModel dictModel;

	public SysPrintInternalOrderControl() {
	}

	public SysPrintInternalOrderControl(SysPrintGenerateContext genContext) {
		// Both fields are taken from the generation context; the no-argument constructor leaves
		// them null.
		propertyMap = genContext.getMap();
		dictModel = genContext.getDictModel();
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// Only tags of type "internalOrder" are claimed; false tells the caller this control
			// did not handle the node.
			if (TagNodeUtils.isType("internalOrder", tagNode)) {
				// Passes this object as the FilterAction, so start, filter and end below are the
				// callbacks used for this tag.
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
			jsp.append("\r\n")
					.append(TagNodeUtils.getElementTab())
					.append(tagNode.toHtml());
		}
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
		}
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			
			jsp.append("\r\n")
					.append(TagNodeUtils.getElementTab())
					.append(tagNode.toHtml());
			String formDetailTableFlag = tagNode
					.getAttribute("formDetailTableFlag");
			// Anything other than the exact string "true", including a missing attribute, takes
			// the normal field path.
			if (!"true".equals(formDetailTableFlag)) {
				doStart(tagNode, jsp);
			} else {
				doDetailTableStart(tagNode, jsp);
			}
		}
	}

	private void doStart(Node node, StringBuilder jsp) throws Exception {
		TagNode tagNode = (TagNode) node;
		
		String fd_extend = tagNode.getAttribute("fd_extend");
		// The id is rewritten before "_name" is appended, so the suffix lands on the resolved id;
		// e.g. an extended org field "fd_a" becomes "fd_a.name", then "fd_a.name_name".
		modifyTagName(tagNode);
		jsp.append("\r\n")
				.append(TagNodeUtils.getElementTab());
		tagNode.setAttribute("id", tagNode.getAttribute("id")+"_name");
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(
				tagNode.getAttribute("id"), "xform_text", "text"));
		jsp.append("<xform:text");
		// The read-only style class is put before any class the tag already has.
		String className = "inputread_normal "
				+ tagNode.getAttribute("class");
		TagNodeUtils.setAttribute(jsp, "className", className);
		TagNodeUtils.setProperty(jsp, tagNode);
		TagNodeUtils.setStyle(jsp, tagNode);
		TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
		jsp.append(" />");
		jsp.append("\r\n")
				.append(TagNodeUtils.buildControlWrapHTMLEnd());
	}
	
	private void doDetailTableStart(Node node, StringBuilder jsp) throws Exception {
		TagNode tagNode = (TagNode) node;
		jsp.append("\r\n").append(TagNodeUtils.getElementTab())
			.append("<c:out ");
		// The raw id becomes an EL expression, e.g. id "fd_x" gives value="${fd_x}".
		TagNodeUtils.setAttribute(jsp, "value", "${"+tagNode.getAttribute("id")+"}");
		jsp.append(" />");
	}

	private void modifyTagName(Node node) throws Exception {
		TagNode tagNode = (TagNode) node;
		// 非动态维护属性，该属性为原生属性，会自动填充。
		String dataType = tagNode.getAttribute("data_type");

		// Org types are tested first, so an org type never reaches the business-object branch
		// below.
		if (isOrgType(dataType)) {
			String extend = tagNode.getAttribute("fd_extend");
			if ("true".equals(extend)) {// 扩展属性的需要加上name值
				tagNode.setAttribute("id", tagNode.getAttribute("id") + ".name");
			} else {
				logger.warn("propertyMap:" + propertyMap.toString());
				// 单select
				Object value = propertyMap
						.get(tagNode.getAttribute("id") + ".fdName");
				logger.warn("value:" + value);
				if (value == null) {// 多select
					value = propertyMap
							.get(tagNode.getAttribute("id") + ".deptLevelNames");
					logger.warn("deptLevelNames:" + value);
				}
				if (value != null) {
					// Only a ModelConvertor_Common value changes the id; a value of any other type
					// leaves it as it was.
					if (value instanceof ModelConvertor_Common) {
						ModelConvertor_Common v = (ModelConvertor_Common) value;
						tagNode.setAttribute("id", v.getTPropertyName());
					}
				} else {// 单行文本
					// Neither name key was found, so the plain id entry is checked for a
					// list-to-string convertor.
					if (propertyMap.get(tagNode.getAttribute("id")) != null) {
						Object oId = propertyMap
								.get(tagNode.getAttribute("id"));
						if (oId instanceof ModelConvertor_ModelListToString) {
							ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString) oId;
							// Takes the part after the first colon of the target property name,
							// e.g. "a:b" gives "b"; with no colon the id stays unchanged.
							String[] ids = bag.getTPropertyName().split(":");
							if (ids.length > 1) {
								tagNode.setAttribute("id", ids[1]);
							}
						}
					}
				}
			}
		}
		// 业务对象
		else if (isBusObjectType(dataType)) {
			// Same ".fdName" lookup as for org fields, but a String value is also accepted and
			// used as the new id.
			Object value = propertyMap
					.get(tagNode.getAttribute("id") + ".fdName");
			if (value != null) {
				if (value instanceof ModelConvertor_Common) {
					ModelConvertor_Common v = (ModelConvertor_Common) value;
					tagNode.setAttribute("id", v.getTPropertyName());
				}else if(value instanceof String){ // dialog单选
					tagNode.setAttribute("id",(String)value);
				}
			}else{ // dialog多选
				Object oId = propertyMap
						.get(tagNode.getAttribute("id"));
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

	// 判断是否是 机构类型
	private boolean isOrgType(String type) throws Exception {
		// Returns true when the type resolves to a SysOrgElement subclass; for "X[]" it retries
		// with the last two characters stripped. Any exception, including one from a null type,
		// ends in false.
		Class clz = null;
		try {
			clz = ClassUtils.forName(type);
			if (clz != null && SysOrgElement.class.isAssignableFrom(clz)) {
				return true;
			} else {
				// 如果type不存在[]，则表示不是数组类型，可以直接返回false
				if (!type.endsWith("[]")) {
					return false;
				}
				// 如果type存在[]，则需要去掉[]后尝试进行类反射
				else {
					String newType = type.substring(0, type.length() - 2);
					clz = ClassUtils.forName(newType);
					if (clz != null && SysOrgElement.class.isAssignableFrom(clz)) {
						return true;
					}
					// 已经尝试了反射，仍不是机构类型则返回false
					else {
						return false;
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
	}

	// 判断是否是 业务对象
	private boolean isBusObjectType(String type) throws Exception {
		// A null or empty type is never a business object.
		if(StringUtil.isNull(type))
			return false;
		Class clz = null;
		// 如果是基本类型和基本类型数组，则直接返回，不需要进行后续的处理
		List<String> list = new ArrayList<String>();
		// Lower-case names of the simple field types; after one trailing "[]" is stripped, any
		// type not in this list counts as a business object, e.g. "String[]" gives false and
		// "com.x.Foo" gives true.
		String[] _type = new String[] { "string", "long", "boolean", "rtf",
				"double", "date", "datetime", "time", "blob", "integer" };

		list.addAll(Arrays.asList(_type));

		String newType = type;

		if (type.endsWith("[]")) {
			newType = type.substring(0, type.length() - 2);
		}

		if (!list.contains(newType.toLowerCase())) {
			return true;
		}
		return false;
	}

	// 判断是否是 模板或分类类型
	private boolean isTemplateType(String type) throws Exception {
		Class clz = null;
		// A failed class lookup is swallowed, so an unknown type name yields false.
		try {
			clz = ClassUtils.forName(type);
		} catch (Exception e) {
		}
		if (clz != null && (IBaseTemplateModel.class.isAssignableFrom(clz)
				|| ISysCategoryBaseModel.class.isAssignableFrom(clz))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
			if (node instanceof TagNode) {
				TagNode tagNode = (TagNode) node;
				if (TagNodeUtils.isType("internalOrder", tagNode)) {
					// Adjusts the id for details-table use before the normal parse, whose start
					// then takes the c:out path when the tag has formDetailTableFlag "true".
					TagNodeUtils.setDetailsTableId(tagNode);
					parse(tagNode, lexer, templateJsp, controls);
					return true;
				}
			}
			return false;
	}
}
