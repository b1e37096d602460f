/*
 * Converts HTML input tags from a print template into JSP markup. parse hands each input tag to
 * TagNodeUtils.filterNode with this object as its FilterAction. start echoes the tag's HTML and
 * then writes the replacement control. Main-form fields become a sunbor:enumsShow tag or a wrapped
 * xform text/number control; fields flagged formDetailTableFlag="true" become a bare c:out. The
 * property map and dictionary model, both taken from the generation context in the constructor,
 * decide the enum output and how modifyTagName rewrites the tag's id before it is written.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.sys.category.model.ISysCategoryBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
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

/**
 * input标签转义
 */
public class SysPrintInputControl implements ISysPrintControl,
		FilterAction, ISysPrintDetailsTableSupport {

	private static final Logger logger = LoggerFactory
			.getLogger(SysPrintInputControl.class);

	/**
	 * Form property map from the generation context, keyed by names such as "<id>.fdName". Its
	 * values are checked for ModelConvertor_Common, ModelConvertor_ModelListToString or String to
	 * find the property to display.
	 */
	private Map propertyMap;
	/**
	 * Dictionary of the main model; when non-null, its enum-typed properties are rendered through
	 * sunbor:enumsShow instead of a text control.
	 */
	private SysDictModel dictModel;

	public SysPrintInputControl() {
	}

	public SysPrintInputControl(SysPrintGenerateContext genContext) {
		propertyMap = genContext.getMap();
		dictModel = genContext.getDictModel();
	}

	/**
	 * Claims only tags of type "input" and returns true once the tag has been handed to
	 * filterNode, false for any other node.
	 */
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("input", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the closing node's HTML back unchanged, on a new line with element indentation.
	 */
	@Override
	public void end(Node node,
			StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab());
			jsp.append(tagNode.toHtml());
		}
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
		}
	}

	/**
	 * The original tag's HTML is written first, so the converted control follows it in the output.
	 */
	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab());
			jsp.append(tagNode.toHtml());
			String formDetailTableFlag = tagNode
					.getAttribute("formDetailTableFlag");
			// Any value other than exactly "true", including a missing attribute, takes the
			// main-form path.
			if (!"true".equals(formDetailTableFlag)) {
				doStart(tagNode, jsp);
			} else {
				doDetailTableStart(tagNode, jsp);
			}
		}
	}

	private void doStart(Node node,
			StringBuilder jsp) throws Exception {
		TagNode tagNode = (TagNode) node;

		String extend = tagNode.getAttribute("fd_extend");

		// ------------这段代码主要针对枚举的显示
		if (dictModel != null && !"true".equals(extend)) {
			// The id is compared case-insensitively with dictionary property names. The first
			// enum-typed match writes a tag with value ${mainModelForm.<id>} and returns before
			// any wrapper is opened.
			String id = tagNode.getAttribute("id");
			for (SysDictCommonProperty property : dictModel
					.getPropertyList()) {
				String enumType = property.getEnumType();
				if (StringUtil.isNotNull(enumType)
						&& id.equalsIgnoreCase(property.getName())) {
					jsp.append("\r\n").append(TagNodeUtils.getElementTab());
					jsp.append("<sunbor:enumsShow");
					TagNodeUtils.setAttribute(jsp, "value",
							(new StringBuilder()).append("${mainModelForm.")
									.append(id).append("}").toString());
					TagNodeUtils.setAttribute(jsp, "enumsType", enumType);
					jsp.append(" />");
					return;
				}
			}
		}

		// Runs before the wrapper is built, so the wrapper and control see the rewritten id for
		// organisation and business-object fields.
		modifyTagName(tagNode);
		jsp.append("\r\n").append(TagNodeUtils.getElementTab());// add
																// wrap_online_control
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(
				tagNode.getAttribute("id"), "xform_text", "text"));
		String dataType = tagNode.getAttribute("data_type");
		// Money types are matched case-insensitively; only extended fields use this flag.
		boolean isMoneyFormat = "Double_Money".equalsIgnoreCase(dataType)
				|| "BigDecimal_Money".equalsIgnoreCase(dataType);

		if ("true".equals(extend)) {
			if (isMoneyFormat) {
				jsp.append("<xform:number");
				// Holds 33 '#' characters, and the scale takes a prefix of them. For example,
				// scale "2" gives the pattern "##,###.##", while a blank or zero scale adds no
				// pattern.
				String templateDecimal = "#################################";
				String scale = tagNode.getAttribute("scale");
				if (StringUtil.isNotNull(scale)
						&& Integer.parseInt(scale) > 0) {
					templateDecimal = "##,###."
							+ templateDecimal.substring(0,
									Integer.parseInt(scale));
					TagNodeUtils.setAttribute(jsp, "pattern", templateDecimal);
				}
				TagNodeUtils.setAttribute(jsp, "format", "money");
				TagNodeUtils.setAttribute(jsp, "showChinese", "false");
			} else {
				jsp.append("<xform:xtext");
				String displayFormat = tagNode.getAttribute("displayFormat");
				// displayFormat is passed through only if the text "false" appears nowhere in it.
				if (StringUtil.isNotNull(displayFormat)
						&& displayFormat.indexOf("false") == -1) {
					TagNodeUtils.setAttribute(jsp, "displayFormat",
							displayFormat);
				}
			}
		} else {
			// Non-extended fields always become a plain xform:text, without money or
			// display-format handling.
			jsp.append("<xform:text");
		}
		String className = "inputread_normal " + tagNode.getAttribute("class");
		// Date fields get a dimension class, e.g. data_dimension "month" gives "inputread_normal
		// <class> dimension_month".
		if ("Date".equals(dataType) || "Date[]".equals(dataType)) {
			String data_dimension = tagNode.getAttribute("data_dimension");
			if (StringUtil.isNotNull(data_dimension)) {
				className += " dimension_" + data_dimension;
			}
		}
		TagNodeUtils.setAttribute(jsp, "className", className);
		TagNodeUtils.setProperty(jsp, tagNode);
		TagNodeUtils.setStyle(jsp, tagNode);
		TagNodeUtils.setTitleAndSubject(jsp,
				tagNode.getAttribute("label"));
		if ("true".equals(extend)) {
			// Only the exact types "Double" and "BigDecimal" qualify, so the money variants skip
			// this. Any thousandShow value but "true" is written as "false".
			if ("Double".equals(dataType) || "BigDecimal".equals(dataType)) {
				String thousandShow = tagNode.getAttribute("thousandShow");
				thousandShow = "true".equals(thousandShow) ? thousandShow
						: "false";
				jsp.append(" htmlElementProperties=\"thousandShow='"
						+ thousandShow + "'\"");

				TagNodeUtils.setAttribute(jsp, "dataType", dataType);
			}
			String canShow = tagNode.getAttribute("canShow");
			// canShow "false" hides the control via showStatus noShow; any other value applies the
			// tag's read-only settings instead.
			if ("false".equals(canShow)) {
				TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
			} else {
				TagNodeUtils.setReadOnly(jsp, tagNode);
			}
		}

		jsp.append(" />");

		// Closes the wrapper opened above; the enum branch returned before opening one, so it has
		// nothing to close.
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
	}

	private void doDetailTableStart(Node node, StringBuilder jsp)
			throws Exception {
		// Writes c:out with value ${<id>}, using the id as the EL expression. Under
		// parseDetailsTable, this is the id already adjusted by setDetailsTableId.
		TagNode tagNode = (TagNode) node;
		jsp.append("\r\n").append(TagNodeUtils.getElementTab())
				.append("<c:out ");
		TagNodeUtils.setAttribute(jsp, "value", (new StringBuilder()).append("${")
				.append(tagNode.getAttribute("id")).append("}").toString());
		jsp.append(" />");
	}

	// 组织架构及业务对象字段：将id替换为属性映射中对应的显示属性
	private void modifyTagName(Node node)
			throws Exception {
		TagNode tagNode = (TagNode) node;
		String dataType = tagNode.getAttribute("data_type");
		// Organisation fields that are extended only get ".name" appended, e.g. "fdManager"
		// becomes "fdManager.name".
		if (isOrgType(dataType)) {
			String extend = tagNode.getAttribute("fd_extend");
			if ("true".equals(extend)) {
				tagNode.setAttribute("id",
						tagNode.getAttribute("id") + ".name");
			} else {
				// Lookup order is "<id>.fdName", then "<id>.deptLevelNames". A
				// ModelConvertor_Common found there supplies the new id, while any other non-null
				// type leaves the id unchanged.
				logger.warn("propertyMap:" + propertyMap.toString());
				Object value = propertyMap.get(tagNode.getAttribute("id")
						+ ".fdName");
				logger.warn("value:" + value);
				if (value == null) {
					value = propertyMap.get(tagNode.getAttribute("id")
							+ ".deptLevelNames");
					logger.warn("deptLevelNames:" + value);
				}
				if (value != null) {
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
							// The target property name is split on ":" and the second part becomes
							// the id, e.g. "fdIds:fdNames" gives "fdNames". With no colon, the id
							// stays as it is.
							String[] ids = bag.getTPropertyName().split(":");
							if (ids.length > 1) {
								tagNode.setAttribute("id", ids[1]);
							}
						}
					}
				}
			}
		} else if (isBusObjectType(dataType)) {
			// Business objects check only "<id>.fdName", with no deptLevelNames step, and also
			// accept a plain String value as the new id.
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
	 * Resolves the type as a class and accepts any SysOrgElement subtype. For an "X[]" type it
	 * retries with X. Any lookup exception, null type included, yields false.
	 */
	private boolean isOrgType(String type) throws Exception {
		Class<?> clz = null;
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
			if (clz != null && SysOrgElement.class.isAssignableFrom(clz)) {
				return true;
			}
			return false;
		} catch (Exception e) {
			// 类型找不到,说明是扩展类型
			return false;
		}
	}

	/**
	 * Any type whose name, after removing one trailing "[]", is not in the built-in list (compared
	 * case-insensitively) counts as a business object. For example, "Date[]" gives false and
	 * "com.x.Foo" gives true; null or blank gives false.
	 */
	private boolean isBusObjectType(String type) throws Exception {
		if (StringUtil.isNull(type)) {
			return false;
		}
		// 判断是不是扩展字段类型
		Class<?> clz = null;
		List<String> list = new ArrayList<String>();
		String[] _type = { "string", "long", "boolean", "rtf", "double", "date",
				"datetime", "time", "blob", "integer" };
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

	/**
	 * True when the type resolves to a template or category model class; lookup failures are
	 * swallowed and give false.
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

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("input", tagNode)) {
				// The tag's id is adjusted before parse, so the rewriting in start and
				// modifyTagName works on the adjusted id.
				TagNodeUtils.setDetailsTableId(tagNode);
				this.parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}
