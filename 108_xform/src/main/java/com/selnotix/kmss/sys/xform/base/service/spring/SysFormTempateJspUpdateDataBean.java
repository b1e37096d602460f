/*
 * Supplies the nodes of a lazily loaded tree for choosing templates, with the level chosen by the
 * parentNodeId request parameter. With no parent, it returns two roots labelled with the localized
 * names of SysFormTemplate and SysFormCommonTemplate; those same labels identify which root is
 * being expanded. Under the form-template root, it lists module model names, then top-level
 * categories, then child categories encoded as "model&hierarchyId&categoryId", with templates as
 * leaves. Under the common-template root, model names get the suffix "_Commom" and expand straight
 * to common templates. Each node is a map with keys value and text, plus isShowCheckBox and, for
 * the first root, isExpanded.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormCommonTemplateService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.selnotix.kmss.util.ClassUtils;

/**
 * 修改模板
 *
 */
public class SysFormTempateJspUpdateDataBean extends BaseServiceImp implements IXMLDataBean {
	
	/**
	 * Used for the Hibernate session behind all direct queries here; only the common-template leaf
	 * list goes through sysFormCommonTemplateService.
	 */
	private ISysFormTemplateService sysFormTemplateService;

	@Override
	@SuppressWarnings("unchecked")
    public List getDataList(RequestContext requestInfo)
			throws Exception {
		List<Object> rtnList = new ArrayList<Object>();
		String parentNodeId = requestInfo.getParameter("parentNodeId");
		// These labels serve as both the values of the root nodes and the keys for recognizing
		// them. If the two labels were equal, the first branch would always win.
		String text = ResourceUtil.getString(SysDataDict.getInstance().getModel(SysFormTemplate.class.getName()).getMessageKey());
		String text2 = ResourceUtil.getString(SysDataDict.getInstance().getModel(SysFormCommonTemplate.class.getName()).getMessageKey());
		
		// No parent means the tree is loading its roots; only the first root is sent pre-expanded.
		if(StringUtil.isNull(parentNodeId))
		{
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("value", text);
			map1.put("text", text);
			map1.put("isShowCheckBox", "false");
			map1.put("isExpanded", "true");
			rtnList.add(map1);
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("value", text2);
			map2.put("text", text2);
			map2.put("isShowCheckBox", "false");
			rtnList.add(map2);	
		}else{
			if(parentNodeId.equals(text))
			{
				// Lists modules that have form templates with fdMode 3 or 4, the same filter the
				// leaf template queries below apply.
				String hql = "select distinct fdModelName from SysFormTemplate where (fdMode=3 or fdMode=4)";
				List<String> modelNames = sysFormTemplateService.getBaseDao().getHibernateSession().createQuery(hql).list();
				for(String modelName : modelNames){
					if(StringUtil.isNull(modelName))
						continue;	
					String _kmss_retVal = null;
					// Blank names and models unknown to the data dictionary are skipped, so no
					// node is created without a localized label.
					if(SysDataDict.getInstance().getModel(modelName)==null)continue; 
					_kmss_retVal=ResourceUtil.getString(SysDataDict.getInstance().getModel(modelName).getMessageKey());
					String name = _kmss_retVal;
					Map<String, String> map = new HashMap<String, String>();
					map.put("value", modelName);
					map.put("text", name);
					map.put("isShowCheckBox", "false");
					rtnList.add(map);
				}
				return rtnList;
			}else if(parentNodeId.equals(text2)){
				String hql = "select distinct fdModelName from SysFormCommonTemplate";
				List<String> modelNames = sysFormCommonTemplateService.getBaseDao().getHibernateSession().createQuery(hql).list();
				for(String modelName : modelNames){
					if(StringUtil.isNull(modelName))
						continue;	
					String _kmss_retVal = null;
					if(SysDataDict.getInstance().getModel(modelName)==null)continue; 
					_kmss_retVal=ResourceUtil.getString(SysDataDict.getInstance().getModel(modelName).getMessageKey());
					String name = _kmss_retVal;
					Map<String, String> map = new HashMap<String, String>();
					// The suffix routes the next expansion to the common-template branch. For
					// example, "com.selnotix.kmss.a.B" becomes "com.selnotix.kmss.a.B_Commom".
					map.put("value", (modelName+"_Commom"));
					map.put("text", name);
					map.put("isShowCheckBox", "false");
					rtnList.add(map);
				}
				return rtnList;
			}else if(parentNodeId.startsWith("com.selnotix.kmss.") && parentNodeId.contains("&") == false){
				Map<String, String> map = null;
                if (parentNodeId.endsWith("_Commom")) {
                    HQLInfo hqlInfo = new HQLInfo();
                    hqlInfo.setSelectBlock("fdId,fdName");
                    hqlInfo.setWhereBlock("fdModelName = :fdModelName");
                    // Strips everything from the first "_Commom" onwards to recover the model
                    // name.
                    hqlInfo.setParameter("fdModelName", parentNodeId.substring(0, parentNodeId.indexOf("_Commom")));
                    List list = this.sysFormCommonTemplateService.findValue(hqlInfo);
                    for (int i = 0; i < list.size(); i++) {
                        map = new HashMap<String, String>();
                        Object[] object = (Object[]) list.get(i);
                        // Leaves carry the template fdId as their value and omit isShowCheckBox.
                        map.put("value", object[0].toString());
                        map.put("text", object[1].toString());
                        rtnList.add(map);   
                    }
                    return rtnList;
                }else{
                    // Fetches every category of the module; only top-level ones are kept below.
                    String hql = "select fdHierarchyId,fdName,fdId from SysCategoryMain where fdModelName = :fdModelName";
                    List list = this.sysFormTemplateService.getBaseDao().getHibernateSession().createQuery(hql)
                            .setParameter("fdModelName", parentNodeId).list();
                    if(!ArrayUtil.isEmpty(list)) {
                        for(int i = 0;i < list.size(); i++){
                            Object[] object = (Object[]) list.get(i);
                            // A category is top-level when its hierarchy id is exactly its id
                            // wrapped in "x". For example, id "c1" with hierarchy "xc1x" becomes
                            // the node "model&xc1x&c1".
                            if(object[0].toString().equals("x" + object[2].toString() + "x")){
                                map = new HashMap<String, String>();
                                map.put("value", parentNodeId + "&" + object[0].toString() + "&" + object[2].toString());
                                map.put("text", object[1].toString());
                                map.put("isShowCheckBox", "false");
                                rtnList.add(map);     
                            }
                        }
                    }else{
                        // A module with no categories lists its templates directly, but only when
                        // the model is in the data dictionary.
                        if (SysDataDict.getInstance().getModel(parentNodeId) == null) {
                            return rtnList;
                        }
                        // Instantiates the model through its no-argument constructor to get its
                        // table name. The first letter is capitalized to form the entity name used
                        // in the HQL, for example "fooTemplate" becomes "FooTemplate".
                        String tableName = ModelUtil.getModelTableName(ClassUtils.forName(parentNodeId).newInstance());
                        // Joins form templates to the module's template entity, where a form's
                        // fdModelId equals the template's fdId.
                        String hql3 = "select distinct template.fdId,template.fdName from SysFormTemplate sysFormTemplate,"
                            + tableName.substring(0, 1).toUpperCase() + tableName.substring(1) 
                            + " template where sysFormTemplate.fdModelId = template.fdId and (sysFormTemplate.fdMode=" 
                            + 3 + " or sysFormTemplate.fdMode="
                            + 4 + ")";
                        List list3 = this.sysFormTemplateService.getBaseDao().getHibernateSession().createQuery(hql3).list();
                        if(!ArrayUtil.isEmpty(list3)) {
                            for(int i = 0; i < list3.size() ;i++){
                                Object[] object = (Object[]) list3.get(i);
                                map = new HashMap<String, String>();
                                map.put("value", object[0].toString());
                                map.put("text", object[1].toString());
                                rtnList.add(map);    
                            }
                            return rtnList;
                        }
                    }
                }
			}else if(parentNodeId.startsWith("com.selnotix.kmss.") && parentNodeId.contains("&") == true){
				// param[0] is the model name, param[1] the category's hierarchy id and param[2]
				// its id, as encoded in the node values above.
				String[] param = parentNodeId.split("&");
                if (SysDataDict.getInstance().getModel(param[0]) == null) {
                    return rtnList;
                }
                String tableName = ModelUtil.getModelTableName(ClassUtils.forName(param[0]).newInstance());
                // Counts the module's categories whose hierarchy id contains this category's id,
                // which includes the category itself.
                String hql = "select count(*) from SysCategoryMain where fdModelName = :fdModelName and fdHierarchyId like :fdHierarchyId";
                List list = this.sysFormTemplateService.getBaseDao().getHibernateSession().createQuery(hql)
                        .setParameter("fdModelName", param[0]).setParameter("fdHierarchyId", "%" + param[2] + "%").list();
                Map<String, String> map = null;
                // When the count is not 1, direct children are looked for. A direct child's
                // hierarchy must equal the parent hierarchy plus its id plus "x", for example
                // "xc1x" + "c2" + "x" = "xc1xc2x". Deeper descendants also pass the like filter
                // but fail this equality.
                if (!list.get(0).toString().equals("1")) {
                    String hql2 = "select fdHierarchyId,fdName,fdId from SysCategoryMain where fdModelName = :fdModelName and fdHierarchyId like :fdHierarchyId";
                    List list2 = this.sysFormTemplateService.getBaseDao().getHibernateSession().createQuery(hql2)
                            .setParameter("fdModelName", param[0]).setParameter("fdHierarchyId", "%" + param[2] + "%").list();
                    for (int i = 0; i < list2.size(); i++) {
                        Object[] object = (Object[]) list2.get(i);
                        if (object[0].toString().equals(param[1] + object[2].toString() + "x")) {
                            map = new HashMap<String, String>();
                            map.put("value", param[0] + "&" + object[0].toString() + "&" + object[2].toString());
                            map.put("text", object[1].toString());
                            map.put("isShowCheckBox", "false");
                            rtnList.add(map);     
                        }
                    }
                }
                // Templates filed directly in this category are appended after any child-category
                // nodes.
                String hql3 = "select distinct template.fdId,template.fdName from SysFormTemplate sysFormTemplate,"
                            + tableName.substring(0, 1).toUpperCase() + tableName.substring(1) 
                            + " template where sysFormTemplate.fdModelId = template.fdId and (sysFormTemplate.fdMode=" 
                            + 3 + " or sysFormTemplate.fdMode="
                            + 4 + ")"
                            + " and template.docCategory.fdId = :categoryId";
                List list3 = this.sysFormTemplateService.getBaseDao().getHibernateSession().createQuery(hql3)
                        .setParameter("categoryId", param[2]).list();
                if(!ArrayUtil.isEmpty(list3)) {
                    for(int i = 0; i < list3.size() ;i++){
                        Object[] object = (Object[]) list3.get(i);
                        map = new HashMap<String, String>();
                        map.put("value", object[0].toString());
                        map.put("text", object[1].toString());
                        rtnList.add(map);    
                    }
                    return rtnList;
                }
			}
		}
			
		// Reached when parentNodeId matches no branch or a query found nothing to list. The list
		// may then be empty, or may hold only child-category nodes.
		return rtnList;
	}
	
	
	
	/**
	 * Setter injection. Both services must be set before getDataList is called, because each
	 * branch dereferences one of them.
	 */
	public void setSysFormTemplateService(
			ISysFormTemplateService sysFormTemplateService) {
		this.sysFormTemplateService = sysFormTemplateService;
	}
	
	private ISysFormCommonTemplateService sysFormCommonTemplateService = null;

	public void setSysFormCommonTemplateService(
			ISysFormCommonTemplateService sysFormCommonTemplateService) {
		this.sysFormCommonTemplateService = sysFormCommonTemplateService;
	}
}
