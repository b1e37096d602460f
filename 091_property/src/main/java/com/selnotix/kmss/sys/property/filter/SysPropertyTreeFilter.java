/*
 * Filters properties whose values are nodes of a property tree, typed SysPropertyTree and shown as
 * "tree". doOptionFilter builds the tree dialog call from the define's fd_dialog_js template and
 * its fd_data_source root id, and looks up the root's name through sysPropertyTreeService.
 * doResultFilter expands the selected node ids into every node whose hierarchy id contains them.
 * It then matches either the property's fdId or, for multi-value extension properties stored in
 * their own table, runs a subquery on that table. The tree service must be injected before either
 * filter method runs.
 */
package com.selnotix.kmss.sys.property.filter;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragment;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.model.SysPropertyTree;
import com.selnotix.kmss.sys.property.service.ISysPropertyTreeService;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

public class SysPropertyTreeFilter implements ISysPropertyFilter, SysPropertyConstant {
	
	public ISysOrgCoreService sysOrgCoreService;
	
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}
	
	/**
	 * Used both for the root-name lookup and for the hierarchy query, so it must be set before the
	 * filter methods are called.
	 */
	public ISysPropertyTreeService sysPropertyTreeService;
	
	public void setSysPropertyTreeService(ISysPropertyTreeService sysPropertyTreeService) {
		this.sysPropertyTreeService = sysPropertyTreeService;
	}
	
	@Override
	public boolean accept(SysDictModel sysDictModel, SysPropertyDefine sysPropertyDefine) throws Exception {
		String type = sysPropertyDefine.getFdType();
		
		String displayType = sysPropertyDefine.getFdDisplayType();
		if(!("com.selnotix.kmss.sys.property.model.SysPropertyTree".equals(type) && "tree".equals(displayType)))
		{
			return false;
		}
		return true;
	}

	@Override
	public FilterItem doOptionFilter(SysDictModel sysDictModel, SysPropertyFilterSetting sysPropertyFilterSetting) throws Exception {
    	FilterItem filterItem = new FilterItem();
    	filterItem.setIsTree(true);
    	String fdId = "";
    	String modelName = "";
    	if(sysPropertyFilterSetting!=null) {
    		SysPropertyDefine define = sysPropertyFilterSetting.getFdDefine();
    		if(define!=null) {
    			String optionJs = SysPropertyUtil.getParamString(define, "fd_dialog_js");
				fdId = SysPropertyUtil.getParamString(define, "fd_data_source");
				// A failed lookup is ignored so that the dialog still renders, with an empty name
				// in place of the message placeholder.
				try {
					SysPropertyTree tree = (SysPropertyTree)sysPropertyTreeService.findByPrimaryKey(fdId);
					if(tree!=null){
						modelName = tree.getFdName();
					}
				} catch (Exception e) {
				}
				optionJs = optionJs.replaceFirst("!\\{treeRootId\\}", fdId);
				// quoteReplacement keeps any "$" or "\" in a tree name literal; the id replacement
				// on the line above is not quoted.
				optionJs = optionJs.replaceFirst("!\\{message\\(sys-property:sysPropertyDefine.type.tree\\)\\}", Matcher.quoteReplacement(modelName));
				// Dropping the first ")" reopens the call so that more arguments can be appended.
				// Example: "f('!{treeRootId}','<message placeholder>')" becomes "f('ID','Name'",
				// and then "f('ID','Name',null,SysProp_Tree_Sel_After);".
				optionJs = optionJs.replaceFirst("\\)", "");
				filterItem.setDialogJsOption(new StringBuilder(optionJs).append(",null,SysProp_Tree_Sel_After);").toString());
    		}
    	}
		filterItem.setModelName(fdId);
    	filterItem.setType("tree");
        return filterItem;
	}

	/**
	 * Expands each selected id into the fdIds of every tree node whose fdHierarchyId contains "x"
	 * followed by that id.
	 */
	private String doTreeFilter(String val) throws Exception {
		String[] newStrs = val.split(getSplitStr());
		// Starting from the always-false "1 = 2" lets every id be appended with " or " in the same
		// way.
		String whereBlock = "1 = 2";
		HQLInfo hqlInfo = new HQLInfo();
		
		int i = 0;
		for(String newStr:newStrs){
			String index = "hierarchy_" + i++;
			whereBlock = new StringBuilder(whereBlock).append(" or sysPropertyTree.fdHierarchyId like :").append(index).toString();
			hqlInfo.setParameter(index, "%x" + newStr + "%");
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setSelectBlock("sysPropertyTree.fdId");
		List<String> list = sysPropertyTreeService.findList(hqlInfo);
		String strs = "";
		// An id already found in the accumulated string is skipped, so overlapping matches appear
		// once; the result is joined with ";".
		for(String str:list){
			if(strs.indexOf(str)==-1)
				strs = StringUtil.linkString(strs, ";", str);
		}
		return strs;
	}

	@Override
	public HQLFragment doResultFilter(SysDictModel sysDictModel, String propertyName, String value) throws Exception {
		HQLFragment hqlFragment = new HQLFragment();
		String val = format(value);
		if (StringUtil.isNotNull(val)) {
			val = doTreeFilter(val);
			String parperty = propertyName.substring(propertyName.indexOf(".") + 1);
			SysDictCommonProperty propertyDic = sysDictModel.getPropertyMap().get(parperty);
			//扩展区域
			if(propertyDic instanceof SysDictExtendElementProperty){
				SysDictExtendElementProperty extendPropertyDic = (SysDictExtendElementProperty) propertyDic;
				//多选并且选择至数据库
				if(extendPropertyDic.isMutiValueToDb()){
					// Multi-value extension fields stored to the database are matched through a
					// subquery, with the bare property name used as the table name.
					buildMutiWhereBlock(parperty, hqlFragment, val);
				}else{
					buildWhereBlock(propertyName, hqlFragment, val);
				}
			}else{
				buildWhereBlock(propertyName, hqlFragment, val);
			}
		}		
		return hqlFragment;
	}

	protected void buildWhereBlock(String propertyName, HQLFragment hqlFragment, String val) {
		// indexOf > 0 means the expanded list holds more than one id, so an IN clause over
		// propertyName.fdId is built with the parameter prefix propertyName + "0_". A single id
		// becomes an equality on a fresh tree_ parameter.
		if (val.indexOf(getSplitStr()) > 0) {
			String[] newStr = val.split(getSplitStr());
			HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN(propertyName + ".fdId", propertyName + "0_", Arrays.asList(newStr));
			hqlFragment.setWhereBlock(hqlWrapper.getHql());
			hqlFragment.setParameters(hqlWrapper.getParameterList());
		} else {
			String index = new StringBuilder("tree_").append(HQLUtil.getFieldIndex()).toString();
			hqlFragment.setWhereBlock(new StringBuilder(propertyName).append(".fdId = ").append(":").append(index).toString());
			hqlFragment.setParameter(new HQLParameter(index, val));
		}
	}

	/**
	 * For two ids this produces "fd_id in (select fd_main_id from <property> parpertyName where
	 * parpertyName.sys_property_tree_id in (:tree_1,:tree_2))"; the names used here are column
	 * names rather than entity properties.
	 */
	protected void buildMutiWhereBlock(String property, HQLFragment hqlFragment, String val) {
		HQLFragment params = buildParams(val);
		hqlFragment.setWhereBlock(new StringBuilder("fd_id in (select fd_main_id from ").append(property).append(" parpertyName where ")
				.append("parpertyName.sys_property_tree_id in (").append(params.getWhereBlock()).append("))").toString());
		hqlFragment.setParameters(params.getParameterList());
	}
	
	/**
	 * Each id gets its own tree_ parameter from HQLUtil's counter. The placeholders are joined
	 * with commas into the where block, and the values go to the parameter list, so the caller can
	 * splice them into an IN list.
	 */
	protected HQLFragment buildParams(String val){
		HQLFragment fragment = new HQLFragment();
		String[] vals = val.split(getSplitStr());
		StringBuffer param = new StringBuffer();
		int len = vals.length;
		for(int i=0; i < len; i++){
			String index = new StringBuilder("tree_").append(HQLUtil.getFieldIndex()).toString();
			if(i > 0)
				param.append(",");
			param.append(new StringBuilder(":").append(index).toString());
			fragment.setParameter(new HQLParameter(index, vals[i]));
		}
		fragment.setWhereBlock(param.toString());
		return fragment;
	}

	/**
	 * Subclasses can override this to adjust the raw value before tree expansion; here it is
	 * returned unchanged.
	 */
	protected String format(String str) {
		return str;
	}

	/**
	 * doTreeFilter splits its input on this separator but always joins its result with ";", which
	 * buildWhereBlock and buildParams then split on this separator again.
	 */
	protected String getSplitStr() {
		return ";";
	}
}
