/*
 * Renders a project tag of the print template into JSP. parse claims matching tag nodes and hands
 * them to TagNodeUtils.filterNode with this object as the callback, whose start and end methods
 * append to the shared jsp buffer. start echoes the tag, then writes either a read-only xform:text
 * field or, when the tag is flagged as a detail-table cell, a c:out of the row value. Before the
 * field is written, modifyTagName may rewrite the tag id, using propertyMap and the data_type
 * attribute, so the field binds to a name property found in the map.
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
import java.util.Objects;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPrintProjectControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport {

	private static final Logger logger = LoggerFactory.getLogger(SysPrintProjectControl.class);

	/**
	 * Lookup table taken from the generation context, queried by tag id plus suffixes such as
	 * .fdName. It is set only by the context constructor, so the no-argument constructor leaves it
	 * null.
	 */
	private Map propertyMap;

	private SysDictModel dictModel;

	public SysPrintProjectControl() {
	}

	public SysPrintProjectControl(SysPrintGenerateContext genContext) {
		propertyMap = genContext.getMap();
		dictModel = genContext.getDictModel();
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
						 List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// Only tags of type project are claimed; returning true marks the node as consumed,
			// and false leaves it unhandled by this control.
			if (TagNodeUtils.isType("project", tagNode)) {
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
			// Echoes the node's HTML on a new indented line as the closing output.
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

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// The tag's own HTML is echoed first, and the field markup follows it.
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(tagNode.toHtml());
			String formDetailTableFlag = tagNode
					.getAttribute("formDetailTableFlag");
			// Any value other than the exact string true, including a missing attribute, takes the
			// normal-form path.
			if (!"true".equals(formDetailTableFlag)) {
				doStart(tagNode, jsp);
			} else {
				doDetailTableStart(tagNode, jsp);
			}
		}
	}

	private void doStart(Node node, StringBuilder jsp) throws Exception {
		TagNode tagNode = (TagNode) node;
		String extend = tagNode.getAttribute("fd_extend");
		// The id is captured before modifyTagName so the comparison below can tell whether it was
		// rewritten.
		String rawId = tagNode.getAttribute("id");
		modifyTagName(tagNode);
		jsp.append("\r\n").append(TagNodeUtils.getElementTab());
		// If modifyTagName left the id unchanged, _name is appended instead; e.g. id fdProj
		// becomes fdProj_name, while a rewritten id such as fdProj.name is kept as is.
		if (Objects.equals(rawId, tagNode.getAttribute("id"))) {
			tagNode.setAttribute("id", tagNode.getAttribute("id") + "_name");
		}
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"), "xform_text", "text"));
		jsp.append("<xform:text");
		// 只读模式
		String className = "inputread_normal " +
						   tagNode.getAttribute("class");
		// The className given to xform:text is the read-only style class followed by the tag's own
		// class attribute.
		TagNodeUtils.setAttribute(jsp, "className", className);
		TagNodeUtils.setProperty(jsp, tagNode);
		TagNodeUtils.setStyle(jsp, tagNode);
		TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
		jsp.append(" />");
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
	}

	private void doDetailTableStart(Node node, StringBuilder jsp)
			throws Exception {
		TagNode tagNode = (TagNode) node;
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("<c:out ");
		// The value attribute is an expression naming the row variable, e.g. id fdProj yields
		// ${fdProj}.
		TagNodeUtils.setAttribute(jsp, "value", "${" + tagNode.getAttribute("id") + "}");
		jsp.append(" />");
	}

	/**
	 * Rewrites the tag id to a property taken from propertyMap, and leaves it unchanged when no
	 * rule matches. Organization types are tested before business-object types, so an organization
	 * class never reaches the second branch.
	 */
	private void modifyTagName(Node node) throws Exception {
		TagNode tagNode = (TagNode) node;
		String dataType = tagNode.getAttribute("data_type");
		if (isOrgType(dataType)) { // 组织架构
			String extend = tagNode.getAttribute("fd_extend");
			// With fd_extend true the id just gets .name appended, e.g. fdOwner becomes
			// fdOwner.name, without consulting propertyMap.
			if ("true".equals(extend)) {
				tagNode.setAttribute("id", tagNode.getAttribute("id") + ".name");
			} else {
				logger.warn("propertyMap:" + propertyMap.toString());
				Object value = propertyMap.get(tagNode.getAttribute("id")+".fdName");
				logger.warn("value:" + value);
				//组织架构可能存在多层级
				if (value==null) {
					// Falls back to the deptLevelNames entry when there is no fdName entry.
					value = propertyMap.get(tagNode.getAttribute("id")+".deptLevelNames");
					logger.warn("deptLevelNames:" + value);
				}
				// A found value replaces the id only when it is a ModelConvertor_Common, using its
				// target property name; any other value type leaves the id alone.
				if (value != null) {
					if (value instanceof ModelConvertor_Common) {
						ModelConvertor_Common v = (ModelConvertor_Common) value;
						tagNode.setAttribute("id", v.getTPropertyName());
					}
				} else if (propertyMap.get(tagNode.getAttribute("id")) != null) {
						Object oId = propertyMap.get(tagNode.getAttribute("id"));
						if (oId instanceof ModelConvertor_ModelListToString) {
							ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString) oId;
							// The list convertor's target name is split on colons and its second
							// part becomes the id, e.g. a:b gives b; a name with no colon leaves
							// the id unchanged.
							String[] ids = bag.getTPropertyName().split(":");
							if (ids.length > 1) {
								tagNode.setAttribute("id", ids[1]);
							}
						}
				}
			}
		} else if (isBusObjectType(dataType)) {
			// Same lookup as the organization case, except a plain String value is also accepted
			// as the new id and there is no deptLevelNames fallback.
			Object value = propertyMap.get(tagNode.getAttribute("id")+".fdName");
			if (value != null) {
				if (value instanceof ModelConvertor_Common) {
					ModelConvertor_Common v = (ModelConvertor_Common) value;
					tagNode.setAttribute("id", v.getTPropertyName());
				} else if (value instanceof String) {
					tagNode.setAttribute("id", (String)value);
				}
			} else {
				Object oId = propertyMap.get(tagNode.getAttribute("id"));
				if (oId != null) {
					if (oId instanceof ModelConvertor_ModelListToString) {
						ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString) oId;
						String[] ids = bag.getTPropertyName().split(":");
						if (ids.length > 1) {
							tagNode.setAttribute("id", ids[1]);
						}
					}
				}
			}
		}
	}

	/**
	 * Resolves the type name to a class and tests whether it extends SysOrgElement; an array name
	 * such as X[] is retried as X. Any exception during this, including a null type reaching
	 * endsWith, yields false.
	 */
	private boolean isOrgType(String type) throws Exception {
		Class<?> clz = null;
		try {
			clz = ClassUtils.forName(type);
			if(clz != null && SysOrgElement.class.isAssignableFrom(clz)){
				return true;
			} else {
				if (!type.endsWith("[]")) {
					return false;
				}
				String newType = type.substring(0, type.length() - 2);
				clz = ClassUtils.forName(newType);
				if(clz != null && SysOrgElement.class.isAssignableFrom(clz)){
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Returns true for any non-empty type whose name, after dropping a trailing [] and
	 * lowercasing, is not one of the listed simple field types; e.g. Date[] becomes date and gives
	 * false, while a class name gives true.
	 */
	private boolean isBusObjectType(String type) throws Exception {
		if (StringUtil.isNull(type)) {
			return false;
		}
		Class<?> clz = null;
		List<String> list = new ArrayList<String>();
		String[] _type = new String[]{"string","long","boolean","rtf","double","date","datetime","time","blob","integer"};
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
		Class<?> clz = null;
		try {
			clz = ClassUtils.forName(type);
		} catch (Exception e) {}
		if(clz != null && (IBaseTemplateModel.class
					.isAssignableFrom(clz) || ISysCategoryBaseModel.class
							.isAssignableFrom(clz))){
			return true;
		}
		return false;
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
									 StringBuilder templateJsp, String idPrefix, List<ISysPrintControl> controls)
			throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// Same tag check as parse; the detail-table id is set first, then parse repeats the
			// check and writes into the template buffer.
			if (TagNodeUtils.isType("project", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}

}
