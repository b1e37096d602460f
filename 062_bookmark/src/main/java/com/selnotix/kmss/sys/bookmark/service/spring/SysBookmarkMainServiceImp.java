/*
 * Manages bookmark entries and keeps docMarkCount on the bookmarked document in step. add rejects
 * a duplicate for the same user, URL and category, then raises the count; delete lowers it, never
 * below zero. A missing count on a document is rebuilt from the DAO before the change.
 * updateBookmarkAll creates one bookmark per record of another module, finds that module's service
 * through the data dictionary and the application context Spring injects, and sends each bookmark
 * through add. updateCategory reassigns existing bookmarks and logs the old and new category.
 */
package com.selnotix.kmss.sys.bookmark.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.bookmark.dao.ISysBookmarkMainDao;
import com.selnotix.kmss.sys.bookmark.interfaces.ISysBookmarkModel;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkCategory;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkMain;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkCategoryService;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkMainService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SysBookmarkMainServiceImp extends BaseCoreInnerServiceImp
        implements ISysBookmarkMainService, ApplicationContextAware {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private ApplicationContext applicationContext;

    private ISysBookmarkCategoryService sysBookmarkCategoryService;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }

    public void setSysBookmarkCategoryService(
            ISysBookmarkCategoryService sysBookmarkCategoryService) {
        this.sysBookmarkCategoryService = sysBookmarkCategoryService;
    }

    @Override
    public void updateCategory(String[] ids, String cateid) throws Exception {
        // The category is loaded once and the same object is assigned to every bookmark in ids.
        SysBookmarkCategory category = (SysBookmarkCategory) sysBookmarkCategoryService
                .findByPrimaryKey(cateid);
        List<?> list = getBaseDao().findByPrimaryKeys(ids);
        for (Iterator<?> it = list.iterator(); it.hasNext();) {
            SysBookmarkMain main = (SysBookmarkMain) it.next();
            // The log entry takes the old category id, or "" when there was none, before the new
            // one is set.
            if (UserOperHelper.allowLogOper("setCategory",
                    this.getModelName())) {
                UserOperContentHelper.putUpdate(main).putSimple("docCategory",
                        main.getDocCategory() != null
                                ? main.getDocCategory().getFdId()
                                : "",
                        cateid);
            }
            main.setDocCategory(category);
            getBaseDao().update(main);
        }
    }

    @Override
    public void updateBookmarkAll(String[] ids, String fdCategoryId,
            String fdModelName, String fdTitleProName) throws Exception {
        // The service bean name comes from the data dictionary entry of fdModelName and is
        // resolved in the application context, so setApplicationContext must have run first.
        IBaseService baseService = (IBaseService) applicationContext
                .getBean(SysDataDict.getInstance().getModel(fdModelName)
                        .getServiceBean());
        // A blank fdCategoryId leaves the new bookmarks without a category, which the duplicate
        // check in add treats as its own group.
        SysBookmarkCategory category = null;
        if (StringUtil.isNotNull(fdCategoryId)) {
            category = (SysBookmarkCategory) sysBookmarkCategoryService
                    .findByPrimaryKey(fdCategoryId);
        }
        List<?> datas = baseService.findByPrimaryKeys(ids);
        for (Iterator<?> iter = datas.iterator(); iter.hasNext();) {
            IBaseModel model = (IBaseModel) iter.next();
            SysBookmarkMain sysBookmarkMain = new SysBookmarkMain();
            if (category != null)
                sysBookmarkMain.setDocCategory(category);
            sysBookmarkMain.setDocCreateTime(new Date());
            sysBookmarkMain.setDocCreator(UserUtil.getUser());
            // fdTitleProName names a bean property of the source record, read by reflection and
            // cast to String; a non-String property fails the cast.
            sysBookmarkMain.setDocSubject((String) PropertyUtils
                    .getProperty(model, fdTitleProName));
            sysBookmarkMain.setFdUrl(ModelUtil.getModelUrl(model));
            sysBookmarkMain.setFdModelId(model.getFdId());
            sysBookmarkMain.setFdModelName(fdModelName);
            // Going through add applies the duplicate check and the count increment. A duplicate
            // throws out of the loop, so the remaining ids are not processed.
            this.add(sysBookmarkMain);
            if (UserOperHelper.allowLogOper("updateBookmarkAll",
                    this.getModelName())) {
                UserOperContentHelper.putAdd(sysBookmarkMain,
                        new String[] { "fdUrl", "fdModelId", "fdModelName" });
            }

        }
    }

    /*
     * 添加时更新收藏次数
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        SysBookmarkMain coreModel = (SysBookmarkMain) modelObj;
        // Records the remote address of the current request on the bookmark.
        coreModel.setFdIp(Plugin.currentRequest().getRemoteAddr());
        SysBookmarkCategory sysBookmarkCategory = coreModel.getDocCategory();
        String fdCateId = sysBookmarkCategory != null
                ? sysBookmarkCategory.getFdId()
                : "";
        // A duplicate is the same user, URL and category, or the same user and URL with no
        // category on either side. The same URL in a different category is allowed.
        if (!getBookedByUrl(coreModel.getFdUrl(), fdCateId).isEmpty())
            throw new KmssRuntimeException(
                    new KmssMessage("sys-bookmark:sysBookmarkMain.exsit"));
        if (StringUtil.isNotNull(coreModel.getFdModelName())) {
            IBaseModel docModel = getMainModel(coreModel);
            if (docModel instanceof ISysBookmarkModel) {
                ISysBookmarkModel markModel = (ISysBookmarkModel) docModel;
                Integer count = markModel.getDocMarkCount();
                // The count is read before super.add runs, so a recount does not yet include this
                // bookmark and +1 is right either way: a stored 4 becomes 5, and a null count with
                // 0 found becomes 1.
                int c = (count == null ? getMarkCountByModel(markModel)
                        : count.intValue()) + 1;
                markModel.setDocMarkCount(c < 0 ? 0 : c);
                saveMainModel(markModel);
            }
        }
        return super.add(coreModel);
    }

    /*
     * 删除时更新收藏次数
     */
    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        SysBookmarkMain coreModel = (SysBookmarkMain) modelObj;
        if (StringUtil.isNotNull(coreModel.getFdModelName())) {
            IBaseModel docModel = getMainModel(coreModel);
            if (docModel instanceof ISysBookmarkModel) {
                ISysBookmarkModel markModel = (ISysBookmarkModel) docModel;
                Integer count = markModel.getDocMarkCount();
                // super.delete runs afterwards, so a recount still includes this bookmark and -1
                // gives the count after removal: a recount of 3 stores 2, and a stored 0 becomes
                // -1, clamped to 0.
                int c = (count == null ? getMarkCountByModel(markModel)
                        : count.intValue()) - 1;
                markModel.setDocMarkCount(c < 0 ? 0 : c);
                saveMainModel(markModel);
            }
        }
        super.delete(coreModel);
    }

    @Override
    public int getMarkCountByModel(ISysBookmarkModel mainModel)
            throws Exception {
        // getBaseDao must be an ISysBookmarkMainDao for this cast to succeed.
        return ((ISysBookmarkMainDao) getBaseDao())
                .getMarkCountByModel(mainModel);
    }

    @Override
    public List<?> getBookedByUrl(String url, String fdCateId)
            throws Exception {
        HQLInfo info = new HQLInfo();
        // Matches only bookmarks created by the current user.
        String whereBlock = "fdUrl = :url and docCreator.fdId = :creator";
        // An empty fdCateId, which add passes when a bookmark has no category, matches only
        // uncategorized bookmarks instead of every category.
        if (StringUtil.isNotNull(fdCateId)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    " docCategory.fdId = :fdCateId");
            info.setParameter("fdCateId", fdCateId);
        } else {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    " docCategory.fdId is null");
        }

        info.setWhereBlock(whereBlock);
        info.setParameter("url", url);
        info.setParameter("creator", UserUtil.getUser().getFdId());
        return findList(info);
    }

    @Override
    public List<?> getBookedByUrlInAllCate(String url) throws Exception {
        HQLInfo info = new HQLInfo();
        // Unlike getBookedByUrl, there is no category condition, so all of the user's bookmarks of
        // this URL are returned.
        String whereBlock = "fdUrl = :url and docCreator.fdId = :creator";

        info.setWhereBlock(whereBlock);
        info.setParameter("url", url);
        info.setParameter("creator", UserUtil.getUser().getFdId());
        return findList(info);
    }

}
