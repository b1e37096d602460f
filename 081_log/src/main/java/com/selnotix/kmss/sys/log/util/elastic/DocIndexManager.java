/*
 * Static helpers that run Elasticsearch index, template and snapshot administration over REST
 * through ElasticHttpUtil.respIsOk, where success means an HTTP 200 reply. Backup and restore use
 * one repository per catalog, created by createSnapshortRep, and one snapshot named index_back
 * inside it, addressed through getSnapUrl. A typical cycle creates the repository, calls
 * backIndex, polls monitorBackSnap, and later calls recoverRep and polls monitorRecoverySnap.
 * Progress values are ratios from compareRate, not multiplied by 100. The monitor methods return a
 * success flag, the rate, and a message that holds the raw response text when something fails.
 */
package com.selnotix.kmss.sys.log.util.elastic;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.log.config.SysLogConfig;
import com.selnotix.kmss.sys.log.util.F;
import com.selnotix.kmss.sys.log.util.http.HttpUtil.HttpOption;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/*
索引管理
*/
public class DocIndexManager {
	
		/*
		快照状态
		@IN_PROGRESS:进行中
		@SUCCESS:成功
		*/
		public enum SnapState{
			/**
			 * The value strings match the state field of a snapshot description; only SUCCESS is
			 * compared, in monitorBackSnap.
			 */
			IN_PROGRESS("IN_PROGRESS"),SUCCESS("SUCCESS");
			
			private String value;
			
			private SnapState(String value) {
				this.value = value;
			}
			
			public String getValue() {
				return value;
			}
		}
	
	/*
	验证索引是否存在
	*/
	public static Boolean existsIndex(String index) {
		
		Objects.requireNonNull(index,"索引名不能为空");
		
		// HEAD answers 200 when the index exists, so the success flag doubles as the existence
		// test; any other reply, or a failed request, reads as false.
		JestResult  jestResult = ElasticHttpUtil.respIsOk(HttpOption.HEAD, index, null);
		return jestResult.getIsSucceeded();
	
	}
	
	/*
	创建索引
	*/
	public static Boolean createIndex(String index) {
		
		Objects.requireNonNull(index,"索引名不能为空");
		
		// PUT with no body creates the index with default settings; an index that already exists
		// gets a non-200 reply and so false.
		JestResult  jestResult = ElasticHttpUtil.respIsOk(HttpOption.PUT, index, null);
		return jestResult.getIsSucceeded();
		
	}
		
	/*
	删除索引
	*/
	public static JestResult deleteIndex(String index) {
		
		Objects.requireNonNull(index,"索引名不能为空");
		
		// Returns the whole result rather than a flag, so callers can read the response body or
		// error.
		JestResult jestResult = ElasticHttpUtil.respIsOk(HttpOption.DELETE, index, null);
		
		return jestResult;
	}
	
	/*
	关闭索引
	*/
	public static Boolean closeIndex(String index) {
		
		return indexManager(index,"_close");
	}
	
	/*
	打开索引
	*/
	public static Boolean openIndex(String index) {
		
		return indexManager(index, "_open");
	}
	
	/**
	 * Shared by closeIndex and openIndex: it posts with no body to <index>/_close or
	 * <index>/_open, e.g. logs-1/_close.
	 */
	private static Boolean indexManager(String index,String manager) {
		
		Objects.requireNonNull(index,"索引名不能为空");
		
		String endpoint = index+"/"+manager;
		
		JestResult jestResult = ElasticHttpUtil.respIsOk(HttpOption.POST, endpoint, null);
		
		return jestResult.getIsSucceeded();
	}

	/*
	验证模板是否存在
	*/
	public static Boolean existsTemplate(String tplName) {
		
		Objects.requireNonNull(tplName,"索引模块不能为空");
		
		String endpoint = "_template/"+tplName;
		
		JestResult jestResult = ElasticHttpUtil.respIsOk(HttpOption.HEAD, endpoint, null);
		
		return jestResult.getIsSucceeded();
	}

	/*
	创建模块
	*/
	public static Boolean createTemplate(String tplName,String tplSource) {
		
		Objects.requireNonNull(tplName,"索引模块不能为空");
		Objects.requireNonNull(tplSource,"索引模块内容不能为空");
		
		String endpoint = "_template/"+tplName;
		
		// The template body is sent exactly as given; its JSON is not checked here.
		JestResult jestResult = ElasticHttpUtil.respIsOk(HttpOption.PUT, endpoint, tplSource);
		
		return jestResult.getIsSucceeded();
	}

	public static Boolean deleteTemplate(String tplName) {
		
		Objects.requireNonNull(tplName,"索引模块不能为空");
		
		String endpoint = "_template/"+tplName;
		
		JestResult jestResult = ElasticHttpUtil.respIsOk(HttpOption.DELETE, endpoint, null);
		
		return jestResult.getIsSucceeded();
	}
	
	public static JestResult getByUrl(String url) {
		Objects.requireNonNull(url,"请求url不能为空");
		// Defaults the method to GET; the url is a path on the cluster, and the leading slash is
		// optional.
		return getByUrl(HttpOption.GET, url);
	}
	
	/*
	自定义方法
	*/
	public static JestResult getByUrl(HttpOption option, String url) {
		
		Objects.requireNonNull(option,"ElasticUtil.getByUrl:option不能为空");
		Objects.requireNonNull(url,"ElasticUtil.getByUrl:url不能为空");
		
		JestResult jestResult = ElasticHttpUtil.respIsOk(option, url, null);
		
		return jestResult;
	}
	
	/*
	获取匹配模式的所有索引
	*/
	public static F.Either<List<String>,String> getIndexLikePre(String prefix){
		// The v flag adds a header row and h=index keeps only the index column, so the plain-text
		// reply reads like "index logs-1 logs-2". The prefix goes into the query string unchanged.
		String endpoint = "_cat/indices?v&index="+prefix+"&h=index";
		
		List<String> list = null;
		JestResult jestResult = ElasticHttpUtil.respIsOk(HttpOption.GET, endpoint, null);
		
		// On a failed request, the raw response text goes on the second side of the Either instead
		// of a list.
		if(!jestResult.getIsSucceeded())
			return F.Either._2(jestResult.getJsonString());
		
		list = new ArrayList<>();
		
		String r = jestResult.getJsonString();
		// Splitting on runs of whitespace yields tokens whose first is the header word, so an
		// empty reply gives an empty list.
		String[] rs = r.split("\\s+");
		if(rs!=null&&rs.length>0) {
			//跳过首个表头
			for(int i=1;i<rs.length;i++) {
				list.add(rs[i]);
			}
		}
		
		return F.Either._1(list);
	}
	
	/*
	创建快照的仓库
	*/
	public static JestResult createSnapshortRep(String catalog) {
			
			JestResult jestResult = null;
			//创建仓库
			String url = "_snapshot/"+catalog;
			
			// Registers a shared-file-system repository stored under
			// SysLogConfig.elasticPathRepo/<catalog>, with compression turned on.
			String json = "{\"type\": \"fs\",\"settings\": {\"location\": \""+SysLogConfig.elasticPathRepo+"/"+catalog+"\",\"compress\": true"
					+ "}"
					+ "}";
			jestResult = ElasticHttpUtil.respIsOk(HttpOption.PUT, url, json);
			return jestResult;
	}
	
	/*
	获取快照所有索引列表
	*/
	public static List<String> getSnapIndexs(String catalog) throws ElasticReqException {
		
		List<String> list = null;
		// Reads the index_back snapshot description; a failed read becomes an ElasticReqException
		// carrying the response text.
		JestResult jestResult = ElasticHttpUtil.respIsOk(HttpOption.GET, getSnapUrl(catalog), null);
		if(!jestResult.getIsSucceeded()) {
			throw new ElasticReqException(jestResult.getJsonString());
		}
		JSONObject json = JSONObject.parseObject(jestResult.getJsonString());
		
		//取出snapshots，只取第一个
		if(json.containsKey("snapshots")) {
			JSONArray array = json.getJSONArray("snapshots");
			if(array!=null&&array.size()>0) {
				json = array.getJSONObject(0);
				//获取indices下属内容
				array = json.getJSONArray("indices");
				if(array!=null&&array.size()>0) {
					list = new ArrayList<>();
					for(Object j:array) {
						list.add((String)j);
					}
					return list;
				}
			}
		}
		
		// Returns null rather than an empty list when there is no snapshot or the snapshot lists
		// no indices, so callers must check for null.
		return list;
	}
	
	
	/*
	获取快照请求
	*/
	public static String getSnapUrl(String catalog) {
		// Every backup, restore and status call uses this fixed snapshot name, so each catalog is
		// handled through exactly one snapshot.
		return "_snapshot/"+catalog+"/index_back";
	}
	
	/*
	备份索引
	*/
	public static JestResult backIndex(String catalog,String indexs) {
		
		//快照索引
		String json = "{\"indices\":\""+indexs+"\"}";
		
		// indexs goes into the indices field as one string, so several names are given
		// comma-separated, e.g. "a,b".
		JestResult jestResult = ElasticHttpUtil.respIsOk(HttpOption.POST, getSnapUrl(catalog), json);
		
		return jestResult;
	}
	
	/**
	 * 快照恢复索引
	 * @param indexs
	 * @return JestResult
	 */
	public static JestResult recoverRep(String catalog,List<String> indexs) {
		// The restore reads the same index_back snapshot; ignore_unavailable lets it skip listed
		// indices that the snapshot does not contain.
		String url = "_snapshot/"+catalog+"/index_back/_restore";
		
		StringBuilder builder = new StringBuilder();
		builder.append("{");
			builder.append("\"indices\":").append("\"").append(ElasticUtil.getIndexStr(indexs)).append("\"").append(",");
		builder.append("\"ignore_unavailable\":").append(true);
		builder.append("}");
		return ElasticHttpUtil.respIsOk(HttpOption.POST, url,builder.toString());
	}
	
	
	/*
	监控快照备份
	*/
	public static F.T3<Boolean,Double,String> monitorBackSnap(String catalog) {
		
		//执行状态与进度分开监控
		//执行结果
		JestResult jestResult = ElasticHttpUtil.respIsOk(HttpOption.GET, getSnapUrl(catalog), null);
		Boolean result = false;//执行当前操作结果
		Double rate = 0.0D;//进度
		String msg = null;
		
		if(jestResult.getIsSucceeded()) {
			JSONObject json = JSONObject.parseObject(jestResult.getJsonString());
			
			JSONArray array = null;
			//取snapshots
			array = json.getJSONArray("snapshots");
			
			//只取第一个
			if(array!=null) {
				// Only the first snapshot entry is inspected, which is index_back because the URL
				// names it.
				json = array.getJSONObject(0);
			}
			//实际动作状态
			boolean backR = false;
			// Any state other than SUCCESS, such as IN_PROGRESS, leaves backR false.
			if(SnapState.SUCCESS.getValue().equals(json.getString("state"))) {
				backR = true;
			}
			//实际进度
			F.Tuple<Double, String> rateT = getBackRate(catalog);
			// A second request, to the _status endpoint, supplies the shard progress; result
			// becomes true whenever that ratio was read, even while the snapshot is unfinished.
			rate  = rateT._1;
			msg = rateT._2;
			if(rate!=null) {
				result = true;
			}
			
			//快照未完成时进度按90%折算
			if(!backR && rate!=null && rate>0.0D) {
				// Keeps an unfinished backup below its raw progress, e.g. 0.8 becomes 0.72; a
				// successful snapshot keeps the unscaled ratio.
				rate = BigDecimal.valueOf(0.9).multiply(new BigDecimal(rate)).setScale(4,BigDecimal.ROUND_HALF_UP).doubleValue();
			}
			
		}else {
			msg = jestResult.getJsonString();
		}
		
		return F.T3(result, rate, msg);
	}
	
	/*
	计算备份进度
	*/
	public static F.Tuple<Double, String> getBackRate(String rep) {
		Double rate = null;
		String msg = null;
		// The _status endpoint reports live shard counters while a snapshot runs.
		String url = "_snapshot/"+rep+"/index_back/_status";
		JestResult jestResult = ElasticHttpUtil.respIsOk(HttpOption.GET, url, null);
		if(jestResult.getIsSucceeded()) {
			//解析获取
			JSONObject json = JSONObject.parseObject(jestResult.getJsonString());
			if(json.containsKey("snapshots")) {
				JSONArray array = json.getJSONArray("snapshots");
				//计算进度
				if(array.size()>0) {
					//只取第一个
					rate = backCompareRate(array);
				}
			}
		}else{
			msg = jestResult.getJsonString();
		}
		return F.Tuple(rate,msg);
	}
	
	/**
	 * Reads shards_stats.total and shards_stats.done of the first snapshot, e.g. 3 of 4 shards
	 * done gives 0.75. When shards_stats is absent, both counts stay 0 and compareRate returns
	 * 0.0.
	 */
	private static Double backCompareRate(JSONArray array) {	
		JSONObject json = array.getJSONObject(0);
		int totalFiles = 0;
		int doneFiles = 0;
		if(json.containsKey("shards_stats")) {
			json = json.getJSONObject("shards_stats");
			totalFiles = json.getIntValue("total");
			doneFiles = json.getIntValue("done");
		}
		return compareRate(doneFiles, totalFiles);
	}
	
	/*
	监控快照恢复
	*/
	public static F.T3<Boolean,Double,String> monitorRecoverySnap(String catalog){
		// _recovery with no index covers every index in the cluster; getRecoveryRate then keeps
		// only the snapshot's indices.
		String url = "_recovery";
		
		JestResult jestResult = ElasticHttpUtil.respIsOk(HttpOption.GET, url, null);
		
		Boolean result = false;
		Double rate = null;
		String msg = null;
		if(jestResult.getIsSucceeded()) {
			// rate is null only when reading the snapshot's index list threw, so msg then holds
			// that error text.
			F.Tuple<Double, String> rateR = getRecoveryRate(catalog, jestResult);
			if(rateR._1!=null) {
				rate = rateR._1;
				result = true;
			}else {
				msg = rateR._2;
			}
		}else {
			msg = jestResult.getJsonString();
		}
		return new F.T3<Boolean,Double,String>(result,rate,msg);
	}
	
	/*
	获取监控快照恢复的比率
	*/
	private static F.Tuple<Double,String> getRecoveryRate(String catalog,JestResult jestResult){
		// Sums file counts over all shards of each snapshot index found in the _recovery reply,
		// counting reused files as recovered. Indices absent from the reply are skipped.
		Double rate = null;
		String msg = null;
		
		int totalFiles = 0;
		int recoveredFiles = 0;
		try {
			// Makes its own request for the snapshot description, so each recovery poll sends two
			// requests.
			List<String> indexs = getSnapIndexs(catalog);
			if(indexs!=null&&indexs.size()>0) {
				JSONObject jsonObject = JSONObject.parseObject(jestResult.getJsonString());
				//取出相关索引的指定字段，代表恢复进度
				for(String index:indexs) {
					JSONObject tmpJson = jsonObject.getJSONObject(index);
					if(tmpJson!=null){
					
					JSONArray array = tmpJson.getJSONArray("shards");
					int indexFiles = 0;
					for(int i=0;i<array.size();i++) {
						JSONObject obj = array.getJSONObject(i);
						
						JSONObject files = obj.getJSONObject("index").getJSONObject("files");
						totalFiles += files.getIntValue("total");
						indexFiles += files.getIntValue("total");
						recoveredFiles += files.getIntValue("recovered");
						if(files.containsKey("reused")) recoveredFiles += files.getIntValue("reused");
					}
					
					// Fewer than 5 shards adds room for the missing ones using this index's own
					// file count. E.g. 3 shards and 30 files give 30 + 2*30/5 = 42.
					int num = 5 - array.size();
					if(num>0) {//补齐分片，按5个分片的平均值来计算
						// The multiplication happens before the integer division, so small counts
						// round down, e.g. 1 missing shard and 3 files add 0.
						totalFiles += num * indexFiles/5;
					}
				 }
				}
			}
			//计算恢复比例
			rate = compareRate(recoveredFiles, totalFiles);
		}catch(ElasticReqException ere) {
			// A failed snapshot lookup leaves rate null, which monitorRecoverySnap reads as
			// failure.
			msg = ere.getMessage();
		}
		return F.Tuple(rate,msg);
	}
	
	/**
	 * compareRate计算比率,百分比
	 * @param done
	 * @param total
	 * @return Double
	 */
	public static double compareRate(Integer done,Integer total) {
		double result = 0.0D;
		// A missing or non-positive total returns 0.0 without dividing; a null done counts as 0.
		if(total!=null&&total>0) {
			if(done==null) done=0;
			// Locale.ROOT keeps a dot as the decimal separator so Double.parseDouble accepts the
			// text, and four fraction digits round the ratio, e.g. 1/3 gives 0.3333 and 2/3 gives
			// 0.6667.
			NumberFormat numberFormat = NumberFormat.getInstance(Locale.ROOT);
			numberFormat.setMaximumFractionDigits(4);
			String v = numberFormat.format((float)done / (float)total);
			result = Double.parseDouble(v);
		}
		return result;
	}
	
	/*
	删除快照记录
	*/
	public static Boolean deleteSnapShot(String catalog) {
		Objects.requireNonNull(catalog, "目录不能为空");
		
		// Sends DELETE to _snapshot/<catalog>, the repository's own path, rather than to a
		// snapshot inside it.
		String url = "_snapshot/"+catalog;
		JestResult jestResult = ElasticHttpUtil.respIsOk(HttpOption.DELETE, url, null);
		
		return jestResult.getIsSucceeded();
	}
	
	/**
	 * getAllSnapShot获取全量目录
	 * @return List<String>
	 */
	public static List<String> getAllSnapShot() {
		String url = "_snapshot";
		JestResult jestResult = ElasticHttpUtil.respIsOk(HttpOption.GET, url, null);
		List<String> list = null;
		if(jestResult.getIsSucceeded()) {
			// The reply is an object keyed by repository name, so its keys are the catalogs; a
			// failed request returns null rather than an empty list.
			JSONObject obj = JSONObject.parseObject(jestResult.getJsonString());
			list = new ArrayList<>();
			for(Iterator<String> keys = obj.keySet().iterator();keys.hasNext();) {
				list.add(keys.next());
			}
			return list;
		}
		return list;
	}
	
	
}
