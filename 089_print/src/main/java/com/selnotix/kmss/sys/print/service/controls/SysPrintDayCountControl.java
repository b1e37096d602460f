/*
 * Converts a "dayCount" control tag into read-only print JSP. parse claims the tag and hands it to
 * TagNodeUtils.filterNode, with this object as the FilterAction. start writes the tag's markup and
 * then branches on formDetailTableFlag: main-form controls become a wrapped xform:text field,
 * while detail rows become a c:out EL expression. Before the field is written, modifyTagName uses
 * the propertyMap taken from the generation context to replace the control id with the property
 * name that actually holds the value.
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

public class SysPrintDayCountControl implements ISysPrintControl,
		FilterAction, ISysPrintDetailsTableSupport {
	private static final Logger logger = LoggerFactory
			.getLogger(SysPrintDayCountControl.class);

	/**
	 * Looked up by control id, or by id plus .fdName or .deptLevelNames. It is filled only by the
	 * context constructor, and modifyTagName reads it for org and business-object types.
	 */
	private Map propertyMap;

	private SysDictModel dictModel;

	public SysPrintDayCountControl() {
	}

	/**
	 * Keeps the map and dictionary model references the context returns.
	 */
	public SysPrintDayCountControl(SysPrintGenerateContext genContext) {
		propertyMap = genContext.getMap();
		dictModel = genContext.getDictModel();
	}

	/**
	 * Returns true only for a dayCount TagNode, which marks it as consumed; any other node returns
	 * false.
	 */
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("dayCount", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the node's markup on a new indented line; a non-tag node adds nothing.
	 */
	@Override
	public void end(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					tagNode.toHtml());
		}
	}

	/**
	 * Appends nothing for any node.
	 */
	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {

			TagNode node1 = (TagNode) node;

		}
	}

	/**
	 * The original markup is written first. Only the exact string true in formDetailTableFlag
	 * takes the detail-row path; anything else, including a missing attribute, takes the main-form
	 * path.
	 */
	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					tagNode.toHtml());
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
	 * modifyTagName runs first so that the wrapper and field use the resolved property name.
	 */
	private void doStart(Node node, StringBuilder jsp) throws Exception {
		TagNode tagNode = (TagNode) node;
		tagNode.getAttribute("fd_extend");
		this.modifyTagName(tagNode);
		jsp.append("\r\n").append(TagNodeUtils.getElementTab());
		// Sets id to its current value, so unlike the currency control no _name suffix is added:
		// id fd_d with no map entry is written as fd_d.
		tagNode.setAttribute("id", tagNode.getAttribute("id"));
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(tagNode
				.getAttribute("id"), "xform_text", "text"));
		// The tag stays open while the setters below append className, properties, style and
		// title; " />" closes it.
		jsp.append("<xform:text");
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
	 * Writes a c:out whose value is ${id}, e.g. ${fd_d}. When reached through parseDetailsTable,
	 * this id is the one setDetailsTableId set.
	 */
	private void doDetailTableStart(Node node, StringBuilder jsp)
			throws Exception {
		TagNode tagNode = (TagNode) node;
		// 解析明细表明细行内数据
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
				"<c:out ");
		TagNodeUtils.setAttribute(jsp, "value", "${"
				+ tagNode.getAttribute("id") + "}");
		jsp.append(" />");
	}

	// 根据数据类型将控件id替换为实际取值的属性名
	private void modifyTagName(Node node) throws Exception {
		TagNode tagNode = (TagNode) node;
		// Org types are tested first; other non-primitive types go to the business-object branch;
		// primitives and a null or empty type keep the id.
		String dataType = tagNode.getAttribute("data_type");

		if (this.isOrgType(dataType)) {
			String extend = tagNode.getAttribute("fd_extend");
			// fd_extend=true skips the map and appends .name, so fdUser becomes fdUser.name.
			if ("true".equals(extend)) {
				tagNode.setAttribute("id", tagNode.getAttribute("id") + ".name");
			} else {
				logger.warn("propertyMap:" + propertyMap.toString());
				Object value = propertyMap.get(tagNode.getAttribute("id")
						+ ".fdName");
				logger.warn("value:" + value);
				// 部门时
				if (value == null) {
					value = propertyMap.get(tagNode.getAttribute("id")
							+ ".deptLevelNames");
					logger.warn("deptLevelNames:" + value);
				}
				// A value that is not a ModelConvertor_Common leaves the id as is. The id-only
				// fallback runs only when both suffixed keys are absent.
				if (value != null) {
					if (value instanceof ModelConvertor_Common) {
						ModelConvertor_Common v = (ModelConvertor_Common) value;
						tagNode.setAttribute("id", v.getTPropertyName());
					}
				} else if (propertyMap.get(tagNode.getAttribute("id")) != null) {
					Object oId = propertyMap.get(tagNode.getAttribute("id"));
					if (oId instanceof ModelConvertor_ModelListToString) {
						ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString) oId;
						// The second colon-separated segment becomes the id, so a:b gives b; a
						// name with no colon changes nothing.
						String[] ids = bag.getTPropertyName().split(":");
						if (ids.length > 1) {
							tagNode.setAttribute("id", ids[1]);
						}
					}
				}
			}
		} else if (this.isBusObjectType(dataType)) {
			// Only .fdName is tried here, and a String value is used directly as the id.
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
				// Without an .fdName entry, a list convertor stored under the bare id supplies the
				// name through the same colon split.
				if (oId != null
						&& oId instanceof ModelConvertor_ModelListToString) {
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
	 * True when the type, or for a name ending in [] its element type, loads as a SysOrgElement
	 * subtype. A load failure or exception gives false. An array whose element type loads but is
	 * not an org element reaches the final return false.
	 */
	private boolean isOrgType(String type) throws Exception {
		Class clz = null;
		try {
			clz = ClassUtils.forName(type);
			if (clz != null && SysOrgElement.class.isAssignableFrom(clz)) {
				return true;
			}
			if (!type.endsWith("[]")) {
				return false;
			}
			String newType = type.substring(0, type.length() - 2);
			clz = ClassUtils.forName(newType);
			if (clz != null) {
				if (SysOrgElement.class.isAssignableFrom(clz)) {
					return true;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Any non-empty type that is not among ten primitive names counts as a business object, after
	 * one trailing [] is removed and case is ignored. For example, Integer[] becomes integer and
	 * returns false, while com.x.Model returns true.
	 */
	private boolean isBusObjectType(String type) throws Exception {

		if (StringUtil.isNull(type)) {
			return false;
		}
		Class clz = null;
		List<String> list = new ArrayList<String>();
		String[] _type = { "string", "long", "boolean", "rtf", "double",
				"date", "datetime", "time", "blob", "integer" };
		list.addAll(java.util.Arrays.asList(_type));
		String newType = type;

		if (type.endsWith("[]")) {
			newType = type.substring(0, type.length() - 2);
		}
		if (!list.contains(newType.toLowerCase())) {
			return true;
		}
		return false;
	}

	/**
	 * True when the type loads as a template or category model; a failed load is swallowed and
	 * gives false.
	 */
	private boolean isTemplateType(String type) throws Exception {
		Class clz = null;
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

	/**
	 * For a dayCount tag, setDetailsTableId adjusts the tag before the normal parse writes into
	 * templateJsp. idPrefix is not read.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("dayCount", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				this.parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}

}
