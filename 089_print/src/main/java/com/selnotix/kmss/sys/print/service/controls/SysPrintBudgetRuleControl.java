/*
 * Turns a budgetRule form tag into print-template JSP. parse claims matching tag nodes and hands
 * them to TagNodeUtils.filterNode, with this object as the FilterAction, so start and end write
 * the output. start echoes the tag and then branches. On the main form it writes a hidden text
 * field plus an inline script that fills the field with a budget summary. Inside a details table
 * it writes a single c:out of the field. On the main-form path, modifyTagName first rewrites the
 * id from the property map, so the context constructor must be used there.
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

public class SysPrintBudgetRuleControl implements ISysPrintControl,
		FilterAction, ISysPrintDetailsTableSupport {
	private static final Logger logger = LoggerFactory
			.getLogger(SysPrintBudgetRuleControl.class);

	/**
	 * Holds field ids plus suffixes such as ".fdName", mapped to convertors or strings. Only
	 * modifyTagName reads it, and it is null when the no-argument constructor is used.
	 */
	private Map propertyMap;

	private SysDictModel dictModel;

	public SysPrintBudgetRuleControl() {
	}

	public SysPrintBudgetRuleControl(SysPrintGenerateContext genContext) {
		this.propertyMap = genContext.getMap();
		this.dictModel = genContext.getDictModel();
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// Only budgetRule tag nodes are claimed; any other node returns false and is left
			// untouched.
			if (TagNodeUtils.isType("budgetRule", tagNode)) {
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
			// 画出标签内的内容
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
			// 画出标签
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(tagNode.toHtml());
			// 如果是明细表中的预算违规检查标签
			String formDetailTableFlag = tagNode
					.getAttribute("formDetailTableFlag");
			// Any value other than the exact string "true", including a missing attribute, takes
			// the main-form path.
			if (!"true".equals(formDetailTableFlag)) {
				doStart(tagNode, jsp);
			} else {
				doDetailTableStart(tagNode, jsp);
			}
		}
	}

	/**
	 * The tag must carry an id. modifyTagName rewrites the id first and the info suffix is added
	 * after, so the suffix lands on the mapped property name rather than the raw field id.
	 */
	private void doStart(Node node, StringBuilder jsp) throws Exception {
		TagNode tagNode = (TagNode) node;
		String extend = tagNode.getAttribute("fd_extend");
		modifyTagName(tagNode);
		jsp.append("\r\n").append(TagNodeUtils.getElementTab());
		// An id such as "f1_budget_status" becomes "f1_budget_info" by cutting the six characters
		// of "status". Any other id, such as "f1", gets "_budget_info" appended.
		if (tagNode.getAttribute("id").endsWith("_budget_status")) {
			String statusId = tagNode.getAttribute("id");
			tagNode.setAttribute("id", statusId.substring(0,
					statusId.length() - "status".length()) + "info");
		} else {
			tagNode.setAttribute("id",
					tagNode.getAttribute("id") + "_budget_info");
		}
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(
				tagNode.getAttribute("id"), "xform_text", "text"));
		jsp.append("<div style=\"display:none;\" class=\"budgetInfo\"><xform:text ");
		String className = "inputread_normal " + tagNode.getAttribute("class");
		TagNodeUtils.setAttribute(jsp, "className", className);
		TagNodeUtils.setProperty(jsp, tagNode);
		TagNodeUtils.setStyle(jsp, tagNode);
		TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
		jsp.append(" /></div>");
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		// The script walks every budgetInfo div on the page but skips visible ones, and it shows
		// each div it formats. A div is therefore formatted once even when several budget controls
		// emit this script.
		jsp
				.append("<script>$('.budgetInfo').each(function(){if($(this).css(\"display\")!='none'){return;};");
		// The hidden text is a JSON array written with single quotes, so the quotes are swapped
		// before parsing; empty text becomes an empty array.
		jsp
				.append("var val=this.innerHTML||'[]';val = JSON.parse(val.replace(/'/g,'\"'));var showBudget = null;");
		// Picks the entry with the smallest fdCanUseAmount, so of amounts 50 and 20 the 20 entry
		// is shown. With no entries, all four figures fall back to 0.
		jsp
				.append("for(var k=0;k<val.length;k++){if(!showBudget||showBudget.fdCanUseAmount>val[k].fdCanUseAmount){showBudget = val[k];}}");
		jsp
				.append("showBudget = showBudget?showBudget:{fdTotalAmount:0,fdOccupyAmount:0,fdAlreadyUsedAmount:0,fdCanUseAmount:0};");
		// 总预算金额
		// 占用金额
		// 已用金额
		// 可用余额
		jsp.append("if(showBudget){$(this).html(\""
				+ ResourceUtil.getString("py.money.total", "sys-print")
				+ "\"+showBudget.fdTotalAmount+\"<br>\""
				+ "+\""
				+ ResourceUtil.getString("py.money.using", "sys-print")
				+ "\"+showBudget.fdOccupyAmount+\"<br>\"" + "+\""
				+ ResourceUtil.getString("py.money.used", "sys-print")
				+ "\"+showBudget.fdAlreadyUsedAmount+\"<br>\"" + "+\""
				+ ResourceUtil.getString("py.money.usable", "sys-print")
				+ "\"+showBudget.fdCanUseAmount);}");
		jsp.append("$(this).show()");
		jsp.append("});</script>");
	}

	private void doDetailTableStart(Node node, StringBuilder jsp)
			throws Exception {
		TagNode tagNode = (TagNode) node;
		jsp.append("\r\n").append(TagNodeUtils.getElementTab())
				.append("<c:out ");
		// Prints only the field's value, using the id as an EL expression, so id "x" gives ${x}.
		TagNodeUtils.setAttribute(jsp, "value", "${"
				+ tagNode.getAttribute("id") + "}");
		jsp.append(" />");
	}

	/**
	 * Changes the id only for organization or business-object data types, and leaves the tag as it
	 * is when no mapping is found.
	 */
	private void modifyTagName(Node node) throws Exception {
		TagNode tagNode = (TagNode) node;
		String dataType = tagNode.getAttribute("data_type");
		if (isOrgType(dataType)) {
			String extend = tagNode.getAttribute("fd_extend");
			if ("true".equals(extend)) {
				tagNode.setAttribute("id",
						tagNode.getAttribute("id") + ".name");
			} else {
				// 关联归档的部门、人员、角色，去掉Id，取name
				logger.warn("propertyMap:" + propertyMap.toString());
				// Tries ".fdName" first, then ".deptLevelNames". Only a ModelConvertor_Common
				// result changes the id, to its target property name.
				Object value = propertyMap.get(tagNode.getAttribute("id")+ ".fdName");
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
						Object oId = propertyMap.get(tagNode.getAttribute("id"));
						if (oId instanceof ModelConvertor_ModelListToString) {
							ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString) oId;
							// The target property name is split on ":" and its second part becomes
							// the id, so "a:b" gives "b". A name without ":" leaves the id
							// unchanged.
							String[] ids = bag.getTPropertyName().split(":");
							if (ids.length > 1) {
								tagNode.setAttribute("id", ids[1]);
							}
						}
					}
				}
			}
		} else if (isBusObjectType(dataType)) {
			Object value = propertyMap
					.get(tagNode.getAttribute("id") + ".fdName");
			if (value != null) {
				// 关联已存在的业务对象
				if (value instanceof ModelConvertor_Common) {
					ModelConvertor_Common v = (ModelConvertor_Common) value;
					tagNode.setAttribute("id", v.getTPropertyName());
				} else if (value instanceof String) {
					// propertyMap中取到的值也可能是String
					tagNode.setAttribute("id", (String) value);
				}
			} else {
				// 关联不存在的业务对象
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
	 * Loads the named class and checks it against SysOrgElement. For a name ending in "[]", the
	 * element type is loaded and checked. Any exception yields false.
	 */
	private boolean isOrgType(String type) throws Exception {
		Class<?> clz = null;
		try {
			clz = ClassUtils.forName(type);
			if (clz != null && SysOrgElement.class.isAssignableFrom(clz)) {
				return true;
			} else if (type.endsWith("[]")) {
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
	 * Any type not in the simple-type list counts as a business object, compared
	 * case-insensitively after dropping a trailing "[]". So "Date[]" gives false and a model class
	 * name gives true; a null or empty type gives false.
	 */
	private boolean isBusObjectType(String type) throws Exception {
		if (StringUtil.isNull(type)) {
			return false;
		}
		Class<?> clz = null;
		List<String> list = new ArrayList<String>();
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

	private boolean isTemplateType(String type) throws Exception {
		// 判断是否为模板或分类类型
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
			if (TagNodeUtils.isType("budgetRule", tagNode)) {
				// The id is adjusted for details-table use, then the tag follows the same parse
				// path as a main-form tag.
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}
