/*
 * Records, counts and checks a user's bookmarks on documents that are identified by a model name
 * and a model id. addBookmark acts as a toggle: it deletes the current user's existing bookmark
 * rows for the document, or adds a new one, which can be filed in a personal category. It then
 * recounts all users' bookmarks and writes the total into the document's docMarkCount.
 * checkIsMarked, removeBookmark and checkMarkedByIds query the same bookmark table for one user.
 * All queries go through the injected bookmark-main service, so Spring must set the context and
 * the services before any method runs.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.service.IKmsBookMarkMainService;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkMain;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkPersonCategory;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkCategoryService;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkMainService;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkPersonCategoryService;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkPublicCategoryService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 收藏主表 服务接口实现
 */
public class KmsBookMarkMainServiceImp extends BaseServiceImp implements
		IKmsBookMarkMainService, ApplicationContextAware {

	/**
	 * Set by Spring through setApplicationContext. addBookmark looks up the document's own service
	 * bean here, by the bean name that the data dictionary gives for the model.
	 */
	private ApplicationContext applicationContext;
    /**
	 * 个人分类表服务接口
	 */
	private ISysBookmarkCategoryService sysBookmarkCategoryService;
	protected ISysBookmarkPublicCategoryService sysBookmarkPublicCategoryService;
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		 this.applicationContext = applicationContext;
	}

	public void setSysBookmarkCategoryService(
			ISysBookmarkCategoryService sysBookmarkCategoryService) {
		this.sysBookmarkCategoryService = sysBookmarkCategoryService;
	}

	public void setSysBookmarkPublicCategoryService(
			ISysBookmarkPublicCategoryService sysBookmarkPublicCategoryService) {
		this.sysBookmarkPublicCategoryService = sysBookmarkPublicCategoryService;
	}

	public void setSysBookmarkMainService(
			ISysBookmarkMainService sysBookmarkMainService) {
		this.sysBookmarkMainService = sysBookmarkMainService;
	}

	/**
	 * 收藏主表 服务接口
	 */
	private ISysBookmarkMainService sysBookmarkMainService;

	/**
	 * Reads fdModelId, fdModelName and docSubject from the request and passes a null category
	 * name, so this path never looks up or creates a personal category.
	 */
	@Override
	public int addBookmark(HttpServletRequest requestInfo) throws Exception {
		// 初始化持有的数据为零
		int fdNum = 0;
		String fdModelId = requestInfo.getParameter("fdModelId");
		String fdModelName = requestInfo.getParameter("fdModelName");
		String docSubject = requestInfo.getParameter("docSubject");
		fdNum = this.addBookmark(fdModelId, fdModelName, docSubject,null);
	  return fdNum;
	}
	/**
	 * Returns the total bookmark count for the document after the toggle, across all users. It is
	 * not a flag saying whether the current user now holds a bookmark.
	 */
	@Override
	public int addBookmark(String fdModelId, String fdModelName,
			String docSubject,String cateName) throws Exception {
		// 初始化持有的数据为零
		int fdNum = 0;
		// The document is loaded before the toggle only to build fdUrl, which is stored on a new
		// bookmark. A model name that is missing from the dictionary fails here, before any
		// bookmark row changes.
		SysDictModel docDcti = SysDataDict.getInstance().getModel(fdModelName);
		IBaseService baseService = (IBaseService) applicationContext
				.getBean(docDcti.getServiceBean());
		IBaseModel model = baseService.findByPrimaryKey(fdModelId);
		String fdUrl = ModelUtil.getModelUrl(model);
		// 从数据库中查出来然后然后进行比较
		HQLInfo hqlInfo = new HQLInfo();
		// The existence test matches only the exact fdModelName. getBookMarkNum and checkIsMarked
		// also accept the second fixed model name.
		String whereBlock = "sysBookmarkMain.docCreator.fdId=:fdPersonalId and "
				+ "sysBookmarkMain.fdModelId=:fdModelId and "
				+ "sysBookmarkMain.fdModelName=:fdModelName";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdPersonalId", UserUtil.getUser().getFdId());
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdModelName", fdModelName);
		List<SysBookmarkMain> list = sysBookmarkMainService.findList(hqlInfo);

		// Every matching row is deleted, so duplicate bookmarks held by the same user all go in
		// one call. The delete event text is logged only when logging is allowed for
		// "addBookmark".
		if (list.size() > 0) {// 有收藏就删除这条收藏
			for (SysBookmarkMain sysBookmarkMain : list) {
				sysBookmarkMainService.delete(sysBookmarkMain);
			}
			if (UserOperHelper.allowLogOper("addBookmark", null)) {
				UserOperHelper.setOperSuccess(true);
				UserOperHelper
						.setEventType(ResourceUtil
								.getString(
										"kms.common.log.bookmark.delete",
										"kms-common"));
			}

		} else {// 没有收藏就添加到收藏
			SysBookmarkMain sysBookmarkMain = new SysBookmarkMain();
			// Bookmarks added without a category name get no docCategory.
			if(StringUtil.isNotNull(cateName)){
				//如果分类名称不为空
				SysBookmarkPersonCategory sysBookmarkCategory = null;
				HQLInfo catHqlInfo=new HQLInfo();
    			String  catWhereBlock="fdName = :fdName and docCreator.fdId = :creator";
    			catHqlInfo.setWhereBlock(catWhereBlock);
    			catHqlInfo.setParameter("fdName", cateName);
    			catHqlInfo.setParameter("creator", UserUtil.getUser().getFdId());
    			// A category is matched by name and by the current user as creator. When none
    			// exists, a top-level category (null parent) is stored straight through the
    			// person-category service's DAO, and later bookmarks that use the same name reuse
    			// it.
    			Object firstOne=sysBookmarkCategoryService.findFirstOne(catHqlInfo);
    			if(firstOne==null){
					sysBookmarkCategory = new SysBookmarkPersonCategory();
					sysBookmarkCategory.setFdName(cateName);
				ISysBookmarkPersonCategoryService sysBookmarkPersonCategoryService = (ISysBookmarkPersonCategoryService) SpringBeanUtil
						.getBean("sysBookmarkPersonCategoryService");
				sysBookmarkCategory.setFdParent(null);
				sysBookmarkPersonCategoryService.getBaseDao().add(sysBookmarkCategory);
    			}else{
    				sysBookmarkCategory=(SysBookmarkPersonCategory) firstOne;
    			}
				sysBookmarkMain.setDocCategory(sysBookmarkCategory);
			}
			// The new bookmark always belongs to the current user, not to a user passed in by the
			// caller.
			sysBookmarkMain.setDocCreator(UserUtil.getUser());
			sysBookmarkMain.setFdModelName(fdModelName);
			sysBookmarkMain.setFdModelId(fdModelId);
			sysBookmarkMain.setDocSubject(docSubject);
			sysBookmarkMain.setFdUrl(fdUrl);
			sysBookmarkMainService.add(sysBookmarkMain);
			
		}
		// The count is read after the add or delete, so it reflects the toggle. Example: the
		// document has 3 bookmarks and one is the user's; the row is deleted, fdNum becomes 2, and
		// 2 is set on the reloaded document by reflection.
		IBaseService docService=(IBaseService) SpringBeanUtil.getBean(docDcti.getServiceBean());
		BaseModel docbase=(BaseModel) docService.findByPrimaryKey(fdModelId);
		fdNum=this.getBookMarkNum(fdModelName, fdModelId);
		PropertyUtils.setProperty(docbase, "docMarkCount", fdNum);
		return fdNum;
	}

	/**
	 * Counts bookmark rows from all users that have this fdModelId under either the given model
	 * name or the fixed second one.
	 */
	@Override
	public int getBookMarkNum(String fdModelName, String fdModelId)
			throws Exception {
		// 初始化持有的数据为零
		int fdNum = 0;
		// 统计该文档的收藏数量
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "(sysBookmarkMain.fdModelName=:fdModelName "
						+ "or sysBookmarkMain.fdModelName = :mobileModel)  "
						+ "and sysBookmarkMain.fdModelId=:fdModelId";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdModelName", fdModelName);
		hqlInfo.setParameter("mobileModel","com.selnotix.kmss.sys.bookmark.model.SysBookmarkCategory");
		hqlInfo.setSelectBlock("count(*) ");
		List hqlList= sysBookmarkMainService.findValue(hqlInfo);
		// count(*) yields one row. Its value is parsed through toString, so any numeric type the
		// query returns works, and an empty result leaves 0.
		if(hqlList.size()>0){
			fdNum =Integer.parseInt(hqlList.get(0).toString());
		}
		return fdNum;
	}

	/**
	 * Returns true when the user has at least one bookmark on the document under either model
	 * name.
	 */
	@Override
	public Boolean checkIsMarked(String fdUserId, String fdModelId,
			String fdModelName) throws Exception {
		// 判断用户是否已经收藏了文档
		Boolean rtn = false;

		// 从数据库中查出来然后然后进行比较
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "sysBookmarkMain.docCreator.fdId=:fdPersonalId and "
				+ "sysBookmarkMain.fdModelId=:fdModelId and "
				+ "(sysBookmarkMain.fdModelName=:fdModelName or sysBookmarkMain.fdModelName = :mobileModel)";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdPersonalId", fdUserId);
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdModelName", fdModelName);
		hqlInfo.setParameter("mobileModel","com.selnotix.kmss.sys.bookmark.model.SysBookmarkCategory");
		
		SysBookmarkMain sysBookmarkMain = (SysBookmarkMain) sysBookmarkMainService
				.findFirstOne(hqlInfo);
		if (sysBookmarkMain != null) {
			rtn = true;
		}

		return rtn;
	}

	/**
	 * Only the first matching row is deleted, and only under the exact model name. Nothing happens
	 * when no row is found.
	 */
	@Override
	public void removeBookmark(String fdUserId, String fdModelId,
			String fdModelName) throws Exception {
		// 从数据库中查出来然后然后进行比较
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "sysBookmarkMain.docCreator.fdId=:fdPersonalId and "
				+ "sysBookmarkMain.fdModelId=:fdModelId and "
				+ "sysBookmarkMain.fdModelName=:fdModelName";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdPersonalId", fdUserId);
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdModelName", fdModelName);
		SysBookmarkMain sysBookmarkMain = (SysBookmarkMain) sysBookmarkMainService
				.findFirstOne(hqlInfo);
		if (sysBookmarkMain != null) {// 有收藏就删除这条收藏
			sysBookmarkMainService.delete(sysBookmarkMain);
		}
	}

	@Override
	public List checkMarkedByIds(String markerId, String ids, String fdModelName)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		List markedIds = new ArrayList();
		String where = "1=1";
		// If any of the three inputs is null, the method returns the empty list without running a
		// query.
		if (StringUtil.isNotNull(ids) && StringUtil.isNotNull(fdModelName)
				&& StringUtil.isNotNull(markerId)) {
			where += " and sysBookmarkMain.fdModelId in(:fdModelIds) and "
					+ "sysBookmarkMain.fdModelName=:fdModelName and "
					+ "sysBookmarkMain.docCreator.fdId=:fdPersonalId " + "group by sysBookmarkMain.fdModelId";
			// Ids are split on commas as given. The group by returns each bookmarked id once.
			// Example: ids "a,b,c", where the user bookmarked a twice and c once, gives a and c.
			String[] fdModelIds = ids.split(",");
			hqlInfo.setParameter("fdModelIds",
					ArrayUtil.convertArrayToList(fdModelIds));
			hqlInfo.setParameter("fdModelName", fdModelName);
			hqlInfo.setParameter("fdPersonalId", markerId);
			hqlInfo.setWhereBlock(where);
			String selectBlock = " sysBookmarkMain.fdModelId ";
			hqlInfo.setSelectBlock(selectBlock);
			markedIds = this.findList(hqlInfo);
		}
		return markedIds;
	}
}
