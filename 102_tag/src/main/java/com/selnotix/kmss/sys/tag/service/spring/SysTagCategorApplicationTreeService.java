/*
 * Builds tree nodes for a tag category tree. The result depends on the fdCategoryId request
 * parameter. With no id, it returns every category ordered by fdOrder, followed by a "noCategory"
 * node. With "noCategory", it returns public, enabled tags that have no category. With any other
 * id, it returns the tags of that category whose fdIsPrivate is 1. Each node is a Map with text
 * and value keys, plus a display flag.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.tag.constant.Constant;
import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagCategoryService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 基于 IXMLDataBean 接口的标签分类树数据，支持按分类异步加载标签节点
 */
public class SysTagCategorApplicationTreeService implements IXMLDataBean {

      /**
       * Both services are injected through the setters at the end of the class.
       */
      private ISysTagCategoryService sysTagCategoryService;
      private ISysTagTagsService sysTagTagsService;

	/**
	 * 获取数据List<Map>
	 * 
	 */
	public List getDataList(RequestContext requestInfo) throws Exception {
	        String fdCategoryId = requestInfo.getParameter("fdCategoryId");
	        
	      //返回的信息集合
	        List rtnList = new ArrayList();
	        // This branch returns at once, so the category query below never sees "noCategory".
	        // Tags are filtered by the public and enabled constants and ordered by docCreateTime.
	        if( "noCategory".equals(fdCategoryId)){
	        	List tagTagsList = sysTagTagsService.findList(
	        			new StringBuilder()
	        			.append("sysTagTags.fdCategory.fdId is null and sysTagTags.fdIsPrivate = ")
	        			.append(Constant.SYS_TAG_INTEGER_PUBLIC)
	        			.append(" and sysTagTags.fdStatus = ")
	        			.append(Constant.SYS_TAG_STATUS_INTEGER_TRUE).toString(),
	        			"sysTagTags.docCreateTime");
	        	Iterator <SysTagTags> itera = tagTagsList.iterator();
	        	while(itera.hasNext()){
	        		SysTagTags sysTagTags = itera.next();
		        	Map node = new HashMap();
		            //树节点标签
		            node.put("text",sysTagTags.getFdName());
		            //节点id
		            node.put("value",sysTagTags.getFdId());
		            
		            // Tag nodes carry isAutoFetch "0", unlike category nodes, which set
		            // isShowCheckBox instead.
		            node.put("isAutoFetch", "0");
		          
		            rtnList.add(node);
	        	}
	        	return rtnList;
	        }
	        HQLInfo hqlInfo = new HQLInfo(); 
	        String whereBlock="";
	        // With no id, the where block stays unset, so every category is listed.
	        if(!StringUtil.isNull(fdCategoryId) && !fdCategoryId.equals("noCategory")){
		        hqlInfo.setWhereBlock("sysTagCategory.fdId = :fdCategoryId");
		        hqlInfo.setParameter("fdCategoryId", fdCategoryId);
	        }
	        hqlInfo.setOrderBy("sysTagCategory.fdOrder");
	        
	        //父分类-树干
	        List sysTagCategoryList = sysTagCategoryService.findList(hqlInfo);
	       
	        for(int i=0;i<sysTagCategoryList.size();i++){
	            
	            SysTagCategory sysTagCategory = (SysTagCategory)sysTagCategoryList.get(i); 
	            // With a category id, the loop emits the category's tags instead of the category
	            // itself.
	            if(!StringUtil.isNull(fdCategoryId)){
	            	//取的子节点
	            	List tagTagsList = sysTagCategory.getFdTagTags();
	            	Iterator <SysTagTags> itera = tagTagsList.iterator();
	            	while(itera.hasNext()){
	            		SysTagTags sysTagTags = itera.next();
	            		
	            		// Tags with a null fdIsPrivate, or any value other than 1, are skipped.
	            		if(sysTagTags.getFdIsPrivate()!=null&&sysTagTags.getFdIsPrivate().intValue()==1){
	            			Map node = new HashMap();
				            //树节点标签
				            node.put("text",sysTagTags.getFdName());
				            //节点id
				            node.put("value",sysTagTags.getFdId());
				            
				            node.put("isAutoFetch", "0");
				          
				            rtnList.add(node);
	            		}
	            		
	            	}
	            }else{
		            // With no id, each category becomes one node whose value is the category fdId.
		            // That value comes back as fdCategoryId when the node's tags are requested.
		            Map node = new HashMap();
		            //树节点标签
		            node.put("text",sysTagCategory.getFdName());
		            //节点id
		            node.put("value",sysTagCategory.getFdId());
		            
		          
		            node.put("isShowCheckBox", "false");
		          
		            rtnList.add(node);
	
	            }
	        }
	        
	        // The extra node goes after all the categories. Its value "noCategory" is the id that
	        // the first branch matches, and its label comes from the sys-tag resource key
	        // sysTag.tree.category.none.
	        if(StringUtil.isNull(fdCategoryId)){
	        	Map node = new HashMap();
	            //树节点标签
	            node.put("text",ResourceUtil.getString("sysTag.tree.category.none","sys-tag"));
	            //节点id
	            node.put("value","noCategory");
	            
	          
	            node.put("isShowCheckBox", "false");
	          
	            rtnList.add(node);
	        }
         	
		//返回值是List格式
	     return rtnList;
	}
	public void setSysTagCategoryService(ISysTagCategoryService sysTagCategoryService) {
		this.sysTagCategoryService = sysTagCategoryService;
	}
	public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
		this.sysTagTagsService = sysTagTagsService;
	}

	
}
