/*
 * Renders a postLevel tag from a print template as JSP. parse claims postLevel tags and hands
 * itself to TagNodeUtils.filterNode. The start callback first echoes the tag's own HTML. For
 * details-table tags it then emits a c:out of the tag id; for all other tags it rewrites the id
 * into a displayable name path and emits a read-only xform:text. The rewrite in modifyTagName
 * depends on propertyMap, which the constructor takes from the SysPrintGenerateContext, and on the
 * tag's data_type, which isOrgType and isBusObjectType classify.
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

public class SysPrintPostLevelControl
		implements
			ISysPrintControl,
			FilterAction,
			ISysPrintDetailsTableSupport {

	private static final Logger logger = LoggerFactory
			.getLogger(SysPrintPostLevelControl.class);

	/**
	 * Maps property paths to values or model convertors; modifyTagName looks up keys such as
	 * "<id>.fdName" in it.
	 */
	private Map propertyMap;

	private SysDictModel dictModel;

	public SysPrintPostLevelControl() {
	}

	public SysPrintPostLevelControl(SysPrintGenerateContext genContext) {
		this.propertyMap = genContext.getMap();
		this.dictModel = genContext.getDictModel();
	}

	@Override
	public boolean parse(Node node, Lexer lexer,
			StringBuilder jsp, List<ISysPrintControl> controls)
					throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("postLevel", tagNode)) {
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
			// end writes the tag's HTML again, after the generated control.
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
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(tagNode.toHtml());

			String formDetailTableFlag = tagNode
					.getAttribute("formDetailTableFlag");
			// Only the exact value "true" selects details-table output; anything else, including a
			// missing attribute, goes through doStart.
			if (!"true".equals(formDetailTableFlag)) {
				doStart(tagNode, jsp);
			} else {
				doDetailTableStart(tagNode, jsp);
			}
		}
	}

	private void doStart(Node node, StringBuilder jsp) throws Exception {
		TagNode tagNode = (TagNode) node;
		String isExtend = tagNode.getAttribute("fd_extend");
		// 所属岗位属性修改为name模式
		modifyTagName(tagNode);
		jsp.append("\r\n").append(TagNodeUtils.getElementTab());
		// The "_name" suffix is added after modifyTagName, so it attaches to the already resolved
		// path, and the wrapper is built from that id.
		tagNode.setAttribute("id", tagNode.getAttribute("id") + "_name");
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(
				tagNode.getAttribute("id"), "xform_text", "text"));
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

	private void doDetailTableStart(Node node, StringBuilder jsp)
			throws Exception {
		TagNode tagNode = (TagNode) node;
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("<c:out ");
		// Details-table tags print the EL value named by the raw tag id: id "fd_post" gives value
		// "${fd_post}".
		TagNodeUtils.setAttribute(jsp, "value", new StringBuilder("${")
				.append(tagNode.getAttribute("id")).append("}").toString());
		jsp.append(" />");
	}

	/**
	 * 将岗位name属性补全
	 * 
	 * @param node
	 */
	private void modifyTagName(Node node) throws Exception {
		TagNode tagNode = (TagNode) node;

		// 获取字典类型
		String dataType = tagNode.getAttribute("data_type");

		if (isOrgType(dataType)) { // 是否为组织类型
			String enabled = tagNode.getAttribute("fd_extend");
			if ("true".equals(enabled)) { // 如果继承于父类
				tagNode.setAttribute("id",
						tagNode.getAttribute("id") + ".name");
			} else {
				logger.warn("propertyMap:" + propertyMap.toString());
				// "<id>.fdName" is tried first, with "<id>.deptLevelNames" as the fallback. Only a
				// ModelConvertor_Common result rewrites the id, to its target property name.
				Object o = propertyMap
						.get(tagNode.getAttribute("id") + ".fdName");
				logger.warn("value:" + o);

				if (o == null) {
					o = propertyMap
							.get(tagNode.getAttribute("id") + ".deptLevelNames");
					logger.warn("deptLevelNames:" + o);
				}

				if (o != null) {
					if (o instanceof ModelConvertor_Common) {
						ModelConvertor_Common v = (ModelConvertor_Common) o;
						tagNode.setAttribute("id", v.getTPropertyName());
					}
				} else {
					// When neither key is present, a ModelConvertor_ModelListToString stored under
					// the bare id supplies the second colon-separated part of its target property
					// name: "a:b" sets id "b", and a name without a colon leaves the id unchanged.
					if (propertyMap.get(tagNode.getAttribute("id")) != null) {
						Object oId = propertyMap.get(tagNode.getAttribute("id"));
						if (oId instanceof ModelConvertor_ModelListToString) {
							ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString) oId;
							String[] ids = bag
									.getTPropertyName().split(":");
							if (ids.length > 1) {
								tagNode.setAttribute("id", ids[1]);
							}
						}
					}
				}
			}
		} else if (isBusObjectType(dataType)) {
			Object o = propertyMap.get(tagNode.getAttribute("id") + ".fdName");
			if (o != null) {
				if (o instanceof ModelConvertor_Common) {
					ModelConvertor_Common v = (ModelConvertor_Common) o;
					tagNode.setAttribute("id", v.getTPropertyName());
				} else if (o instanceof String) {
					tagNode.setAttribute("id", (String)o);
				}
			} else {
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

	/**
	 * 判断字典类型是否为组织架构类型
	 */
	private boolean isOrgType(String dataType)
			throws Exception {
		Class<?> clz = null;
		// The type is first loaded as a class name, and any exception during these checks makes
		// the result false.
		try {
			clz = ClassUtils.forName(dataType);
			if (clz != null && SysOrgElement.class.isAssignableFrom(clz)) {
				return true;
			}

			// 如果是数组
			if (!dataType.endsWith("[]")) {
				return false;
			}

			// For a name ending in "[]" the suffix is stripped and the element class is checked,
			// so an array of a SysOrgElement subtype also counts.
			String newDataType = dataType.substring(0, dataType.length() - 2);
			clz = ClassUtils.forName(newDataType);

			if (clz != null && SysOrgElement.class.isAssignableFrom(clz)) {
				return true;
			}

			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 判断字典类型是否为业务建模类型
	 */
	private boolean isBusObjectType(String dataType)
			throws Exception {
		// A type that StringUtil.isNull rejects is not a business object.
		if (StringUtil.isNull(dataType)) {
			return false;
		}
		Class<?> clz = null;
		List<String> list = new ArrayList();
		// Any type outside these basic names counts as a business object. The name is compared in
		// lower case after one trailing "[]" is removed: "String[]" becomes "string" and gives
		// false, while "Foo" gives true.
		String[] ls = {"string", "long", "boolean", "rtf", "double", "date",
				"datetime", "time", "blob", "integer"};
		list.addAll(Arrays.asList(ls));
		String newDataType = dataType;
		if (dataType.endsWith("[]")) {
			newDataType = dataType.substring(0, dataType.length() - 2);
		}

		if (!list.contains(newDataType.toLowerCase())) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 判断字典类型是否为模板类型或者分类类型
	 */
	private boolean isTemplateType(String dataType)
			throws Exception {
		Class<?> clz = null;
		try {
			clz = ClassUtils.forName(dataType);
		} catch (Exception e) {

		}
		// A class that cannot be loaded counts as neither a template nor a category.
		if (clz != null
				&& (IBaseTemplateModel.class.isAssignableFrom(clz)
						|| ISysCategoryBaseModel.class.isAssignableFrom(clz))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls)
					throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("postLevel", tagNode)) {
				// Details-table tags go through TagNodeUtils.setDetailsTableId before the normal
				// parse path writes into templateJsp.
				TagNodeUtils.setDetailsTableId(tagNode);
				this.parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}
