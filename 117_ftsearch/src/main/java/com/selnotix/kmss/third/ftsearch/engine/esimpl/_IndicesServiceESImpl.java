/*
 * Sends a segment-merge (optimize) request for one index to Elasticsearch and blocks until it
 * returns, wrapping any failure in OneSearchRTException with only its message.
 */
package com.selnotix.kmss.third.ftsearch.engine.esimpl;

import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.engine._IndicesService;

public class _IndicesServiceESImpl implements _IndicesService {

	@Override
	public void optimize(String index, int maxNumSegments, boolean waitForMerge) {
		try {
			ESClientFactoryBean.getTransportClient().admin().indices().prepareOptimize(index)
			.setMaxNumSegments(maxNumSegments)
			.setWaitForMerge(waitForMerge)
			.execute().actionGet();
		} catch (Exception e) {
			throw new OneSearchRTException("索引优化操作异常："+ e.getMessage());
		} 
	}

}
