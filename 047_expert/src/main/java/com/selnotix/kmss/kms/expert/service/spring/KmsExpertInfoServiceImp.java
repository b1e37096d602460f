/*
 * Manages expert records that are each tied to an organization person, together with per-module
 * expertise area rows keyed by the expert id and a model name. A form-based add looks up any
 * existing expert for the same person and updates that record instead of creating a second one.
 * Both add and update rewrite the area rows from the form before the expert itself is saved, and
 * delete removes the expert first and then its area rows. The service also exports organization
 * persons under a parent element to a six-column workbook, and it imports experts by resolving
 * their name to an existing person. Category-driven setup fills the expert type and its extend
 * file path from the fdCategoryId request parameter.
 */
package com.selnotix.kmss.kms.expert.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.ITreeVisit;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.expert.forms.KmsExpertAreaForm;
import com.selnotix.kmss.kms.expert.forms.KmsExpertInfoForm;
import com.selnotix.kmss.kms.expert.model.KmsExpertArea;
import com.selnotix.kmss.kms.expert.model.KmsExpertInfo;
import com.selnotix.kmss.kms.expert.model.KmsExpertType;
import com.selnotix.kmss.kms.expert.service.IKmsExpertAreaService;
import com.selnotix.kmss.kms.expert.service.IKmsExpertInfoService;
import com.selnotix.kmss.kms.expert.service.IKmsExpertTypeService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.interfaces.SysOrgHQLUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.transport.service.ISysTransportImport;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class KmsExpertInfoServiceImp extends ExtendDataServiceImp implements ISysTransportImport, IKmsExpertInfoService {

	private IKmsExpertAreaService kmsExpertAreaService;
    
    public void setKmsExpertAreaService(IKmsExpertAreaService kmsExpertAreaService) {
		this.kmsExpertAreaService = kmsExpertAreaService;
	}
    private ISysOrgCoreService sysOrgCoreService = null;
    private ISysOrgPersonService sysOrgPersonService = null;
    
	/**
	 * Used only by findChildrenPage to page records below a parent node.
	 */
	private ITreeVisit treeVisitDao = null;
	public void setTreeVisitDao(ITreeVisit treeVisitDao) {
		this.treeVisitDao = treeVisitDao;
	}
	public void setSysOrgPersonService(
			ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}
	/**
	 * Builds a distinct, paged and ordered query from the arguments and lets the tree DAO restrict
	 * it to children of parentId.
	 */
	@Override
	public Page findChildrenPage(String parentId, String whereBlock,
			String orderBy, int pageno, int rowsize) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setDistinctType(1);
		hql.setRowSize(rowsize);
		hql.setPageNo(pageno);
		hql.setOrderBy(orderBy);
		hql.setWhereBlock(whereBlock);
		return treeVisitDao.findPageByParent(parentId, hql);
	}
	private IKmsExpertTypeService kmsExpertTypeService;
    public void setKmsExpertTypeService(
			IKmsExpertTypeService kmsExpertTypeService) {
		this.kmsExpertTypeService = kmsExpertTypeService;
	}
    /**
     * 添加专家，先根据该用户id是否已经存在，如果不存在则添加。
     */
    @Override
	public String add(IExtendForm form, RequestContext requestContext)
    		throws Exception {
    	KmsExpertInfoForm kmsExpertInfoForm = (KmsExpertInfoForm) form;
    	String personId = kmsExpertInfoForm.getFdPersonId();
        // With no person id, nothing is saved and the method still returns "success".
        if(StringUtil.isNotNull(personId)) {
		    HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("kmsExpertInfo.fdPerson is not null and kmsExpertInfo.fdPerson.fdId = :fdPersonId");
			hqlInfo.setParameter("fdPersonId", personId);
		    List kmsExpertInfoList = findList(hqlInfo);
		    // No expert exists for this person yet, so area rows are written first and then a new
		    // record is created through the parent add.
		    if (kmsExpertInfoList.isEmpty()||kmsExpertInfoList.size()==0) {
		        saveOrUpdateKmsExpertArea(kmsExpertInfoForm);
		    	return super.add(kmsExpertInfoForm, requestContext);
			}else{
				// If several experts match, only the first is used; copying its fdId into the form
				// makes both the converted model and the area rows target the existing record.
				KmsExpertInfo kmsExpertInfo = (KmsExpertInfo) kmsExpertInfoList.get(0);
				kmsExpertInfoForm.setFdId(kmsExpertInfo.getFdId());
			    IBaseModel modelObj=convertFormToModel(kmsExpertInfoForm,null,requestContext);
			    saveOrUpdateKmsExpertArea(kmsExpertInfoForm);
			    update(modelObj);
			}
        }
		return "success";
    }
    /**
     * For each area form, deletes the stored rows matching (expert id, model name), then inserts
     * one row per category id. Models absent from the form keep their rows, and an empty form list
     * changes nothing.
     */
    private void saveOrUpdateKmsExpertArea(IExtendForm form) throws Exception{
    	KmsExpertInfoForm kmsExpertInfoForm=(KmsExpertInfoForm)form;
    	List<KmsExpertAreaForm> list=kmsExpertInfoForm.getFdKmsExpertAreaListForms();
		if(list.size()>0){
			for(int i=0;i<list.size();i++){
				KmsExpertAreaForm kmsExpertAreaForm=list.get(i);
				// Area rows are keyed by the form's fdId, so that id must be set before this runs.
				String fdExpertId=kmsExpertInfoForm.getFdId();
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("kmsExpertArea.fdExpertId = :fdExpertId and kmsExpertArea.fdModelName =:fdModelName");
				hqlInfo.setParameter("fdExpertId", fdExpertId);
				hqlInfo.setParameter("fdModelName", kmsExpertAreaForm.getFdModelName());
				List<KmsExpertArea> kmsExpertAreaList=kmsExpertAreaService.findList(hqlInfo);
				if(kmsExpertAreaList.size()>0){
					kmsExpertAreaService.getBaseDao().getHibernateTemplate().deleteAll(kmsExpertAreaList);
				}
				List<String> fdCategoryIds=kmsExpertAreaForm.getFdKmsExpertAreaIds();
				List<String> fdCategoryNames=kmsExpertAreaForm.getFdKmsExpertAreaNames();
				String fdModel = kmsExpertAreaForm.getFdModelName();
				String fdKey = kmsExpertAreaForm.getFdKey();
				// Category names are paired with ids by index, so the names list must be at least
				// as long as the ids list. If either list is empty, the old rows for this model
				// are still deleted, which clears the module.
				if(fdCategoryIds.size() > 0 && fdCategoryNames.size() > 0) {
					for(int j = 0 ; j < fdCategoryIds.size() ; j++){
						KmsExpertArea kmsExpertArea = new KmsExpertArea();
						kmsExpertArea.setFdModelName(fdModel);
						kmsExpertArea.setFdCategoryId(fdCategoryIds.get(j));
						kmsExpertArea.setFdCategoryName(fdCategoryNames.get(j));
						kmsExpertArea.setFdExpertId(kmsExpertInfoForm.getFdId());
						kmsExpertArea.setFdKey(fdKey);
						kmsExpertArea.setDocCreateTime(new Date());
						kmsExpertAreaService.add(kmsExpertArea);
					}
				}
			}
		}
    }
    /**
     * Returns the ids in fdAskCategoryId that do not appear in areaIdsDB, joined with ";". For
     * example, "a;b;c" against "b" gives "a;c". Each DB id removes only one occurrence, so "a;a"
     * against "a" gives "a", and an empty result yields "".
     */
    private String compareAreaId(String fdAskCategoryId,String areaIdsDB) throws Exception{
    	String areaIdsNew = "";
    	List areaIdsNewList = new ArrayList();
    	String[] ids = fdAskCategoryId.split(";");
    	for(int i=0;i<ids.length;i++){
    		areaIdsNewList.add(ids[i]);
    	}
    	String[] areaIdDB = areaIdsDB.split(";");
    	for(int i = 0 ;i< areaIdDB.length; i ++){
    		if(areaIdsNewList.contains(areaIdDB[i])){
    			areaIdsNewList.remove(areaIdDB[i]);
    		}
    	}
    	if(areaIdsNewList.isEmpty()||areaIdsNewList.size()<=0){
    		return areaIdsNew;
    	}else{
    		for(int i = 0;i < areaIdsNewList.size();i++){
    			areaIdsNew += (String)areaIdsNewList.get(i)+";";
    		}
    		// Strips the trailing separator left by the join loop.
    		areaIdsNew = areaIdsNew.substring(0, areaIdsNew.lastIndexOf(";"));
    		return areaIdsNew;
    	}
    	
    }
    
	@Override
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		KmsExpertInfoForm kmsExpertInfoForm=(KmsExpertInfoForm)form;
		// Area rows are rewritten before the expert itself is updated.
		saveOrUpdateKmsExpertArea(kmsExpertInfoForm);
		super.update(kmsExpertInfoForm, requestContext);
	}
    /**
     * Exports organization persons, not expert records, found by getExportModelList. The column
     * titles added below must stay in the same order as the values array indexes.
     */
    @Override
	public WorkBook buildWorkBook(String parentId,Locale locale) throws Exception {
        List modelList = getExportModelList(parentId);
        WorkBook workbook = new WorkBook();
        workbook.setLocale(locale);
        Sheet sheet = new Sheet();
        String title =  ResourceUtil.getString("kms-expert:table.kmsExpertInfo.export.title", locale);
        sheet.setTitle(title);
        List<String> columnName = new ArrayList<String>();
        columnName.add(ResourceUtil.getString("kms-expert:table.kmsExpertInfo.fdDepartment", locale));
        columnName.add(ResourceUtil.getString("kms-expert:table.kmsExpertInfo.fdName", locale));
        columnName.add(ResourceUtil.getString("kms-expert:table.kmsExpertInfo.fdWorkPhone", locale));
        columnName.add(ResourceUtil.getString("kms-expert:table.kmsExpertInfo.fdMobileNo", locale));
        columnName.add(ResourceUtil.getString("kms-expert:kmIntegralPersonInfo.fdPostName", locale));
        columnName.add(ResourceUtil.getString("kms-expert:kmsExpert.search.fdEmail", locale));
        for (String name : columnName) {
            Column column = new Column();
            column.setTitle(name);
            sheet.addColumn(column);
        }
        List contentList = new ArrayList();
        Object values[];
        // The loop's update clause appends each row array after the body has filled all six cells.
        for (Iterator iter = modelList.iterator(); iter.hasNext(); contentList.add(values)) {
            values = new Object[6];
            SysOrgPerson sysOrgPerson = (SysOrgPerson) iter.next();
            values[0] = sysOrgPerson.getFdParentsName("/");
            values[1] = sysOrgPerson.getFdName();
            values[2] = sysOrgPerson.getFdWorkPhone();
            values[3] = sysOrgPerson.getFdMobileNo();
            values[4] = getFdPostNames(sysOrgPerson.getFdPosts());
            values[5] = sysOrgPerson.getFdEmail();
        }
        sheet.setContentList(contentList);
        workbook.addSheet(sheet);
        workbook.setFilename(title);
        return workbook;
	}
    /**
     * Joins post names with commas and no trailing comma: posts "A" and "B" give "A,B", and an
     * empty list gives "".
     */
    private String getFdPostNames(List fdPostsList){
    	String fdPostNames="";
    	for(int i=0;i<fdPostsList.size();i++)
    	{
    		fdPostNames+=((SysOrgPost)fdPostsList.get(i)).getFdName();
    		if(i!=fdPostsList.size()-1)
    		{
    			fdPostNames+=",";
    		}
    	}
    	return fdPostNames;
    }
    /**
     * 获取组织机构中人员列表
     */
    private List getExportModelList(String parentId) throws Exception {
        // Starts from a base person filter produced by SysOrgHQLUtil.
        String whereBlock = SysOrgHQLUtil.buildWhereBlock(1280, null, "sysOrgPerson");
        if (!StringUtil.isNull(parentId)) {
            // When the id resolves to an element, the filter is narrowed to all persons beneath
            // it; if the formatted lookup is null, the base filter is kept.
            SysOrgElement person = sysOrgCoreService.format(sysOrgCoreService.findByPrimaryKey(parentId));
            if (person != null)
                whereBlock = SysOrgHQLUtil.buildAllChildrenWhereBlock(person, whereBlock, "sysOrgPerson");
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(whereBlock);
        return sysOrgPersonService.findList(hqlInfo);
    }

	/**
	 * Fills a missing create time with now and a missing sex with "1". When a name is present, it
	 * links the first organization person with exactly that name and throws if none exists, then
	 * saves the model.
	 */
	@Override
	public void addImport(IBaseModel modelObj) throws Exception {
		KmsExpertInfo expert = (KmsExpertInfo)modelObj;
		if(expert.getFdCreateTime()==null)
			expert.setFdCreateTime(new Date());
		if(expert.getFdSex()==null)
			expert.setFdSex("1");
		if(StringUtil.isNotNull(expert.getFdName())) {
			// 根据名称查询用户
			String whereBlock = "";
			//查询人员
			whereBlock = SysOrgHQLUtil.buildWhereBlock(8, "fd_name='"+expert.getFdName().replace("'", "''")+"'", "sysOrgPerson");
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(whereBlock);
			List list = sysOrgPersonService.findList(hqlInfo);
			if(list.isEmpty()) {
				throw new Exception("异常信息：找不到专家："+expert.getFdName()+",请确认专家是否已经在系统中存在.");
			}
			SysOrgPerson person = (SysOrgPerson)list.get(0);
			expert.setFdPerson(person);
		}
		add(expert);
		
	}
	/**
	 * Applies the same defaults and name-to-person resolution as addImport, but updates instead of
	 * adding.
	 */
	@Override
	public void updateImport(IBaseModel modelObj) throws Exception {
		KmsExpertInfo expert = (KmsExpertInfo)modelObj;
		if(expert.getFdCreateTime()==null)
			expert.setFdCreateTime(new Date());
		if(expert.getFdSex()==null)
			expert.setFdSex("1");
		if(StringUtil.isNotNull(expert.getFdName())) {
			// 根据名称查询用户
			String whereBlock = "";
			//查询人员
			whereBlock = SysOrgHQLUtil.buildWhereBlock(8, "fd_name='"+expert.getFdName().replace("'", "''")+"'", "sysOrgPerson");
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(whereBlock);
			List list = sysOrgPersonService.findList(hqlInfo);
			if(list.isEmpty()) {
				throw new Exception("异常信息：找不到专家："+expert.getFdName()+",请确认专家是否已经在系统中存在.");
			}
			SysOrgPerson person = (SysOrgPerson)list.get(0);
			expert.setFdPerson(person);
		}
		update(modelObj);
		
	}
	@Override
	public KmsExpertType getExpertType(String categoryId) throws Exception{
		return (KmsExpertType)kmsExpertTypeService.findByPrimaryKey(categoryId);
	}
	
	/**
	 * Without fdCategoryId no model is prepared and null is returned; otherwise a new expert
	 * carries the looked-up type and an extend file path derived from that type.
	 */
	@Override
	protected IBaseModel initBizModelSetting(RequestContext request) throws Exception {
		String fdCategoryId = request.getParameter("fdCategoryId");
		if(StringUtil.isNull(fdCategoryId)){
			return null;
		}
		KmsExpertType kmsExpertType = getExpertType(fdCategoryId);
		KmsExpertInfo model = new KmsExpertInfo();
		model.setKmsExpertType(kmsExpertType);
		model.setExtendFilePath(SysPropertyUtil.getExtendFilePath(kmsExpertType));
		return model;
	}

	/**
	 * Shows the type's full category path as the form's type name.
	 */
	@Override
	protected void initCoreServiceFormSetting(IExtendForm form,
			IBaseModel model, RequestContext requestContext) throws Exception {
		KmsExpertInfoForm initForm = (KmsExpertInfoForm) form;
		KmsExpertInfo initModel = (KmsExpertInfo) model;
		initForm.setKmsExpertTypeName(SimpleCategoryUtil
				.getCategoryPathName(initModel.getKmsExpertType()));
	}

	/**
	 * Deletes the expert first, then removes every area row whose fdExpertId matches it; with no
	 * area rows it returns early.
	 */
	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		super.delete(modelObj);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsExpertArea.fdExpertId = :fdExpertId");
		hqlInfo.setParameter("fdExpertId", modelObj.getFdId());
		List<KmsExpertArea> areaList = kmsExpertAreaService.findList(hqlInfo);
		if(ArrayUtil.isEmpty(areaList)){
			return;
		}
		getBaseDao().getHibernateTemplate().deleteAll(areaList);
	}
}
