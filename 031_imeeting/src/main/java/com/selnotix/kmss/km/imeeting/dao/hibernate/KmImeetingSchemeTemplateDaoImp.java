/*
 * Adds audit stamping around BaseDaoImp for scheme template records. On insert it sets the creator
 * and creation time only when they are absent. On every update it overwrites the alteror and
 * alteration time with the current user and the current moment, then lets the base class persist
 * the record.
 */
package com.selnotix.kmss.km.imeeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imeeting.dao.IKmImeetingSchemeTemplateDao;
import com.selnotix.kmss.km.imeeting.model.KmImeetingSchemeTemplate;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 会议方案维护 数据操作实现
 */
public class KmImeetingSchemeTemplateDaoImp extends BaseDaoImp implements
        IKmImeetingSchemeTemplateDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        KmImeetingSchemeTemplate kmImeetingScheme =
                (KmImeetingSchemeTemplate) modelObj;
        // A creator or creation time supplied by the caller is kept, which lets copied or imported
        // records retain their original values.
        if (kmImeetingScheme.getDocCreator() == null) {
            kmImeetingScheme.setDocCreator(UserUtil.getUser());
        }
        if (kmImeetingScheme.getDocCreateTime() == null) {
            kmImeetingScheme.setDocCreateTime(new Date());
        }
        return super.add(modelObj);
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        KmImeetingSchemeTemplate kmImeetingScheme =
                (KmImeetingSchemeTemplate) modelObj;
        // The alteration data is replaced unconditionally, so any alteror set by the caller is
        // lost when the record is updated.
        kmImeetingScheme.setDocAlteror(UserUtil.getUser());
        kmImeetingScheme.setDocAlterTime(new Date());
        super.update(modelObj);
    }

}
