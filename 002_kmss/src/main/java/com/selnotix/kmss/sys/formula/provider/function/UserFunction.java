/*
 * Maps a person id to the person's name through the sysOrgPersonDao bean and returns null when
 * nothing is found.
 */
package com.selnotix.kmss.sys.formula.provider.function;

import com.selnotix.kmss.sys.organization.dao.ISysOrgPersonDao;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFunction {

    private static final Logger logger = LoggerFactory.getLogger(UserFunction.class);

    /**
     * 通过ID取人员名称
     * 
     * @param id
     *            人员ID
     */
    public static String getUserNameById(String id) {
        ISysOrgPersonDao sysOrgPersonDao = (ISysOrgPersonDao) SpringBeanUtil.getBean("sysOrgPersonDao");

        // A null or blank id returns null without a lookup.
        if (StringUtil.isNotNull(id)) {
            try {
                SysOrgPerson sysOrgPerson = (SysOrgPerson) sysOrgPersonDao.findByPrimaryKey(id);

                // An unknown id yields null, not an exception.
                if (sysOrgPerson == null) {
                    return null;
                }

                return sysOrgPerson.getFdName();
            } catch (Exception e) {
                logger.error("查询人员信息Exception",e);
                return null;
            }
        }
        return null;
    }

}
