/*
 * Maintains borrow flags on a category entity whose fdHierarchyId holds a path of ids, each
 * written as x<id>x. Configured category lists are ';'-separated id strings: checkCateIds reduces
 * a list to its topmost entries and queryCateNameByIds turns it into names. updateBorrowFlag and
 * updateBorrowAttAuthFlag reapply a configuration to the whole table, clearing flags under removed
 * categories before setting them under current ones. The ...ByCate methods recompute one saved
 * category and push any change to its subtree. Both flag families follow identical code paths
 * through the current Hibernate session.
 */
package com.selnotix.kmss.kms.common.util;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.interfaces.IKmsBorrowCategoryModel;
import com.selnotix.kmss.kms.common.interfaces.IKmsBorrowConfig;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.query.Query;

public class KmsBorrowCategoryUtil {
  /**
   * Drops each id whose category lies below another listed one and returns the rest joined by ';'
   * in query order. Blank input is returned unchanged, and null is returned when no rows match.
   * Example: for A with path xAx and B with xAxBx, processing A marks B as a sub-category, so only
   * A is returned. If B comes first, xAx is found inside B's path, so B is marked and skipped,
   * giving the same result.
   */
  public static String checkCateIds(String fdCateIds, String fdModelName) throws Exception {
    if (StringUtils.isBlank(fdCateIds)) return fdCateIds;
    String[] ids = StringUtils.split(fdCateIds, ";");
    String hql = new StringBuilder("select fdId, fdHierarchyId from ")
      .append(fdModelName)
      .append(" where ")
      .toString();
    List<String> idList = Arrays.asList(ids);
    hql = new StringBuilder(hql).append(HQLUtil.buildLogicIN("fdId", idList)).toString();
    IBaseService ser = (IBaseService)SpringBeanUtil.getBean("KmssBaseService");
    Query query = ser.getBaseDao().getHibernateSession().createQuery(hql);
    List<Object[]> dataList = query.list();
    if (dataList == null || dataList.isEmpty()) return null;
    Set<String> subCateSet = new HashSet<String>();
    StringBuilder sb = new StringBuilder();
    String sp = "";
    for (int i=0;i<dataList.size();i++) {
      Object[] subCate1 = dataList.get(i);
      String fdCateId1 = subCate1[0].toString();
      // Without a hierarchy path, the id itself stands in for it.
      String fdCateHid1 = subCate1[1] == null ? fdCateId1 : subCate1[1].toString();
      // Ids already marked as sub-categories by an earlier row are skipped without further
      // comparison.
      if (!subCateSet.contains(fdCateId1)) {
        boolean subCate1Flag = false;
        for (int j=i+1;j<dataList.size();j++) {
          Object[] subCate2 = dataList.get(j);
          String fdCateId2 = subCate2[0].toString();
          String fdCateHid2 = subCate2[1] == null ? fdCateId2 : subCate2[1].toString();
          // The later row lies under the current one, so it is remembered and its own turn is
          // skipped.
          if (StringUtils.contains(fdCateHid2, new StringBuilder("x").append(fdCateId1).append("x").toString())) {
            subCateSet.add(fdCateId2);
          }
          // The current row lies under the later one, so it is marked, left out of the output, and
          // the scan stops.
          if (StringUtils.contains(fdCateHid1, new StringBuilder("x").append(fdCateId2).append("x").toString())) {
            subCateSet.add(fdCateId1);
            subCate1Flag = true;
            break;
          }
        }
        if (!subCate1Flag) {
          sb.append(sp);
          sb.append(fdCateId1);
          sp = ";";
        }
      }
    }
    return sb.toString();
  }
  
  /**
   * Returns the names for the given category ids joined by ';', skipping blank names. It gives an
   * empty string for blank input or no matches, and the order follows the query, not the input.
   */
  public static String queryCateNameByIds(String fdCateIds, String fdModelName) throws Exception {
    if (StringUtils.isBlank(fdCateIds)) return "";
    String[] ids = StringUtils.split(fdCateIds, ";");
    String hql = new StringBuilder("select fdName from ")
      .append(fdModelName)
      .append(" where ")
      .toString();
    List<String> idList = Arrays.asList(ids);
    hql = new StringBuilder(hql).append(HQLUtil.buildLogicIN("fdId", idList)).toString();
    IBaseService ser = (IBaseService)SpringBeanUtil.getBean("KmssBaseService");
    Query query = ser.getBaseDao().getHibernateSession().createQuery(hql);
    List<String> dataList = query.list();
    if (dataList == null || dataList.isEmpty()) return "";
    String sp = "";
    StringBuilder sb = new StringBuilder();
    for (String name : dataList) {
      if (StringUtils.isNotBlank(name)) {
        sb.append(sp);
        sb.append(name);
        sp = ";";
      }
    }
    return sb.toString();
  }
  
  /**
   * fdNewEnabled '0' clears the flag on every row of the entity. '1' clears it under categories
   * dropped from the configuration and then sets it under the current ones, and any other value
   * throws. Clearing first matters: a category below both a dropped id and a kept id ends up
   * flagged.
   */
  public static void updateBorrowFlag(String fdNewCateIds, String fdNewEnabled, String fdOldwCateIds, String fdModelName) throws Exception {
    IBaseService ser = (IBaseService)SpringBeanUtil.getBean("KmssBaseService");
    Session session = ser.getBaseDao().getHibernateSession();
    if (StringUtils.equals(fdNewEnabled, "0")) {
      String hql = new StringBuilder("update ").append(fdModelName).append(" set fdBorrowFlag = :fdBorrowFlag").toString();
      Query query = session.createQuery(hql);
      query.setParameter("fdBorrowFlag", "0");
      query.executeUpdate();
    } else if (StringUtils.equals(fdNewEnabled, "1")) {
      List<String> fdNewList = readListData(fdNewCateIds);
      List<String> fdOldList = readListData(fdOldwCateIds);
      List<String> fdDelList = queryDelCate(fdOldList, fdNewList);
      updateBorrowFlagByList(fdDelList, "0", fdModelName);
      updateBorrowFlagByList(fdNewList, "1", fdModelName);
    } else {
      throw new KmssRuntimeException(new Exception(new StringBuilder("fdNewEnabled data error: ").append(fdNewEnabled).toString()));
    }
  }
  
  /**
   * 读取配置信息到List对象
   * @param dataStr
   * @return
   */
  private static List<String> readListData(String dataStr) {
    // Returns a fixed-size list backed by the split array, or a new empty list for blank input.
    if (StringUtils.isBlank(dataStr)) return new ArrayList<String>();
    String[] datas = StringUtils.split(dataStr, ";");
    return Arrays.asList(datas);
  }
  
  /**
   * Returns the old ids that are absent from the new list. When the new list is empty, the old
   * list itself is returned, so every old id gets cleared.
   */
  private static List<String> queryDelCate(List<String> fdOldList, List<String> fdNewList) {
    List<String> delCate = new ArrayList<String>();
    if (fdOldList == null || fdOldList.isEmpty()) return delCate;
    if (fdNewList == null || fdNewList.isEmpty()) return fdOldList;
    for (String oldStr : fdOldList) {
      if (!fdNewList.contains(oldStr)) {
        delCate.add(oldStr);
      }
    }
    return delCate;
  }
  
  private static void updateBorrowFlagByList(List<String> fdCateList, String fdBorrowFlag, String fdModelName) throws Exception {
    if (fdCateList == null || fdCateList.isEmpty()) return;
    // Issues one update per group of up to 20 ids; each id becomes an or'ed like condition with
    // its own numbered parameter, fdHierarchyId_0 through fdHierarchyId_19.
    String hqlTmp = new StringBuilder("update ").append(fdModelName).append(" set fdBorrowFlag = :fdBorrowFlag where ").toString();
    StringBuilder orStr = new StringBuilder();
    String sp = "";
    String fdParamKey = "";
    int i = 0;
    Map<String, String> fdParam = new HashMap<String, String>();
    for (String fdCateId : fdCateList) {
      orStr.append(sp);
      fdParamKey = new StringBuilder("fdHierarchyId_").append(i).toString();
      fdParam.put(fdParamKey, fdCateId);
      orStr.append(new StringBuilder(" fdHierarchyId like :").append(fdParamKey).toString());
      sp = " or ";
      // The 20th condition (when i reaches 19) runs the group and restarts the numbering. Example:
      // 45 ids run as groups of 20, 20 and 5. With exactly 40 ids, i ends at 0, so no trailing
      // update runs.
      if (i > 18) {
        updateBorrowFlagByHql(new StringBuilder(hqlTmp).append(orStr.toString()).toString(), fdBorrowFlag, fdParam);
        orStr = new StringBuilder();
        sp = "";
        fdParamKey = "";
        i = 0;
        fdParam = new HashMap<String, String>();
      } else {
        i++;
      }
    }
    if (i > 0) {
      updateBorrowFlagByHql(new StringBuilder(hqlTmp).append(orStr.toString()).toString(), fdBorrowFlag, fdParam);
    }
  }
  
  private static void updateBorrowFlagByHql(String hql, String fdBorrowFlag, Map<String, String> fdParam) throws Exception {
    IBaseService ser = (IBaseService)SpringBeanUtil.getBean("KmssBaseService");
    Session session = ser.getBaseDao().getHibernateSession();
    Query query = session.createQuery(hql);
    Set<Map.Entry<String, String>> paramSet = fdParam.entrySet();
    for (Map.Entry<String, String> entry : paramSet) {
      // Each id is bound as %x<id>x%, which matches the category itself and every row whose path
      // contains it, that is, its descendants.
      query.setParameter(entry.getKey(), new StringBuilder("%x").append(entry.getValue()).append("x%").toString());
    }
    query.setParameter("fdBorrowFlag", fdBorrowFlag);
    query.executeUpdate();
  }

  /**
   * Recomputes the flag for one category model, but only when the model implements both category
   * types and the config's enabled flag is '1'. The new flag is '1' when the category's path
   * contains any configured id as x<id>x, otherwise '0'. Nothing is written if the new flag equals
   * the stored one.
   */
  public static void updateBorrowFlagByCate(IBaseModel model, String fdModelName, IKmsBorrowConfig fdBF) throws Exception {
    if (!(model instanceof IKmsBorrowCategoryModel) || !(model instanceof SysSimpleCategoryAuthTmpModel)) return;
    String fdCfgList = fdBF.getFdBorrowCategoryList();
    String fdCfgFlag = fdBF.getFdBorrowEnabled();
    if (!StringUtils.equals(fdCfgFlag, "1")) return;
    SysSimpleCategoryAuthTmpModel fdCate = (SysSimpleCategoryAuthTmpModel)model;
    String fdHid = fdCate.getFdHierarchyId();
    IKmsBorrowCategoryModel fdBCate = (IKmsBorrowCategoryModel)model;
    String fdOldFlag = fdBCate.getFdBorrowFlag();
    String fdNewFlag = "0";
    if (StringUtils.isNotBlank(fdCfgList)) {
      String[] cfgs = StringUtils.split(fdCfgList, ";");
      String[] cfgItems = cfgs;
      int length = cfgs.length;
      for (int i=0;i<length; i++) {
        String cfg = cfgItems[i];
        if (StringUtils.contains(fdHid, new StringBuilder("x").append(cfg).append("x").toString())) {
          fdNewFlag = "1";
          break;
        }
      }
    }
    if (StringUtils.equals(fdOldFlag, fdNewFlag)) return;
    if (StringUtils.equals(fdNewFlag, "1")) {
      String hql = new StringBuilder("update ")
        .append(fdModelName)
        .append(" set fdBorrowFlag = :fdBorrowFlag where fdHierarchyId like :fdHierarchyId")
        .toString();
      IBaseService ser = (IBaseService)SpringBeanUtil.getBean("KmssBaseService");
      Session session = ser.getBaseDao().getHibernateSession();
      Query query = session.createQuery(hql);
      query.setParameter("fdBorrowFlag", "1");
      // This prefix match sets the flag on this category and on every row whose path starts with
      // its path.
      query.setParameter("fdHierarchyId", new StringBuilder(String.valueOf(fdHid)).append("%").toString());
      query.executeUpdate();
    } else if (StringUtils.equals(fdNewFlag, "0")) {
      // Calls the bulk update with the configured list as the new ids and this category's own id
      // as the old list. This clears the flag under that id, then flags rows under the configured
      // ids again.
      updateBorrowFlag(fdCfgList, fdCfgFlag, fdCate.getFdId(), fdModelName);
    }
  }

  /**
   * Applies the same rules as updateBorrowFlag to fdBorrowAttAuthFlag.
   */
  public static void updateBorrowAttAuthFlag(String fdNewCateIds, String fdNewEnabled, String fdOldwCateIds, String fdModelName) throws Exception {
    IBaseService ser = (IBaseService)SpringBeanUtil.getBean("KmssBaseService");
    Session session = ser.getBaseDao().getHibernateSession();
    if (StringUtils.equals(fdNewEnabled, "0")) {
      String hql = new StringBuilder("update ").append(fdModelName).append(" set fdBorrowAttAuthFlag = :fdBorrowAttAuthFlag").toString();
      Query query = session.createQuery(hql);
      query.setParameter("fdBorrowAttAuthFlag", "0");
      query.executeUpdate();
    } else if (StringUtils.equals(fdNewEnabled, "1")) {
      List<String> fdNewList = readListData(fdNewCateIds);
      List<String> fdOldList = readListData(fdOldwCateIds);
      List<String> fdDelList = queryDelCate(fdOldList, fdNewList);
      updateBorrowAttAuthFlagByList(fdDelList, "0", fdModelName);
      updateBorrowAttAuthFlagByList(fdNewList, "1", fdModelName);
    } else {
      throw new KmssRuntimeException(new Exception(new StringBuilder("fdNewEnabled data error: ").append(fdNewEnabled).toString()));
    }
  }
  
  /**
   * Uses the same grouping of at most 20 like conditions per statement as updateBorrowFlagByList.
   */
  private static void updateBorrowAttAuthFlagByList(List<String> fdCateList, String fdBorrowAttAuthFlag, String fdModelName) throws Exception {
    if (fdCateList == null || fdCateList.isEmpty()) return;
    String hqlTmp = new StringBuilder("update ").append(fdModelName).append(" set fdBorrowAttAuthFlag = :fdBorrowAttAuthFlag where ").toString();
    StringBuilder orStr = new StringBuilder();
    String sp = "";
    String fdParamKey = "";
    int i = 0;
    Map<String, String> fdParam = new HashMap<String, String>();
    for (String fdCateId : fdCateList) {
      orStr.append(sp);
      fdParamKey = new StringBuilder("fdHierarchyId_").append(i).toString();
      fdParam.put(fdParamKey, fdCateId);
      orStr.append(new StringBuilder(" fdHierarchyId like :").append(fdParamKey).toString());
      sp = " or ";
      if (i > 18) {
        updateBorrowAttAuthFlagByHql(new StringBuilder(hqlTmp).append(orStr.toString()).toString(), fdBorrowAttAuthFlag, fdParam);
        orStr = new StringBuilder();
        sp = "";
        fdParamKey = "";
        i = 0;
        fdParam = new HashMap<String, String>();
      } else {
        i++;
      }
    }
    if (i > 0) {
      updateBorrowAttAuthFlagByHql(new StringBuilder(hqlTmp).append(orStr.toString()).toString(), fdBorrowAttAuthFlag, fdParam);
    }
  }

  private static void updateBorrowAttAuthFlagByHql(String hql, String fdBorrowAttAuthFlag, Map<String, String> fdParam) throws Exception {
    IBaseService ser = (IBaseService)SpringBeanUtil.getBean("KmssBaseService");
    Session session = ser.getBaseDao().getHibernateSession();
    Query query = session.createQuery(hql);
    Set<Map.Entry<String, String>> paramSet = fdParam.entrySet();
    for (Map.Entry<String, String> entry : paramSet) {
      // Binds each id as %x<id>x%, as the fdBorrowFlag variant does.
      query.setParameter(entry.getKey(), new StringBuilder("%x").append(entry.getValue()).append("x%").toString());
    }
    query.setParameter("fdBorrowAttAuthFlag", fdBorrowAttAuthFlag);
    query.executeUpdate();
  }
  
  /**
   * Uses the same steps as updateBorrowFlagByCate, but reads getFdBorrowAttAuthCategoryList and
   * writes fdBorrowAttAuthFlag, while still gating on getFdBorrowEnabled.
   */
  public static void updateBorrowAttAuthFlagByCate(IBaseModel model, String fdModelName, IKmsBorrowConfig fdBF) throws Exception {
    if (!(model instanceof IKmsBorrowCategoryModel) || !(model instanceof SysSimpleCategoryAuthTmpModel)) return;
    String fdCfgList = fdBF.getFdBorrowAttAuthCategoryList();
    String fdCfgFlag = fdBF.getFdBorrowEnabled();
    if (!StringUtils.equals(fdCfgFlag, "1")) return;
    SysSimpleCategoryAuthTmpModel fdCate = (SysSimpleCategoryAuthTmpModel)model;
    String fdHid = fdCate.getFdHierarchyId();
    IKmsBorrowCategoryModel fdBCate = (IKmsBorrowCategoryModel)model;
    String fdOldFlag = fdBCate.getFdBorrowAttAuthFlag();
    String fdNewFlag = "0";
    if (StringUtils.isNotBlank(fdCfgList)) {
      String[] cfgs = StringUtils.split(fdCfgList, ";");
      String[] cfgItems = cfgs;
      int length = cfgs.length;
      for (int i=0;i<length; i++) {
        String cfg = cfgItems[i];
        if (StringUtils.contains(fdHid, new StringBuilder("x").append(cfg).append("x").toString())) {
          fdNewFlag = "1";
          break;
        }
      }
    }
    if (StringUtils.equals(fdOldFlag, fdNewFlag)) return;
    if (StringUtils.equals(fdNewFlag, "1")) {
      String hql = new StringBuilder("update ")
        .append(fdModelName)
        .append(" set fdBorrowAttAuthFlag = :fdBorrowAttAuthFlag where fdHierarchyId like :fdHierarchyId")
        .toString();
      IBaseService ser = (IBaseService)SpringBeanUtil.getBean("KmssBaseService");
      Session session = ser.getBaseDao().getHibernateSession();
      Query query = session.createQuery(hql);
      query.setParameter("fdBorrowAttAuthFlag", "1");
      query.setParameter("fdHierarchyId", new StringBuilder(String.valueOf(fdHid)).append("%").toString());
      query.executeUpdate();
    } else if (StringUtils.equals(fdNewFlag, "0")) {
      // As in the fdBorrowFlag variant, the category's own id is passed as the old list, so its
      // subtree is cleared before the configured ids are reapplied.
      updateBorrowAttAuthFlag(fdCfgList, fdCfgFlag, fdCate.getFdId(), fdModelName);
    }
  }

}
