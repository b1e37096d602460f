/*
 * Turns a designer tag whose fd_type is wbsNumber into print-template JSP. parse claims the tag
 * and hands it to TagNodeUtils.filterNode, which calls start on the opening tag, filter on each
 * node inside it and end on the matching closing tag, all writing into the shared jsp builder.
 * start echoes the original tag and then writes one of two outputs. The first is a read-only
 * xform:text control inside an xformflag wrapper; the second is a c:out of the row expression for
 * detail-table cells. Before the text control is written, modifyTagName rewrites the tag id using
 * the property map taken from the generation context.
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

public class SysPrintWbsNumberControl implements ISysPrintControl,FilterAction, ISysPrintDetailsTableSupport {
	private static final Logger logger = LoggerFactory.getLogger(SysPrintWbsNumberControl.class);
	/**
	 * Maps property keys to convertors or strings and is read by modifyTagName; only the context
	 * constructor fills it.
	 */
	private Map propertyMap;
	private SysDictModel dictModel;
	public SysPrintWbsNumberControl() {
	}
	public SysPrintWbsNumberControl(SysPrintGenerateContext genContext) {
		this.propertyMap=genContext.getMap();
		this.dictModel=genContext.getDictModel();
	}

	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("wbsNumber", tagNode)) {
				// 过滤节点所有子节点
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				// filterNode has already read the tag's children and its closing tag from the
				// lexer, so returning true tells the caller this whole subtree is handled.
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the closing tag that filterNode found and writes it back out, which balances the
	 * opening tag echoed in start.
	 */
	public void end(Node node, StringBuilder jsp) throws Exception {
		// 打印模板无实际作用，仅做原样输出
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// 输出原始标签节点
			jsp.append(TagNodeUtils.ENTER)
					.append(TagNodeUtils.getElementTab()).append(
							tagNode.toHtml());
		}
	}

	/**
	 * Every node between the opening and closing tags is dropped from the output.
	 */
	public void filter(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// 打印模板无实际作用，仅做过滤不做输出
		}
	}

	public void start(Node node, StringBuilder jsp) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// 输出原始标签节点
			jsp.append(TagNodeUtils.ENTER).append(TagNodeUtils.getElementTab())
					.append(tagNode.toHtml());
			// Only the exact value "true" selects the c:out path; a missing attribute or any other
			// value takes the text-control path.
			String formDetailTableFlag = tagNode.getAttribute("formDetailTableFlag");
            if (!"true".equals(formDetailTableFlag)) {
                doStart(tagNode, jsp);
            }else {
                doDetailTableStart(tagNode, jsp);
            }
		}
	}

	/**
	 * 内部处理逻辑
	 * 
	 * @param node
	 * @param jsp
	 * @throws Exception
	 */
    private void doStart(Node node, StringBuilder jsp)
            throws Exception {
		TagNode tagNode = (TagNode) node;
        String fd_extend = tagNode.getAttribute("fd_extend");
        // 根据属性映射修正节点id
        modifyTagName(tagNode);
        jsp.append(TagNodeUtils.ENTER).append(TagNodeUtils.getElementTab());
        // This runs after modifyTagName so that the map lookups use the unsuffixed id. For
        // example, a string-typed field fdNo is left alone there and becomes fdNo_name, which the
        // wrapper flagid and the property attribute written by setProperty then both use.
        tagNode.setAttribute("id", tagNode.getAttribute("id")+"_name");
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"), "xform_text", "text"));
        jsp.append("<xform:text");
		String cls = "inputread_normal "+tagNode.getAttribute("class");
		TagNodeUtils.setAttribute(jsp, "className",cls);// 控件风格
		TagNodeUtils.setProperty(jsp, tagNode);// 所属模型属性
		TagNodeUtils.setStyle(jsp, tagNode);// 控件样式
		TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label")); // 用标签文字设置标题和主题
		jsp.append(" />") ;// 关闭自定义标签
		jsp.append(TagNodeUtils.ENTER).append(TagNodeUtils.buildControlWrapHTMLEnd());
	}

	/**
	 * 明细表处理逻辑
	 * 
	 * @param node
	 * @param jsp
	 * @throws Exception
	 */
	private void doDetailTableStart(Node node, StringBuilder jsp)
			throws Exception {
		TagNode tagNode = (TagNode) node;
		// 输出c:out标签
		jsp.append(TagNodeUtils.ENTER).append(TagNodeUtils.getElementTab())
			.append("<c:out ");// 自定义标签
		// When the id came through setDetailsTableId, e.g. detail.!{index}.fdNo, the value passed
		// in is ${detail.!{index}.fdNo}.
		TagNodeUtils.setAttribute(jsp, "value", "${" + tagNode.getAttribute("id") + "}");
		jsp.append(" />");// 关闭自定义标签
	}

	/**
	 * Rewrites the id to the property that holds the text to show. Organisation types are tested
	 * first, so they never reach the business-object branch even though isBusObjectType would also
	 * accept them. Primitive data types leave the id untouched.
	 */
	private void modifyTagName(Node node) throws Exception {
		TagNode tagNode = (TagNode) node;
		String dataType = tagNode.getAttribute("data_type");

		if (isOrgType(dataType)) {
			String extend = tagNode.getAttribute("fd_extend");
			// Extended org fields skip the map and read the .name sub-property, so fdOwner becomes
			// fdOwner.name.
			if ("true".equals(extend)) {
				// 扩展字段使用name属性
                   tagNode.setAttribute("id",
							tagNode.getAttribute("id") + ".name");
			} else {
				logger.warn("propertyMap:" + propertyMap.toString());
				Object value = propertyMap.get(tagNode.getAttribute("id")
						+ ".fdName");
				logger.warn("value:" + value);
                   // The id + ".deptLevelNames" key is tried only when the id + ".fdName" entry is
                   // missing.
                   if (value == null) {// 如果是集合组织架构元素 如明细表,主内容表里的部门序列
						value = propertyMap.get(tagNode.getAttribute("id")
								+ ".deptLevelNames");
						logger.warn("deptLevelNames:" + value);
		          }				
				if (value != null) {
					// A non-null value of any other type leaves the id unchanged and also skips
					// the raw-id lookup below.
					if (value instanceof ModelConvertor_Common) {
						ModelConvertor_Common common = (ModelConvertor_Common) value;
						tagNode.setAttribute("id", common.getTPropertyName());
					}
				} else {
					if (propertyMap.get(tagNode.getAttribute("id")) != null) {//不是formProperty
						Object oId = propertyMap.get(tagNode.getAttribute("id"));
						if (oId instanceof ModelConvertor_ModelListToString) {
							ModelConvertor_ModelListToString listConvertor = (ModelConvertor_ModelListToString) oId;
							// A target name such as "a:b" sets the id to "b"; a name without ':'
							// keeps the current id.
							String[] ids = listConvertor.getTPropertyName().split(":");
							if (ids.length > 1) {
								tagNode.setAttribute("id", ids[1]);
							}
						}
					}

				}

			}
		} else if (isBusObjectType(dataType)) {
			//业务对象的另一个属性
			Object value = propertyMap.get(tagNode.getAttribute("id") + ".fdName");
			if (value != null) {
		        if (value instanceof ModelConvertor_Common) {
					ModelConvertor_Common common = (ModelConvertor_Common) value;
					tagNode.setAttribute("id", common.getTPropertyName());
		        } else if(value instanceof String){// 值为字符串时直接作为id
		        	tagNode.setAttribute("id", (String)value);
		        }
			}else { //如果是主内容或者明细表的值使用另一个属性
				Object oId = propertyMap.get(tagNode.getAttribute("id"));
				if (oId != null && oId instanceof ModelConvertor_ModelListToString) {
					ModelConvertor_ModelListToString listConvertor = (ModelConvertor_ModelListToString) oId;
					String[] ids = listConvertor.getTPropertyName().split(":");
					if (ids.length > 1) {
						tagNode.setAttribute("id", ids[1]);
					}
				}

			}
		}
	}

	/**
	 * Returns true when the data type names SysOrgElement or a subclass, and also for an array
	 * form such as X[] after the brackets are stripped. Any exception thrown while resolving the
	 * name gives false instead of propagating.
	 */
	private boolean isOrgType(String type) throws Exception {
		Class clz = null;

		try {
			clz = ClassUtils.forName(type);
			if (clz != null && SysOrgElement.class.isAssignableFrom(clz)) {
				return true;
			}

			if (type.endsWith("[]")) {
				String newType = type.substring(0, type.length() - 2);

				clz = ClassUtils.forName(newType);

				if (clz != null && SysOrgElement.class.isAssignableFrom(clz)) {
					return true;
				}
			}

			return false;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * 判断是否是业务对象类型
	 * 
	 * @param type
	 * @return
	 * @throws Exception
	 */
	private boolean isBusObjectType(String type) throws Exception {
		// A null or empty data type never counts as a business object.
		if(StringUtil.isNull(type))
			return false;
		
		Class clz = null;

		List<String> list = new ArrayList<String>();
		String[] _type = new String[] { "string", "long", "boolean", "rtf",
				"double", "date", "datetime", "time", "blob", "integer" };
		list.addAll(Arrays.asList(_type));

		// A trailing [] is removed before the check, so "Date[]" is tested as "date" and gives
		// false, while a name outside the ten listed, such as a model class name, gives true.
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
	 * 判断是否是模板或分类类型
	 * 
	 * @param type
	 * @return
	 * @throws Exception
	 */
	private boolean isTemplateType(String type) throws Exception {
		// Returns true when the type resolves to a template or category model class; a failed
		// lookup leaves clz null and the result is false.
		Class clz = null;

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

	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("wbsNumber", tagNode)) {
				// 仅设置明细表ID
				TagNodeUtils.setDetailsTableId(tagNode);
				// The id is already in row form when parse runs, so start and modifyTagName see
				// detail.!{index}.fdNo rather than detail.fdNo.
				this.parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}
