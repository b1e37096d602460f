/*
 * Template DAO that adds nothing, relying on BaseDaoImp for every operation it offers.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.xform.fragmentSet.dao.ISysFormFragmentSetTemplateDao;

public class SysFormFragmentSetTemplateDaoImp extends BaseDaoImp implements ISysFormFragmentSetTemplateDao {

}
