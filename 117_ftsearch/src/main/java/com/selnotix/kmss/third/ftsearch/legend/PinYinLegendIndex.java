/*
 * Builds and maintains the Elasticsearch "legend" index that maps pinyin spellings to Chinese
 * words for suggestion lookups. createMapping creates the index and its "doc" mapping only when
 * the index is absent, then fills it from the dictionary file through writeToIndex. logIndex adds
 * or rewrites single entries with a frequency. Each document holds four string fields, two of
 * which pack the pinyin, the word and a frequency joined by "|". Its id is encrypted from the
 * pinyin and the word, and PinyinLegendSearch looks that id up again.
 */
package com.selnotix.kmss.third.ftsearch.legend;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.ftsearch.interfaces.IPinyinLegendESIndex;
import com.selnotix.kmss.sys.ftsearch.util.WordToPinYinImpl;
import com.selnotix.kmss.third.ftsearch.engine.esimpl.ESClientFactoryBean;
import com.selnotix.kmss.util.DESEncrypt;
import com.selnotix.kmss.util.StringUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.elasticsearch.action.admin.indices.exists.IndicesExistsRequest;
import org.elasticsearch.action.admin.indices.exists.IndicesExistsRequestBuilder;
import org.elasticsearch.action.admin.indices.exists.IndicesExistsResponse;
import org.elasticsearch.action.admin.indices.mapping.put.PutMappingRequest;
import org.elasticsearch.client.Client;
import org.elasticsearch.client.Requests;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

public class PinYinLegendIndex implements IPinyinLegendESIndex{


	/**
	 * Dictionary path under the web content root; writeToIndex reads it as UTF-8, one word per
	 * line.
	 */
	private static String dicFile = ConfigLocationsUtil.getWebContentPath()
			+ "/WEB-INF/dic/participle.dic";

	@Override
	public void createMapping()throws Exception {
		Client client = ESClientFactoryBean.getTransportClient();
		boolean indexExist = indexExist(client, "legend");

		if (!indexExist) {
			client.admin().indices().prepareCreate("legend").execute().actionGet();
			try {
				// The four fields are stored unanalyzed, so prefix and term queries match against
				// the whole packed string; prefix "zhong" hits "zhongguo|中国|0".
				XContentBuilder mapping = XContentFactory.jsonBuilder()
						.startObject()
							.startObject("doc")
								.startObject("properties")
									.startObject("pinyin") 
									.field("type", "string") 
									.field("index", "not_analyzed") 
									.field("store", "yes") 
								.endObject()
								.startObject("ch") 
									.field("type", "string") 
									.field("index", "not_analyzed") 
									.field("store", "yes") 
								.endObject(). 
								startObject("pyLength") 
									.field("type", "string") 
									.field("index", "not_analyzed") 
									.field("store", "yes") 
								.endObject()
								.startObject("flag") 
									.field("type", "string") 
									.field("index", "not_analyzed") 
									.field("store", "yes") 
								.endObject()
								.endObject()
							.endObject()
						.endObject();
					
				
				// The mapping is put before writeToIndex runs so the documents it writes are
				// indexed under these field settings.
				PutMappingRequest mappingRequest = Requests.putMappingRequest(
						"legend").type("doc").source(mapping);
				ESClientFactoryBean.getTransportClient().admin().indices().putMapping(mappingRequest)
						.actionGet();
				writeToIndex();

			} catch (Exception e) {
				// The partly built index is removed so that a later call creates and fills it again.
				e.printStackTrace();
				client.admin().indices().prepareDelete("legend").execute().actionGet();
				throw e;
			}
		}
	}

	/*
	 * 将词典文件中的词条写入索引
	 */
	@Override
	public void writeToIndex()throws Exception {
	
			// The stream is opened before the try, and the reader is closed in the finally block
			// whether or not indexing fails.
			FileInputStream input = new FileInputStream(dicFile);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(input, "UTF-8"));
			try {
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				
				line =  line.replace(" ", "");
				
				// Each comma-separated reading becomes its own document with frequency "0" and
				// flag "0"; lines that yield no pinyin string are skipped.
				String pinYin =WordToPinYinImpl.makeStringByStringSet(WordToPinYinImpl.getPinyin(line));
				if(StringUtil.isNotNull(pinYin)){
					
					String[] stringArr = pinYin.split(",");
					for (int i = 0; i < stringArr.length; i++) {
						DESEncrypt  des = new DESEncrypt("DES_KEY_PLACEHOLDER");	
						// The id is built as pinyin followed by word, the same recipe logIndex
						// uses, which lets logIndex find dictionary entries through searchById.
						String desStr = stringArr[i]+line ;
						String id = des.encryptString(desStr);
						// The searched part comes first in each field; reading "zhongguo" of "中国"
						// gives pinyin "zhongguo|中国|0" and ch "中国|zhongguo|0".
						String pinyinField = stringArr[i]+"|"+line +"|"+"0";
						String chField = line +"|"+stringArr[i]+"|"+"0"; ;
						// pyLength is the reading's character count as a string, e.g. "8" for
						// "zhongguo", matched by term in spellCheck and sorted on in search.
						String length =  String.valueOf(stringArr[i].length());
	                   
						
						XContentBuilder xb =  XContentFactory.jsonBuilder().startObject()
								.field("pinyin", pinyinField)
								.field("ch", chField)
								.field("pyLength", length)
								.field("flag", "0")
								.endObject();
						ESClientFactoryBean.getTransportClient().prepareIndex()
								.setIndex("legend")
								.setType("doc")
								.setId(id)   
								.setSource(xb).execute().actionGet();
	

						
					}
			}
			
			
		
	}
			} finally {
				bufferedReader.close();
			}
	}

	@Override
	public void logIndex(String word ,long freq)throws Exception {
		
		word =word.replace(" ", "");
		String pinYin =WordToPinYinImpl.makeStringByStringSet(WordToPinYinImpl.getPinyin(word));
		if(StringUtil.isNotNull(pinYin)){
				String[] stringArr = pinYin.split(",");
				for (int i = 0; i < stringArr.length; i++) {
					DESEncrypt  des = new DESEncrypt("DES_KEY_PLACEHOLDER");
					String desStr = stringArr[i]+word;
					String id = des.encryptString(desStr);
					
					String pinyinField = stringArr[i]+"|"+word +"|"+freq;
					String chField = word +"|"+stringArr[i]+"|"+freq;   
					
					String length =  String.valueOf(stringArr[i].length());
                    XContentBuilder xb  =null;
					
                    // Flag "0" is kept when a flag-0 document with this id already exists;
                    // otherwise the entry gets flag "1", which spellCheck, searchById and searchCh
                    // filter out while search still returns it.
                    boolean fromFlag =	PinyinLegendSearch.searchById(id);
                    if(fromFlag){
                    	xb = XContentFactory.jsonBuilder().startObject()
    							.field("pinyin", pinyinField)//pinyin
    							.field("ch", chField)
    							.field("pyLength", length)
    							.field("flag", "0")
    							.endObject();
                    }else{
                    	xb = XContentFactory.jsonBuilder().startObject()
								.field("pinyin", pinyinField)//pinyin
								.field("ch", chField)
								.field("pyLength", length)
								.field("flag", "1")
								.endObject();
                    }
                    
					ESClientFactoryBean.getTransportClient().prepareIndex()
							.setIndex("legend")
							.setType("doc")
							.setId(id)   
							.setSource(xb).execute().actionGet();
					
				}

				
			}
		
	}


	// 判断索引库是否存在
	public static Boolean indexExist(Client client, String index) {
	    // Both classes call this before each query so a missing index yields an empty result.
	    IndicesExistsRequest request = new IndicesExistsRequestBuilder(client.admin().indices(), new String[] { index }).request();
	 
	    IndicesExistsResponse response = client.admin().indices().exists(request).actionGet();
	 
	    return response.exists();
	}


}
