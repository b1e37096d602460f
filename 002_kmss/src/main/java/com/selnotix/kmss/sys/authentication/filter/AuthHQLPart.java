/*
 * Adds per-user data-permission conditions to an HQL query before it runs. buildHQLInfo decides
 * whether to filter, asks buildJoinAndWhereBlock for a fragment, and merges the fragment's join,
 * where and parameters into the HQLInfo. buildJoinAndWhereBlock picks a check type and reads a
 * cache map held in the current user's auth info, filling it through loadAuthHQLInfo on a miss.
 * loadAuthHQLInfo reads the model's filter lists from the data dictionary and runs each list
 * through runFilter. runFilter looks up each filter as a Spring bean by name and ORs the fragments
 * together, so setApplicationContext must have run before any query.
 */
package com.selnotix.kmss.sys.authentication.filter;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.IQueryHQLPart;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.config.design.SysCfgFilter;
import com.selnotix.kmss.sys.config.design.filter.SysCfgFilterUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class AuthHQLPart implements IQueryHQLPart, ApplicationContextAware {

    private static Logger logger = LoggerFactory.getLogger(AuthHQLPart.class);

    private ApplicationContext applicationContext;

    /**
     * Returns the fragment for the requested check type; an empty fragment means no restriction.
     */
    private HQLFragment buildJoinAndWhereBlock(HQLInfo hqlInfo)
            throws Exception {
        // 权限角色校验
        Object checkParam = hqlInfo.getCheckParam(SysAuthConstant.CheckType.AuthCheck);
        // With no explicit AuthCheck, only AllCheck=DEFAULT turns on reader filtering;
        // AllCheck=NO, any other value, or an absent value all give SYS_NONE.
        if (checkParam == null) {
            if (SysAuthConstant.AllCheck.NO.equals(hqlInfo
                    .getCheckParam(SysAuthConstant.CheckType.AllCheck))) {
                checkParam = SysAuthConstant.AuthCheck.SYS_NONE;
            } else if (SysAuthConstant.AllCheck.DEFAULT
                    .equals(hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck))) {
                // AllCheck=DEFAULT时，使用只查权限
                checkParam = SysAuthConstant.AuthCheck.SYS_READER;
            } else {
                // 其它默认不进行权限过滤
                checkParam = SysAuthConstant.AuthCheck.SYS_NONE;
            }
        }
        // Returning here skips both the user lookup and the cache.
        if (checkParam.equals(SysAuthConstant.AuthCheck.SYS_NONE))
            return new HQLFragment();

        KMSSUser user = UserUtil.getKMSSUser();

        // Cache keys are "<checkType>_<modelName>" plus "_<key>" when the query has a key, for
        // example "SYS_READER_Doc_main". Entries stay in the user's auth info, so later queries
        // reuse them.
        Map hqlInfoMap = user.getUserAuthInfo().getHqlInfoModelMap();
        List<HQLParameter> ps = hqlInfo.getParameterList();
        // A query parameter named is__validate__area switches to area mode; only its presence
        // matters here.
        Boolean isArea = false;
        for (HQLParameter p : ps) {
            if ("is__validate__area".equals(p.getName())) {
                isArea = true;
                break;
            }
        }
        // Area mode reloads on every call. Other queries load only when no reader entry exists yet
        // for this model and key, which avoids filtering the same model again and again.
        if (isArea) {
            loadAuthHQLInfo(hqlInfo, user, hqlInfoMap, isArea);
        } else {
            // 已经过滤过的不在过滤，避免大量递归过滤
            if (!hqlInfoMap.containsKey("SYS_READER_" + hqlInfo.getModelName()
                    + (StringUtil.isNull(hqlInfo.getKey()) ? ""
                            : "_" + hqlInfo.getKey())))
                loadAuthHQLInfo(hqlInfo, user, hqlInfoMap, isArea);
        }
        // In area mode only the reader fragment is stored with the "_area" suffix. Any other check
        // type finds null and falls through to an empty fragment.
        if (isArea) {
            HQLFragment rtnVal = (HQLFragment) hqlInfoMap
                    .get(checkParam.toString() + "_" + hqlInfo.getModelName()
                            + "_area");
            return rtnVal == null ? new HQLFragment() : rtnVal;
        } else {
            HQLFragment rtnVal = (HQLFragment) hqlInfoMap
                    .get(checkParam.toString() + "_" + hqlInfo.getModelName()
                            + (StringUtil.isNull(hqlInfo.getKey()) ? ""
                                    : "_" + hqlInfo.getKey()));
            return rtnVal == null ? new HQLFragment() : rtnVal;

        }
    }

    /**
     * Mutates hqlInfo in place: join block, where block, parameters and possibly the distinct
     * type.
     */
    @Override
    public void buildHQLInfo(HQLInfo hqlInfo) throws Exception {

        // When the request attribute SysDatamngTokenCheck is Boolean true, no permission filtering
        // is applied. Without a current request, filtering always proceeds.
        HttpServletRequest request = Plugin.currentRequest();
        if (request != null) {
            Object tokenCheck = request.getAttribute("SysDatamngTokenCheck");
            if (tokenCheck != null
                    && BooleanUtils.isTrue((Boolean) tokenCheck)) {
                return;
            }
        }

        HQLFragment hqlFragment = buildJoinAndWhereBlock(hqlInfo);
        // A distinct type of 2 becomes 1 only when some filter in the fragment asked for distinct.
        if (hqlInfo.getDistinctType() == 2
                && hqlFragment.getIsDistinct() != null
                && hqlFragment.getIsDistinct()) {
            hqlInfo.setDistinctType(1);
        }
        // Joined with an empty separator, so each fragment's join text must carry its own leading
        // space and keywords.
        hqlInfo.setJoinBlock(StringUtil.linkString(hqlInfo.getJoinBlock(), "",
                hqlFragment.getJoinBlock()));
        // Parameters are added only when there is a where condition. runFilter likewise keeps
        // parameters only for filters that returned a where block.
        if (!StringUtil.isNull(hqlFragment.getWhereBlock())) {
            if (StringUtil.isNull(hqlInfo.getWhereBlock())) {
                hqlInfo.setWhereBlock(hqlFragment.getWhereBlock());
            } else {
                // Both sides are parenthesised so the ORs built by runFilter cannot bind with the
                // existing condition, e.g. "(a=1) and ((x like :p0) or (y=2))".
                hqlInfo.setWhereBlock("(" + hqlInfo.getWhereBlock() + ") and ("
                        + hqlFragment.getWhereBlock() + ")");
            }
            hqlInfo.setParameter(hqlFragment.getParameterList());
        }
    }

    /**
     * 加载权限值
     * 
     * @param hqlInfo
     * @param user
     * @throws Exception
     */
    private void loadAuthHQLInfo(HQLInfo hqlInfo, KMSSUser user,
            Map<String, HQLFragment> hqlInfoMap, Boolean isArea)
            throws Exception {
        // Both fragments start empty. Storing them unchanged, as the admin and unconfigured
        // branches do, caches "no restriction".
        HQLFragment readerInfo = new HQLFragment();
        HQLFragment editorInfo = new HQLFragment();
        if (user.isAdmin()) {
            if (logger.isDebugEnabled())
                logger.debug("当前用户为系统管理员，不作数据权限过滤");
            if (isArea) {
                hqlInfoMap.put("SYS_READER_" + hqlInfo.getModelName()
                        + "_area", readerInfo);
            } else {
                hqlInfoMap.put("SYS_READER_" + hqlInfo.getModelName()
                        + (StringUtil.isNull(hqlInfo.getKey()) ? ""
                                : "_" + hqlInfo.getKey()),
                        readerInfo);
            }
            // The editor entry never carries the "_area" suffix, even in area mode.
            hqlInfoMap.put("SYS_EDITOR_" + hqlInfo.getModelName()
                    + (StringUtil.isNull(hqlInfo.getKey()) ? ""
                            : "_" + hqlInfo.getKey()),
                    editorInfo);
            return;
        }
        // （1）加载过滤器配置
        SysDictModel model = SysDataDict.getInstance()
                .getModel(hqlInfo.getModelName());
        // 是否加载此模块过滤信息
        if (model == null || model.getFilters() == null) {
            if (logger.isDebugEnabled())
                logger.debug(hqlInfo.getModelName() + "的过滤未配置，不作数据权限过滤");
            if (isArea) {
                hqlInfoMap.put("SYS_READER_" + hqlInfo.getModelName()
                        + "_area", readerInfo);
            } else {
                hqlInfoMap.put("SYS_READER_" + hqlInfo.getModelName()
                        + (StringUtil.isNull(hqlInfo.getKey()) ? ""
                                : "_" + hqlInfo.getKey()),
                        readerInfo);
            }
            hqlInfoMap.put("SYS_EDITOR_" + hqlInfo.getModelName()
                    + (StringUtil.isNull(hqlInfo.getKey()) ? ""
                            : "_" + hqlInfo.getKey()),
                    editorInfo);
            return;
        }

        // Reader and editor fragments are both built on every load, whichever check type the
        // caller asked for.
        List<SysCfgFilter> filters = (List) model.getFilters()
                .get("SYS_READER");
        if (filters != null) {
            runFilter(filters, readerInfo, hqlInfo, user);
        }
        if (isArea) {
            hqlInfoMap.put("SYS_READER_" + hqlInfo.getModelName() + "_area",
                    readerInfo);
        } else {
            hqlInfoMap.put("SYS_READER_" + hqlInfo.getModelName()
                    + (StringUtil.isNull(hqlInfo.getKey()) ? ""
                            : "_" + hqlInfo.getKey()),
                    readerInfo);
        }

        filters = (List) model.getFilters().get("SYS_EDITOR");
        if (filters != null) {// 加载编辑权限信息
            runFilter(filters, editorInfo, hqlInfo, user);
        }
        hqlInfoMap.put("SYS_EDITOR_" + hqlInfo.getModelName()
                + (StringUtil.isNull(hqlInfo.getKey()) ? ""
                        : "_" + hqlInfo.getKey()),
                editorInfo);

        // 加载其他扩展的权限过滤器的信息
        for (Iterator<String> iterator = model.getFilters().keySet()
                .iterator(); iterator.hasNext();) {
            String key = iterator.next();
            if (!key.startsWith("SYS_")) {
                HQLFragment authInfo = new HQLFragment();
                runFilter((List) model.getFilters().get(key), authInfo, hqlInfo, user);
                hqlInfoMap.put(key + "_" + hqlInfo.getModelName()
                        + (StringUtil.isNull(hqlInfo.getKey()) ? ""
                                : "_" + hqlInfo.getKey()),
                        authInfo);
            }
        }
    }

    // 执行过滤器获取值
    private void runFilter(List<SysCfgFilter> filters, HQLFragment rtnInfo,
            HQLInfo hqlInfo, KMSSUser user) throws Exception {
        // Starting at -1 makes the first filter's first getIndex() return 0. After that the index
        // carries on across filters, so parameter names stay unique within one fragment.
        int index = -1;
        for (int i = 0; i < filters.size(); i++) {

            String expression = filters.get(i).getExpression();
            // A fresh context per filter, with parameters parsed from that filter's expression.
            FilterContext ctx = new FilterContext(hqlInfo.getModelName(),
                    hqlInfo.getModelTable(),
                    SysCfgFilterUtil.getParameterMap(expression), user);
            ctx.setIndex(index);
            ctx.setKey(hqlInfo.getKey());
            ctx.setExternal(hqlInfo.isExternal());
            String filterName = SysCfgFilterUtil.getFilterName(expression);

            // The filter name from the expression must be a bean implementing
            // IAuthenticationFilter, or getBean/the cast fails and the whole load throws.
            IAuthenticationFilter filterBean = (IAuthenticationFilter) applicationContext
                    .getBean(filterName);
            List<HQLParameter> ps = hqlInfo.getParameterList();
            // Copies the area marker into the filter's parameter map so filters such as RoleFilter
            // can read the area document id.
            for (HQLParameter p : ps) {
                if ("is__validate__area".equals(p.getName())) {
                    Map pMap = ctx.getParameterMap();
                    pMap.put(p.getName(), p.getValue());
                    ctx.setParameterMap(pMap);
                    break;
                }
            }

            int result = filterBean.getAuthHQLInfo(ctx);
            // debug 模式记录过滤器配置
            if (logger.isDebugEnabled()) {
                String logInfo = "执行过滤器：" + expression + "，返回：";
                switch (result) {
                case FilterContext.RETRUN_CANCELFILTER:
                    logInfo += "RETRUN_CANCELFILTER";
                    break;
                case FilterContext.RETURN_IGNOREME:
                    logInfo += "RETURN_IGNOREME";
                    break;
                case FilterContext.RETURN_VALUE:
                    logInfo += "RETURN_VALUE";
                    break;
                default:
                    break;
                }
                logger.debug(logInfo);
            }

            // Cancel discards everything earlier filters added and skips the remaining filters,
            // leaving an empty fragment, which means no restriction.
            if (result == FilterContext.RETRUN_CANCELFILTER) {
                rtnInfo.setJoinBlock(null);
                rtnInfo.setWhereBlock(null);
                rtnInfo.getParameterList().clear();
                rtnInfo.setIsDistinct(null);
                return;
            }
            // RETURN_IGNOREME and any other value leave rtnInfo untouched.
            if (result == FilterContext.RETURN_VALUE) {

                HQLFragment hqlFragment = ctx.getHqlFragment();
                if (hqlFragment == null) {
                    throw new RuntimeException(
                            "过滤器：[" + filterName + "] FilterContext中'HqlFragment'不能返回null");
                }

                String joinBlock = null;
                if (StringUtil.isNotNull(hqlFragment.getJoinBlock())) {
                    joinBlock = hqlFragment.getJoinBlock();
                }
                String whereBlock = null;
                if (StringUtil.isNotNull(hqlFragment.getWhereBlock())) {
                    whereBlock = hqlFragment.getWhereBlock();
                    for (HQLParameter para : hqlFragment.getParameterList()) {
                        rtnInfo.setParameter(para);
                    }
                }

                rtnInfo.setJoinBlock(StringUtil.linkString(
                        rtnInfo.getJoinBlock(), "", joinBlock));
                // Where blocks are ORed, so a row passes if any filter grants it. Example: filters
                // returning "a" and "b" give "(a) or (b)".
                rtnInfo.setWhereBlock(StringUtil.linkString(
                        rtnInfo.getWhereBlock(), " or ",
                        whereBlock == null ? null : "(" + whereBlock + ")"));

                // Distinct is sticky; once any filter asks for it, later filters cannot turn it
                // off.
                if (ctx.isDistinct()) {
                    rtnInfo.setIsDistinct(true);
                }
            }
            // 下一个过滤器沿用累加后的参数序号
            index = ctx.getIndex();
        }
    }

    /**
     * Called by Spring; the stored context is what runFilter resolves filter beans from.
     */
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }

}
