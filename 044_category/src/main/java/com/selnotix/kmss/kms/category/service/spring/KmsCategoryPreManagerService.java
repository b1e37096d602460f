/*
 * Adapts the simple-category preview manager to knowledge categories. It builds the display URL by
 * appending a template id to a fixed list page. It counts knowledge-relation records whose
 * category hierarchy id starts with the template's hierarchy id. It resolves a root node name
 * either from a template id or from the first entry of JSON preview content. Both name lookups
 * fall back to the localized module title when no category name can be found.
 */
package com.selnotix.kmss.kms.category.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.category.model.KmsCategoryMain;
import com.selnotix.kmss.kms.category.service.IKmsCategoryMainService;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.service.spring.SysSimpleCategoryPreviewManageServiceImp;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsCategoryPreManagerService extends
		SysSimpleCategoryPreviewManageServiceImp {
 
    private static final String CATEGORY_URL_PART = "/kms/category/kms_category_knowledge_rel/kms_category_knowledge_rel_list.jsp?categoryId=";
    
    //获取展现路径
	@Override
	protected String buildUrl(String templateId) {
		String url = CATEGORY_URL_PART;
		// For example, a templateId of abc yields the list page URL ending in categoryId=abc.
		return url.concat(templateId);
 	}

	//获取配置的根节点下的文档总数
	@Override
	public String getElementNodeRootDocCount(String templateId,
			String authAreaId) throws Exception {
		// The template is loaded through the inherited templateService and counting is delegated;
		// authAreaId is passed on but not used by calculateDocAmount.
		SysSimpleCategoryAuthTmpModel templateModel = (SysSimpleCategoryAuthTmpModel) templateService.findByPrimaryKey(templateId);
		return calculateDocAmount(templateModel,authAreaId);
	}

	@Override
	protected String calculateDocAmount(SysSimpleCategoryAuthTmpModel templateModel ,String authAreaId)throws Exception {
        String fdHierarchyId=templateModel.getFdHierarchyId();
         
		HQLInfo hqlInfo = new HQLInfo();
		String tableName = "kmsCategoryKnowledgeRel";
		StringBuffer whereBlock = new StringBuffer();
        // Prefix match: HQL substring is 1-based, so with a hierarchy id of length n the first n
        // characters of each relation's category hierarchy id are compared, counting the category
        // itself and every descendant.
        whereBlock.append(" substring(");
		whereBlock.append(tableName+".fdCategory.fdHierarchyId,1,");
		whereBlock.append(fdHierarchyId.length()+")");
		whereBlock.append("='"+fdHierarchyId+"'");
		hqlInfo.setWhereBlock(whereBlock.toString());
		// The count comes from loading the whole matching list and taking its size.
		Integer docAmount = mainService.findList(hqlInfo).size();
		return String.valueOf(docAmount);
	}
	

	
	@Override
	public void ____previeQuartz() throws Exception {
		// Runs the inherited scheduled preview job using the inherited preService.
		super.____previeQuartz(preService);
	}

	
	//通过模板保存的预览内容，并没有对应根分类名称，这里从模板ID中去获取
	@Override
	public String getElementNodeRootName(String preContent,
			String templateId) {
		String id=templateId;
		KmsCategoryMain categgory=null;
		try {
			categgory = (KmsCategoryMain) templateService.findByPrimaryKey(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both a lookup exception and a missing record end here, giving the localized module
		// title.
		if (categgory == null) {
			return new String(ResourceUtil.getString("title.kms.category", "kms-category").getBytes());
		}
		return new String(categgory.getFdName().getBytes());

	}
	
	
	//通过实例保存的预览内容，queue_content都是对应的节点的，所以需要取其父节点名称，作为根节点的名称
	@Override
	public String getElementNodeRootName(String preContent) {
	    // Only the first element's id is read; its category's parent name is used as the root
	    // name.
	    JSONArray jsonContent = JSONArray.fromObject(preContent);
	    if (jsonContent.size()>0) {
	    	JSONObject jsonData=(JSONObject) jsonContent.get(0);
			String id=(String) jsonData.get("id");
			try {
				IKmsCategoryMainService categoryService=(IKmsCategoryMainService) SpringBeanUtil.getBean("kmsCategoryMainService");
				KmsCategoryMain categgory=(KmsCategoryMain) categoryService.findByPrimaryKey(id);
				// If no category is found, the resulting NullPointerException is caught and the
				// module title is returned.
				KmsCategoryMain parentCate=(KmsCategoryMain) categgory.getFdParent();
				if (parentCate!=null) {
					return  new String(parentCate.getFdName().getBytes());  
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    String modulName=ResourceUtil.getString("title.kms.category", "kms-category");
		return new String(modulName.getBytes()); 
		
	}

}
