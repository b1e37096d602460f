/*
 * Mirrors knowledge categories into KmsLogContextCategory records and caches them in the run's
 * KmsLogContextInfo under the category id. KmsLogAskPostHandle also reads that cache when it
 * resolves a category. _saveOrUpdate refreshes a context with status "30" when the live category
 * loads. When the live category does not load, it marks the known context "50". When a category's
 * hierarchy id changes, the hierarchy ids of its stored descendants are rewritten to the new
 * prefix. saveOrUpdate also adds an element record naming the operator and the category's creator.
 */
package com.selnotix.kmss.kms.log.handle;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.service.IKmsLogContextCategoryService;
import com.selnotix.kmss.kms.log.service.IKmsLogElementService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * 知识目录变化
 * 
 */
public class KmsLogCategoryHandle extends KmsLogHandleAbstract
  implements IKmsLogHandle
{
  /**
   * Used only by queryFdAuthorByLog, when no service can be found for the log.
   */
  private Log logger = LogFactory.getLog(getClass());

  /**
   * Serves context lookups, adds, updates, list queries and the Hibernate session used by the bulk
   * HQL updates.
   */
  IKmsLogContextCategoryService kmsLogContextCategoryService = null;

  @Override
  public void setKmsLogContextCategoryService(IKmsLogContextCategoryService kmsLogContextCategoryService)
  {
    this.kmsLogContextCategoryService = kmsLogContextCategoryService;
  }

  private IKmsLogElementService kmsLogElementService;

  public void setKmsLogElementService(IKmsLogElementService kmsLogElementService)
  {
    this.kmsLogElementService = kmsLogElementService;
  }

  @Override
  public IBaseService getServiceImp()
  {
    return this.kmsLogContextCategoryService;
  }

  @Override
  protected int getLogType()
  {
    return 2;
  }

  @Override
  public void saveOrUpdateFromLog(KmsLogApp kmsLogApp, KmsLogContextInfo logContext)
    throws Exception
  {
    // Only builds and caches the context, with no element record.
    _saveOrUpdate(kmsLogApp, logContext);
  }

  @Override
  public void saveOrUpdate(KmsLogApp kmsLogApp, KmsLogContextInfo logContext)
    throws Exception
  {
    String fdOperator = kmsLogApp.getFdOperator();
    String fdAuthor = null;
    KmsLogContextCategory category = _saveOrUpdate(kmsLogApp, logContext);
    // If the live category is gone and no context exists, the element is recorded with a null
    // author.
    if (category == null) {
      category = findContext(kmsLogApp.getFdTargetId(), logContext);
    }
    if (category != null)
      fdAuthor = category.getFdCreator();
    this.kmsLogElementService.addKmsLogElement(kmsLogApp.getFdId(), fdOperator, fdAuthor, kmsLogApp.getFdCreateTime());
  }

  /**
   * A live category is created or refreshed as status "30". Otherwise the cached or stored context,
   * if any, is set to "50". Either result is cached in logContext under the category id.
   */
  public KmsLogContextCategory _saveOrUpdate(KmsLogApp kmsLogApp, KmsLogContextInfo logContext)
    throws Exception
  {
    KmsLogContextCategory category = null;
    IBaseService service = getLogService(kmsLogApp);
    if (service == null) {
      return category;
    }
    IBaseModel model = service.findByPrimaryKey(kmsLogApp.getFdTargetId(), null, true);
    // A missing record, or one that is not a category model, goes to the "50" branch.
    if ((model != null) && ((model instanceof SysSimpleCategoryAuthTmpModel))) {
      SysSimpleCategoryAuthTmpModel categoryModel = (SysSimpleCategoryAuthTmpModel)model;
      category = findContext(kmsLogApp.getFdTargetId(), logContext);
      // flag marks a context built here that must be added. An existing context is only changed in
      // place, and no update call is made for it.
      boolean flag = false;
      boolean changeHbm = false;
      // The new hierarchy id is taken now, because the stored one is overwritten below before the
      // children are rewritten.
      String newHbmId = categoryModel.getFdHierarchyId();
      if (category == null) {
        flag = true;
        category = new KmsLogContextCategory();
        category.setModuleKey(kmsLogApp.getModuleKey());
        category.setDocCreateTime(kmsLogApp.getFdCreateTime());
      }
      else if (!category.getFdHierarchyId().equals(categoryModel.getFdHierarchyId()))
      {
        changeHbm = true;
      }
      category.setFdId(categoryModel.getFdId());
      category.setFdName(categoryModel.getFdName());
      if (categoryModel.getFdParent() != null)
        category.setFdParent(categoryModel.getFdParent().getFdId());
      else {
        category.setFdParent(null);
      }
      category.setFdLastModifiedTime(kmsLogApp.getFdCreateTime());
      // This replaces the log time set above for new contexts, so every context ends up with the
      // category's own creation time.
      category.setDocCreateTime(categoryModel.getDocCreateTime());
      category.setFdHierarchyId(categoryModel.getFdHierarchyId());
      category.setModuleKey(kmsLogApp.getModuleKey());
      category.setDocStatus("30");
      category.setFdOriStatus(category.getDocStatus());
      // Creator and department are set only when the model has a creator. Otherwise an existing
      // context keeps its earlier values.
      if (categoryModel.getDocCreator() != null) {
        category.setFdCreator(categoryModel.getDocCreator().getFdId());
        category.setFdCreatorName(categoryModel.getDocCreator().getFdName());
        SysOrgElement depart = categoryModel.getDocCreator().getFdParent();
        if (depart != null) {
          category.setFdDepart(depart.getFdId());
          category.setFdDepartName(depart.getFdName());
        }
      }
      if (flag) {
        this.kmsLogContextCategoryService.add(category);
      }
      if (changeHbm) {
        // Runs after the parent's own hierarchy id is updated, and uses the id captured before the
        // overwrite.
        changeChildrenHbmInfo(category, newHbmId);
      }
      logContext.getLogContextCategory().put(category.getFdId(), category);
    }
    else
    {
      // Only docStatus becomes "50" in memory. fdOriStatus keeps the last live status, and nothing
      // is added or updated here.
      category = findContext(kmsLogApp.getFdTargetId(), logContext);
      if (category != null) {
        category.setDocStatus("50");
        logContext.getLogContextCategory().put(category.getFdId(), category);
      }
    }
    return category;
  }

  // 目录层级变化后，同步更新所有子目录的层级ID
  private void changeChildrenHbmInfo(KmsLogContextCategory category, String newHbmId)
    throws Exception
  {
    // Does nothing for a null category or an empty new id.
    if ((category == null) || (!StringUtil.isNotNull(newHbmId)))
      return;
    HQLInfo info = new HQLInfo();
    // The LIKE matches the category id anywhere in a hierarchy id, so the split below must confirm
    // the match.
    info.setWhereBlock(" kmsLogContextCategory.fdHierarchyId like :fdHbmId and kmsLogContextCategory.fdId != :fdId ");
    info.setParameter("fdHbmId", "%" + category.getFdId() + "%");
    info.setParameter("fdId", category.getFdId());
    List<KmsLogContextCategory> list = this.kmsLogContextCategoryService.findList(info);
    String fdHbmId = null;
    String[] strs = null;
    for (KmsLogContextCategory kmsLogContextCategory : list) {
      fdHbmId = kmsLogContextCategory.getFdHierarchyId();
      // split takes a regular expression, and strs[1] is the text between the first and second
      // occurrence of id+"x". For example, id "b", old "xaxbxcx" and new "xdxbx" give "cx" and
      // then "xdxbxcx".
      strs = fdHbmId.split(category.getFdId() + "x");
      // Skips rows where the id is never followed by "x", such as a match inside a longer id.
      if (strs.length <= 1)
        continue;
      fdHbmId = newHbmId + strs[1];
      kmsLogContextCategory.setFdHierarchyId(fdHbmId);
      this.kmsLogContextCategoryService.update(kmsLogContextCategory);
    }
  }

  /**
   * The run's cache wins over the stored record. The result is null when neither holds the id.
   */
  private KmsLogContextCategory findContext(String targetId, KmsLogContextInfo logContextInfo)
    throws Exception
  {
    if (logContextInfo.getLogContextCategory().containsKey(targetId)) {
      return logContextInfo.getLogContextCategory().get(targetId);
    }
    KmsLogContextCategory target = (KmsLogContextCategory)this.kmsLogContextCategoryService.findLogContext(targetId);
    if (target != null) {
      return target;
    }
    return null;
  }

  @Override
  public String getFdSubject(String fdTargetId)
    throws Exception
  {
    // Reads only the stored context and returns its fdName, or an empty string when it is missing.
    String fdSubject = "";
    KmsLogContextCategory target = (KmsLogContextCategory)this.kmsLogContextCategoryService.findLogContext(fdTargetId);
    if (target != null) {
      fdSubject = target.getFdName();
    }
    return fdSubject;
  }

  @Override
  public String queryFdAuthorByLog(KmsLogApp kmsLogApp)
    throws Exception
  {
    IBaseService service = getLogService(kmsLogApp);
    if (service == null) {
      this.logger.error("service is null");
      return null;
    }
    IBaseModel model = service.findByPrimaryKey(kmsLogApp.getFdTargetId(), null, true);
    // A live category with no creator returns null. The stored context is consulted only when no
    // live category loads.
    if ((model != null) && ((model instanceof SysSimpleCategoryAuthTmpModel))) {
      SysSimpleCategoryAuthTmpModel docModel = (SysSimpleCategoryAuthTmpModel)model;
      SysOrgPerson fdAuthor = docModel.getDocCreator();
      if (fdAuthor != null) {
        return fdAuthor.getFdId();
      }
      return null;
    }
    KmsLogContextCategory target = (KmsLogContextCategory)this.kmsLogContextCategoryService.findLogContext(kmsLogApp.getFdTargetId());
    if (target != null) {
      return target.getFdCreator();
    }
    return null;
  }

  @Override
  public void updateDocStatus(KmsLogApp log, String docStatus)
    throws Exception
  {
    // Same rule as for ask contexts, but the row is matched on fdId. For "50" only docStatus
    // changes and fdOriStatus keeps its value.
    String hql = "update KmsLogContextCategory set docStatus = :docStatus where fdId= :docMainId";
    if (!"50".equals(docStatus)) {
      hql = "update KmsLogContextCategory set docStatus = :docStatus, fdOriStatus = :docStatus where fdId= :docMainId";
    }
    // A bulk update does not change KmsLogContextCategory objects already cached in a
    // KmsLogContextInfo.
    Query query = this.kmsLogContextCategoryService.getBaseDao().getHibernateSession().createQuery(hql);
    query.setParameter("docStatus", docStatus);
    query.setParameter("docMainId", log.getFdTargetId());
    query.executeUpdate();
  }

  @Override
  public Map<String, String> queryDocInfo(String fdDocId, String modelName)
    throws Exception
  {
    // Fills the map only for a live category model, and always with docStatus "30". Every other
    // case returns an empty map.
    Map<String, String> dataMap = new HashMap<String, String>();
    SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
    if (dict == null) {
      return dataMap;
    }
    IBaseService service = (IBaseService)SpringBeanUtil.getBean(dict.getServiceBean());
    if (service != null) {
      IBaseModel model = service.findByPrimaryKey(fdDocId, null, true);
      if ((model != null) && ((model instanceof SysSimpleCategoryAuthTmpModel))) {
        SysSimpleCategoryAuthTmpModel categoryModel = (SysSimpleCategoryAuthTmpModel)model;
        dataMap.put("fdTargetName", categoryModel.getFdName());
        dataMap.put("docStatus", "30");
      }
    }
    return dataMap;
  }

  @Override
  public void updateDocNullStatus()
    throws Exception
  {
    // Backfills fdOriStatus from docStatus on every row where it is null.
    String hql = "update KmsLogContextCategory set fdOriStatus = docStatus where fdOriStatus is null";
    Query query = this.kmsLogContextCategoryService.getBaseDao().getHibernateSession().createQuery(hql);
    query.executeUpdate();
  }
}
