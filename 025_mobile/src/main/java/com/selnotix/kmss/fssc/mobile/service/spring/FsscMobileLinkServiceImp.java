/*
 * Manages groups of mobile links, where each FsscMobileLink holds a list of FsscMobileLinkDetail
 * entries, each with a name, an icon and a URL. It fills defaults for new groups and stamps the
 * alter time on every form conversion. getLinkSwith flattens the details of all groups of one type
 * into simple maps. saveMobileLink replaces the current user's type "2" group with entries parsed
 * from a JSON array, and type "2" lookups are limited to the creator in both paths.
 */
package com.selnotix.kmss.fssc.mobile.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.mobile.model.FsscMobileLink;
import com.selnotix.kmss.fssc.mobile.model.FsscMobileLinkDetail;
import com.selnotix.kmss.fssc.mobile.service.IFsscMobileLinkService;
import com.selnotix.kmss.fssc.mobile.util.FsscMobileUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class FsscMobileLinkServiceImp extends ExtendDataServiceImp implements IFsscMobileLinkService{

    /**
     * Null until the getter below first resolves it by bean name from Spring, after which the same
     * instance is reused.
     */
    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
        // The parent conversion runs first, so the alter time set below replaces any value copied
        // from the form.
        model = super.convertBizFormToModel(form, model, context);
        if (model instanceof FsscMobileLink) {
            FsscMobileLink fsscMobileLink = (FsscMobileLink) model;
            fsscMobileLink.setDocAlterTime(new Date());
        }
        return model;
    }

    /**
     * Defaults for a new group: available, created and altered now, created by the current user;
     * FsscMobileUtil.initModelFromRequest runs after these are set.
     */
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
        FsscMobileLink fsscMobileLink = new FsscMobileLink();
        fsscMobileLink.setFdIsAvailable(Boolean.valueOf("true"));
        fsscMobileLink.setDocCreateTime(new Date());
        fsscMobileLink.setDocAlterTime(new Date());
        fsscMobileLink.setDocCreator(UserUtil.getUser());
        FsscMobileUtil.initModelFromRequest(fsscMobileLink, requestContext);
        return fsscMobileLink;
    }

    public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
        FsscMobileLink fsscMobileLink = (FsscMobileLink) model;
    }

    @Override
    public List getLinkSwith(String fdType) throws Exception {

        HQLInfo hqlInfo = new HQLInfo();
        StringBuffer where=new StringBuffer();
        where.append(" fsscMobileLink.fdType =:fdType");
        // type 2 links belong to the current user only
        if("2".equals(fdType)){
            where.append(" and fsscMobileLink.docCreator.fdId =:docCreatorId  ");
            // The creator parameter is bound only for type "2", matching the extra clause added
            // just above.
            hqlInfo.setParameter("docCreatorId", UserUtil.getUser().getFdId());
        }
        hqlInfo.setWhereBlock(where.toString());
        hqlInfo.setParameter("fdType", fdType);
        List<FsscMobileLink> list  =findList(hqlInfo);
        List<Map<String,String>> linkSwith = new ArrayList<Map<String,String>>();
        // Produces one map per detail, not per group. For example, two groups with 3 and 2 details
        // give 5 maps, and a group with no details adds nothing.
        for(FsscMobileLink fsscMobileLink : list){
            List<FsscMobileLinkDetail> listDetail  =fsscMobileLink.getFdLinkDetail();
            for(FsscMobileLinkDetail object :listDetail){
                Map<String,String> detailMap =new HashMap<String,String>();
                detailMap.put("fdName", fsscMobileLink.getFdName());
                detailMap.put("fdIcon", object.getFdIcon());
                detailMap.put("fdUrl", object.getFdUrl());
                // This second put on fdName replaces the group name stored above, so each map
                // carries the detail's own name.
                detailMap.put("fdName", object.getFdName());
                linkSwith.add(detailMap);
            }
        }
        return linkSwith;
    }

    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        // Lazy lookup: the first call fetches the bean and later calls return the cached field.
        if(sysNotifyMainCoreService == null){
            sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }


    @Override
    public void saveMobileLink(String params) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscMobileLink.fdType=2 and fsscMobileLink.docCreator.fdId=:docCreatorId");
        hqlInfo.setParameter("docCreatorId",  UserUtil.getUser().getFdId());
        // Only the first match is used if several type "2" groups exist for the user.
        List<FsscMobileLink> links = this.findList(hqlInfo);
        Boolean update=false;
        FsscMobileLink link =null;
        // The user has no group yet, so a new one is built with a fixed name and type "2". It
        // starts with an empty detail list, so the clear and add calls below work on it.
        if (ArrayUtil.isEmpty(links)) {
            link=new FsscMobileLink();
            link.setFdIsAvailable(true);
            link.setDocCreateTime(new Date());
            link.setDocCreator(UserUtil.getUser());
            link.setFdName("常用链接");
            link.setFdType("2");
            link.setFdLinkDetail(new ArrayList<FsscMobileLinkDetail>());
        }else{
            update=true;
            link=links.get(0);
        }
        // Saving replaces every existing detail rather than merging, so passing "[]" leaves the
        // group with no links.
        link.getFdLinkDetail().clear();
        JSONArray data =JSONArray.fromObject(params);
        for(int i=0;i<data.size();i++){
            JSONObject o = data.getJSONObject(i);
           FsscMobileLinkDetail detail = new FsscMobileLinkDetail();
            // optString returns an empty string for a missing key, so absent fields are stored as
            // empty text rather than null.
            detail.setFdUrl(o.optString("fdUrl"));
            detail.setFdName(o.optString("fdName"));
            detail.setFdIcon(o.optString("fdIcon"));
            // Each detail points back to its group, as well as being added to the group's list.
            detail.setDocMain(link);
            link.getFdLinkDetail().add(detail);
        }
        // The group is updated if it was loaded and added if it was built above.
        if(update){
            this.getBaseDao().update(link);
        }else{
            this.getBaseDao().add(link);
        }
    }
}
