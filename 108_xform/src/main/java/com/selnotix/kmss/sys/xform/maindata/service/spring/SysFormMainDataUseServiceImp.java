/*
 * Records which main-data records a document uses. addUses replaces all of a document's usage
 * records: it first deletes them through deleteByDocId, then calls addUse once for each entry of
 * the supplied set. The document id, model name and relate way are shared by all entries. addUse
 * builds one SysFormMainDataUse with a creation time and a shortened model name, and saves it
 * through the base add. update stamps the editor and edit time only on show models.
 */
package com.selnotix.kmss.sys.xform.maindata.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.maindata.dao.ISysFormMainDataUseDao;
import com.selnotix.kmss.sys.xform.maindata.interfaces.SysFormMainDataUseData;
import com.selnotix.kmss.sys.xform.maindata.interfaces.SysFormMainDataUseModel;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShow;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataUse;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataUseService;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.Set;

public class SysFormMainDataUseServiceImp extends BaseServiceImp implements ISysFormMainDataUseService {

    @Override
    public String addUse(String mainDataDefinitionId, String mainDataDefinitionType, String mainDataId, String mainDataModelName, String docId, String docModelName, String relateWay) throws Exception {
        // A null or empty definition type defaults to "inSystem".
        if(StringUtil.isNull(mainDataDefinitionType))
            mainDataDefinitionType = "inSystem";
        SysFormMainDataUse use = new SysFormMainDataUse();
        use.setFdMainDataDefinitionId(mainDataDefinitionId);
        use.setFdMainDataDefinitionType(mainDataDefinitionType);
        use.setFdMainDataModelId(mainDataId);
        use.setFdMainDataModelName(parseModelName(mainDataModelName));
        use.setFdRelateDataModelId(docId);
        use.setFdRelateDataModelName(docModelName);
        use.setFdRelateWay(relateWay);
        use.setDocCreateTime(new Date());
        // Returns the id that the base add assigns to the new record.
        return this.add(use);
    }


    @Override
    public void update(IBaseModel modelObj) throws Exception {
        // Only a SysFormMainDataShow passed in while a user is logged in gets its editor and time
        // set. Other models are updated unchanged.
        if(UserUtil.getUser()!=null && modelObj instanceof SysFormMainDataShow){
            SysFormMainDataShow template=(SysFormMainDataShow)modelObj;
            template.setDocAlteror(UserUtil.getUser());
            template.setDocAlterTime(new Date());
        }
        super.update(modelObj);
    }

    @Override
    public void addUses(SysFormMainDataUseData data) throws Exception {
        // Deleting first makes this call a replacement, so a null or empty set leaves the document
        // with no usage records at all.
        deleteByDocId(data.getDocId());
        Set<SysFormMainDataUseModel> mainDataSet =data.getMainDataModelSet();
        if(mainDataSet==null || mainDataSet.isEmpty()){
            //没有需要新增的主数据
        }else{
            String docId =data.getDocId() ;
            String docModelName =data.getDocModelName();
            String relateWay =data.getRelateWay();
            // Each entry of the set becomes its own usage record.
            for(SysFormMainDataUseModel model: mainDataSet){
                String mainDataId = model.getMainDataId();
                String mainDataModelName=model.getMainDataModelName();
                String mainDataDefinitionId=model.getMainDataDefinitionId();
                String mainDataDefinitionType=model.getMainDataDefinitionType();
                this.addUse(mainDataDefinitionId,mainDataDefinitionType,mainDataId,mainDataModelName,docId,docModelName,relateWay);
            }

        }
    }

    private ISysFormMainDataUseDao getSysFormMainDataUseDao()
    {
        return (ISysFormMainDataUseDao) this.getBaseDao();
    }
    @Override
    public void deleteByDocId(String docId) throws Exception {
        this.getSysFormMainDataUseDao().deleteByDocId(docId);
    }

    /**
     * Keeps the text before the first '$'; for example, "a.b.Model$Inner" becomes "a.b.Model".
     * Names without a '$' are returned unchanged, and a null name throws NullPointerException.
     */
    private String parseModelName(String modelName){
        int i=modelName.indexOf('$');
        if(i>-1){
            modelName=modelName.substring(0,i);
        }
        return modelName;
    }

}
