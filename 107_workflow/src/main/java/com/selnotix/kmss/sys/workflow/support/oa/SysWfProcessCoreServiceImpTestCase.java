/*
 * Integration test that drives the workflow service against a Spring context and a Hibernate DAO.
 * It lists every person's login name and every review document, printing each document's current
 * and past handler ids. It then impersonates each person in turn and, where that person currently
 * handles the document, performs a direct pass. Handler state is re-read for every person, so
 * passes made earlier in the loop can change who qualifies later.
 */
package com.selnotix.kmss.sys.workflow.support.oa;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.SpringMockBasicDaoHibernateTestCase;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessCoreService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.springframework.core.style.StylerUtils;
import org.springframework.transaction.PlatformTransactionManager;

public class SysWfProcessCoreServiceImpTestCase extends
        SpringMockBasicDaoHibernateTestCase {
    private ISysWfProcessCoreService sysWfProcessCoreService;
    private IBaseDao baseDao;

    /**
     * Registers the test context with SpringBeanUtil so static bean lookups in the services
     * resolve, and takes the transaction manager from the "transactionManager" bean.
     */
    protected void prepareTestInstance() throws Exception {
        SpringBeanUtil.setApplicationContext(applicationContext);
        super.setTransactionManager((PlatformTransactionManager) applicationContext
                .getBean("transactionManager"));
    }

    @Override
    protected void onSetUp() throws Exception {
        super.onSetUp();
        // Beans are fetched after the parent setup and cleared again in onTearDown, so each test
        // starts from fresh references.
        sysWfProcessCoreService = (ISysWfProcessCoreService) applicationContext
                .getBean("sysWfProcessCoreService");
        baseDao = (IBaseDao) applicationContext.getBean("KmssBaseDao");
    }

    @Override
    protected void onTearDown() throws Exception {
        super.onTearDown();
        sysWfProcessCoreService = null;
        baseDao = null;
    }

    public void testSaveDirectPass() throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // Selecting only the login name makes findValue return plain strings, which switchUser
        // later takes.
        hqlInfo.setSelectBlock("sysOrgPerson.fdLoginName");
        hqlInfo.setModelName("com.selnotix.kmss.sys.organization.model.SysOrgPerson");
        List<?> personNames = baseDao.findValue(hqlInfo);

        hqlInfo = new HQLInfo();
        // With no select block the query returns whole document objects, which the loop casts to
        // IBaseModel.
        hqlInfo.setModelName("com.selnotix.kmss.km.review.model.KmReviewMain");
        List<?> mainModels = baseDao.findValue(hqlInfo);
        for (int j = 0; j < mainModels.size(); j++) {
            IBaseModel mainModel = (IBaseModel) mainModels.get(j);

            String[] currentIds = sysWfProcessCoreService
                    .getCurrentHandlerId(mainModel);
            System.out.println("“" + LbpmTemplateUtil.getDocSubject(mainModel)
                    + "”的当前处理人" + StylerUtils.style(currentIds));

            String[] handledIds = sysWfProcessCoreService
                    .getHandledHandlerId(mainModel);
            System.out.println("“" + LbpmTemplateUtil.getDocSubject(mainModel)
                    + "”的已经处理人" + StylerUtils.style(handledIds));

            for (int i = 0; i < personNames.size(); i++) {
                // Every person is tried against every document, so the work grows as persons times
                // documents.
                getBackgroundAuthService().switchUser(
                        (String) personNames.get(i));
                if (sysWfProcessCoreService.isCurrentReviewHandler(mainModel)) {
                    sysWfProcessCoreService.saveDirectPass(mainModel);
                    System.out.println("用户：[" + (String) personNames.get(i)
                            + "]处理了文档“"
                            + LbpmTemplateUtil.getDocSubject(mainModel) + "”");
                }
                // Restores the original identity after each person. If saveDirectPass throws, this
                // is skipped and the test fails with the switched user still active.
                getBackgroundAuthService().restoreUser();
            }
        }
        // Marks the test transaction to commit instead of rolling back, so the passes made here
        // remain in the database.
        setComplete();
    }
}
