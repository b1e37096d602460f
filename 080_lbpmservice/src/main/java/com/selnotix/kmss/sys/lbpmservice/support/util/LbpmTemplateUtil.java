/*
 * Gathers the display fields of a process template into caller-supplied maps and turns a list of
 * such maps into a one-sheet spreadsheet. setModuleName, setTemplatePath and
 * setModelRightProperties write template-level keys ("moduleName", "templatePathName", "useRight",
 * "maintainRight"). setNodeInfos writes per-node keys ("nodeName", "nextNodeId", "handlerNames",
 * "processType"). genWorkBook reads those keys, plus "modelSubject" and a "nodeInfos" list put in
 * each map by the caller. isFilterdNode flags the initial, finished and draft nodes so they can be
 * left out before node details are collected.
 */
package com.selnotix.kmss.sys.lbpmservice.support.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractHandlerNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ProcessDefinitionUtils;
import com.selnotix.kmss.sys.lbpmservice.node.draftnode.DraftNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 流程模板Util类
 * 
 */
public abstract class LbpmTemplateUtil {
	
	/**
	 * Delegates to ProcessDefinitionUtils to resolve the main document model name from a template
	 * model name and its key.
	 */
	public static String getMainModelName(String templateModelName, String fdKey) {
		return ProcessDefinitionUtils.getMainModelName(
				templateModelName, fdKey);
	}
	
	/**
	 * Unlike setModuleName, which stores an empty string when no flow definition matches, this
	 * throws IllegalArgumentException, so a returned value is never null.
	 */
	public static SysCfgFlowDef getSysCfgFlowDef(String mainModelName){
		SysConfigs sysConfigs = SysConfigs.getInstance();
		SysCfgFlowDef sysCfgFlowDef = sysConfigs.getFlowDefByMain(mainModelName);
		if (sysCfgFlowDef == null) {
			throw new IllegalArgumentException("design.xml没有找到modelName='"
					+ mainModelName + "'流程配置");
		}
		return sysCfgFlowDef;
	}
	
	/**
	 * Tries each source of a title in turn: the IDocSubjectModel getter, then the data
	 * dictionary's display property, then "docSubject", then "fdName", returning null if all fail.
	 * A failed read, including a ClassCastException for a non-String value, falls through to the
	 * next step. A property that exists but holds null is returned as null, and the later steps
	 * are not tried.
	 */
	public static String getDocSubject(IBaseModel mainModel){
		if (mainModel instanceof IDocSubjectModel) {
			return ((IDocSubjectModel) mainModel).getDocSubject();
		}
		String modelName = ModelUtil.getModelClassName(mainModel);
		SysDataDict dataDict = SysDataDict.getInstance();
		SysDictModel dictModel = dataDict.getModel(modelName);
		if(dictModel != null){
			String prop = dictModel.getDisplayProperty();
			if(StringUtil.isNotNull(prop)){
				try {
					return (String) PropertyUtils.getSimpleProperty(mainModel, prop);
				} catch (Exception e) {}
			}
		}
		try {
			return (String) PropertyUtils.getSimpleProperty(mainModel, "docSubject");
		} catch (Exception e2) {
			try{
				return (String) PropertyUtils.getSimpleProperty(mainModel, "fdName");
			}catch(Exception e3){
				return null;
			}
		}
	}
	/**
	 * Uses the same fallback chain as the model overload, minus the interface check. The
	 * dictionary step runs only when the form reports a model class.
	 */
	public static String getDocSubject(IExtendForm extendForm) {
		if (extendForm.getModelClass() != null) {
			String modelName = ModelUtil.getModelClassName(extendForm.getModelClass());
			SysDataDict dataDict = SysDataDict.getInstance();
			SysDictModel dictModel = dataDict.getModel(modelName);
			if(dictModel != null){
				String prop = dictModel.getDisplayProperty();
				if(StringUtil.isNotNull(prop)){
					try {
						return (String) PropertyUtils.getSimpleProperty(
								extendForm, prop);
					} catch (Exception e) {
					}
				}
			}
		}

		try {
			return (String) PropertyUtils.getSimpleProperty(
							extendForm, "docSubject");
		} catch (Exception e2) {
			try {
				return (String) PropertyUtils.getSimpleProperty(
								extendForm, "fdName");
			} catch (Exception e3) {
				return null;
			}
		}
	}
	
	/**
	 * Looks up the flow definition by the template's model name and key and stores its localized
	 * module message, or an empty string when nothing matches.
	 */
	public static void setModuleName(LbpmTemplate template,Map<String,Object> objMap){
		SysCfgFlowDef flowDef = SysConfigs.getInstance().getFlowDefByTemplate(template.getFdModelName(), template.getFdKey());
		if (flowDef == null){
			objMap.put("moduleName","");
		}else{
			objMap.put("moduleName",ResourceUtil.getString(flowDef.getModuleMessageKey()));
		}
	}
	/**
	 * Reloads the owning model and stores its path under "templatePathName". An empty string is
	 * stored only when the model name or id is empty. If the model is neither category type, or
	 * the lookup throws, the key is not written at all.
	 */
	public static void setTemplatePath(LbpmTemplate template, Map<String,Object> objMap){
		if(StringUtil.isNotNull(template.getFdModelName()) && StringUtil.isNotNull(template.getFdModelId())){
			IBaseDao baseDao = (IBaseDao)SpringBeanUtil.getBean("KmssBaseDao");
			try {
				IBaseModel model = baseDao.findByPrimaryKey(template.getFdModelId(),template.getFdModelName(), false);
				if(model instanceof IBaseTemplateModel){
					IBaseTemplateModel cmodel = (IBaseTemplateModel)model;
					String templatePath = "";
					SysCategoryMain sysCategoryMain = cmodel.getDocCategory();
					SysCategoryBaseModel sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryMain.getFdParent();
					if(sysCategoryBaseModel!=null){
						// Each pass prepends the current ancestor, so the root comes first.
						// Example: root A, parent B, category C and template T give "B/", then
						// "A/B/", and finally "A/B/C/T"; with no parent the result is just "C/T".
						do{
							templatePath = sysCategoryBaseModel.getFdName()+"/"+templatePath;
							sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryBaseModel.getFdParent();
						}while(sysCategoryBaseModel!=null);
						templatePath = templatePath +sysCategoryMain.getFdName() +"/" + cmodel.getFdName();
					}else{
						templatePath = sysCategoryMain.getFdName() + "/" + cmodel.getFdName();
					}
					objMap.put("templatePathName", templatePath);
				}else if(model instanceof ISysSimpleCategoryModel){
					ISysSimpleCategoryModel cmodel = (ISysSimpleCategoryModel)model;
					String str = SimpleCategoryUtil.getCategoryPathName(cmodel);
					objMap.put("templatePathName", str);
				}
			} catch (Exception e) {
				// The exception is printed and swallowed, so the key stays absent and genWorkBook
				// falls back to "modelSubject".
				e.printStackTrace();
			}
		}else{
			objMap.put("templatePathName", "");
		}
	}
	
	/**
	 * Only IBaseAuthTmpModel instances get entries. A null or empty reader or editor list stores a
	 * fixed default text. Otherwise the first element of the array that ArrayUtil.joinProperty
	 * returns for "deptLevelNames" joined with ";" is stored. If that call throws, the key is left
	 * unwritten.
	 */
	public static void setModelRightProperties(IBaseModel baseModel,Map<String,Object> objMap){
		if(baseModel instanceof IBaseAuthTmpModel){
			IBaseAuthTmpModel authTmpModel = (IBaseAuthTmpModel)baseModel;
			if(authTmpModel.getAuthReaders()==null || authTmpModel.getAuthReaders().isEmpty()){
				objMap.put("useRight", "所有人可以使用");
			}else{
				try {
					objMap.put("useRight",
							ArrayUtil.joinProperty(authTmpModel.getAuthReaders(), "deptLevelNames", ";")[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(authTmpModel.getAuthEditors()==null || authTmpModel.getAuthEditors().isEmpty()){
				objMap.put("maintainRight", "父类别可维护者和模块管理员可维护");
			}else{
				try {
					objMap.put("maintainRight",
							ArrayUtil.joinProperty(authTmpModel.getAuthEditors(), "deptLevelNames", ";")[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Initial and finished nodes are matched by id against the definition; any DraftNode is
	 * matched by type.
	 */
	public static boolean isFilterdNode(ProcessDefinitionInfo pi,NodeDefinition nodeDef){
		if(nodeDef.getId().equals(pi.getDefinition().getInitial().getId()) || nodeDef.getId().equals(pi.getDefinition().getFinished().getId())){
			return true;
		}
		if(nodeDef instanceof DraftNode){
			return true;
		}
		return false;
	}
	
	/**
	 * Maps the node type string to a parenthesized label that is appended to the node name; an
	 * unknown or null type yields an empty string.
	 */
	private static String getNodeTypeName(NodeDefinition nodeDef){
		if("autoBranchNode".equals(nodeDef.getType())){
			return "(条件分支)";
		}else if("draftNode".equals(nodeDef.getType())){
			return "(起草节点)";
		}else if("manualBranchNode".equals(nodeDef.getType())){
			return "(人工决策)";
		}else if("splitNode".equals(nodeDef.getType())){
			return "(并行分支)";
		}else if("joinNode".equals(nodeDef.getType())){
			return "(合并分支)";
		}else if("reviewNode".equals(nodeDef.getType())){
			return "(审批节点)";
		}else if("signNode".equals(nodeDef.getType())){
			return "(签字节点)";
		}else if("sendNode".equals(nodeDef.getType())){
			return "(抄送节点)";
		}else if("robotNode".equals(nodeDef.getType())){
			return "(机器人节点)";
		}else if("startSubProcessNode".equals(nodeDef.getType())){
			return "(开始子流程节点)";
		}else if("recoverSubProcessNode".equals(nodeDef.getType())){
			return "(结束子流程节点)";
		}else if("endNode".equals(nodeDef.getType())){
			return "(结束节点)";
		}
		return "";
	}
	
	/**
	 * Example: node N3 named "Approve" of type reviewNode, with transitions to N4 (found, named
	 * "End") and N9 (not found), yields nodeName "N3.Approve(审批节点)" and nextNodeId "N4.End;N9".
	 */
	public static void setNodeInfos(NodeDefinition nodeDef,Map<String,String> objMap){
		objMap.put("nodeName",nodeDef.getId()+"."+nodeDef.getName() + getNodeTypeName(nodeDef));
		StringBuffer sb = new StringBuffer();
		for(LineTransition line : nodeDef.getOutgoingTransitions()){
			// Adds a separator before every target except the first, so a node without outgoing
			// transitions gets an empty string.
			if(sb.length()>0){
				sb.append(";");
			}
			NodeDefinition next = nodeDef.getProcessDefinition().findActivity(line.getEndNodeId());
			if(next!=null){
				sb.append(line.getEndNodeId() + "." + next.getName());
			}else{
				sb.append(line.getEndNodeId());
			}
		}
		objMap.put("nextNodeId", sb.toString());
		// The manual-node check comes first. Manual nodes also get processType, where 1 and 2 pick
		// their labels and any other value keeps the default. Other handler nodes get only
		// handlerNames, and the remaining node types get neither key.
		if(nodeDef instanceof AbstractManualNode){
			AbstractManualNode handerNode = (AbstractManualNode)nodeDef;
			objMap.put("handlerNames", handerNode.getHandlerNames());
			String processType = "串行";
			if(1==handerNode.getProcessType()){
				processType = "并行";
			}else if(2==handerNode.getProcessType()){
				processType = "会审/会签";
			}
			objMap.put("processType", processType);
		}else if(nodeDef instanceof AbstractHandlerNode){
			AbstractHandlerNode handerNode = (AbstractHandlerNode)nodeDef;
			objMap.put("handlerNames", handerNode.getHandlerNames());
		}
	}
	
	/**
	 * Builds the header as four fixed columns, then 50 groups of four (handler, node name, method,
	 * next node), then one tip column, giving 205 columns in all. Each data map becomes one row.
	 */
	public static WorkBook genWorkBook(List<Map<String,Object>> datasList,RequestContext requestContext){
		// This one cap sets both the number of header groups and the truncation of each row's node
		// list.
		int maxNodeNum = 50;
		WorkBook wb = new WorkBook();
		wb.setLocale(requestContext.getLocale());
		Sheet sheet = new Sheet();
		String[] scols = new String[] {
				ResourceUtil.getString("sys-lbpmservice-support:lbpmTemplate.export.fdName"),
				ResourceUtil.getString("sys-lbpmservice-support:lbpmTemplate.export.fdCategory"),
				ResourceUtil.getString("sys-lbpmservice-support:lbpmTemplate.export.reader"),
				ResourceUtil.getString("sys-lbpmservice-support:lbpmTemplate.export.editor") };
		for (String scol : scols) {
			Column col = new Column();
			col.setTitle(scol);
			sheet.addColumn(col);
		}
		for(int i = 0; i < maxNodeNum; i++){
			Column col = new Column();
			// The group number i+1 is passed as the message argument, so the person titles are
			// numbered 1 to 50.
			col.setTitle(ResourceUtil.getString("lbpmTemplate.export.person", "sys-lbpmservice-support", null, (i + 1)));
			sheet.addColumn(col);
			col = new Column();
			col.setTitle(ResourceUtil.getString("sys-lbpmservice-support:lbpmTemplate.export.nodeName"));
			sheet.addColumn(col);
			col = new Column();
			col.setTitle(ResourceUtil.getString("sys-lbpmservice-support:lbpmTemplate.export.method"));
			sheet.addColumn(col);
			col = new Column();
			col.setTitle(ResourceUtil.getString("sys-lbpmservice-support:lbpmTemplate.export.goNode"));
			sheet.addColumn(col);
		}
		Column col = new Column();
		col.setTitle(ResourceUtil.getString("sys-lbpmservice-support:lbpmTemplate.export.more.tip"));
		sheet.addColumn(col);
		List contentList = new ArrayList();
		for (Map<String,Object> dataMap : datasList) {
			List content = new ArrayList();
			// The category path is preferred; when it is missing or empty, the model subject fills
			// the first cell instead.
			if(StringUtil.isNotNull((String) dataMap.get("templatePathName")))
				content.add(dataMap.get("templatePathName"));
			else
				content.add(dataMap.get("modelSubject"));
			content.add(dataMap.get("moduleName"));
			content.add(dataMap.get("useRight"));
			content.add(dataMap.get("maintainRight"));
			// Each map must carry a "nodeInfos" list, since size() is called on it directly. Every
			// entry adds four cells in the same order as a header group.
			List<Map<String,String>> nodeInfos = (List<Map<String,String>>)dataMap.get("nodeInfos");
			int length = nodeInfos.size();
			if(length > maxNodeNum)
				length = maxNodeNum;
			for(int i = 0;i < length;i++){
				Map<String,String> nodeInfo = nodeInfos.get(i);
				content.add(nodeInfo.get("handlerNames"));
				content.add(nodeInfo.get("nodeName"));
				content.add(nodeInfo.get("processType"));
				content.add(nodeInfo.get("nextNodeId"));		
			}
			// Example: 63 nodes write 50 groups, then one message built with arguments 50 and 13.
			// That message lands in the cell after the last group, which for a full row is the tip
			// column. Rows with 50 or fewer nodes are simply shorter than the header.
			if(nodeInfos.size() > maxNodeNum){
				content.add(ResourceUtil.getString("lbpmTemplate.export.more.error","sys-lbpmservice-support", null,
						new Object[] { maxNodeNum, (nodeInfos.size() - maxNodeNum) }));
			}
			// Each row is stored as an Object[] in the sheet's content list.
			contentList.add(content.toArray());
		}
		sheet.setContentList(contentList);
		// The sheet title is fixed, while the workbook file name comes from a localized resource.
		sheet.setTitle("sheet1");
		wb.addSheet(sheet);
		wb.setFilename(ResourceUtil.getString("sys-lbpmservice-support:lbpmTemplate.export.filename"));
		return wb;
	}
}
