/*
 * Builds the category navigation tree for published institution documents, turns it into JSON, and
 * stores it as a per-area cache record. getMainContent loads root categories and their direct
 * children in two queries, pairs them in memory and adds a document count to each from
 * getInstAmount. outContent turns that tree into a JSON array. updateKmInstitutionKnowledgePre
 * refreshes the matching cache records or, if there are none, creates one, and
 * getKmInstitutionKnowledgePre reads the content back. The class also serves the ten newest and
 * the ten most-read published documents.
 */
package com.selnotix.kmss.km.institution.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledgePre;
import com.selnotix.kmss.km.institution.model.KmInstitutionTemplate;
import com.selnotix.kmss.km.institution.model.KmInstitutionTemplatePreview;
import com.selnotix.kmss.km.institution.service.IKmInstitutionKnowledgePreService;
import com.selnotix.kmss.km.institution.service.IKmInstitutionKnowledgeService;
import com.selnotix.kmss.km.institution.service.IKmInstitutionTemplateService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 制度左侧导航缓存表 服务类
 * 
 */
public class KmInstitutionKnowledgePreServiceImp extends BaseServiceImp
		implements IKmInstitutionKnowledgePreService {

	/**
	 * Injected through the setters below; document lists and per-category counts are queried
	 * through this service.
	 */
	protected IKmInstitutionKnowledgeService kmInstitutionKnowledgeService;
	
	protected IKmInstitutionTemplateService kmInstitutionTemplateService;
	
	/**
	 * Used only by buildTmp, to load the current user's area entity for a new cache record.
	 */
	private ISysAuthAreaService sysAuthAreaService;

	public void setKmInstitutionKnowledgeService(
			IKmInstitutionKnowledgeService kmInstitutionKnowledgeService) {
		this.kmInstitutionKnowledgeService = kmInstitutionKnowledgeService;
	}
	
	public void setKmInstitutionTemplateService(
			IKmInstitutionTemplateService kmInstitutionTemplateService) {
		this.kmInstitutionTemplateService = kmInstitutionTemplateService;
	}
	
	public void setSysAuthAreaService(ISysAuthAreaService sysAuthAreaService) {
		this.sysAuthAreaService = sysAuthAreaService;
	}

	@Override
	public List<KmInstitutionKnowledge> getLatestInst() throws Exception {
		List<KmInstitutionKnowledge> lateseInstList = new ArrayList<KmInstitutionKnowledge>();
		int rowSize = 10;
		// 只查询已发布状态
		String whereBlock = "kmInstitutionKnowledge.docStatus='30'";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("kmInstitutionKnowledge.docPublishTime desc");
		// Page 1 with a row size of 10 gives at most the ten published documents with the latest
		// docPublishTime.
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowSize);
		lateseInstList = kmInstitutionKnowledgeService.findPage(hqlInfo)
				.getList();
		return lateseInstList;
	}

	@Override
	public List<KmInstitutionKnowledge> getHotInst() throws Exception {
		List<KmInstitutionKnowledge> hotInstList = new ArrayList<KmInstitutionKnowledge>();
		int rowSize = 10;
		// 只查询已发布状态
		String whereBlock = "kmInstitutionKnowledge.docStatus='30'";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		// Same query as getLatestInst, but ordered by docReadCount, so the ten most-read published
		// documents come back.
		hqlInfo.setOrderBy("kmInstitutionKnowledge.docReadCount desc");
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowSize);
		hotInstList = kmInstitutionKnowledgeService.findPage(hqlInfo)
				.getList();
		return hotInstList;
	}

	@Override
	public List<KmInstitutionTemplatePreview> getMainContent(String authAreaId) throws Exception {
		//查询一级分类
		HQLInfo firstHql = new HQLInfo();
		// Both queries in this method are limited to the given area and to category isolation, so
		// roots and children come from the same visible set.
		firstHql.setWhereBlock("kmInstitutionTemplate.hbmParent is null");
		firstHql.setOrderBy("kmInstitutionTemplate.fdOrder asc");//排序方式
		firstHql.setCheckParam(SysAuthConstant.CheckType.AreaSpecified,
				authAreaId);
		firstHql.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
		List<KmInstitutionTemplate> firstCategoryList = kmInstitutionTemplateService.findList(firstHql);
		
		//DTO封装
		List<KmInstitutionTemplatePreview> kmInstitutionTemplatePreviewList = 
				new ArrayList<KmInstitutionTemplatePreview>();
		
		HQLInfo secondHql = new HQLInfo();
		// 只查询一级分类下的二级分类
		secondHql
				.setWhereBlock("kmInstitutionTemplate.hbmParent.fdId in(select fdId from kmInstitutionTemplate where kmInstitutionTemplate.hbmParent.fdId is null)");
		secondHql.setOrderBy("kmInstitutionTemplate.fdOrder asc");// 排序方式
		secondHql.setCheckParam(SysAuthConstant.CheckType.AreaSpecified,
				authAreaId);
		secondHql.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
		List<KmInstitutionTemplate> secondCategoryList = kmInstitutionTemplateService
				.findList(secondHql);
		
		for (KmInstitutionTemplate kmInstitutionTemplate : firstCategoryList) {
			KmInstitutionTemplatePreview kmInstitutionTemplatePreview= 
					new KmInstitutionTemplatePreview();
			//一级标题
			kmInstitutionTemplatePreview.setTempName(kmInstitutionTemplate.getFdName());
			kmInstitutionTemplatePreview.setCategoryId(kmInstitutionTemplate.getFdId());
			// Each category costs one count query; 5 roots with 20 children run 25 count queries
			// on top of the two list queries.
			kmInstitutionTemplatePreview.setInstAmount(getInstAmount(kmInstitutionTemplate));
			List<KmInstitutionTemplatePreview> tempList = new ArrayList<KmInstitutionTemplatePreview>();
			// Each root scans the whole child list, so children keep the fdOrder sequence of the
			// second query.
			for (int i = 0; i < secondCategoryList.size(); i++) {
				KmInstitutionTemplate kmInstSecTemplate = secondCategoryList.get(i);
				if (kmInstSecTemplate.getHbmParent().getFdId()
						.equals(kmInstitutionTemplate.getFdId())) {
					KmInstitutionTemplatePreview kmInstSecTemplatePreview = 
							new KmInstitutionTemplatePreview();
					kmInstSecTemplatePreview.setTempName(kmInstSecTemplate.getFdName());
					kmInstSecTemplatePreview.setCategoryId(kmInstSecTemplate.getFdId());
					kmInstSecTemplatePreview.setInstAmount(getInstAmount(kmInstSecTemplate));
					tempList.add(kmInstSecTemplatePreview);
				}
			}
			kmInstitutionTemplatePreview.setTempList(tempList);
			// trAmount is the child count divided by 4, rounded up: 9 children give 9/4 = 2 plus 1
			// = 3, 8 give 2, and 0 give 0.
			kmInstitutionTemplatePreview.setTrAmount(tempList.size() % 4 == 0 ? tempList.size() / 4
					: tempList.size() / 4 + 1);
			kmInstitutionTemplatePreviewList.add(kmInstitutionTemplatePreview);
		}
		return kmInstitutionTemplatePreviewList;
	}

	@Override
	public List<KmInstitutionTemplatePreview> getMainContent() throws Exception {
		//查询一级分类
		HQLInfo firstHql = new HQLInfo();
		// Same build as the area-specific overload, but no AreaSpecified filter is set, and roots
		// are matched on hbmParent.fdId being null.
		firstHql.setWhereBlock("kmInstitutionTemplate.hbmParent.fdId is null");
		firstHql.setOrderBy("kmInstitutionTemplate.fdOrder asc");//排序方式
		firstHql.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
		List<KmInstitutionTemplate> firstCategoryList = kmInstitutionTemplateService.findList(firstHql);
		
		//DTO封装
		List<KmInstitutionTemplatePreview> kmInstitutionTemplatePreviewList = 
				new ArrayList<KmInstitutionTemplatePreview>();
		
		HQLInfo secondHql = new HQLInfo();
		// 只查询一级分类下的二级分类
		secondHql
				.setWhereBlock("kmInstitutionTemplate.hbmParent.fdId in(select fdId from kmInstitutionTemplate where kmInstitutionTemplate.hbmParent.fdId is null)");
		secondHql.setOrderBy("kmInstitutionTemplate.fdOrder asc");// 排序方式
		secondHql.setCheckParam(SysAuthConstant.CheckType.AreaIsolation, "category");
		List<KmInstitutionTemplate> secondCategoryList = kmInstitutionTemplateService
				.findList(secondHql);
		
		for (KmInstitutionTemplate kmInstitutionTemplate : firstCategoryList) {
			KmInstitutionTemplatePreview kmInstitutionTemplatePreview= 
					new KmInstitutionTemplatePreview();
			//一级标题
			kmInstitutionTemplatePreview.setTempName(kmInstitutionTemplate.getFdName());
			kmInstitutionTemplatePreview.setCategoryId(kmInstitutionTemplate.getFdId());
			kmInstitutionTemplatePreview.setInstAmount(getInstAmount(kmInstitutionTemplate));
			List<KmInstitutionTemplatePreview> tempList = new ArrayList<KmInstitutionTemplatePreview>();
			for (KmInstitutionTemplate kmInstSecTemplate : secondCategoryList) {
				if (kmInstSecTemplate.getHbmParent().getFdId()
						.equals(kmInstitutionTemplate.getFdId())) {
					KmInstitutionTemplatePreview kmInstSecTemplatePreview = 
							new KmInstitutionTemplatePreview();
					kmInstSecTemplatePreview.setTempName(kmInstSecTemplate.getFdName());
					kmInstSecTemplatePreview.setCategoryId(kmInstSecTemplate.getFdId());
					kmInstSecTemplatePreview.setInstAmount(getInstAmount(kmInstSecTemplate));
					tempList.add(kmInstSecTemplatePreview);
				}
			}
			kmInstitutionTemplatePreview.setTempList(tempList);
			kmInstitutionTemplatePreview.setTrAmount(tempList.size() % 4 == 0 ? tempList.size() / 4
					: tempList.size() / 4 + 1);
			kmInstitutionTemplatePreviewList.add(kmInstitutionTemplatePreview);
		}
		return kmInstitutionTemplatePreviewList;
	}

	@Override
	public List<KmInstitutionTemplate> getSecInstTemplateList(String categoryId)
			throws Exception {
		// 分类ID以参数绑定方式传入
		String sql = "kmInstitutionTemplate.hbmParent.fdId = :categoryId";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(sql);
		hqlInfo.setOrderBy("kmInstitutionTemplate.fdOrder asc");
		hqlInfo.setParameter("categoryId", categoryId);
		return kmInstitutionTemplateService
				.findList(hqlInfo);
	}
	
	/**
	 * Returns a map from template fdId to the number of documents with docIsNewVersion true and a
	 * docStatus starting with '3' whose template's hierarchy id starts with that template's
	 * hierarchy id. "first" limits the rows to root templates and "second" to children of roots;
	 * any other value sets no where block.
	 */
	public Map<String,Integer> getInstAmount(String firstOrsecond,String authAreaId) throws Exception{
		Map<String,Integer> map = new HashMap<String,Integer>();
		HQLInfo hqlInfo = new HQLInfo();
		// 统计当前分类或下级分类的有效制度(已发布且是最新版本)数量
		hqlInfo
				.setSelectBlock("kmInstitutionTemplate.fdId,(select count(*) from KmInstitutionKnowledge b " +
						"right join b.kmInstitutionTemplate a where " +
						"b.docIsNewVersion=:docIsNewVersion and b.docStatus like '3%' and substring(a.fdHierarchyId,1," +
						"length(kmInstitutionTemplate.fdHierarchyId)) = kmInstitutionTemplate.fdHierarchyId)");
		hqlInfo.setParameter("docIsNewVersion", true);
		if ("first".equals(firstOrsecond)) {
			// 只查询一级分类的数量
			hqlInfo.setWhereBlock("kmInstitutionTemplate.hbmParent.fdId is null");
		} else if ("second".equals(firstOrsecond)) {
			// 只查询二级分类的数量
			hqlInfo
					.setWhereBlock("kmInstitutionTemplate.hbmParent.fdId in(select k.fdId from KmInstitutionTemplate k where k.hbmParent.fdId is null)");
		}
		// 权限过滤条件
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
		SysAuthConstant.AreaCheck.YES);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaSpecified,
		authAreaId);
		// The query goes through the base DAO with a custom select block, so each row is an
		// Object[] of {fdId, count}.
		List ret = kmInstitutionTemplateService.getBaseDao().findList(
		hqlInfo);
		for (int i = 0; i < ret.size(); i++) {
			Object[] objs = (Object[]) ret.get(i);
			// A null count is stored as 0; the count is parsed from its string form, so any
			// numeric type the DAO returns is accepted.
			map.put(objs[0].toString(),objs[1] == null ? 0
					: Integer.parseInt(objs[1].toString()));
		}
		return map;
	}
	
	@Override
	public Integer getInstAmount(KmInstitutionTemplate kmInstitutionTemplate) throws Exception{
		// fdHierarchyId must be non-null, because its length is used to build the prefix test
		// below.
		String fdHierarchyId = kmInstitutionTemplate.getFdHierarchyId();
		HQLInfo hqlInfo = new HQLInfo();
		// 统计当前分类或下级分类的有效制度(已发布且是最新版本)数量
		hqlInfo.setSelectBlock("count(*)");
		hqlInfo.setFromBlock(" KmInstitutionKnowledge b ");
		hqlInfo.setJoinBlock(" right join b.kmInstitutionTemplate a ");
		// HQL substring is 1-based: with a hierarchy id 12 characters long, the first 12
		// characters of each template's hierarchy id are compared with it. The template itself and
		// any template whose id starts with it are counted.
		hqlInfo.setWhereBlock(new StringBuilder(" b.docIsNewVersion = :docIsNewVersion and ")
        .append("b.docStatus like '3%' and substring(a.fdHierarchyId,1,")
        .append(fdHierarchyId.length())
        .append(")='").append(fdHierarchyId).append("'")
        .toString());
		
		hqlInfo.setParameter("docIsNewVersion", true);
		// The count query yields one row, so element 0 is the total; a null value becomes 0.
		List list = kmInstitutionKnowledgeService.findValue(hqlInfo);
		Object ret = list.get(0);
		if (ret == null) {
			return 0;
		}
		return Integer.parseInt(ret.toString());
	}

	@Override
	public String updateKmInstitutionKnowledgePre() throws Exception {
		// The current user's area id limits which cache records are refreshed; if it is empty, no
		// area filter is set.
		String areaId = UserUtil.getKMSSUser().getAuthAreaId();
		HQLInfo hql = new HQLInfo();
		if (StringUtil.isNotNull(areaId)) {
			hql.setCheckParam(SysAuthConstant.CheckType.AreaSpecified, areaId);
		}
		List<KmInstitutionKnowledgePre> kmInstitutionKnowledgePreList = findList(
				hql);
		// If any records exist, each one is rebuilt for its own area and null is returned.
		// Otherwise a new record is created and its JSON is returned.
		if (kmInstitutionKnowledgePreList.size() > 0) {
			for (KmInstitutionKnowledgePre kmInstitutionKnowledgePre : kmInstitutionKnowledgePreList) {
				updateBuildTmp(kmInstitutionKnowledgePre);
			}
			return null;
		} else {
			return buildTmp();
		}
	}

	/**
	 * 更新导航缓存内容
	 * 
	 * @param pre
	 * @throws Exception
	 */
	private String updateBuildTmp(
			KmInstitutionKnowledgePre pre)
			throws Exception {
		// A record without an area passes null, so the tree is built through getMainContent(null).
		String fdPreContent = outContent(pre.getAuthArea() != null ? pre.getAuthArea().getFdId() : null);
		pre.setFdPreContent(fdPreContent);
		pre.setDocAlterTime(new Date());
		// Saves the regenerated JSON and the new alteration time to the existing record.
		update(pre);
		return fdPreContent.toString();
	}

	/**
	 * 新建导航缓存记录
	 * 
	 * @throws Exception
	 */
	private String buildTmp() throws Exception {
		// Builds content for the current user's area; the same id is looked up again below to
		// attach the area entity.
		String areaId = UserUtil.getKMSSUser().getAuthAreaId();
		String fdPreContent = outContent(areaId);
		KmInstitutionKnowledgePre pre = new KmInstitutionKnowledgePre();
		pre.setFdPreContent(fdPreContent);
		pre.setDocAlterTime(new Date());
		// pre is always a fresh KmInstitutionKnowledgePre, so this branch runs exactly when that
		// class implements ISysAuthAreaModel.
		if(pre instanceof ISysAuthAreaModel){
			KMSSUser user = UserUtil.getKMSSUser();
			SysAuthArea authArea =  (SysAuthArea) sysAuthAreaService.findByPrimaryKey(user.getAuthAreaId());
			pre.setAuthArea(authArea);
		}
		// Saves a new cache record; a later updateKmInstitutionKnowledgePre call for this area
		// will refresh it instead of creating another.
		add(pre);
		return fdPreContent.toString();
	}
	
	
	public String outContent(String authAreaId) throws Exception{
		// Each root turns into an object like
		// {"text":name,"count":"(12)","id":categoryId,"href":"/km/institution?categoryId=…","children":[…]}.
		// The children share the same shape but have no children key.
		List<KmInstitutionTemplatePreview> kmInstitutionTemplatePreviewList = getMainContent(authAreaId);
		JSONArray array1 = new JSONArray();
		for (KmInstitutionTemplatePreview p1 : kmInstitutionTemplatePreviewList) {
			JSONObject obj1 = new JSONObject();
			obj1.put("text", p1.getTempName());
			// count is sent as a string in parentheses, not as a number; an amount of 0 becomes
			// "(0)".
			obj1.put("count", new StringBuilder("(").append(p1.getInstAmount()).append(")").toString());
			obj1.put("id", p1.getCategoryId());
			obj1.put("href", new StringBuilder("/km/institution?categoryId=").append(p1.getCategoryId()).toString());
			JSONArray array2 = new JSONArray();
			for (KmInstitutionTemplatePreview p2 : p1.getTempList()) {
				JSONObject obj2 = new JSONObject();
				obj2.put("text", p2.getTempName());
				obj2.put("count", new StringBuilder("(").append(p2.getInstAmount()).append(")").toString());
				obj2.put("id", p2.getCategoryId());
				obj2.put("href", new StringBuilder("/km/institution?categoryId=").append(p2.getCategoryId()).toString());
				array2.add(obj2);
			}
			// children is always set, as an empty array when a root has no subcategories.
			obj1.put("children", array2);
			array1.add(obj1);
		}
		return array1.toString();
	}

	/**
	 * 返回导航缓存内容
	 * @throws Exception 
	 */
	@Override
	public String getKmInstitutionKnowledgePre() throws Exception {
		String fdPreContent = null;
		List<KmInstitutionKnowledgePre> kmInstitutionKnowledgePreList = 
				new ArrayList<KmInstitutionKnowledgePre>();
		HQLInfo hql = new HQLInfo();
		// Records are filtered by the area check, so only cache entries visible in the user's area
		// are read.
		hql.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
		SysAuthConstant.AreaCheck.YES);
		kmInstitutionKnowledgePreList = findList(hql);
		// Only the first record's content is returned, in the order findList gives with no order
		// set; with no records, null is returned.
		if(!kmInstitutionKnowledgePreList.isEmpty()){
			fdPreContent = kmInstitutionKnowledgePreList.get(0).getFdPreContent();
		}
		return fdPreContent;
	}
}
