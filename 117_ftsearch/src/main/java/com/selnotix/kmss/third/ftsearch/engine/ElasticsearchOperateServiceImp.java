/*
 * Deletes indexed documents of one or more model names from the "ekp" Elasticsearch index,
 * optionally limited to a time window. A config flag picks the path. The newer path builds a REST
 * query object and sends a delete-by-query through the shared REST client. The older path turns an
 * equivalent bool query into a JSON string and runs it through a transport client, then logs
 * per-shard counts. The single-model and no-time overloads both funnel into the list-plus-dates
 * method.
 */
package com.selnotix.kmss.third.ftsearch.engine;

import com.selnotix.elasticsearch.rest.client.RestClient;
import com.selnotix.elasticsearch.rest.query.BoolQuery;
import com.selnotix.elasticsearch.rest.query.Query;
import com.selnotix.elasticsearch.rest.query.RangeQuery;
import com.selnotix.elasticsearch.rest.query.TermQuery;
import com.selnotix.kmss.sys.ftsearch.interfaces.IElasticsearchOperateService;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESClientFactoryBean;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESRestClientFactry;
import com.selnotix.kmss.third.ftsearch.utils.OnesearchConfigUtil;
import com.selnotix.kmss.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.action.deletebyquery.DeleteByQueryRequest;
import org.elasticsearch.action.deletebyquery.DeleteByQueryResponse;
import org.elasticsearch.action.deletebyquery.IndexDeleteByQueryResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.index.query.TermQueryBuilder;

public class ElasticsearchOperateServiceImp implements
		IElasticsearchOperateService {

	private static Log logger = LogFactory.getLog(ElasticsearchOperateServiceImp.class);
	/**
	 * Passing null for both times makes either query builder return only the model clause, so
	 * every document of the listed models is deleted.
	 */
	@Override
	public void deleteIndex(List<String> modelNames) {
		this.deleteIndex(modelNames, null, null);
	}
	
	/**
	 * Builds the transport-path query as a JSON string: a must clause that is an OR (should) of
	 * exact modelName terms, plus an optional inclusive range on lastAlterTime in epoch
	 * milliseconds taken from Date.getTime().
	 */
	@SuppressWarnings("deprecation")
	private String getQuery(List<String> modelNames, Date startTime,
			Date endTime) {
		BoolQueryBuilder boolQueryBuiler = new BoolQueryBuilder();

		BoolQueryBuilder boolModelBuiler = new BoolQueryBuilder();
		for (int i = 0; i < modelNames.size(); i++) {
			TermQueryBuilder termQueryBuiler = new TermQueryBuilder(
					"modelName", modelNames.get(i));
			boolModelBuiler.should(termQueryBuiler);
		}
		// Passing false keeps coord enabled on the model clause, which only affects scoring, not
		// which documents match.
		boolModelBuiler.disableCoord(false);
		boolQueryBuiler.must(boolModelBuiler);

		// With no bounds at all the range clause is left out entirely instead of added empty.
		if (startTime == null && endTime == null) {
			return boolQueryBuiler.toString();
		}
		RangeQueryBuilder rangeQueryBuilder = new RangeQueryBuilder(
				"lastAlterTime");
		// Either bound may be given alone, giving an open-ended range on that side; both bounds
		// are inclusive.
		if (startTime != null) {
			rangeQueryBuilder.gte(startTime.getTime());
		}
		if (endTime != null) {
			rangeQueryBuilder.lte(endTime.getTime());
		}
		boolQueryBuiler.must(rangeQueryBuilder);

		return boolQueryBuiler.toString();
	}

	/**
	 * Index name for the transport path only; the REST path and the field checker use the literal
	 * "ekp" directly.
	 */
	private String getIndexName() {
		return "ekp";
	}

	/**
	 * 调试
	 */
	public static void main(String[] args) {
		// Manual run that deletes one model with start and end both set to the current moment, so
		// the range is a single instant.
		ElasticsearchOperateServiceImp service = new ElasticsearchOperateServiceImp();
		service
				.deleteIndex(
						"com.selnotix.kmss.sys.zone.model.SysZonePersonInfo",
						new Date(), new Date());
	}

	@SuppressWarnings("deprecation")
	@Override
	public void deleteIndex(List<String> modelNames,
			Date startTime, Date endTime) {
		// The config flag decides between the REST client and the transport client; the two paths
		// filter time on different fields in different encodings.
		if (OnesearchConfigUtil.isNewVersion()) {
			restDeleteIndex(modelNames,startTime,endTime);
		}else{
			Client client = ESClientFactoryBean.getTransportClient();
			DeleteByQueryRequest deleteByQueryRequest = new DeleteByQueryRequest();
			deleteByQueryRequest.indices(new String[] { getIndexName() });
			deleteByQueryRequest
					.query(getQuery(modelNames, startTime, endTime));
			// actionGet blocks until the delete finishes; transport failures propagate unchanged,
			// unlike the REST path, which wraps them.
			DeleteByQueryResponse deleteByQueryRepsonse = client
					.deleteByQuery(deleteByQueryRequest).actionGet();
			IndexDeleteByQueryResponse idResponse = deleteByQueryRepsonse
					.index(getIndexName());
			// Shard counts come from this index's part of the response and are only logged, so
			// partial failure does not raise an error.
			int successful = idResponse.successfulShards();
			int failed = idResponse.failedShards();
			logger.warn("Delete: ModelNames " + modelNames + ", Time area ["
					+ startTime + " - " + endTime + "], successful shards: "
					+ successful + ", failed shards: " + failed);
		}
	}

	@Override
	public void deleteIndex(String modelName, Date startTime,
			Date endTime) {
		// Wraps the single model in a one-element list so both overloads share the same query
		// building.
		List<String> modelNames = new ArrayList<String>();
		modelNames.add(modelName);
		this.deleteIndex(modelNames, startTime, endTime);
	}
	
	/**
	 * Any failure, whether building the query, getting the client or deleting, is logged and
	 * rethrown as an unchecked exception, so callers see it.
	 */
	public void restDeleteIndex(List<String> modelNames, Date startTime,
			Date endTime){
		try{
    		Query query = getRestQuery(modelNames, startTime, endTime);
    		RestClient client = ESRestClientFactry.getClient();
    		com.selnotix.elasticsearch.rest.document.DeleteByQueryRequest deleteModels = new com.selnotix.elasticsearch.rest.document.DeleteByQueryRequest();
    		deleteModels.setQuery(query);
    		client.deleteByQuery("ekp", deleteModels);
    	}catch(Exception e){
    		logger.error("按模块删除索引失败",e);
    		throw new RuntimeException("按模块删除索引失败",e);
    	}
	}
	
	@SuppressWarnings("deprecation")
	private Query getRestQuery(List<String> modelNames, Date startTime,
			Date endTime) {
		BoolQuery boolQueryBuiler = new BoolQuery();

		BoolQuery boolModelBuiler = new BoolQuery();
		for (int i = 0; i < modelNames.size(); i++) {
			TermQuery termQueryBuiler = new TermQuery(
					"modelName", modelNames.get(i));
			boolModelBuiler.should(termQueryBuiler);
		}
		boolQueryBuiler.must(boolModelBuiler);

		if (startTime == null && endTime == null) {
			return boolQueryBuiler;
		}
		// The REST path filters on lastIndexTime, encoded as a yyyyMMddHHmmss number. For example,
		// 14:05:09 on day 2 of month 3 yields the year digits followed by 0302140509. With a
		// four-digit year, numeric order equals time order, and milliseconds are dropped, so
		// bounds are precise to the second.
		RangeQuery rangeQueryBuilder = new RangeQuery(
				"lastIndexTime");
		if (startTime != null) {
			rangeQueryBuilder.gte(Long.parseLong(DateUtil.convertDateToString(startTime, "yyyyMMddHHmmss")));
		}
		if (endTime != null) {
			rangeQueryBuilder.lte(Long.parseLong(DateUtil.convertDateToString(endTime, "yyyyMMddHHmmss")));
		}
		boolQueryBuiler.must(rangeQueryBuilder);

		return boolQueryBuiler;
	
	}

}
