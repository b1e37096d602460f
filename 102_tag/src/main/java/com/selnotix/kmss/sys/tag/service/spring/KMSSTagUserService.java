/*
 * Makes sure the default uncategorised tag category, under a fixed ID, exists once Spring has set
 * the category service, and offers a static check of whether an ID is that default ID.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.sys.tag.service.ISysTagCategoryService;

import org.springframework.beans.factory.InitializingBean;

public class KMSSTagUserService implements InitializingBean{
	private ISysTagCategoryService sysTagCategoryService;
	
	public void setSysTagCategoryService(ISysTagCategoryService sysTagCategoryService) {
		this.sysTagCategoryService = sysTagCategoryService;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		//默认"未分类"标签分类的ID
		SysTagCategory sysTagCategory = (SysTagCategory) sysTagCategoryService.findByPrimaryKey("15a38f51c4442416006cbac4015835a1",null,true);
		// Only a missing category is created, so repeated startups add no duplicate; the new
		// record is not special, ordered first and has a zero tag count.
		if(sysTagCategory==null){
			SysTagCategory tagCategory = new SysTagCategory();
			tagCategory.setFdId("15a38f51c4442416006cbac4015835a1");
			tagCategory.setFdIsSpecial(0);
			tagCategory.setFdName("未分类");
			tagCategory.setFdOrder(0);
			tagCategory.setFdTagQuoteTimes(0);
			sysTagCategoryService.add(tagCategory);
		}
	}
	public static boolean judgeTagCategoryId(String FdId){
		//默认"未分类"标签分类的ID
		return FdId.equals("15a38f51c4442416006cbac4015835a1");
	}
}
