/*
 * Static helpers that test facet level paths and parse range settings into RangeEntry arrays.
 */
package com.selnotix.kmss.third.ftsearch.facet.utils;

import com.selnotix.kmss.third.ftsearch.OneSearchRTException;
import com.selnotix.kmss.third.ftsearch.core.KeyValue;
import com.selnotix.kmss.third.ftsearch.facet.domain.RangeEntry;

public class FacetUtils {
	
	/**
	 * True only when target is exactly one level below curLevel, with levels joined by "x". With
	 * curLevel "1x2", "1x2x5" matches, but "1x2x5x7" and "1x3x5" do not.
	 */
	public static boolean matchCurLevel(String curLevel,String target){
		Boolean b = target.startsWith(curLevel+"x");
		if(!b) return false;
		b = b&&(target.indexOf("x",curLevel.length()+1)==-1);
		return b;
	}
	
	/**
	 * Each value must be "low,high", and a "-" end becomes null for an open range, so "10,-" gives
	 * (10, null). String.split drops trailing empty strings, so "10," fails the two-part check and
	 * throws.
	 */
	public static RangeEntry[] rangeValueParser(KeyValue[] values){
		RangeEntry[] res = new RangeEntry[values.length];
		for(int i=0;i<values.length;i++) {
			String[] ends = values[i].getValue().split(",");
			if(ends.length!=2 )
				throw new OneSearchRTException("范围值配置错误["+values[i].toString()+"]");
			if("-".equals(ends[0])){
				RangeEntry re = new RangeEntry(null,ends[1]);
				res[i]= re;
			}else if("-".equals(ends[1])){
				RangeEntry re = new RangeEntry(ends[0],null);
				res[i]= re;
			}else{
				RangeEntry re = new RangeEntry(ends[0],ends[1]);
				res[i]= re;
			}
		}
		return res;
	}
	
	public static RangeEntry[] rangeValueParser(String value){
		String[] values;
		// Splits on ";" only when it appears after the first character, so "-,10;10,20" yields two
		// ranges. Errors quote the whole input.
		if(value.indexOf(";")>0){
			values = value.split(";");
		}else{
			values = new String[]{value};
		}		
		RangeEntry[] res = new RangeEntry[values.length];
		for(int i=0;i<values.length;i++) {
			String[] ends = values[i].split(",");
			if(ends.length!=2 )
				throw new OneSearchRTException("范围值配置错误["+value+"]");
			if("-".equals(ends[0])){
				RangeEntry re = new RangeEntry(null,ends[1]);
				res[i]= re;
			}else if("-".equals(ends[1])){
				RangeEntry re = new RangeEntry(ends[0],null);
				res[i]= re;
			}else{
				RangeEntry re = new RangeEntry(ends[0],ends[1]);
				res[i]= re;
			}
		}
		return res;
	}
}
