/*
 * Resolves organization elements into a result list. With a nonzero count it picks that many
 * elements at random from all children of each pool entry, and with zero it expands the whole pool
 * to post persons. A null or empty pool gives an empty list. Errors are logged and whatever was
 * collected is returned.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.rule;

import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgRule extends AbstractOrgRule implements IRule<SysOrgElement> {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    public OrgRule() {
    }

    public OrgRule(List<SysOrgElement> orgPool,int num) {
        this.orgPool = orgPool;
        this.num = num;
    }

    /**
     * 通过建立随机数，然后获取对应的人员组织脚标组成的组织列表
     * 
     * @param orgPool
     *            从此组织列表中随机获取到对应组织数量的组织
     * @param num
     *            需要随机的组织数量
     */
    private List<SysOrgElement> randomOrg(List<SysOrgElement> orgPool, int num) {
        List<SysOrgElement> result = new ArrayList<SysOrgElement>();
        // A list with at most num elements is returned whole. Otherwise distinct indexes are drawn
        // until num are held, e.g. size 5 and num 2 gives two different elements, in HashSet order
        // rather than draw order. A negative num yields an empty list.
        if (orgPool.size() > num) {
            Set<Integer> numPool = new HashSet<Integer>();
            while (numPool.size() < num) {
                numPool.add((int) (Math.random() * orgPool.size()));
            }
            for (Integer index : numPool) {
                result.add(orgPool.get(index));
            }
        }else{
            result.addAll(orgPool);
        }
        return result;
    }

    @Override
    public List<SysOrgElement> exec() {
        // Looked up before the try, so a missing bean is not caught.
        ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
                .getBean("sysOrgCoreService");
        List<SysOrgElement> result = new ArrayList<SysOrgElement>();
        try {
            if (orgPool != null && orgPool.size() > 0) {
                if (num != 0) {
                    // Picks are made per pool entry and concatenated, so an element found under
                    // two entries can appear twice.
                    for (int i = 0; i < orgPool.size(); i++) {
                        List<SysOrgElement> randomOrg = randomOrg(
                                sysOrgCoreService
                                        .findAllChildren(
                                                orgPool.get(i),
                                                12),
                                num);
                        result.addAll(randomOrg);
                    }
                } else {
                    result.addAll(sysOrgCoreService.expandToPostPerson(orgPool));
                }
            }
        } catch (Exception e) {
            logger.error("人员规则解析出现异常",e);
        }
        return result;
    }

}
