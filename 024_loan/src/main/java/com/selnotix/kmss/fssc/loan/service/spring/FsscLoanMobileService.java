/*
 * Builds the list of mobile-enabled loan categories as JSON value/text pairs. getTemplate reads an
 * optional keyword from the request and builds an HQL filter on the mobile flag and, when a
 * keyword is given, on the category name. It asks the injected category service for up to 1000
 * rows and labels each category with its chain of ancestors. The category service must be set
 * through its setter before getTemplate is called.
 */
package com.selnotix.kmss.fssc.loan.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.fssc.loan.model.FsscLoanCategory;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanCategoryService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 借款单手机端服务
 */
public class FsscLoanMobileService extends ExtendDataServiceImp {

	public Logger logger = LoggerFactory.getLogger(this.getClass());
	//模版服务类
    private IFsscLoanCategoryService fsscLoanCategoryService;

    public void setFsscLoanCategoryService(IFsscLoanCategoryService fsscLoanCategoryService) {
		this.fsscLoanCategoryService = fsscLoanCategoryService;
	}

	/**
	 * 获取模板
     * @param request
     * @return
     * @throws Exception
     */
    public JSONArray getTemplate(HttpServletRequest request) throws Exception {
        JSONArray templateArr = new JSONArray();

        /************************* 一. 获取页面传递参数用于判断条件 **************************/
        String keyword = request.getParameter("keyword") ;

        /************************* 二. 构造查询条件 **************************/
        HQLInfo hqlInfo = new HQLInfo();
        String where = "fsscLoanCategory.fdIsMobile=:fdIsMobile" ;
        hqlInfo.setParameter("fdIsMobile",Boolean.TRUE);
        if(StringUtil.isNotNull(keyword)){
            where = StringUtil.linkString(where," and "," fsscLoanCategory.fdName like:keyword");
        }
        hqlInfo.setWhereBlock(where);
        // The keyword clause and its parameter are added under the same test, so the :keyword
        // placeholder and its binding are present together or absent together.
        if(StringUtil.isNotNull(keyword)){
            hqlInfo.setParameter("keyword","%"+keyword+"%");
        }
        // Only the first 1000 matching categories are returned; any further matches are left out
        // of the list.
        hqlInfo.setRowSize(1000);
        /************************* 三. 通过构造的查询条件查询list *******************/
        Page page = fsscLoanCategoryService.findPage(hqlInfo);

        /************************* 四. 遍历list中每个元素并判断 *****************************/
        if(page != null) {
            List<FsscLoanCategory> categoryList = page.getList();
            for (FsscLoanCategory category : categoryList) {
                JSONObject jsonObj = new JSONObject();
                FsscLoanCategory fdParent = (FsscLoanCategory) category.getFdParent() ;
                String fdCateName = "";
                // A category with parents is labelled as name/(parent/grandparent/...), nearest
                // parent first; e.g. Travel under Staff under Root gives Travel/(Staff/Root).
                if(fdParent != null){
                    fdCateName = category.getFdName() + "/(" ;
                    StringBuffer fdParentName = new StringBuffer();
                    while(fdParent != null){
                        fdParentName = fdParentName.append(fdParent.getFdName()).append("/");
                        fdParent = (FsscLoanCategory) fdParent.getFdParent() ;
                    }
                    // Drops the slash appended after the last ancestor before closing the bracket.
                    String name = fdParentName.toString().substring(0,fdParentName.toString().length()-1) + ")" ;
                    fdCateName = fdCateName + name ;
                }else{
                    fdCateName = category.getFdName() ;
                }
                // The category id goes under value and the built label under text.
                jsonObj.put("value", category.getFdId());
                jsonObj.put("text", fdCateName);
                templateArr.add(jsonObj);
            }
        }else{
            // A null page yields an empty array rather than null.
            return templateArr ;
        }
        return templateArr;
    }

}
