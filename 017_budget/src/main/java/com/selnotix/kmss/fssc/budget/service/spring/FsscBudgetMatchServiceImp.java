/*
 * Matches an incoming expense message to the budgets that control it and returns them as JSON.
 * Id-or-code fields from the message are resolved to a cost center, expense item, person and
 * department through HQL lookups. Each available item-budget rule for the expense item is then
 * tested against the configured control scope: the person's ancestor organizations, the rule's
 * organizations and the scope are intersected. Matching rules write scheme and item ids into the
 * message, and the message is passed on to the budget data service's findBudget. The result
 * carries a code of "0", "1" or "2" with either the error text or the found budgets.
 */
package com.selnotix.kmss.fssc.budget.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.base.model.FsscBaseCostCenter;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseItemBudget;
import com.selnotix.kmss.fssc.base.service.IFsscBaseItemBudgetService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetData;
import com.selnotix.kmss.fssc.budget.service.IFsscBudgetDataService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonBudgetMatchService;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * Spring-wired service whose three dependencies arrive through setters, so each must be injected
 * before matchFsscBudget runs. It keeps no per-call state in fields.
 */
public class FsscBudgetMatchServiceImp extends ExtendDataServiceImp implements IFsscCommonBudgetMatchService {

    protected static final Log logger = LogFactory.getLog(FsscBudgetMatchServiceImp.class);

    /**
     * Supplies the item-budget rules that link an expense item to a budget scheme category and a
     * set of organizations.
     */
    protected IFsscBaseItemBudgetService fsscBaseItemBudgetService;

    public void setFsscBaseItemBudgetService(IFsscBaseItemBudgetService fsscBaseItemBudgetService) {
        this.fsscBaseItemBudgetService = fsscBaseItemBudgetService;
    }

    /**
     * Used both for the budget lookups and for its Hibernate session, which runs the cost center
     * and expense item queries.
     */
    protected IFsscBudgetDataService fsscBudgetDataService;

    public void setFsscBudgetDataService(IFsscBudgetDataService fsscBudgetDataService) {
        this.fsscBudgetDataService = fsscBudgetDataService;
    }

    /**
     * Resolves people and departments and reads organization hierarchy paths.
     */
    protected ISysOrgElementService sysOrgElementService;

    public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
        this.sysOrgElementService = sysOrgElementService;
    }

    /**
     * Each id/code pair is read id first, falling back to the code (or number) when the id is
     * absent or blank. The method mutates messageJson, adding fdBudgetSchemeId, fdBudgetItemId and
     * possibly fdYear, because findBudget reads its criteria from that same object. Errors that do
     * not throw are gathered rather than returned early, so later item-budget rules are still
     * tried.
     */
    @Override
    public JSONObject matchFsscBudget(JSONObject messageJson) throws Exception {
        JSONObject jsonObject = new JSONObject();
        StringBuilder errorMessage = new StringBuilder();
        JSONArray budgetArray = new JSONArray();
        try {
            // When the scope switch is blank, the whole matching block is skipped and the method
            // falls through to result "2" with an empty data array.
            String fdBudgetScopeIds = FsscBaseUtil.getSwitchValue("fdBudgetScopeIds");
            if (StringUtil.isNotNull(fdBudgetScopeIds)) {
                // The switch holds organization ids separated by semicolons, e.g. "a;b" becomes
                // ["a","b"].
                List<String> scopeOrgIds = ArrayUtil.convertArrayToList(fdBudgetScopeIds.split(";"));
                // The company filter is optional; when neither fdCompanyId nor fdCompanyCode is
                // set, the cost center and expense item queries below match on their own id or
                // code only.
                String fdCompanyIdOrCode = messageJson.containsKey("fdCompanyId") ? messageJson.getString("fdCompanyId") : "";
                if (StringUtil.isNull(fdCompanyIdOrCode)) {
                    fdCompanyIdOrCode = messageJson.containsKey("fdCompanyCode") ? messageJson.getString("fdCompanyCode") : "";
                }
                Query query;
                String hql;
                String fdCostCenterIdOrCode = messageJson.containsKey("fdCostCenterId") ? messageJson.getString("fdCostCenterId") : "";
                if (StringUtil.isNull(fdCostCenterIdOrCode)) {
                    fdCostCenterIdOrCode = messageJson.containsKey("fdCostCenterCode") ? messageJson.getString("fdCostCenterCode") : "";
                }
                FsscBaseCostCenter costCenter = null;
                if (StringUtil.isNotNull(fdCostCenterIdOrCode)) {
                    // One named parameter is compared against both fdCode and fdId, so callers may
                    // send either form in the same field.
                    hql = "select fsscBaseCostCenter from FsscBaseCostCenter fsscBaseCostCenter where " + "(fsscBaseCostCenter.fdCode = :fdCostCenterIdOrCode or fsscBaseCostCenter.fdId = :fdCostCenterIdOrCode)";
                    if (StringUtil.isNotNull(fdCompanyIdOrCode)) {
                        hql += (" and " + "(fsscBaseCostCenter.fdCompany.fdCode = :fdCompanyIdOrCode or fsscBaseCostCenter.fdCompany.fdId = :fdCompanyIdOrCode)");
                    }
                    // fdCompanyIdOrCode is bound only when the company clause was appended,
                    // keeping the parameter set in step with the HQL text.
                    query = fsscBudgetDataService.getBaseDao().getHibernateSession().createQuery(hql)
                            .setParameter("fdCostCenterIdOrCode", fdCostCenterIdOrCode);
                    if (StringUtil.isNotNull(fdCompanyIdOrCode)) {
                        query.setParameter("fdCompanyIdOrCode", fdCompanyIdOrCode);
                    }
                    List<FsscBaseCostCenter> centerList = query.list();
                    // Only the first row is used if several cost centers share the code; with no
                    // row, costCenter stays null and is still passed to getBudgetItemIds.
                    if (!ArrayUtil.isEmpty(centerList)) {
                        costCenter = centerList.get(0);
                    }
                }
                String fdExpenseItemIdOrCode = messageJson.containsKey("fdExpenseItemId") ? messageJson.getString("fdExpenseItemId") : "";
                if (StringUtil.isNull(fdExpenseItemIdOrCode)) {
                    fdExpenseItemIdOrCode = messageJson.containsKey("fdExpenseItemCode") ? messageJson.getString("fdExpenseItemCode") : "";
                }
                FsscBaseExpenseItem expenseItem = null;
                if (StringUtil.isNotNull(fdExpenseItemIdOrCode)) {
                    hql = "select fsscBaseExpenseItem from FsscBaseExpenseItem fsscBaseExpenseItem where " + "(fsscBaseExpenseItem.fdCode = :fdExpenseItemIdOrCode or fsscBaseExpenseItem.fdId = :fdExpenseItemIdOrCode)";
                    if (StringUtil.isNotNull(fdCompanyIdOrCode)) {
                        hql += (" and " + "(fsscBaseExpenseItem.fdCompany.fdCode = :fdCompanyIdOrCode or fsscBaseExpenseItem.fdCompany.fdId = :fdCompanyIdOrCode)");
                    }
                    query = fsscBudgetDataService.getBaseDao().getHibernateSession().createQuery(hql)
                            .setParameter("fdExpenseItemIdOrCode", fdExpenseItemIdOrCode);
                    if (StringUtil.isNotNull(fdCompanyIdOrCode)) {
                        query.setParameter("fdCompanyIdOrCode", fdCompanyIdOrCode);
                    }
                    List<FsscBaseExpenseItem> itemList = query.list();
                    if (!ArrayUtil.isEmpty(itemList)) {
                        expenseItem = itemList.get(0);
                    }
                }
                String fdPersonIdOrNo = messageJson.containsKey("fdPersonId") ? messageJson.getString("fdPersonId") : "";
                if (StringUtil.isNull(fdPersonIdOrNo)) {
                    fdPersonIdOrNo = messageJson.containsKey("fdPersonNo") ? messageJson.getString("fdPersonNo") : "";
                }
                SysOrgElement person = null;
                if (StringUtil.isNotNull(fdPersonIdOrNo)) {
                    // People are matched on staff number or id, without a company restriction.
                    List<SysOrgElement> personList = sysOrgElementService.getBaseDao().getHibernateSession()
                            .createQuery("select sysOrgElement from SysOrgElement sysOrgElement where sysOrgElement.fdNo = :fdPersonIdOrNo or sysOrgElement.fdId = :fdPersonIdOrNo")
                            .setParameter("fdPersonIdOrNo", fdPersonIdOrNo).list();
                    if (!ArrayUtil.isEmpty(personList)) {
                        person = personList.get(0);
                    }
                }
                // The department is resolved the same way as the person, by number or id.
                String fdDeptIdOrNo = messageJson.containsKey("fdDeptId") ? messageJson.getString("fdDeptId") : "";
                if (StringUtil.isNull(fdDeptIdOrNo)) {
                    fdDeptIdOrNo = messageJson.containsKey("fdDeptNo") ? messageJson.getString("fdDeptNo") : "";
                }
                SysOrgElement dept = null;
                if (StringUtil.isNotNull(fdDeptIdOrNo)) {
                    List<SysOrgElement> deptList = sysOrgElementService.getBaseDao().getHibernateSession()
                            .createQuery("select sysOrgElement from SysOrgElement sysOrgElement where sysOrgElement.fdNo = :fdDeptIdOrNo or sysOrgElement.fdId = :fdDeptIdOrNo")
                            .setParameter("fdDeptIdOrNo", fdDeptIdOrNo).list();
                    if (!ArrayUtil.isEmpty(deptList)) {
                        dept = deptList.get(0);
                    }
                }
                // Without an expense item nothing can be matched, so this falls to the
                // "notfound.expenseItem" message at the end.
                if (expenseItem != null) {
                    HQLInfo hqlInfo = new HQLInfo();
                    // Only item-budget rules flagged available for this expense item are
                    // considered.
                    hqlInfo.setWhereBlock(" fsscBaseItemBudget.fdItems.fdId=:fdExpenseItemId and " + "fsscBaseItemBudget.fdIsAvailable=:fdIsAvailable");
                    hqlInfo.setParameter("fdExpenseItemId", expenseItem.getFdId());
                    hqlInfo.setParameter("fdIsAvailable", true);
                    List<FsscBaseItemBudget> itemBudgetList = fsscBaseItemBudgetService.findList(hqlInfo);
                    if (!ArrayUtil.isEmpty(itemBudgetList)) {
                        // The rules are processed in turn, and results from every controlled rule
                        // are merged into the same budgetArray.
                        for (FsscBaseItemBudget itemBudget : itemBudgetList) {
                            // Depends only on the cost center and expense item, so it yields the
                            // same value for every rule in this loop.
                            String budgetItemId = FsscBaseUtil.getBudgetItemIds(costCenter, expenseItem);
                            FsscBaseBudgetScheme budgetScheme = (FsscBaseBudgetScheme) fsscBudgetDataService
                                    .findByPrimaryKey(itemBudget.getFdCategory().getFdId(), FsscBaseBudgetScheme.class, true);
                            if (budgetScheme != null) {
                                List<String> itemBudgetOrg = new ArrayList<>();
                                // The rule's organization ids come back joined by ";" in the first
                                // array slot and are split back into a list; an empty or blank
                                // join leaves the list empty.
                                String[] fdOrgsArr = ArrayUtil.joinProperty(itemBudget.getFdOrgs(), "fdId", ";");
                                if (fdOrgsArr.length > 0 && StringUtil.isNotNull(fdOrgsArr[0])) {
                                    itemBudgetOrg = ArrayUtil.convertArrayToList(fdOrgsArr[0].split(";"));
                                }
                                List<String> fdEkpOrgIds = new ArrayList<>();
                                // A person's hierarchy path lists that person and all ancestors.
                                // Stripping the first and last character and splitting on "x"
                                // turns "x1x2x3x" into ["1","2","3"]. Unavailable or missing
                                // persons contribute no ids.
                                if (person != null && person.getFdIsAvailable()) {
                                    ArrayUtil.concatTwoList(ArrayUtil.convertArrayToList(
                                            person.getFdHierarchyId().substring(1, person.getFdHierarchyId().length() - 1).split("x")), fdEkpOrgIds);
                                }
                                // 获取是否受控标识
                                boolean isControl = isBudgetControl(fdEkpOrgIds, itemBudgetOrg, scopeOrgIds);
                                // Rules that are not under control are skipped silently, adding
                                // neither data nor an error.
                                if (isControl) {
                                    // Written into the request so that findBudget can select
                                    // budgets of this scheme; a later controlled rule overwrites
                                    // these keys.
                                    messageJson.put("fdBudgetSchemeId", budgetScheme.getFdId());
                                    if (StringUtil.isNotNull(budgetItemId)) {
                                        messageJson.put("fdBudgetItemId", budgetItemId);
                                    }
                                    // With fdBudgetInfo present, each listed budget id sets how
                                    // its period is searched; without it, every period is searched
                                    // in one call.
                                    if (messageJson.containsKey("fdBudgetInfo") && messageJson.get("fdBudgetInfo") != null) {
                                        JSONArray fdBudgetInfo = JSONArray.fromObject(messageJson.get("fdBudgetInfo"));
                                        int len = fdBudgetInfo.size();
                                        for (int m = 0; m < len; m++) {
                                            JSONObject budgetJson = fdBudgetInfo.getJSONObject(m);
                                            String fdBudgetId = budgetJson.containsKey("fdBudgetId") ? budgetJson.getString("fdBudgetId") : "";
                                            List<String> idList = new ArrayList<>();
                                            idList.add(fdBudgetId);
                                            // Entries with no fdBudgetId are ignored.
                                            if (StringUtil.isNotNull(fdBudgetId)) {
                                                // Budgets controlled at node level are searched
                                                // across all periods once, and the loop stops there,
                                                // so any remaining fdBudgetInfo entries are not
                                                // processed.
                                                if (fsscBudgetDataService.checkBudgetIsKnots(idList)) { //控制到结点
                                                    JSONArray rtnArray = fsscBudgetDataService.findBudget(messageJson, "all",
                                                            messageJson.containsKey("fdYear") ? messageJson.getString("fdYear") : null,
                                                            messageJson.containsKey("fdPeriod") ? messageJson.getString("fdPeriod") : null);
                                                    FsscCommonUtil.concatTwoJSON(rtnArray, budgetArray);
                                                    break; //控制到结点，找全不能在找到
                                                } else {
                                                    // Otherwise the entry's own period type and period
                                                    // narrow the search, with blank strings when absent.
                                                    String fdPeriodType = budgetJson.containsKey("fdPeriodType")?budgetJson.getString("fdPeriodType"):"";
                                                    String fdPeriod = budgetJson.containsKey("fdPeriod")?budgetJson.getString("fdPeriod") :"";
                                                    String year = messageJson.optString("fdYear");
                                                    // When the request carries no year, it is taken from
                                                    // the referenced budget record. substring(1,5) keeps
                                                    // characters 1 to 4 of its stored year. The year is
                                                    // put back into messageJson, so later entries reuse
                                                    // it.
                                                    if (StringUtil.isNull(year)) {
                                                        FsscBudgetData budget = (FsscBudgetData) fsscBudgetDataService.findByPrimaryKey(fdBudgetId, null,
                                                                true);
                                                        if (budget != null && budget.getFdYear() != null && StringUtil.isNotNull(budget.getFdYear())) {
                                                            messageJson.put("fdYear", budget.getFdYear().substring(1, 5));
                                                        }
                                                    }
                                                    // optString returns an empty string rather than
                                                    // throwing when fdYear is still unset.
                                                    JSONArray rtnArray = fsscBudgetDataService.findBudget(messageJson, fdPeriodType, messageJson.optString("fdYear"), fdPeriod);
                                                    FsscCommonUtil.concatTwoJSON(rtnArray, budgetArray);
                                                }
                                            }
                                        }
                                    } else {
                                        // Null year or period is passed when the key is missing,
                                        // unlike the empty strings used in the per-entry branch.
                                        JSONArray rtnArray = fsscBudgetDataService.findBudget(messageJson, "all",
                                                messageJson.containsKey("fdYear") ? messageJson.getString("fdYear") : null,
                                                messageJson.containsKey("fdPeriod") ? messageJson.getString("fdPeriod") : null);
                                        FsscCommonUtil.concatTwoJSON(rtnArray, budgetArray);
                                    }
                                }
                            } else {
                                // This is appended once per rule whose scheme is missing, so the
                                // text can repeat.
                                logger.error(ResourceUtil.getString("message.budget.no.scheme", "fssc-budget"));
                                errorMessage.append(ResourceUtil.getString("message.budget.no.scheme", "fssc-budget"));
                            }
                        }
                    } else {
                        // The expense item exists but has no available item-budget rule.
                        logger.error(ResourceUtil.getString("message.budget.expenseItem.no.budget.control", "fssc-budget"));
                        errorMessage.append(ResourceUtil.getString("message.budget.expenseItem.no.budget.control", "fssc-budget"));
                    }
                } else {
                    logger.error(ResourceUtil.getString("message.budget.main.notfound.expenseItem", "fssc-budget"));
                    errorMessage.append(ResourceUtil.getString("message.budget.main.notfound.expenseItem", "fssc-budget"));
                }
            }
        } catch (Exception e) {
            // Any exception discards partial results and reports "0" with the exception message
            // appended.
            jsonObject.put("result", "0");
            jsonObject.put("errorMessage", ResourceUtil.getString("message.budget.match.error", "fssc-budget") + e.getMessage());
            logger.error(e.getMessage());
            e.printStackTrace();
            return jsonObject;
        }
        // Any gathered error makes the call "1" and drops budgetArray, even if some rules matched.
        if (StringUtil.isNotNull(errorMessage.toString())) {
            jsonObject.put("result", "1");
            jsonObject.put("errorMessage", ResourceUtil.getString("message.budget.match.error", "fssc-budget") + errorMessage);
        } else {
            // "2" is success, and data may be an empty array when no rule was controlled.
            jsonObject.put("result", "2");
            jsonObject.put("data", budgetArray);
        }
        return jsonObject;
    }

    /**
     * Decides whether a rule applies. With example person ids [1,2,3], rule orgs [2,9] and scope
     * [1], the intersection is [2]. Its hierarchy gives [1,2], which meets the scope, so the
     * result is true. An empty scope always yields false.
     */
    private boolean isBudgetControl(List<String> fdEkpOrgIds, List<String> itemBudgetOrg, List<String> scopeOrgIds) throws Exception {
        boolean rtnBoolean = false;
        List<String> retainList = new ArrayList<>();
        // With no person, the rule's own organizations stand in for the intersection. retainList
        // then is the very same list as itemBudgetOrg, so retainAll leaves it unchanged.
        if (ArrayUtil.isEmpty(fdEkpOrgIds)) {
            retainList = itemBudgetOrg;
        } else {
            // This aliases the caller's list, so the retainAll below trims fdEkpOrgIds in place.
            retainList = fdEkpOrgIds;
        }
        retainList.retainAll(itemBudgetOrg);  //取交集,交集有值，才去拓扑路径
        if (!ArrayUtil.isEmpty(retainList)) {
            // Expands each intersected organization into its whole ancestor path, so a scope entry
            // set on a parent organization still matches.
            List<String> retainListHierarchys = findRetainListHierarchys(retainList);
            if (!ArrayUtil.isEmpty(scopeOrgIds) && ArrayUtil.isListIntersect(scopeOrgIds, retainListHierarchys)) {
                rtnBoolean = true;
            }
        }
        return rtnBoolean;
    }

    /**
     * Returns the flattened ancestor ids of the given available organizations. Ids that are
     * unavailable or not found contribute nothing. An empty result comes back as an empty list,
     * not null.
     */
    private List<String> findRetainListHierarchys(List<String> retainList) throws Exception {
        List<String> rtnList = new ArrayList<>();
        HQLInfo hqlInfo = new HQLInfo();
        // buildLogicIN puts the id list into the where clause; only fdIsAvailable is bound as a
        // parameter.
        hqlInfo.setWhereBlock("sysOrgElement.fdIsAvailable=:fdIsAvailable and " + HQLUtil.buildLogicIN("sysOrgElement.fdId", retainList));
        hqlInfo.setParameter("fdIsAvailable", true);
        // Only the hierarchy path string is selected, so findValue yields strings rather than
        // entities.
        hqlInfo.setSelectBlock("sysOrgElement.fdHierarchyId");
        List<String> hierarchyIdStrs = sysOrgElementService.findValue(hqlInfo);
        if (!ArrayUtil.isEmpty(hierarchyIdStrs)) {
            for (String hierarchyId : hierarchyIdStrs) {
                // A path of "0" is skipped, since stripping its ends and splitting would not yield
                // an id list.
                if ("0".equals(hierarchyId)) {
                    continue;
                }
                // Same decoding as for the person: the outer delimiters are removed and the path
                // is split on "x", so "x1x2x" adds ["1","2"] to rtnList.
                ArrayUtil.concatTwoList(ArrayUtil.convertArrayToList(hierarchyId.substring(1, hierarchyId.length() - 1).split("x")),
                        rtnList);
            }
            return rtnList;
        }
        return rtnList;
    }
}
