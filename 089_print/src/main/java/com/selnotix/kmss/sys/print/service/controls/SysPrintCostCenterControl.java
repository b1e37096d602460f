/*
 * Handles print-template tags of type "costCenter" and follows the same flow as the company
 * control. parse passes a matching tag to TagNodeUtils.filterNode with this object as the
 * FilterAction. start copies the tag and then writes either a bound xform:text control or, for
 * detail-table rows, a c:out of the id. For the normal path, modifyTagName first rewrites the
 * tag's id using lookups in the generate context's property map, and the id then gets a "_name"
 * suffix. The tag node is changed in place, so every later step sees the rewritten id.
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

public class SysPrintCostCenterControl implements ISysPrintControl, FilterAction, ISysPrintDetailsTableSupport {

	private static final Logger logger = LoggerFactory.getLogger(SysPrintCostCenterControl.class);
	
	/**
	 * Property map from the generate context, keyed by form id with or without suffixes such as
	 * ".fdName". It is null after the no-arg constructor, and modifyTagName reads it directly.
	 */
	private Map propertyMap;
	
	private SysDictModel dictModel;
	
	public SysPrintCostCenterControl() {
	}
	
	public SysPrintCostCenterControl(SysPrintGenerateContext genContext) {
		propertyMap = genContext.getMap();
		this.dictModel = genContext.getDictModel();
	}
	
	/**
	 * Claims only a TagNode whose type is "costCenter". Returning false lets the caller offer the
	 * node to other controls.
	 */
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls)  throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if ( TagNodeUtils.isType("costCenter", tagNode) ) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes the closing tag's HTML as it is.
	 */
	@Override
	public void end(Node node, StringBuilder jsp)  throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(tagNode.toHtml());
		}
	}

	@Override
	public void filter(Node node, StringBuilder jsp)  throws Exception {
		if (node instanceof TagNode) {
			TagNode node1 = (TagNode) node;
		}
	}

	/**
	 * The source tag is written first so it stays in the output, and the generated markup follows
	 * it.
	 */
	@Override
	public void start(Node node, StringBuilder jsp)  throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(tagNode.toHtml());
			
			// Only the exact string "true" selects the detail-table output. A missing attribute
			// goes to doStart.
			String formDetailTableFlag = tagNode.getAttribute("formDetailTableFlag");
			if(!"true".equals(formDetailTableFlag)){
				doStart(tagNode, jsp);
			}
			else{
				doDetailTableStart(tagNode, jsp);
			}
		}
	}

	
	/**
	 * modifyTagName must run before the suffix is added, because the suffix goes onto the resolved
	 * id. For example, a business-object field whose "<id>.fdName" maps to the String
	 * "fdCc.fdName" ends up with the id "fdCc.fdName_name" for the wrapper.
	 */
	private void doStart(Node node, StringBuilder jsp) throws Exception {
		TagNode tagNode = (TagNode) node;
		
		String fd_extend = tagNode.getAttribute("fd_extend");
		//修改为名称
		modifyTagName(tagNode);
		
		jsp.append("\r\n").append(TagNodeUtils.getElementTab());
		//id 追加 _name 后缀
		tagNode.setAttribute("id", tagNode.getAttribute("id")+"_name");
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"),"xform_text","text"));
		
		jsp.append("<xform:text");
		//className
		String className="inputread_normal " + tagNode.getAttribute("class");
		TagNodeUtils.setAttribute(jsp, "className",className );
		//property
		TagNodeUtils.setProperty(jsp, tagNode);
		//style
		TagNodeUtils.setStyle(jsp, tagNode);
		//titleAndsubject
		TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
		jsp.append(" />");
		
		
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		
	}
	
	/**
	 * Skips property resolution and writes the id as EL: id "row.fd_cc" becomes
	 * value="${row.fd_cc}".
	 */
	private void doDetailTableStart(Node node, StringBuilder jsp) throws Exception {
		TagNode tagNode = (TagNode) node;
		
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("<c:out ");
		TagNodeUtils.setAttribute(jsp, "value", "${"+tagNode.getAttribute("id")+"}");
		jsp.append(" />");

	}
	
	
	/**
	 * Org-element types are handled first and return early. Business-object types come next. Any
	 * other data_type keeps its id.
	 */
	private void modifyTagName(Node node) throws Exception {
		
		TagNode tagNode = (TagNode) node;
		//获取字段类型
		String dataType = tagNode.getAttribute("data_type");
		//首先检查字段的类型是不是组织架构类型，如果是，需要从propertyMap中获取tPropertyName
		if(isOrgType(dataType)) {
			//把tag的id替换成实际属性的名称
			String fd_extend = tagNode.getAttribute("fd_extend");
			// Extension fields are bound by adding ".name" to the id, without consulting the map.
			if("true".equals(fd_extend)){//是扩展字段
				tagNode.setAttribute("id", tagNode.getAttribute("id")+".name");
			}else { //是Model的属性字段
				logger.warn("propertyMap:"+propertyMap.toString());
				// Looks up "<id>.fdName", and if that is absent, "<id>.deptLevelNames". Only a
				// ModelConvertor_Common value changes the id.
				Object value = propertyMap.get(tagNode.getAttribute("id")+".fdName");
				logger.warn("value:"+value);
				if(value == null) {
					//没有fdName时尝试deptLevelNames
					value = propertyMap.get(tagNode.getAttribute("id")+".deptLevelNames");
					logger.warn("deptLevelNames:"+value);
				}
				//可能是 ModelConvertor_Common
				if(value != null) {
					if(value instanceof ModelConvertor_Common){
						ModelConvertor_Common v = (ModelConvertor_Common) value;
						tagNode.setAttribute("id", v.getTPropertyName());
					}
				}else{
					//数组类型
					if(propertyMap.get(tagNode.getAttribute("id")) != null) {
						Object oId = propertyMap.get(tagNode.getAttribute("id"));
						if(oId instanceof ModelConvertor_ModelListToString){
							ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString)oId;
							// The id becomes the part after the first ':' in the convertor's
							// property name, so "list:fdCcNames" gives "fdCcNames". A name without
							// a colon splits into a single element, and the id is left alone.
							String[] ids = bag.getTPropertyName().split(":");
							if(ids.length > 1) {
								tagNode.setAttribute("id", ids[1]);
							}
						}
					}
				}
			}
			// Stops here so org types, which are not simple type names, are not handled a second
			// time by the business-object branch.
			return;
		}
		
		//检查字段类型是否是业务对象，是则把id绑定到业务对象属性
		if(isBusObjectType(dataType)){
			// In this branch a String value is accepted as the new id and there is no
			// deptLevelNames fallback. A value that is neither a ModelConvertor_Common nor a
			// String leaves the id unchanged.
			Object value = propertyMap.get(tagNode.getAttribute("id")+".fdName");
			if (value != null) {
				// 可能是 ModelConvertor_Common
				if (value instanceof ModelConvertor_Common) {
					ModelConvertor_Common v = (ModelConvertor_Common) value;
					tagNode.setAttribute("id", v.getTPropertyName());
				}else if (value instanceof String) {
					tagNode.setAttribute("id", (String)value);
				}
			}else{
				// 数组类型
				Object oId = propertyMap.get(tagNode.getAttribute("id"));
				// The same array handling as the org branch, with the null check and type check
				// combined in one condition.
				if(oId != null && oId instanceof ModelConvertor_ModelListToString){
					ModelConvertor_ModelListToString bag = (ModelConvertor_ModelListToString)oId;
					String[] ids = bag.getTPropertyName().split(":");
					if(ids.length > 1) {
						tagNode.setAttribute("id", ids[1]);
					}
				}
			}
		}
		

		
	}
	
	/**
	 * Resolves data_type as a class and tests whether it is assignable to SysOrgElement. It tries
	 * the name as given, then with a trailing "[]" removed. Any exception in the try, such as a
	 * failed class load, returns false.
	 */
	private boolean isOrgType(String type) throws Exception {
		Class<?> clz = null;
		try{
			clz = ClassUtils.forName(type);
			if(clz != null && SysOrgElement.class.isAssignableFrom(clz)){
				return true;
			}
			if(type.endsWith("[]")) {
				String newType = type.substring(0, type.length() - 2);
				clz = ClassUtils.forName(newType);
				if(clz != null && SysOrgElement.class.isAssignableFrom(clz)){
					return true;
				}
			}
			return false;

		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * 类型（去掉数组后缀）不属于基本类型时视为业务对象
	 */
	private boolean isBusObjectType(String type) throws Exception {
		
		if(StringUtil.isNull(type)) {
			return false;
		}
		
		Class<?> clz = null;
		
		List<String> list = new ArrayList<String>();
		// After "[]" is removed, the type is lower-cased and checked against these names. "Date"
		// and "string[]" give false. A class name such as "com.x.CostCenter" gives true.
		String[] _type = new String[]{"string","long","boolean","rtf","double","date","datetime","time","blob","integer"};
		list.addAll(Arrays.asList(_type));
		String newType = type;
		if(type.endsWith("[]")) {
			newType = type.substring(0, type.length() - 2);
		}
		
		if(!list.contains(newType.toLowerCase())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Loading errors are ignored and leave clz null, so only a loadable class implementing
	 * IBaseTemplateModel or ISysCategoryBaseModel returns true.
	 */
	private boolean isTemplateType(String type) throws Exception {
		Class<?> clz = null;
		try{
			clz = ClassUtils.forName(type);
		}catch(Exception e){
		}
		if(clz != null
				&& (IBaseTemplateModel.class.isAssignableFrom(clz) 
				|| ISysCategoryBaseModel.class.isAssignableFrom(clz))){
			return true;
		}
		return false;
	}


	/**
	 * The same as parse, except that setDetailsTableId adjusts the tag's id first. idPrefix is not
	 * read.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix, List<ISysPrintControl> controls) throws Exception {
		
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if ( TagNodeUtils.isType("costCenter", tagNode) ) {
				TagNodeUtils.setDetailsTableId(tagNode);
				this.parse(tagNode, lexer, templateJsp, controls);
				return true;
			}
		}

		return false;
	}
	
	
}
