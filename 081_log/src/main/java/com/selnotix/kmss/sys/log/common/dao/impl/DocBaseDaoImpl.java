/*
 * Provides generic Elasticsearch document access over HTTP for a log document type T: lookup by id
 * or id list, create, partial update and delete of single documents or bulk batches, and paged or
 * scroll searches. Single-document requests build an endpoint of index, type and id, where the
 * type is T's class name, and send it through ElasticHttpUtil; the JestResult success flag becomes
 * the return value. Write methods come in pairs, and the Refresh variant appends ?refresh so the
 * change is searchable at once. Search responses become PageLogExtend pages, and the typed search
 * converts their source maps back into T.
 */
package com.selnotix.kmss.sys.log.common.dao.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.log.common.PageLogExtend;
import com.selnotix.kmss.sys.log.common.dao.IDocBaseDao;
import com.selnotix.kmss.sys.log.common.model.BaseDoc;
import com.selnotix.kmss.sys.log.util.F;
import com.selnotix.kmss.sys.log.util.elastic.ElasticHttpUtil;
import com.selnotix.kmss.sys.log.util.elastic.ElasticQueryBuilders;
import com.selnotix.kmss.sys.log.util.elastic.ElasticUtil;
import com.selnotix.kmss.sys.log.util.elastic.GenericsUtils;
import com.selnotix.kmss.sys.log.util.elastic.JestResult;
import com.selnotix.kmss.sys.log.util.elastic.SearchSourceBuilders;
import com.selnotix.kmss.sys.log.util.http.HttpUtil;
import com.runqian.base4.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日志基础dao
 * 
 * @param <T>
 *            继承日志对象
 */

public abstract class DocBaseDaoImpl<T extends BaseDoc>
		implements IDocBaseDao<T> {
	protected static Log log = LogFactory.getLog(DocBaseDaoImpl.class);

	/** 泛型的实际类型 **/
	private Class<T> classes = GenericsUtils.getSuperClassGenricType(getClass());
	/** 分页深度达到该条数时改用滚动查询 **/
	public static final int RECALLS_NUM = 1000 * 10;
	/** 滚动查询参数模板 **/
	public static final String SCROLL_PARAM_TEMPLATE = "{\"scroll\":\"%s\",\"scroll_id\":\"%s\"}";
	/** 滚动查询保持时间 **/
	public static final String SCROLL_TIME = "1m";

	@Override
	public T findById(String index, String id) {
		// Stays null when the request fails, the body is blank or the body has no _source, so a
		// missing document yields null.
		T t = null;
		Objects.requireNonNull(index, "findById: index不能为空");
		Objects.requireNonNull(id, "findById: id不能为空");
		// Endpoint shape is index/type/id, for example logs/com.x.Log/abc, with the type taken
		// from getType.
		String endpoint = index + "/" + getType() + "/" + id;
		// 执行请求
		JestResult result = ElasticHttpUtil.respIsOk(
				HttpUtil.HttpOption.GET, endpoint, null);
		if (result.getIsSucceeded()) {
			String jsonStr = result.getJsonString();
			if (StringUtils.isNotBlank(jsonStr)) {
				JSONObject json = JSONObject.parseObject(jsonStr);
				// _source holds the stored document, which fastjson maps onto the resolved class
				// of T.
				if (json != null && json.containsKey("_source")) {
					t = JSONObject.toJavaObject(json.getJSONObject("_source"),
							classes);
				}
			}
		}
		return t;
	}

	@Override
	public List<T> findByIds(String index, List<String> ids) {
		return findByIdsIncFields(index, ids, null, null);
	}

	@Override
	public List<T> findByIdsExcFields(String index, List<String> ids,
			String... fields) {
		return findByIdsIncFields(index, ids, null, fields);
	}

	@Override
	public List<T> findByIdsIncFields(String index, List<String> ids,
			String... fields) {
		return findByIdsIncFields(index, ids, fields, null);
	}

	@Override
	public List<T> findByIdsIncFields(String index, List<String> ids,
			String[] incFields, String[] excFields) {
		Objects.requireNonNull(index, "findByIds: index不能为空");
		Objects.requireNonNull(ids, "findByIds: id不能为空");
		SearchSourceBuilders search = new SearchSourceBuilders();
		// Each id becomes a should term clause on fdId, so a document matching any of the ids is
		// returned; three ids give three clauses.
		for (String id : ids) {
			search.should(ElasticQueryBuilders.term("fdId", id));
		}
		if (incFields != null && incFields.length > 0) {
			search.includesSource(incFields);
		}
		if (excFields != null && excFields.length > 0) {
			search.excludesSource(excFields);
		}
		search.from(1);
		// Page size equals the id count so all matches fit in one page.
		search.size(ids.size());
		PageLogExtend page = search(index, search.build(), 0, ids.size());
		if (page != null && page.getList() != null) {
			return page.getList();
		}
		// Null rather than an empty list when the search produced no list.
		return null;
	}

	@Override
	public Boolean add(String index, T obj) {
		return add(index, false, obj);
	}

	@Override
	public Boolean addRefresh(String index, T obj) {
		return add(index, true, obj);
	}

	/**
	 * refresh must be non-null because getRefreshUrl unboxes it. The id comes from fdId, so a PUT
	 * with an existing id replaces the stored document.
	 */
	public Boolean add(String index, Boolean refresh, T obj) {
		Objects.requireNonNull(index, "add:index不能为空");
		Objects.requireNonNull(obj, "add:jsonParam不能为空");
		Objects.requireNonNull(obj.getFdId(), "add:id不能为空");
		String endpoint = index + "/" + getType() + "/" + obj.getFdId();
		endpoint = this.getRefreshUrl(endpoint, refresh);
		// Unlike the other writes, this call goes through responseIsOk with 201 passed as an extra
		// argument.
		JestResult result = ElasticHttpUtil.responseIsOk(HttpUtil.HttpOption.PUT, endpoint,
				JSONObject.toJSONString(obj), 201);
		if (log.isDebugEnabled()) {
			log.debug("add:" + result.getJsonString());
		}
		return result.getIsSucceeded();
	}

	@Override
	public Boolean addBatch(String index, List<T> list) {
		return addBatch(index, false, list);
	}

	@Override
	public Boolean addBatchRefresh(String index, List<T> list) {
		return addBatch(index, true, list);
	}

	public Boolean addBatch(String index, Boolean refresh, List<T> list) {
		StringBuilder builder = new StringBuilder();
		// Builds the newline-delimited bulk body: a create action line carrying the id, then the
		// source line. Two documents give four lines, and the bulk API needs the final newline.
		for (BaseDoc sysLog : list) {
			builder.append("{ \"create\":{\"_id\":\"" + sysLog.getFdId() + "\" }}")
					.append("\n");
			builder.append(JSONObject.toJSONString(sysLog)).append("\n");
		}
		// Index and type are in the URL, so action lines need only _id. Per-item results are not
		// inspected here, unlike docBluk.
		String endpoint = index + "/" + getType() + "/" + "_bulk";
		endpoint = this.getRefreshUrl(endpoint, refresh);
		JestResult jestResult = ElasticHttpUtil.respIsOk(HttpUtil.HttpOption.PUT, endpoint, builder.toString());
		return jestResult.getIsSucceeded();

	}

	@Override
	public Boolean update(String index, T obj) {
		return update(index, false, obj);
	}

	@Override
	public Boolean updateRefresh(String index, T obj) {
		return update(index, true, obj);
	}

	public Boolean update(String index, Boolean refresh, T obj) {
		Objects.requireNonNull(index, "update:index不能为空");
		Objects.requireNonNull(obj, "update:jsonParam不能为空");
		Objects.requireNonNull(obj.getFdId(), "update:fdId不能为空");

		String endpoint = index + "/" + getType() + "/" + obj.getFdId()
				+ "/_update";
		endpoint = this.getRefreshUrl(endpoint, refresh);
		JSONObject jsonObject = new JSONObject();
		// Wrapping in doc makes this a partial update: only fields present in the serialized
		// object are merged into the stored document.
		jsonObject.put("doc", obj);
		JestResult result = ElasticHttpUtil.respIsOk(HttpUtil.HttpOption.POST, endpoint, jsonObject.toJSONString());
		return result.getIsSucceeded();

	}

	@Override
	public Boolean updateBatch(String index, List<T> list) {
		return updateBatch(index, false, list);

	}

	@Override
	public Boolean updateBatchRefresh(String index, List<T> list) {
		return updateBatch(index, true, list);
	}

	public Boolean updateBatch(String index, Boolean refresh, List<T> list) {
		Objects.requireNonNull(index, "updateBatch:index不能为空");
		Objects.requireNonNull(list, "updateBatch:list不能为空");
		String endpoint = index + "/" + getType() + "/" + "_bulk";
		endpoint = this.getRefreshUrl(endpoint, refresh);
		StringBuilder builder = new StringBuilder();
		// Same two-line bulk layout as addBatch, but with an update action and a doc wrapper per
		// item.
		for (BaseDoc sysLog : list) {
			builder.append("{ \"update\":{\"_id\":\"" + sysLog.getFdId() + "\" }}")
					.append("\n");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("doc", sysLog);
			builder.append(JSONObject.toJSONString(jsonObject)).append("\n");
		}

		JestResult result = ElasticHttpUtil.respIsOk(HttpUtil.HttpOption.POST, endpoint, builder.toString());
		if (log.isDebugEnabled()) {
			log.debug("updateBatch:" + result.getJsonString());
		}
		return result.getIsSucceeded();

	}

	@Override
	public Boolean delete(String index, String id) {
		return delete(index, false, id);
	}

	@Override
	public Boolean deleteRefresh(String index, String id) {
		return delete(index, true, id);
	}

	public Boolean delete(String index, Boolean refresh, String id) {
		Objects.requireNonNull(index, "delete:index不能为空");
		Objects.requireNonNull(id, "delete:id不能为空");
		String endpoint = index + "/" + getType() + "/" + id;
		endpoint = this.getRefreshUrl(endpoint, refresh);

		JestResult result = ElasticHttpUtil.respIsOk(HttpUtil.HttpOption.DELETE, endpoint, null);
		if (log.isDebugEnabled()) {
			log.debug("delete:" + result.getJsonString());
		}
		return result.getIsSucceeded();

	}

	@Override
	public PageLogExtend searchJSONArray(String index, String queryParam,
			Integer pageno, Integer rowsize) {
		return searchJSONArray(index, queryParam, pageno, rowsize, false, null);

	}

	@Override
	public PageLogExtend search(SearchSourceBuilders searchSourceBuilders) {
		// Index, paging, scan flag and scroll id all come from the builder, so this is the only
		// public path that enables scan or continues a scroll.
		return this.search(searchSourceBuilders.getIndex(), searchSourceBuilders.build(),
				searchSourceBuilders.getFrom(), searchSourceBuilders.getSize(),
				searchSourceBuilders.getScan(),
				searchSourceBuilders.getScrollId());
	}

	private PageLogExtend searchJSONArray(String index, String queryParam,
			Integer pageno, Integer rowsize, Boolean scan, String scrollId) {
		Objects.requireNonNull(index, "search:index不能为空");
		Objects.requireNonNull(pageno, "search:pageno不能为空");
		Objects.requireNonNull(rowsize, "search:rowsize不能为空");
		JestResult jestResult = null;
		JSONObject scrollResult;
		String rsScollId = null;
		// Type segment is the class name, matching getType.
		String endpoint = index + "/" + classes.getName() + "/_search";
		// 分页深度达到RECALLS_NUM时改用滚动查询
		// scan直接滚动方式，进行查询
		if (scan || (pageno * rowsize) >= RECALLS_NUM) {
			JSONObject jsonObject = null;
			if (StringUtils.isNotBlank(queryParam)) {
				jsonObject = JSONObject.parseObject(queryParam);
				// Elasticsearch rejects from in a scroll context, so it is removed before the
				// scroll requests.
				if (jsonObject.containsKey("from")) {
					jsonObject.remove("from");
					queryParam = jsonObject.toJSONString();
				}
			}
			// Without scan, the loop issues pageno requests. The first opens a scroll context kept
			// for SCROLL_TIME, each later request fetches the next batch by scroll id, and the
			// last response becomes the page; pageno 3 means one search plus two scroll calls.
			// With scan, the condition stays true and the break below ends the loop after one
			// request, which continues a given scrollId or opens a new scroll.
			for (int i = 0; scan || i < pageno; i++) {
				if (StringUtils.isNotBlank(scrollId)) {

					String scrollBody = String.format(SCROLL_PARAM_TEMPLATE,
							SCROLL_TIME, scrollId);
					jestResult = ElasticHttpUtil.respIsOk(HttpUtil.HttpOption.POST,
							"_search/scroll", scrollBody);
				} else {
					jestResult = ElasticHttpUtil
							.respIsOk(HttpUtil.HttpOption.POST, endpoint + "?scroll=" + SCROLL_TIME,
									queryParam);
				}
				// 获取滚动_scrollID
				scrollResult = JSONObject.parseObject(jestResult.getJsonString());
				// Each response can return a scroll id. It is carried into the next iteration and
				// reported on the page.
				if (scrollResult != null
						&& scrollResult.containsKey("_scroll_id")) {
					rsScollId = scrollResult.getString("_scroll_id");
					scrollId = rsScollId;
				}
				if (scan) {
					break;
				}
			}
		} else {
			jestResult = ElasticHttpUtil
					.respIsOk(HttpUtil.HttpOption.POST, endpoint, queryParam);
		}
		PageLogExtend page = new PageLogExtend();
		// On failure the page comes back with no total, list or scroll id set.
		if (jestResult.getIsSucceeded()) {
			JSONObject jsonObject = JSONObject.parseObject(jestResult.getJsonString());
			page.setPageno(pageno);
			page.setRowsize(rowsize);
			// excecute runs only after pageno, rowsize and total are set on the page.
			page.setTotalrows(ElasticUtil.getTotal(jsonObject));
			page.excecute();
			page.setList(ElasticUtil.getSourceList(jsonObject));
			page.setScrollId(rsScollId);
		}
		return page;

	}

	@Override
	public PageLogExtend search(String index, String queryParam, Integer pageno,
			Integer rowsize) {
		return search(index, queryParam, pageno, rowsize, false, null);

	}

	private PageLogExtend search(String index, String queryParam,
			Integer pageno, Integer rowsize, Boolean scan, String scrollId) {
		// Raw source maps are round-tripped through JSON text into a JSONArray so getSourceList
		// can build instances of T.
		PageLogExtend page = searchJSONArray(index, queryParam, pageno,
				rowsize, scan, scrollId);
		if (page != null && page.getList() != null
				&& page.getList().size() > 0) {
			page.setList(ElasticUtil.getSourceList(JSONObject.parseArray(
					JSONObject.toJSONString(page.getList())), classes));
		}
		return page;
	}

	@Override
	public PageLogExtend searchIndexs(List<String> indexs, String queryParam, Integer pageno,
			Integer rowsize) {
		Objects.requireNonNull(indexs, "searchIndexs: indexs不能为空");
		StringBuilder builder = new StringBuilder();
		for (String index : indexs) {
			builder.append(index).append(",");
		}
		// Trims the trailing comma, so [a, b] becomes a,b, a multi-index endpoint. An empty list
		// has no comma, so lastIndexOf returns -1 and deleteCharAt throws.
		builder.deleteCharAt(builder.lastIndexOf(","));
		return search(builder.toString(), queryParam, pageno, rowsize);
	}

	@Override
	public String getType() {
		return classes.getName();
	}

	@Override
	public PageLogExtend search(String index, SearchSourceBuilders searchSourceBuilders) {
		// A null builder yields null instead of a page.
		if (searchSourceBuilders == null) {
			return null;
		}
		return search(index, searchSourceBuilders.build(),
				searchSourceBuilders.getFrom(),
				searchSourceBuilders.getSize());
	}

	/**
	 * 批量操作
	 * 
	 * @param type
	 *            index 批量添加 update 批量更新 delete 批量删除
	 * @param refresh
	 *            是否刷新
	 * @param doc
	 *            批量数据信息
	 * @return 提交是否成功 / 失败日志id / 失败原因
	 */
	private F.T3<Boolean, List<String>, List<String>> docBluk(String type,
			Boolean refresh, String doc) {
		// Bare _bulk endpoint: each action line names its own index and type, so one request can
		// cover several indices.
		String endpoint = "_bulk";
		endpoint = this.getRefreshUrl(endpoint, refresh);
		JestResult jestResult = ElasticHttpUtil.respIsOk(HttpUtil.HttpOption.POST, endpoint, doc);
		Boolean result = false;
		F.Tuple<List<String>, List<String>> errors = null;
		// An HTTP-level failure reports false with both lists null.
		if (!jestResult.getIsSucceeded()) {
			return F.T3(result, null, null);
		}
		errors = checkErrors(type, jestResult.getJsonString());
		// Success requires null ids. checkErrors returns null ids only when the errors flag is
		// false or absent, or when items is missing or empty. A flagged response with items counts
		// as failure even if no item matched type.
		if (errors._1 == null) {
			result = true;
		}
		return F.T3(result, errors._1, errors._2);
	}

	/**
	 * 批量添加日志(立即刷新)
	 * 
	 * @param list
	 * @return 添加结果 / 失败id列表 / 失败原因
	 */
	@Override
	public F.T3<Boolean, List<String>, List<String>> addBatchRefresh(
			List<T> list) {
		return addBatch(list, true);
	}

	/**
	 * 批量添加日志(延迟刷新)
	 * 
	 * @param list
	 * @return 添加结果 / 失败id列表 / 失败原因
	 */
	@Override
	public F.T3<Boolean, List<String>, List<String>> addBatch(List<T> list) {
		return addBatch(list, false);
	}

	public F.T3<Boolean, List<String>, List<String>> addBatch(List<T> list,
			Boolean refresh) {
		Objects.requireNonNull(list, "addBatchDoc: list不能为空");
		StringBuilder builder = new StringBuilder();
		String index = null;
		for (T sysLog : list) {
			// The index is chosen per document by getIndexByData, so one batch may span indices.
			index = getIndexByData(sysLog);
			builder.append(
					ElasticUtil.getCreatdBatchHead(sysLog.getFdId(), index, sysLog.getClass().getName()))
					.append("\n");
			builder.append(JSONObject.toJSONString(sysLog)).append("\n");
		}

		// The type string must equal the action key in each bulk response item, or checkErrors
		// picks up no failures.
		return docBluk("index", refresh, builder.toString());
	}

	public F.Tuple<List<String>, List<String>> checkErrors(String type,
			String msg) {
		List<String> ids = null;
		List<String> msgs = null;
		if (StringUtils.isNotBlank(msg)) {
			JSONObject json = JSONObject.parseObject(msg);
			// Elasticsearch sets errors to true when at least one bulk item failed, and only then
			// are items scanned.
			if (json != null && json.getBooleanValue("errors")) {
				Logger.warn("elastic批量操作失败:" + msg);
				JSONArray items = json.getJSONArray("items");
				if (items != null && items.size() > 0) {
					ids = new ArrayList<>();
					msgs = new ArrayList<>();
					JSONObject item = null;
					for (int i = 0; i < items.size(); i++) {
						item = items.getJSONObject(i);
						// Each item is keyed by its action name, and items under another key are
						// skipped. A failed item adds its _id and error.reason at the same
						// position, so ids.get(i) pairs with msgs.get(i).
						if (item != null && item.containsKey(type)) {
							item = item.getJSONObject(type);
							if (item.containsKey("error")) {
								ids.add(item.getString("_id"));
								msgs.add(item.getJSONObject("error")
										.getString("reason"));
							}
						}
					}
				}
			}
		}
		return F.Tuple(ids, msgs);
	}

	/*
	 * 批量更新
	 */
	public F.T3<Boolean, List<String>, List<String>> updateBatch(List<T> list,
			Boolean refresh) {
		StringBuilder builder = new StringBuilder();
		String index = null;
		// list must be non-null, because it is iterated without a check.
		for (T sysLog : list) {
			index = getIndexByData(sysLog);
			builder.append(ElasticUtil.getUpdateBatchHead(sysLog.getFdId(),
					index, sysLog.getClass().getName())).append("\n");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("doc", sysLog);
			builder.append(JSONObject.toJSONString(jsonObject)).append("\n");
		}
		// "update" matches the action key of bulk update items.
		return docBluk("update", refresh, builder.toString());
	}

	@Override
	public F.T3<Boolean, List<String>, List<String>> updateBatchRefresh(
			List<T> list) {
		return updateBatch(list, true);
	}

	@Override
	public F.T3<Boolean, List<String>, List<String>> updateBatch(List<T> list) {
		return updateBatch(list, false);
	}

	/**
	 * refresh must be non-null since it is unboxed. Appends a bare refresh parameter, so logs/T/1
	 * becomes logs/T/1?refresh; none of the endpoints passed in already has a query string.
	 */
	protected String getRefreshUrl(String url, Boolean refresh) {
		if (refresh) {
			url += "?refresh";
		}
		return url;
	}
}
