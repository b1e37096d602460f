/*
 * Renders an areaCategory form control for print. parse hands the tag to TagNodeUtils.filterNode,
 * with this object supplying start, filter and end as the FilterAction callbacks. start writes the
 * tag and then writes one of two things: a read-only xform:text, or a c:out of the tag's id when
 * the tag is flagged as belonging to a form details table. Before the xform:text is built,
 * modifyTagName rewrites the tag's id from its data_type attribute and the property map taken from
 * the generation context. parseDetailsTable routes areaCategory tags found in a details-table
 * template row through the same parse, after TagNodeUtils.setDetailsTableId.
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

public class SysPrintAreaCategoryControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport {
	private static final Logger logger = LoggerFactory.getLogger(SysPrintAreaCategoryControl.class);
		public SysPrintAreaCategoryControl(){

		}
		/**
		 * propertyMap and dictModel are set only by the context constructor; modifyTagName reads
		 * propertyMap, so rendering needs an instance built that way.
		 */
		private Map propertyMap;

		private SysDictModel dictModel;
		/**
		 * 构造方法
		 *
		 * @param genContext
		 */
		public SysPrintAreaCategoryControl(SysPrintGenerateContext genContext) {
			this.propertyMap = genContext.getMap();
			this.dictModel = genContext.getDictModel();
		}
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		if(node instanceof TagNode){
			TagNode areaCategoryNode = (TagNode)node;
			if(TagNodeUtils.isType("areaCategory", areaCategoryNode)){
				TagNodeUtils.filterNode(areaCategoryNode, lexer, jsp, this);
				return true;
			} 
		}
		return false;
	}

	@Override
    public void start(Node node, StringBuilder jsp) throws Exception {
		if(node instanceof TagNode){
			TagNode tagNode = (TagNode)node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(tagNode.toHtml());
			String formDetailTableFlag = tagNode.getAttribute("formDetailTableFlag");
			// Only the exact value "true" selects the details-table output; any other value, or no
			// attribute, takes doStart.
			if(!"true".equals(formDetailTableFlag)){
				doStart(tagNode, jsp);
			} else {
				doDetailTableStart(tagNode, jsp);
			}
		}
	}



	private void doStart(Node node, StringBuilder jsp) throws Exception {
			TagNode tagNode = (TagNode) node;
			tagNode.getAttribute("fd_extend");
			modifyTagName(tagNode);
			jsp.append("\r\n").append(TagNodeUtils.getElementTab());

			// This runs after modifyTagName, so "_name" is added to the resolved id, and the
			// wrapper is built from that suffixed id.
			tagNode.setAttribute("id", new StringBuilder(String.valueOf(tagNode.getAttribute("id"))).append("_name").toString());
			jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(
					tagNode.getAttribute("id"), "xform_text", "text"));
			jsp.append("<xform:text");
			// The tag's own class follows the fixed read-only class; an absent class attribute
			// appends the text null.
			String className = new StringBuilder("inputread_normal ")
					.append(tagNode.getAttribute("class")).toString();
			TagNodeUtils.setAttribute(jsp, "className", className);
			TagNodeUtils.setProperty(jsp, tagNode);
			TagNodeUtils.setStyle(jsp, tagNode);
			TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
			jsp.append(" />");
			jsp.append("\r\n").append(
					TagNodeUtils.buildControlWrapHTMLEnd());
	}

		private void doDetailTableStart(Node node, StringBuilder jsp) throws Exception {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append("<c:out ");
			// Example: a tag with id fd_x produces <c:out value="${fd_x}" />.
			TagNodeUtils.setAttribute(
					jsp,
					"value",
					new StringBuilder("${").append(
							tagNode.getAttribute("id")).append("}").toString());
			jsp.append(" />");
	    }


	@Override
    public void end(Node node, StringBuilder jsp) throws Exception {
		if(node instanceof TagNode){
			TagNode tagNode = (TagNode)node;
			jsp.append("\r\n").append(
					TagNodeUtils.getElementTab())
					.append(tagNode.toHtml());
		}
	}

	@Override
    public void filter(Node node, StringBuilder jsp) throws Exception {
		if(node instanceof TagNode){
			TagNode node1 = (TagNode)node;

		}
	}

	private void modifyTagName(Node node) throws Exception {
		TagNode tagNode = (TagNode) node;
		String dataType = tagNode.getAttribute("data_type");

		if (isOrgType(dataType)) {
			String extend = tagNode.getAttribute("fd_extend");
			// With fd_extend "true" the map is not consulted and the id simply gains ".name".
			if ("true".equals(extend)) {
				tagNode.setAttribute(
						"id",
						new StringBuilder(String.valueOf(tagNode
								.getAttribute("id"))).append(".name").toString());
			} else {
				logger.warn(
						new StringBuilder("propertyMap:").append(
								propertyMap.toString()).toString());
				// The lookup tries id + ".fdName" first and falls back to id + ".deptLevelNames"
				// when that key is absent.
				Object value = propertyMap.get(new StringBuilder(String
						.valueOf(tagNode.getAttribute("id"))).append(".fdName").toString());
				logger.warn(new StringBuilder("value:").append(value).toString());
				if(value == null ){
					value = propertyMap.get(new StringBuilder(String
							.valueOf(tagNode.getAttribute("id"))).append(".deptLevelNames").toString());
					logger.warn(new StringBuilder("deptLevelNames:").append(value).toString());
				}
				if (value != null) {
					// Only a ModelConvertor_Common value rewrites the id; a value of any other
					// type leaves it unchanged.
					if (value instanceof ModelConvertor_Common) {
						ModelConvertor_Common v = (ModelConvertor_Common) value;
						tagNode.setAttribute("id", v.getTPropertyName());
					}
				}else if(propertyMap.get(tagNode.getAttribute("id"))!= null ){
					Object oId = propertyMap.get(tagNode.getAttribute("id"));
					if(oId instanceof ModelConvertor_ModelListToString){
						ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString) oId;
						// Example: a property name "a:b" sets the id to "b"; a name with no colon
						// leaves the id unchanged.
						String[] ids = bag.getTPropertyName().split(":");
						if(ids.length>1){
							tagNode.setAttribute("id", ids[1]);
						}
					}

				}
			}
		} else if(isBusObjectType(dataType)){
			// Unlike the org branch, a plain String value here becomes the id directly.
			Object value = propertyMap.get(new StringBuilder(String.valueOf(tagNode.getAttribute("id"))).append(".fdName").toString());
			if(value != null){
				if(value instanceof ModelConvertor_Common){
					ModelConvertor_Common v = (ModelConvertor_Common) value;
					tagNode.setAttribute("id", v.getTPropertyName());
				}else if(value instanceof String){
					tagNode.setAttribute("id", (String)value);
				}
			} else{
				Object oId = propertyMap.get(tagNode.getAttribute("id"));
				if(oId != null && oId instanceof ModelConvertor_ModelListToString){
					ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString) oId;
					String[] ids = bag.getTPropertyName().split(":");
					if(ids.length>1){
						tagNode.setAttribute("id", ids[1]);
					}
				}
			}
		}
	}

	/**
	 * Any exception while loading the class, including one from a null or unknown type, yields
	 * false. A name ending in "[]" is retried without that suffix.
	 */
	private boolean isOrgType(String type) throws Exception {
		Class<?> clz = null;
		try {
			clz = ClassUtils.forName(type);
			if (clz != null && SysOrgElement.class.isAssignableFrom(clz)) {
				return true;
			} else if (!type.endsWith("[]")) {
				return false;
			} else {
				String newType = type.substring(0, type.length() - 2);
				clz = ClassUtils.forName(newType);
				if (clz != null && SysOrgElement.class.isAssignableFrom(clz)) {
					return true;
				}
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	private boolean isBusObjectType(String type) throws Exception {
		if(StringUtil.isNull(type))
			return false;
		Class<?> clz = null;
		List<String> list = new ArrayList<String>();
		// Example: "Date[]" is reduced to "date", which is in the list, so the result is false; a
		// class name such as "com.example.Foo" returns true, and a null or empty type returns
		// false.
		String [] _type ={"string","long","boolean","rtf","double",
				"date","datetime","time","blob","integer"};
		list.addAll(Arrays.asList(_type));
		String newType = type;
		if (type.endsWith("[]")) {
			newType = type.substring(0, type.length() - 2);
		}
		if(!list.contains(newType.toLowerCase())){
				return true;
		}
			return false;

	}

	private boolean isTemplateType(String type) throws Exception {
		Class<?> clz = null;
		try {
			clz = ClassUtils.forName(type);
		} catch (Exception e) {
		}
		if (clz != null
				&& (IBaseTemplateModel.class.isAssignableFrom(clz) || ISysCategoryBaseModel.class.isAssignableFrom(clz))) {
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
			// The output goes to templateJsp, the buffer the details table rewrites before
			// repeating it per record.
			if (TagNodeUtils.isType("areaCategory", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}
		return false;
	}
}
