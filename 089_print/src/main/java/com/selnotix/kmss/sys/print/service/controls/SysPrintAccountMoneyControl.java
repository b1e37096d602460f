/*
 * Turns an HTML tag of type accountMoney into JSP markup for a print page. parse checks the tag
 * type and passes the node to TagNodeUtils.filterNode with this object as the FilterAction. start
 * echoes the original tag, then writes either a wrapped xform:text field or, when
 * formDetailTableFlag is "true", a c:out of an EL expression on the id. Before the text field is
 * written, modifyTagName may rewrite the tag id through the generation context's propertyMap, so
 * org-element and business-object fields point at a name property. parseDetailsTable adjusts the
 * id through TagNodeUtils and then reuses parse.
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

public class SysPrintAccountMoneyControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport {
    private static final Logger logger = LoggerFactory.getLogger(SysPrintAccountMoneyControl.class);
	/**
	 * Only the context constructor sets this; modifyTagName reads it for org and business-object
	 * data types.
	 */
	private Map propertyMap;
	private SysDictModel dictModel;

	public SysPrintAccountMoneyControl() {
	}

	public SysPrintAccountMoneyControl(SysPrintGenerateContext genContext) {
		this.propertyMap = genContext.getMap();
		this.dictModel = genContext.getDictModel();
	}

	/**
	 * Claims the node only if it is a tag of type accountMoney; any other node, including text
	 * nodes, returns false and leaves jsp untouched.
	 */
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		if ((node instanceof TagNode)) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("accountMoney", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}

		return false;
	}

	/**
	 * Echoes the given node's HTML on a new line after the element indent.
	 */
	public void end(Node node, StringBuilder jsp) throws Exception {
		if ((node instanceof TagNode)) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(tagNode.toHtml());
		}
	}

	/**
	 * Inner nodes passed here produce no output.
	 */
	public void filter(Node node, StringBuilder jsp) throws Exception {
		if ((node instanceof TagNode)) {
			TagNode node1 = (TagNode) node;
		}
	}

	/**
	 * The source tag's HTML is written first, then the generated control. Only the exact string
	 * "true" in formDetailTableFlag selects the detail-table form, so a missing attribute or
	 * "TRUE" gets the full text field.
	 */
	public void start(Node node, StringBuilder jsp) throws Exception {
		if ((node instanceof TagNode)) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(tagNode.toHtml());

			String formDetailTableFlag = tagNode.getAttribute("formDetailTableFlag");
			if (!"true".equals(formDetailTableFlag)) {
				doStart(tagNode, jsp);
			} else
				doDetailTableStart(tagNode, jsp);
		}
	}

	private void doStart(Node node, StringBuilder jsp) throws Exception {
		TagNode tagNode = (TagNode) node;

		String fdExtend = tagNode.getAttribute("fd_extend");
		// The id has to be rewritten before the wrapper and property attributes below read it from
		// the tag.
		modifyTagName(tagNode);

		jsp.append("\r\n").append(TagNodeUtils.getElementTab());

		tagNode.setAttribute("id", tagNode.getAttribute("id"));
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"), "xform_text", "text"));

		jsp.append("<xform:text");
		// The fixed inputread_normal class goes first; with no class attribute the result is
		// "inputread_normal " with a trailing space.
		String className = new StringBuilder("inputread_normal ").append(StringUtil.isNull(tagNode.getAttribute("class")) ? "" : tagNode.getAttribute("class")).toString();
		TagNodeUtils.setAttribute(jsp, "className", className);

		TagNodeUtils.setProperty(jsp, tagNode);
		TagNodeUtils.setStyle(jsp, tagNode);
		TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
		jsp.append(" />");
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
	}

	/**
	 * Emits only a c:out whose value is the id as an EL expression; for id fd_amount the value is
	 * ${fd_amount}.
	 */
	private void doDetailTableStart(Node node, StringBuilder jsp) throws Exception {
		TagNode tagNode = (TagNode) node;
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("<c:out ");
		TagNodeUtils.setAttribute(jsp, "value", new StringBuilder("${").append(tagNode.getAttribute("id")).append("}").toString());
		jsp.append(" />");
	}

	/**
	 * Rewrites the tag id from data_type and propertyMap, and leaves it unchanged when nothing
	 * matches. The org branch is tried first, so the business-object branch only runs for types
	 * that are not org elements.
	 */
	private void modifyTagName(Node node) throws Exception {
		TagNode tagNode = (TagNode) node;
		String dataType = tagNode.getAttribute("data_type");
		if (isOrgType(dataType)) {
			String extend = tagNode.getAttribute("fd_extend");
			// With fd_extend "true" the name property is used directly: id fd_user becomes
			// fd_user.name.
			if ("true".equals(extend)) {
				tagNode.setAttribute("id", new StringBuilder(String.valueOf(tagNode.getAttribute("id"))).append(".name").toString());
			} else {
				logger.warn(new StringBuilder("propertyMap:").append(this.propertyMap.toString()).toString());
				// Looks up id.fdName first and falls back to id.deptLevelNames. A hit that is not
				// a ModelConvertor_Common leaves the id as is and skips the plain-id lookup below.
				Object value = this.propertyMap.get(new StringBuilder(String.valueOf(tagNode.getAttribute("id"))).append(".fdName").toString());
				logger.warn(new StringBuilder("value:").append(value).toString());
				if (value == null) {
					value = this.propertyMap.get(new StringBuilder(String.valueOf(tagNode.getAttribute("id"))).append(".deptLevelNames").toString());
					logger.warn(new StringBuilder("deptLevelNames:").append(value).toString());
				}

				if (value != null) {
					if ((value instanceof ModelConvertor_Common)) {
						ModelConvertor_Common v = (ModelConvertor_Common) value;
						tagNode.setAttribute("id", v.getTPropertyName());
					}
				} else if (this.propertyMap.get(tagNode.getAttribute("id")) != null) {
					Object oId = this.propertyMap.get(tagNode.getAttribute("id"));
					if ((oId instanceof ModelConvertor_ModelListToString)) {
						ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString) oId;
						// The target property name is split on colons and the second part is used:
						// "a:b" gives "b". A name with no colon leaves the id unchanged.
						String[] ids = bag.getTPropertyName().split(":");
						if (ids.length > 1)
							tagNode.setAttribute("id", ids[1]);
					}
				}
			}
		} else {
			if (isBusObjectType(dataType)) {
				// Same lookup order as the org branch without the deptLevelNames fallback, except
				// that a plain String value is taken as the new id directly.
				Object value = this.propertyMap.get(new StringBuilder(String.valueOf(tagNode.getAttribute("id"))).append(".fdName").toString());
				if (value != null) {
					if ((value instanceof ModelConvertor_Common)) {
						ModelConvertor_Common v = (ModelConvertor_Common) value;
						tagNode.setAttribute("id", v.getTPropertyName());
					} else if ((value instanceof String))
						tagNode.setAttribute("id", (String) value);
				} else {
					Object oId = this.propertyMap.get(tagNode.getAttribute("id"));
					if ((oId != null) && ((oId instanceof ModelConvertor_ModelListToString))) {
						ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString) oId;
						String[] ids = bag.getTPropertyName().split(":");
						if (ids.length > 1)
							tagNode.setAttribute("id", ids[1]);
					}
				}
			}
		}
	}

	/**
	 * Loads data_type as a class and returns true for SysOrgElement subtypes, retrying without a
	 * trailing [] so array types count too. Any exception from loading or string handling is
	 * swallowed and yields false.
	 */
	private boolean isOrgType(String type) throws Exception {
		Class clz = null;
		try {
			clz = ClassUtils.forName(type);
			if ((clz != null) && (SysOrgElement.class.isAssignableFrom(clz))) {
				return true;
			}

			if (!type.endsWith("[]")) {
				return false;
			}

			String newType = type.substring(0, type.length() - 2);
			clz = ClassUtils.forName(newType);
			if ((clz != null) && (SysOrgElement.class.isAssignableFrom(clz))) {
				return true;
			}

			return false;
		} catch (Exception e) {
		}
		return false;
	}

	// Any type outside the basic value types counts as a business object
	private boolean isBusObjectType(String type) throws Exception {
		// A type that StringUtil.isNull accepts returns false. A trailing [] is stripped and
		// matching is case-insensitive, so "DateTime" and "Long[]" are basic, while any other
		// name, such as a class name, counts as a business object.
		if (StringUtil.isNull(type)) {
			return false;
		}

		Class clz = null;
		List list = new ArrayList();
		String[] _type = { "string", "long", "boolean", "rtf", "double", "date", "datetime", "time", "blob", "integer" };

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

	private boolean isTemplateType(String type) throws Exception {
		Class clz = null;
		try {
			clz = ClassUtils.forName(type);
		} catch (Exception e) {
		}

		if ((clz != null) && ((IBaseTemplateModel.class.isAssignableFrom(clz)) || (ISysCategoryBaseModel.class.isAssignableFrom(clz))))
			return true;
		return false;
	}

	/**
	 * The id is adjusted with TagNodeUtils.setDetailsTableId before the normal parse path, which
	 * checks the type again and returns true.
	 */
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix, List<ISysPrintControl> controls) throws Exception {
		if ((node instanceof TagNode)) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("accountMoney", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}

		}

		return false;
	}
}
