/*
 * Service for supervision templates: it builds new templates from a request, looks templates up by
 * category, hierarchy prefix or property, and narrows generic queries to available type "10"
 * templates. It also builds JSON trees and per-category counts for views. These combine category
 * lists from the category service with main supervision documents fetched per template through the
 * main-document service. As an application listener it reacts to events whose source is a
 * template, reloading that template and writing a view URL into the event's parameter map.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.event.Event_Common;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTempletService;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationListener;

public class KmSuperviseTempletServiceImp extends ExtendDataServiceImp implements
		IKmSuperviseTempletService, ApplicationListener<Event_Common> {

	private static Log logger = LogFactory.getLog(KmSuperviseTempletServiceImp.class);

	/**
	 * Supplies the current user's concerned documents and the documents attached to each template;
	 * the tree and count builders depend on it.
	 */
	private IKmSuperviseMainService kmSuperviseMainService;

	public void setKmSuperviseMainService(
			IKmSuperviseMainService kmSuperviseMainService) {
		this.kmSuperviseMainService = kmSuperviseMainService;
	}

	/**
	 * Lists the categories registered for this service's model name; those lists drive getAllTree
	 * and getCount.
	 */
	private ISysCategoryMainService sysCategoryMainService;

	public void setSysCategoryMainService(
			ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	/***
	 * 将表单的数据转换到实体中
	 *
	 * @param form
	 *            用户提交的表单数据内容
	 * @param model
	 *            需要存放表单内容的实体
	 * @param context
	 *            转换上下文
	 * @return 返回一个转换后的实体
	 */
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		// The base class does the field mapping, and the model it returns is passed back
		// unchanged.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof KmSuperviseTemplet) {
			@SuppressWarnings("unused")
			KmSuperviseTemplet kmSuperviseTemplet = (KmSuperviseTemplet) model;
		}
		return model;
	}

	/**
	 * 初始化实体的设置信息
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		KmSuperviseTemplet kmSuperviseTemplet = new KmSuperviseTemplet();
		// A new template starts with the current time, the available flag set and the current user
		// as creator; these defaults are set before the request values are applied.
		kmSuperviseTemplet.setDocCreateTime(new Date());
		kmSuperviseTemplet.setFdIsAvailable(Boolean.valueOf("true"));
		kmSuperviseTemplet.setDocCreator(UserUtil.getUser());
		KmSuperviseUtil.initModelFromRequest(kmSuperviseTemplet, requestContext);
		return kmSuperviseTemplet;
	}

	/**
	 * CoreService表单校验数据
	 *
	 * @param model
	 *            数据实体
	 */
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		KmSuperviseTemplet kmSuperviseTemplet = (KmSuperviseTemplet) model;
	}

	// 通过分类查找模板
	@Override
	public List<KmSuperviseTemplet> findByDocCategory(SysCategoryMain docCategory)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmSuperviseTemplet.docCategory.fdId=:fdId");
		// The category must be non-null; only templates attached directly to that category match,
		// not those in its subcategories.
		hqlInfo.setParameter("fdId", docCategory.getFdId());
		return findList(hqlInfo);
	}

	// 通过分类层级id查找模板
	public List<KmSuperviseTemplet> findByHierarchyId(String hierarchyId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmSuperviseTemplet.docCategory.fdHierarchyId like :fdHierarchyId");
		// Appending % makes this a prefix match, so templates of every category whose hierarchy id
		// begins with the given one are returned; a null id becomes the prefix "null%".
		hqlInfo.setParameter("fdHierarchyId", hierarchyId + "%");
		return findList(hqlInfo);
	}


	@Override
	public List<KmSuperviseTemplet> findByDocProperties(
			SysCategoryProperty docProperties) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Matches templates whose property reference has the given property's id.
		hqlInfo.setWhereBlock("kmSuperviseTemplet.docProperties.fdId=:fdId");
		hqlInfo.setParameter("fdId", docProperties.getFdId());
		return findList(hqlInfo);
	}
	
	@Override
	/**
	 * 查询模板时只取全局公共类型(10)且可用(或未设置可用状态)的数据
	 */
	public List findValue(HQLInfo hqlInfo) throws Exception {
		// The filter applies when no model name is set or the name contains KmSuperviseTemplet;
		// queries on other models pass through unchanged.
		if(StringUtil.isNull(hqlInfo.getModelName()) ||
				hqlInfo.getModelName().contains("KmSuperviseTemplet")){
	        String whereBlock = hqlInfo.getWhereBlock();
	        // An existing where block is kept and the conditions are ANDed after it; otherwise
	        // they become the whole where block. The HQLInfo passed in is modified in place.
	        if(StringUtil.isNotNull(whereBlock)){
	        	hqlInfo.setWhereBlock(whereBlock
	        			+ " and ( kmSuperviseTemplet.fdType = :fdType) "
	        			+ " and (kmSuperviseTemplet.fdIsAvailable = :fdIsAvailable or kmSuperviseTemplet.fdIsAvailable is null)");
	        }else{
	        	hqlInfo.setWhereBlock("  ( kmSuperviseTemplet.fdType = :fdType) "
	        			+ " and (kmSuperviseTemplet.fdIsAvailable = :fdIsAvailable or kmSuperviseTemplet.fdIsAvailable is null)");
	        }
	        hqlInfo.setParameter("fdType", "10");
	        // A null availability flag counts as available, so only rows explicitly marked
	        // unavailable are dropped.
	        hqlInfo.setParameter("fdIsAvailable", true);
	    }
		return super.findValue(hqlInfo);
	}

	//获取我关注的督办
	@Override
	public JSONObject getMyConcernTree() throws Exception {
		JSONObject root = new JSONObject();

		List<KmSuperviseMain> myConcern = kmSuperviseMainService.findMyConcern();

		// Counts concerned documents per template; e.g. three documents, two on template A and one
		// on B, give A→2 and B→1.
		Map<KmSuperviseTemplet, Integer> tempMap = new HashMap<KmSuperviseTemplet, Integer>();
		for (KmSuperviseMain main : myConcern) {
			KmSuperviseTemplet templet = main.getDocTemplate();
			if (tempMap.containsKey(templet)) {
				tempMap.put(templet, tempMap.get(templet) + 1);
			} else {
				tempMap.put(templet, 1);
			}
		}

		// The root total is the sum of the per-template counts; in the example above the children
		// read "A (2)" and "B (1)" and the root shows 3.
		int allCount = 0;
		JSONArray rtnArr = new JSONArray();
		Set<KmSuperviseTemplet> keys = tempMap.keySet();
		for (KmSuperviseTemplet key : keys) {
			JSONObject obj = new JSONObject();
			allCount += tempMap.get(key);
			obj.put("id", key.getFdId());
			obj.put("text", key.getFdName() + " (" + tempMap.get(key) + ") ");
			rtnArr.add(obj);
		}
		root.put("text", "我关注的督办 (" + allCount + ") ");
		root.put("id", "concernRoot");
		root.put("children", rtnArr);
		return root;
	}

	@Override
	public JSONObject getAllTree() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Loads every category of this model, nested ones included and unordered, whereas getCount
		// takes only top-level ones.
		String whereBlock = "sysCategoryMain.fdModelName=:modelname";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("modelname", this.getBaseDao().getModelName());
		List<SysCategoryMain> categorys = sysCategoryMainService.findList(hqlInfo);

		int allSize = 0;
		JSONArray categoryArr = new JSONArray();
		for (SysCategoryMain category : categorys) {
			int categorySize = 0;
			JSONArray tempArr = new JSONArray();
			// Only templates attached directly to this category are counted, so a parent's count
			// leaves out its subcategories' templates.
			List<KmSuperviseTemplet> templets = findByDocCategory(category);
			for (KmSuperviseTemplet template : templets) {
				// Only type "10" templates are listed; templates of other types are skipped and
				// add nothing to the counts.
				if (StringUtil.isNotNull(template.getFdType()) && template.getFdType().equals("10")) {
					List<KmSuperviseMain> mains = kmSuperviseMainService
							.findByDocTemplate(template);
					categorySize += mains.size();
					JSONObject obj = new JSONObject();
					obj.put("id", template.getFdId());
					obj.put("text", template.getFdName() + " (" + mains.size()
							+ ") ");
					tempArr.add(obj);
				}
			}
			JSONObject obj = new JSONObject();
			obj.put("id", category.getFdId());
			// A category with no type "10" templates still appears, with a count of 0 and an empty
			// children array.
			obj.put("text", category.getFdName() + " (" + categorySize + ") ");
			obj.put("children", tempArr);
			categoryArr.add(obj);
			// The root total is the sum of every category's document count.
			allSize += categorySize;
		}
		JSONObject allRoot = new JSONObject();
		allRoot.put("id", "allRoot");
		allRoot.put("text", "所有督办类型 (" + allSize + ") ");
		allRoot.put("children", categoryArr);
		return allRoot;
	}

	@Override
	public JSONArray getCount(String status) throws Exception {
		JSONArray rtnArr = new JSONArray();
		Date current = new Date(); // 当前日期
		HQLInfo hqlInfo = new HQLInfo();
		// Only top-level categories are taken, in ascending fdOrder, because that order decides
		// which categories are shown individually.
		String whereBlock = "sysCategoryMain.fdModelName=:modelname and sysCategoryMain.hbmParent is null";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("modelname", this.getBaseDao().getModelName());
		hqlInfo.setOrderBy("sysCategoryMain.fdOrder asc");
		List<SysCategoryMain> categorys = sysCategoryMainService.findList(hqlInfo);

		// With more than eight categories, the first seven get their own entries and the rest are
		// merged into one "其它" entry; e.g. ten categories yield seven plus one, eight entries in
		// all. With eight or fewer, each category gets its own entry.
		if (categorys != null && categorys.size() > 8) {
			for (int i = 0; i < 7; i++) {
				SysCategoryMain category = categorys.get(i);
				int categorySize = 0;
				int count = 0;

				// The prefix search pulls in the templates of the whole subtree, so a top-level
				// entry also counts the documents of its subcategories.
				List<KmSuperviseTemplet> templets = findByHierarchyId(category.getFdHierarchyId());
				for (KmSuperviseTemplet template : templets) {
					if (StringUtil.isNotNull(template.getFdType()) && template.getFdType().equals("10")) {
						List<KmSuperviseMain> mains = kmSuperviseMainService
								.findByDocTemplate(template);
						categorySize += mains.size();
						for (KmSuperviseMain kmSuperviseMain : mains) {
							String fdStatus = kmSuperviseMain.getFdStatus();
							Date start = kmSuperviseMain.getFdStartTime();
							// count takes only documents whose status equals the requested one and
							// whose start time is before now; documents with no start time are
							// skipped. status must be non-null because equals is called on it.
							// allCount counts every document regardless of status.
							if (start != null && start.getTime() < current.getTime() && status.equals(fdStatus)) {
								count++;
							}
						}
					}
				}
				JSONObject obj = new JSONObject();
				obj.put("allCount", categorySize);
				obj.put("templateName", category.getFdName());
				obj.put("count", count);
				obj.put("status", status);
				obj.put("href", "/km/supervise/mobile/filter_all.jsp?cateId="
						+ category.getFdId() + "&status=" + status);
				rtnArr.add(obj);
			}

			// 其余分类合并统计为“其它”
			int otherCount = 0;
			int otherAllCount = 0;
			// Index 7 onward covers every category not shown individually; their totals are pooled
			// under the same rules as above.
			for (int i = 7; i < categorys.size(); i++) {
				SysCategoryMain category = categorys.get(i);
				List<KmSuperviseTemplet> templets = findByHierarchyId(category.getFdHierarchyId());
				for (KmSuperviseTemplet template : templets) {
					if (StringUtil.isNotNull(template.getFdType()) && template.getFdType().equals("10")) {
						List<KmSuperviseMain> mains = kmSuperviseMainService
								.findByDocTemplate(template);
						otherAllCount += mains.size();
						for (KmSuperviseMain kmSuperviseMain : mains) {
							String fdStatus = kmSuperviseMain.getFdStatus();
							Date start = kmSuperviseMain.getFdStartTime();
							if (start != null && start.getTime() < current.getTime() && status.equals(fdStatus)) {
								otherCount++;
							}
						}
					}
				}
			}
			JSONObject obj = new JSONObject();
			obj.put("allCount", otherAllCount);
			obj.put("templateName", "其它");
			obj.put("count", otherCount);
			obj.put("status", status);
			// The merged entry's link carries an empty category id.
			obj.put("href", "/km/supervise/mobile/filter_all.jsp?cateId=&status="
					+ status);
			rtnArr.add(obj);
		} else {
			// Each top-level category gets the same per-category computation as in the branch
			// above.
			for (SysCategoryMain category : categorys) {
				int categorySize = 0;
				int count = 0;

				List<KmSuperviseTemplet> templets = findByHierarchyId(category.getFdHierarchyId());
				for (KmSuperviseTemplet template : templets) {
					if (StringUtil.isNotNull(template.getFdType()) && template.getFdType().equals("10")) {
						List<KmSuperviseMain> mains = kmSuperviseMainService
								.findByDocTemplate(template);
						categorySize += mains.size();
						for (KmSuperviseMain kmSuperviseMain : mains) {
							String fdStatus = kmSuperviseMain.getFdStatus();
							Date start = kmSuperviseMain.getFdStartTime();
							if (start != null && start.getTime() < current.getTime() && status.equals(fdStatus)) {
								count++;
							}
						}
					}
				}
				JSONObject obj = new JSONObject();
				obj.put("allCount", categorySize);
				obj.put("templateName", category.getFdName());
				obj.put("count", count);
				obj.put("status", status);
				obj.put("href", "/km/supervise/mobile/filter_all.jsp?cateId="
						+ category.getFdId() + "&status=" + status);
				rtnArr.add(obj);
			}
		}
		return rtnArr;
	}

	@Override
	public void onApplicationEvent(Event_Common event) {
		try {
			// Events from any other source are ignored.
			if (event.getSource() instanceof KmSuperviseTemplet) {
				Map params = event.getParams();
				// The template is reloaded by the source's id; if no stored template is found,
				// nothing is written.
				KmSuperviseTemplet superviseTemplet = (KmSuperviseTemplet) this
						.findByPrimaryKey(((KmSuperviseTemplet) event.getSource())
								.getFdId());
				if (superviseTemplet != null) {
					String fdType = superviseTemplet.getFdType();
					SysDictModel model = SysDataDict.getInstance().getModel(
							KmSuperviseTemplet.class.getName());
					// The dictionary URL of the template model gets an fdKey chosen by template
					// type: "10" and "70" share one key, "20" to "60" each have their own, and any
					// other type adds no fdKey.
					String url = model.getUrl();
					// 根据模板类型拼接对应的fdKey
					if ("10".equals(fdType)
							|| "70".equals(fdType)) {
						url += "&fdKey=kmSuperviseMain";
					} else if ("20".equals(fdType)) {
						url += "&fdKey=kmSuperviseMakePlan";
					} else if ("30".equals(fdType)) {
						url += "&fdKey=kmSuperviseFeedback";
					} else if ("40".equals(fdType)) {
						url += "&fdKey=kmSuperviseStage";
					} else if ("50".equals(fdType)) {
						url += "&fdKey=kmSuperviseTermination";
					} else if ("60".equals(fdType)) {
						url += "&fdKey=kmSuperviseSetup";
					}

					// Each ${fdId} placeholder in the URL is replaced with the template id.
					url = url.replace("${fdId}",
							superviseTemplet.getFdId());
					// The URL is written into the event's parameter map, which is assumed to be
					// non-null and writable.
					params.put("url", url);
				}
			}
		} catch (Exception e) {
			// Any exception, including one from a missing dictionary entry, is logged and not
			// rethrown.
			logger.error("处理逻辑失败：", e);
		}

	}
}
