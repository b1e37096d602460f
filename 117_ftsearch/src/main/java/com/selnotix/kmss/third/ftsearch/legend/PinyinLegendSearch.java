/*
 * Answers pinyin suggestion queries against the "legend" index that PinYinLegendIndex fills. Each
 * method first checks through indexExist that the index exists and otherwise returns an empty list
 * or false. search and spellCheck run a prefix query on the packed pinyin field and unpack each
 * hit's "pinyin|word|freq" string into a map. They rank the maps with two successive stable sorts
 * and return the words of the first ten. searchById and searchCh only report whether any flag-0
 * document matches.
 */
package com.selnotix.kmss.third.ftsearch.legend;

import com.selnotix.kmss.sys.ftsearch.interfaces.IPinyinLegendESSearch;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESClientFactoryBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;

public class PinyinLegendSearch implements IPinyinLegendESSearch {


	@Override
	public List<String> search(String keyword)throws Exception {
		Client client = ESClientFactoryBean.getTransportClient();
		boolean indexExist = PinYinLegendIndex.indexExist(client, "legend");
		List<String> list = new ArrayList<String>();
		if (indexExist) {
			// Prefix matching on the whole packed value means keyword "zh" matches every reading
			// starting with zh, of either flag; at most 1000 hits are read.
			SearchResponse response = client
					.prepareSearch("legend") 
					.setQuery(
							QueryBuilders.prefixQuery(
									"pinyin", keyword)).setFrom(0)
					.setSize(1000).execute().actionGet();
			long total = response.hits().totalHits();
			List<Map<String, String>> listTemp = new ArrayList<Map<String, String>>();

			if (total > 0) {
				for (SearchHit hit : response.hits().hits()) {
					 Map<String,String>   map =new HashMap<String,String>();
					 String   pinyin = hit.getSource().get("pinyin").toString();
					 String pinyinLength =  hit.getSource().get("pyLength").toString();
					 // Splitting on "|" recovers pinyin, word and frequency in order; freq must
					 // parse as an int for the sorts below.
					 String[] str = pinyin.split("\\|");
					 map.put("pinyin", str[0]);
					 map.put("ch",str[1]);
					 map.put("freq",str[2]);
					 map.put("pyLength", pinyinLength);
					 listTemp.add(map);		
				}
				// Collections.sort is stable, so this pass by pyLength ascending only decides ties
				// of the next pass by freq descending: (ab,3),(abcd,3),(a,5) ends as a, ab, abcd.
				Collections.sort(listTemp,new Comparator<Map<String,String>>(){
					 
	                public int compare(Map<String, String> o1,Map<String, String> o2) {
	                	return	-(Integer.valueOf(  o2.get("pyLength")).intValue() -  Integer.valueOf(  o1.get("pyLength")).intValue()) ;
	                }
	            });
				Collections.sort(listTemp,new Comparator<Map<String,String>>(){
					 
	                public int compare(Map<String, String> o1,Map<String, String> o2) {
	                   
	                	return    (Integer.valueOf(  o2.get("freq")).intValue() -  Integer.valueOf(  o1.get("freq")).intValue());
	                }
	            });
				
				
				// Only the first ten words are returned, even though up to 1000 hits were ranked.
				for (int j = 0; j < listTemp.size() && j < 10; j++) {
					
					Map<String,String> map =listTemp.get(j);
					list.add(map.get("ch"));
				}
					
			
				return list;
			}
		}
		
		return list;
	}
	@Override
	public List<String> spellCheck(String queryString, String keyword,
			String length) throws Exception {
		Client client = ESClientFactoryBean.getTransportClient();
		boolean indexExist = PinYinLegendIndex.indexExist(client, "legend");
		List<String> list = new ArrayList<String>();

		if (indexExist) {
			// Candidates must start with keyword, have exactly the given pinyin length and carry
			// flag 0.
			QueryBuilder  qb =	QueryBuilders.boolQuery().must(
					(QueryBuilders.prefixQuery(
							"pinyin", keyword)))
							.must(
			 QueryBuilders.termQuery("pyLength", length)
					).must(
				 QueryBuilders.termQuery("flag", "0")
					
					)
				 
				 ;
			
	
			SearchResponse response = client.prepareSearch("legend")
					.setQuery(qb)
					.setFrom(0).setSize(1000).execute().actionGet();
			long total = response.hits().totalHits();
			List<Map<String,String>> listTemp =new ArrayList<Map<String,String>>();

			if (total > 0) {
				for (SearchHit hit : response.hits().hits()) {
					Map<String,String> map = new HashMap<String,String>();
					String   pinyin = hit.getSource().get("pinyin").toString();
					String[]  str   =pinyin.split("\\|");
			
					// 字符串匹配
					int count = 0 ;
					 // count adds one for each character of queryString found anywhere in the
					 // packed string, repeats counted again: "aab" against "ba|爸|0" gives 3; hits
					 // scoring 0 are dropped.
					 for(int	  k = 0;k<queryString.length();k++){
						
						if(pinyin.indexOf( queryString.charAt(k))!= -1){
							count += 1;
						}
					}
					 
					 if(count!= 0){
						 
						 map.put("pinyin", str[0]);
						 map.put("ch", str[1]);
						 map.put("freq", str[2]);
						 map.put("strCount", new StringBuilder().append(count).toString() );
						 listTemp.add(map); 
					 }
					
					
				}
			 
				
				
				
				 // As in search, the later stable sort wins: results end ordered by freq
				 // descending, and equal frequencies keep the higher strCount first.
				 Collections.sort(listTemp,new Comparator<Map<String,String>>(){
					 
		                public int compare(Map<String, String> o1,Map<String, String> o2) {
		                	
		                  
		                	return (Integer.valueOf(  o2.get("strCount")).intValue() -  Integer.valueOf(  o1.get("strCount")).intValue());
		                
		                
		                }
		            });
				  
				
				 
				 Collections.sort(listTemp,new Comparator<Map<String,String>>(){
					 
		                public int compare(Map<String, String> o1,Map<String, String> o2) {
		                
		                	return    (Integer.valueOf(  o2.get("freq")).intValue() -  Integer.valueOf(  o1.get("freq")).intValue());
		                }
		            });
				 
				
				 for(int j = 0 ;j<listTemp.size()&& j<10;j++){
						
						Map<String,String> map =listTemp.get(j);
						
						list.add(map.get("ch"));
					}
					
				
					return list;
				
				
			
				
			}
		}

		return list;
	}
	
	
	
	/*
	 * 根据id进行查询
	 */
	public static boolean  searchById(String id)throws Exception {
		
		
		Client client = ESClientFactoryBean.getTransportClient();
		boolean indexExist = PinYinLegendIndex.indexExist(client, "legend");
		if (indexExist) {
		
			
			// True only when a document with this id exists and still has flag 0; logIndex uses
			// this to decide which flag to write.
			QueryBuilder  qb = 	 QueryBuilders.boolQuery().must(
					QueryBuilders.termQuery("_id", id)
					
					).must(
 
						 QueryBuilders.termQuery("flag", "0")
					
					)
   
						;
	
			
		
			SearchResponse response = client
					.prepareSearch("legend")
					.setQuery(qb)
					.setFrom(0)
					.setSize(10).execute()
					.actionGet();
			long total = response.hits().totalHits();
			if (total > 0) {
				
				return   true;

			
				
			}

		}

		
		return false;
	
	}
	
	/*
	 * 判断以该中文开头的词条是否存在
	 */
	public    boolean searchCh(String word)throws Exception {
		Client client = ESClientFactoryBean.getTransportClient();
		boolean indexExist = PinYinLegendIndex.indexExist(client, "legend");
		if (indexExist) {
			
			// Because ch begins with the word, this prefix query tells whether any flag-0 entry
			// starts with these characters, e.g. "中" matches "中国|zhongguo|0".
			QueryBuilder  qb = 	 QueryBuilders.boolQuery().must(
					QueryBuilders.prefixQuery("ch", word)
					
					).must(
 
						 QueryBuilders.termQuery("flag", "0")
					
					);
	
			
		
			SearchResponse response = client
					.prepareSearch("legend")
					.setQuery(qb)
					.setFrom(0)
					.setSize(10).execute()
					.actionGet();
			long total = response.hits().totalHits();
			if (total > 0) {
				
				return   true;

			
				
			}

		}
		
		
	
		
		
		
		
		return false;
	}

}
