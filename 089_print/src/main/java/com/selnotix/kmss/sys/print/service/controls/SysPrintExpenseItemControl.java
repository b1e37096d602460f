/*
 * Turns an expenseItem tag in a print template into JSP markup. parse claims the tag and hands it
 * to TagNodeUtils.filterNode with this object as the callback, which then calls start, filter and
 * end. start echoes the tag and picks one of two outputs. In a details table it writes a plain
 * c:out of the id; otherwise it rewrites the id from propertyMap according to data_type and writes
 * a read-only xform:text inside a control wrapper.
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

public class SysPrintExpenseItemControl implements ISysPrintControl,
		FilterAction, ISysPrintDetailsTableSupport {

	private static final Logger logger = LoggerFactory
			.getLogger(SysPrintExpenseItemControl.class);

	/**
	 * Holds the entries that modifyTagName reads, keyed by control id plus suffixes such as
	 * ".fdName". It and dictModel are set only by the context constructor, and the org and
	 * related-object lookups read this map.
	 */
	private Map propertyMap;

	private SysDictModel dictModel;

	public SysPrintExpenseItemControl() {

	}

	public SysPrintExpenseItemControl(SysPrintGenerateContext genContext) {
		this.propertyMap = genContext.getMap();
		this.dictModel = genContext.getDictModel();

	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		// Any other node, or a tag of another type, returns false so the caller can offer it to a
		// different control.
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("expenseItem", tagNode)) {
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
			// Appends the closing node's own HTML on a new line at the element tab depth.
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(tagNode.toHtml());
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
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(tagNode.toHtml());
			// The attribute must equal the exact string "true" to select the details-table branch;
			// a missing or other value takes the normal branch.
			String formDetailTableFlag = tagNode
					.getAttribute("formDetailTableFlag");
			if (!"true".equals(formDetailTableFlag)) {
				doStart(tagNode, jsp);
			} else {
				doDetailTableStart(tagNode, jsp);
			}

		}
	}

	/**
	 * 开始处理
	 *
	 * @param node
	 * @param jsp
	 * @throws Exception
	 */
	private void doStart(Node node, StringBuilder jsp) throws Exception {
		TagNode tagNode = (TagNode) node;
		java.lang.String fd_extend = tagNode.getAttribute("fd_extend");
		// modifyTagName must run first so the "_name" suffix below is added to the rewritten id.
		// For example, an org field "fdA" with fd_extend "true" becomes "fdA.name", then
		// "fdA.name_name".
		modifyTagName(tagNode);
		jsp.append("\r\n").append(TagNodeUtils.getElementTab());
		tagNode.setAttribute("id",
				tagNode.getAttribute("id") + "_name");
		// The wrapper is built from the already suffixed id.
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(
				tagNode.getAttribute("id"), "xform_text", "text"));
		jsp.append("<xform:text");
		// The control's own class list is appended after the fixed read-only input class.
		String className = "inputread_normal "
				+ tagNode.getAttribute("class");

		TagNodeUtils.setAttribute(jsp, "className", className);
		TagNodeUtils.setProperty(jsp, tagNode);
		TagNodeUtils.setStyle(jsp, tagNode);
		TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
		jsp.append(" />");

		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
	}

	/**
	 * 明细表中的开始处理
	 *
	 * @param node
	 * @param jsp
	 */
	private void doDetailTableStart(Node node, StringBuilder jsp)
			throws Exception {
		TagNode tagNode = (TagNode) node;
		jsp.append("\r\n").append(TagNodeUtils.getElementTab())
				.append("<c:out ");
		// Inside a details table the value is just printed through an EL expression on the id,
		// with no wrapper or input tag.
		TagNodeUtils.setAttribute(jsp, "value",
				"${" + tagNode.getAttribute("id") + "}");
		jsp.append(" />");
	}

	/**
	 * 调整属性值设置
	 *
	 * @param node
	 * @throws Exception
	 */
	private void modifyTagName(Node node) throws Exception {
		TagNode tagNode = (TagNode) node;
		String dataType = tagNode.getAttribute("data_type");
		// The org check comes before the related-object check because an org class name is also
		// not a basic type, so isBusObjectType would accept it too.
		if (isOrgType(dataType)) {// 组织架构
			java.lang.String fd_extend = tagNode.getAttribute("fd_extend");
			if ("true".equals(fd_extend)) {
				// With fd_extend "true" the org name comes from the ".name" sub-property, and
				// propertyMap is not consulted.
				tagNode.setAttribute("id", tagNode.getAttribute("id") + ".name");
			} else {
				logger.warn("propertyMap:" + propertyMap.toString());
				Object value = propertyMap.get(tagNode.getAttribute("id")
						+ ".fdName");
				logger.warn("value:" + value);
				// Falls back to the department level names entry when no ".fdName" entry exists.
				if (value == null) {
					value = propertyMap.get(tagNode.getAttribute("id")
							+ ".deptLevelNames");
					logger.warn("deptLevelNames:" + value);
				}
				if (value != null) {
					// A value of any other type leaves the id unchanged.
					if (value instanceof ModelConvertor_Common) {
						ModelConvertor_Common v = (ModelConvertor_Common) value;
						tagNode.setAttribute("id", v.getTPropertyName());

					}
				} else {
					if (propertyMap.get(tagNode.getAttribute("id")) != null) {
						Object oId = propertyMap.get(tagNode
								.getAttribute("id"));
						if (oId instanceof ModelConvertor_ModelListToString) {
							ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString) oId;
							// Takes the part after the first colon. For example, "x:fdDeptName"
							// gives "fdDeptName"; a name with no colon leaves the id unchanged.
							String[] ids = bag.getTPropertyName().split(":");
							if (ids.length > 1) {
								tagNode.setAttribute("id", ids[1]);
							}
						}

					}

				}

			}
		} else if (isBusObjectType(dataType)) {// 关联属性
			// Related objects are looked up the same way as org elements, except that a plain
			// String entry is used directly as the new id and there is no deptLevelNames fallback.
			Object value = propertyMap.get(tagNode.getAttribute("id")
					+ ".fdName");
			if (value != null) {
				if (value instanceof ModelConvertor_Common) {
					ModelConvertor_Common v = (ModelConvertor_Common) value;
					tagNode.setAttribute("id", v.getTPropertyName());
				} else if (value instanceof String) {
					tagNode.setAttribute("id", (String) value);
				}

			} else {
				Object oId = propertyMap.get(tagNode.getAttribute("id"));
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
	 * 检查是否是组织架构类型
	 *
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean isOrgType(String type) throws Exception {
		Class clz = null;
		try {
			// Any exception from class loading, including one on a null or unknown type, is caught
			// and gives false.
			clz = ClassUtils.forName(type);
			if (clz != null && SysOrgElement.class.isAssignableFrom(clz)) {
				return true;
			}
			// An array type such as "SomeOrgClass[]" is retried with the "[]" stripped.
			if(!type.endsWith("[]")) {
				return false;
			}
			String newType = type.substring(0, type.length() - 2);
			clz = ClassUtils.forName(newType);
			if (clz != null && SysOrgElement.class.isAssignableFrom(clz)) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private boolean isBusObjectType(String type) throws Exception {
		if (StringUtil.isNull(type)) {
			return false;
		}
		Class clz = null;
		List<String> list = new ArrayList<String>();
		// These basic type names are compared in lower case, so "String", "String[]" and "LONG"
		// all count as basic and give false. Any other non-empty name, such as a model class name,
		// gives true.
		String _type[] = { "string", "long", "boolean", "rtf", "double",
				"date", "datetime", "time", "blob", "integer" };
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

	@SuppressWarnings("unchecked")
	private boolean isTemplateType(String type) throws Exception {
		Class clz = null;
		try {
			clz = ClassUtils.forName(type);
		} catch (Exception ee) {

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
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("expenseItem", tagNode)) {
				// Sets the details-table id before running the same parse path as a normal tag.
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}
