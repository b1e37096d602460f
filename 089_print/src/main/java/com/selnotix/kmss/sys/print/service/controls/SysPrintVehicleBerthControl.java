/*
 * Converts a vehicleBerth control in a print template into JSP that shows its value. A matched tag
 * goes through TagNodeUtils.filterNode with this object as callback; start echoes the tag and then
 * builds either an xform:text control or, inside a details table, a plain c:out, and end echoes
 * the node it is given. For the main form, modifyTagName rewrites the tag's id from its data_type
 * and the conversion entries in propertyMap.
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

public class SysPrintVehicleBerthControl implements ISysPrintControl,
		FilterAction, ISysPrintDetailsTableSupport {

	private static final Logger logger = LoggerFactory
			.getLogger(SysPrintVehicleBerthControl.class);

	/**
	 * Conversion map from the generation context, keyed by field id plus suffixes such as .fdName;
	 * modifyTagName reads it on every non-table start.
	 */
	@SuppressWarnings("rawtypes")
	private Map propertyMap;

	public SysPrintVehicleBerthControl() {
		
	}

	@SuppressWarnings("rawtypes")
	public SysPrintVehicleBerthControl(SysPrintGenerateContext genContext) {
		this.propertyMap = genContext.getMap();
		this.dictModel = genContext.getDictModel();
	}

	@SuppressWarnings("unused")
	private SysDictModel dictModel;

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("vehicleBerth", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Echoes the node passed at the end of the tag, indented to match start.
	 */
	@Override
	public void end(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(tagNode.toHtml());
		}
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(tagNode.toHtml());
			// Only the exact string true selects the details-table branch; a missing attribute or
			// any other value builds the full text control.
			String formDetailTableFlag = tagNode
					.getAttribute("formDetailTableFlag");
			if (!"true".equals(formDetailTableFlag)) {
				this.doStart(tagNode, jsp);
			} else {
				this.doDetailTableStart(tagNode, jsp);
			}
		}
	}

	/**
	 * The id changes twice: modifyTagName may swap it, then _name is appended. With data_type
	 * String, id fd_a stays fd_a and becomes fd_a_name.
	 */
	@SuppressWarnings("unchecked")
	private void doStart(Node node, StringBuilder jsp) throws Exception {
		TagNode tagNode = (TagNode) node;
		String fd_extend = tagNode.getAttribute("fd_extend");// 是否使用扩展属性
		this.modifyTagName(tagNode);
		jsp.append("\r\n").append(TagNodeUtils.getElementTab());
		tagNode.setAttribute("id", tagNode.getAttribute("id") + "_name");
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"),
				"xform_text", "text"));
		jsp.append("<xform:text");
		String className = "inputread_normal "
				+ tagNode.getAttribute("class");
		TagNodeUtils.setAttribute(jsp, "className", className);
		TagNodeUtils.setProperty(jsp, tagNode);
		TagNodeUtils.setStyle(jsp, tagNode);
		TagNodeUtils.setTitleAndSubject(jsp, tagNode
				.getAttribute("label"));
		jsp.append(" />");
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
	}

	/**
	 * Details-table rows print the bare value: an id of fd_a yields a c:out whose value is
	 * ${fd_a}.
	 */
	@SuppressWarnings("unchecked")
	private void doDetailTableStart(Node node, StringBuilder jsp)
			throws Exception {
		TagNode tagNode = (TagNode) node;
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("<c:out ");
		TagNodeUtils.setAttribute(jsp, "value", "${" + tagNode.getAttribute("id")
				+ "}");
		jsp.append(" />");
	}

	/**
	 * Organization types are checked before business-object types, so an org class never reaches
	 * the second branch; plain types such as string or date match neither and leave the id alone.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void modifyTagName(Node node) throws Exception {
		TagNode tagNode = (TagNode) node;
		String dataType = tagNode.getAttribute("data_type");
		if (this.isOrgType(dataType)) { // 组织架构
			String fd_extend = tagNode.getAttribute("fd_extend");
			// With extended attributes the id gains .name, so fd_a becomes fd_a.name.
			if ("true".equals(fd_extend)) { // 使用扩展属性
				tagNode.setAttribute("id", tagNode.getAttribute("id") + ".name");
			} else {
				// 查找propertyMap 的key
				logger.warn("propertyMap:" + propertyMap.toString());
				// Otherwise the display property is looked up as id.fdName, falling back to
				// id.deptLevelNames; a ModelConvertor_Common entry supplies the new id through
				// getTPropertyName, and other entry types change nothing.
				Object value = propertyMap.get(tagNode.getAttribute("id")
						+ ".fdName");
				logger.warn("value:" + value);
				if (value == null) {
					// 没有fdName时使用deptLevelNames
					value = propertyMap.get(tagNode.getAttribute("id")
							+ ".deptLevelNames");
					logger.warn("deptLevelNames:" + value);
				}
				if (value != null) {
					if (value instanceof ModelConvertor_Common) {
						ModelConvertor_Common x = (ModelConvertor_Common) value;
						tagNode.setAttribute("id", x.getTPropertyName());
					}
				} else {
					// With neither suffix present, a ModelConvertor_ModelListToString stored under
					// the bare id is used instead.
					if (propertyMap.get(tagNode.getAttribute("id")) != null) {
						Object oId = propertyMap.get(tagNode.getAttribute("id"));
						if (oId instanceof ModelConvertor_ModelListToString) {
							ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString) oId;
							// The id becomes the second colon-separated segment: a property name
							// a:b gives b, while one with no colon leaves the id unchanged.
							String[] ids = bag.getTPropertyName().split(":");// 获取id
							if (ids.length > 1) {
								tagNode.setAttribute("id", ids[1]);
							}
						}

					}

				}

			}
		} else if (this.isBusObjectType(dataType)) {
			// Business objects also accept a plain String under id.fdName as the new id.
			Object value = propertyMap.get(tagNode.getAttribute("id")
					+ ".fdName");
			if (value != null) { // 使用propertyMap里面的显示名
				if (value instanceof ModelConvertor_Common) {
					ModelConvertor_Common x = (ModelConvertor_Common) value;
					tagNode.setAttribute("id", x.getTPropertyName());
				} else if (value instanceof String) {
					tagNode.setAttribute("id", (String) value);
				}
			} else {
				// 多选的对象类型，取id
				Object oId = propertyMap.get(tagNode.getAttribute("id"));
				if (oId != null
						&& oId instanceof ModelConvertor_ModelListToString) {
					ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString) oId;
					String[] ids = bag.getTPropertyName().split(":");// 获取id
					if (ids.length > 1) {
						tagNode.setAttribute("id", ids[1]);
					}
				}
			}
		}
	}

	/**
	 * Matches when the type loads as a SysOrgElement subclass, directly or after stripping a
	 * trailing [] (X[] is checked as X); any exception, including from a null type, gives false.
	 */
	private boolean isOrgType(String type) throws Exception {
		Class<?> clz = null;
		try {
			clz = ClassUtils.forName(type);
			if (clz != null && SysOrgElement.class.isAssignableFrom(clz)) {
				return true;
			}
			// 数组类型以[]结尾
			if (type.endsWith("[]")) {
				String newType = type.substring(0, type.length() - 2);
				clz = ClassUtils.forName(newType);
				if (clz != null && SysOrgElement.class.isAssignableFrom(clz)) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Any non-empty type outside the ten listed plain names counts as a business object, ignoring
	 * case and a trailing []: Date[] gives false, com.x.Car gives true.
	 */
	private boolean isBusObjectType(String type) throws Exception {
		if (StringUtil.isNull(type)) {
			return false;
		}
		Class<?> clz = null;
		List<String> list = new ArrayList<String>();
		String[] types = { "string", "long", "boolean", "rtf", "double", "date",
				"datetime", "time", "blob", "integer" };
		list.addAll(Arrays.asList(types));
		String newType = type;
		if (type.endsWith("[]")) // 普通写法也有数组的
		{
			newType = type.substring(0, type.length() - 2);
		}
		if (!list.contains(newType.toLowerCase())) {
			return true;
		}
		return false;
	}

	/**
	 * True when the type loads as a template or category model; a load failure leaves clz null and
	 * gives false.
	 */
	private boolean isTemplateType(String type) throws Exception {
		Class<?> clz = null;
		try {
			clz = ClassUtils.forName(type);
		} catch (Exception e) {
		}

		if (clz != null
				&& (IBaseTemplateModel.class.isAssignableFrom(clz) || ISysCategoryBaseModel.class
						.isAssignableFrom(clz))) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the details-table id, then handles the tag exactly as parse does.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("vehicleBerth", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				this.parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}
