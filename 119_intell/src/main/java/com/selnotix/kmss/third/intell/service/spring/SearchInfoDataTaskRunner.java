/*
 * Pushes the search category tree and the list of searchable modules to an external service as
 * JSON, as one scheduled job. run reads category rows through mainDataIndexDao and turns each into
 * a CategoryInfoModel. fomartList and removeID then rewrite those models in place before they are
 * posted. The same processed list is handed to buildModelInfolist, so each module can be flagged
 * as having child categories. Both pushes are switched on separately by IntellConfig, and the
 * model push sees an empty category list when the category push is off. Everything runs inside one
 * new transaction that is rolled back on any exception.
 */
package com.selnotix.kmss.third.intell.service.spring;

import com.selnotix.kmss.sys.config.design.SysCfgHomePage;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchCategoryModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.third.intell.dao.IMainDataIndexDao;
import com.selnotix.kmss.third.intell.model.CateRequest;
import com.selnotix.kmss.third.intell.model.CategoryInfoModel;
import com.selnotix.kmss.third.intell.model.IntellConfig;
import com.selnotix.kmss.third.intell.model.ModelInfoModel;
import com.selnotix.kmss.third.intell.model.ModelRequest;
import com.selnotix.kmss.third.intell.service.ISearchInfoDataTask;
import com.selnotix.kmss.third.intell.util.HttpClientUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionStatus;

public class SearchInfoDataTaskRunner implements ISearchInfoDataTask {
	private static final Log logger = LogFactory
			.getLog(SearchInfoDataTaskRunner.class);
	/**
	 * Separator between the per-language parts of a stored multilingual category name, read by
	 * getCatName.
	 */
	private static final char ANSWER_SPLIT = (char) 0x1A;
	private static final String SYSTEMID = "ekp";// 系统标识 ekp

	/**
	 * Supplies the full-text-search category rows read by run; injected through the setter.
	 */
	private IMainDataIndexDao mainDataIndexDao;

	public IMainDataIndexDao getMainDataIndexDao() {
		return mainDataIndexDao;
	}

	public void setMainDataIndexDao(IMainDataIndexDao mainDataIndexDao) {
		this.mainDataIndexDao = mainDataIndexDao;
	}

	/**
	 * The category list must be built and processed before the model push, because
	 * buildModelInfolist reads its parentKey values. Failures from the DAO, config or HTTP calls
	 * are not rethrown: they roll back the transaction and are written to both the log and the job
	 * context.
	 */
	@Override
	public void run(SysQuartzJobContext context) {

		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			IntellConfig intellconf = new IntellConfig();
			String systemid = intellconf.getSystemName();
			// The flag compare ignores case, so "TRUE" also enables the pushes; any other value,
			// including null, skips both pushes but still commits.
			if ("true".equalsIgnoreCase(intellconf.getItEnabled())) {

				List<CategoryInfoModel> categoryInfoModels = new ArrayList<CategoryInfoModel>();
				// 推送category数据
				if ("true".equalsIgnoreCase(intellconf
						.getItCategoryInfoEnabled())) {
					String labcUrl = intellconf.getItDomain();
					String innerUrl = intellconf.getInnerItDomain();
					// A non-blank inner domain replaces the public one. The API path is then
					// appended as-is, so any slash between them must come from the configured
					// values.
					if (StringUtils.isNotBlank(innerUrl)) {
						labcUrl = innerUrl;
					}
					String categoryInfoModelUrl = labcUrl
							+ intellconf.getCategoryInfoApiUrl();
					context.logMessage("categoryInfoModelUrl:"
							+ categoryInfoModelUrl);

					// 查找所有分类
					List<SysFtsearchCategoryModel> categorylist = mainDataIndexDao
							.findAllCategory();
					for (SysFtsearchCategoryModel cateModel : categorylist) {
						CategoryInfoModel categoryInfoModel = new CategoryInfoModel();
						categoryInfoModel.setId(cateModel.getFdId());
						categoryInfoModel.setModelName(cateModel
								.getFdModuleName());
						categoryInfoModel
								.setParentKey(cateModel.getFdParentId());
						categoryInfoModel.setCategoryKey(cateModel
								.getFdCategoryInfoKey());
						categoryInfoModel.setCategoryDesc(cateModel
								.getFdCategoryInfo());
						categoryInfoModel.setSystemId(systemid);
						categoryInfoModels.add(categoryInfoModel);
					}

					// Order matters: fomartList turns parent ids into parent category keys, and
					// removeID then compares those keys to set hasChild. Swapping the calls would
					// compare keys against raw ids.
					categoryInfoModels = fomartList(categoryInfoModels);
					categoryInfoModels = removeID(categoryInfoModels);

					// An empty category table sends nothing, and the model push below then marks
					// every module as having no children.
					if (categoryInfoModels.size() > 0) {
						CateRequest caterequest = new CateRequest();
						caterequest.setSystemId(systemid);
						caterequest.setCategories(categoryInfoModels);
						JSONObject jsonObj = JSONObject.fromObject(caterequest);

						String categoryInf = sendPost(categoryInfoModelUrl,
								jsonObj);
						context.logMessage("categoryInfo result:" + categoryInf);
					}
				}

				// 推送modelinfo接口数据
				if ("true".equalsIgnoreCase(intellconf.getItModelInfoEnabled())) {
					String labcUrl = intellconf.getItDomain();
					String innerUrl = intellconf.getInnerItDomain();
					if (StringUtils.isNotBlank(innerUrl)) {
						labcUrl = innerUrl;
					}
					String modelInfoModelUrl = labcUrl
							+ intellconf.getModelInfoAipUrl();
					context.logMessage("modelInfoModelUrl:" + modelInfoModelUrl);

					List<ModelInfoModel> modelinfolist = new ArrayList();
					// When the category push is disabled, categoryInfoModels is still the empty
					// list, so hasChild is false for every module.
					modelinfolist = buildModelInfolist(categoryInfoModels,
							systemid);

					if (modelinfolist.size() > 0) {
						ModelRequest modelrequest = new ModelRequest();
						modelrequest.setSystemId(systemid);
						modelrequest.setModels(modelinfolist);
						JSONObject jsonObj = JSONObject.fromObject(modelrequest);

						String modelInf = sendPost(modelInfoModelUrl, jsonObj);
						context.logMessage("modelInfo result:" + modelInf);
					}

				}
			}

			TransactionUtils.commit(status);

		} catch (Exception e) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
			logger.error("同步数据失败", e);
			context.logError("同步数据失败", e);
		}
	}

	/**
	 * Builds one entry per module key of the full-text-search config. Each homepage key has "/"
	 * replaced by "." and is matched as a substring of the module name, e.g. "km/doc" matches
	 * "com.selnotix.kmss.km.doc.model.KmDocKnowledge". The loop does not stop at a match, so the
	 * last matching homepage sets the URL, suffixed with ".index".
	 */
	List<ModelInfoModel> buildModelInfolist(
			List<CategoryInfoModel> categorylist, String systemid) {
		List<ModelInfoModel> models = new ArrayList();

		Map<String, String> hasurlmodel = new HashMap<String, String>();
		SysConfigs sysConfigs = SysConfigs.getInstance();
		Map<Object, Object> map = sysConfigs.getHomePages();
		Set<Object> keySet = sysConfigs.getFtSearchs().keySet();
		for (Object object : keySet) {
			ModelInfoModel modelinfo = new ModelInfoModel();
			modelinfo.setSystemId(systemid);
			String modelName = object.toString();
			modelinfo.setModelName(modelName);
			String modelDesc = "";
			// The description is the localized text of the module's data-dictionary message key.
			modelDesc = ResourceUtil.getString(SysDataDict.getInstance()
					.getModel(modelName).getMessageKey());
			modelinfo.setModelDesc(modelDesc);
			// 添加模块的访问地址
			for (final Map.Entry<Object, Object> entry : map.entrySet()) {
				// Homepage entries without a key cannot form a prefix and are skipped.
				if (entry.getKey() == null) {
					continue;
				}
				SysCfgHomePage syshomePage = (SysCfgHomePage) entry.getValue();
				String urlPrefix = entry.getKey().toString().replace("/", ".");

				if (modelName.contains(urlPrefix)) {
					modelinfo.setModelName(modelName);
					modelinfo.setModelUrl(syshomePage.getUrlPrefix()
							+ ".index");

				}
			}

			// A module has children when some category's parentKey equals its model name, ignoring
			// case.
			modelinfo.setHasChild(hasChild(modelinfo.getModelName(),
					categorylist));
			models.add(modelinfo);
		}

		return models;
	}

	/**
	 * Mutates the list in place and returns the same list. Each description is reduced to one
	 * language by getCatName. parentKey is then swapped for the categoryKey of the entry whose id
	 * equals it; e.g. parent id "a1" pointing at the entry with id "a1" and key "news" becomes
	 * "news". If several ids match, the last one wins; if none match, the raw parent id stays.
	 */
	List<CategoryInfoModel> fomartList(List<CategoryInfoModel> list) {
		for (CategoryInfoModel cateModel : list) {
			cateModel.setCategoryDesc(getCatName(cateModel.getCategoryDesc()));

			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(cateModel.getParentKey())) {
					cateModel.setParentKey(list.get(i).getCategoryKey());
				}
			}
		}
		return list;
	}

	/**
	 * Expects parentKey already converted by fomartList. Clears each id and sets hasChild when any
	 * entry's parentKey equals this categoryKey, ignoring case. The returned list is new but holds
	 * the same objects.
	 */
	List<CategoryInfoModel> removeID(List<CategoryInfoModel> list) {
		List<CategoryInfoModel> returnlist = new ArrayList<CategoryInfoModel>();

		for (CategoryInfoModel cateModel : list) {
			cateModel.setId(null);
			cateModel.setHasChild(hasChild(cateModel.getCategoryKey(), list));
			returnlist.add(cateModel);
		}
		return returnlist;

	}

	/**
	 * With no separator the name is returned unchanged. Otherwise segments are scanned in stored
	 * order, and the first one whose tag equals the current locale country, the official language
	 * or "me", with text neither empty nor "null", wins. For example, with locale "en" and
	 * segments "fr-Note" then "en-Report", the result is "Report" unless "fr" is the official
	 * language. If nothing matches, the whole original string is returned.
	 */
	private String getCatName(String catename) {
		String catname = catename;
		String lang = SysLangUtil.getCurrentLocaleCountry();
		String offlang = SysLangUtil.getOfficialLang();

		// 多语言名称以 ANSWER_SPLIT 分隔，每段为 "语言-名称"
		if (catname.indexOf(ANSWER_SPLIT) != -1) {
			String[] tmpcat = catname.split(ANSWER_SPLIT + "");
			for (String tmp1 : tmpcat) {
				// Only the text between the first and second hyphen is kept, since split breaks on
				// every hyphen.
				String[] langstr = tmp1.split("-");
				if (langstr.length > 1) {
					catname = langstr[1];

					if (langstr[0].trim().toLowerCase()
							.equals(lang.toLowerCase())) {
						catname = langstr[1];
						if (!catname.equals("") && !catname.equals("null"))
							return catname;
					}
					// The official language is compared as returned, without lowercasing it,
					// unlike the locale country.
					if (langstr[0].trim().toLowerCase().equals(offlang)) {
						catname = langstr[1];
						if (!catname.equals("") && !catname.equals("null"))
							return catname;
					}

					if (langstr[0].trim().toLowerCase().equals("me")) {
						catname = langstr[1];
						if (!catname.equals("") && !catname.equals("null"))
							return catname;
					}

				}

			}
		} else {
			return catename;
		}

		return catename;

	}

	private List<String> getAllSearchModelName() throws Exception {
		Map ftsearches = com.selnotix.kmss.sys.config.design.SysConfigs
				.getInstance().getFtSearchs();
		List modelList = new ArrayList(ftsearches.keySet());
		return modelList;
	}

	/**
	 * Linear scan over the list. parentKey must be non-null because equalsIgnoreCase is called on
	 * it.
	 */
	private boolean hasChild(String parentKey, List<CategoryInfoModel> list) {
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			CategoryInfoModel categoryModel = (CategoryInfoModel) iterator
					.next();
			if (parentKey.equalsIgnoreCase(categoryModel.getParentKey())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * post 方式请求服务器
	 *
	 * @param url
	 *            请求地址
	 * @param jsonData
	 *            json 数据
	 *
	 * @return 服务器返回的字符串
	 *
	 * @throws Exception
	 */
	public static String sendPost(String url, JSONObject jsonData)
			throws Exception {
		Object result = null;
		if (url.toLowerCase().startsWith("https")) {
			result = HttpClientUtil.httpsPostData(url, jsonData);
		} else {
			result = HttpClientUtil.httpPostData(url, jsonData);

		}
		return (String) result;
	}

}
