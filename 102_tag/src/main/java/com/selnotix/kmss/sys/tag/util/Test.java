/*
 * Prints the entries of a small map ordered by value from highest to lowest. It does this by
 * walking a sorted copy of the values backwards and scanning every key for each one. Keys with
 * equal values come out in HashMap iteration order.
 */
package com.selnotix.kmss.sys.tag.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Test {
  public static void main(String[] args){
	      KeyComparator comparator = new KeyComparator();
	      Map<String, Integer> map = new HashMap<String, Integer>();
	      map.put("a", new Integer("3") );
	      map.put("b", new Integer("2") );
	      map.put("c", new Integer("1") );
	      map.put("l", new Integer("3") );
	      map.put("h", new Integer("2") );
	      map.put("o", new Integer("1") );
	      List rtnList = new ArrayList();
	      List<Integer> list = new ArrayList<Integer>(map.values());
	      Collections.sort(list);
 	      for (int i = list.size()-1; i >= 0 ; i--) {
	    	  Iterator it = map.keySet().iterator();
	    	  while(it.hasNext()){
	    		  String key = (String)it.next();
	    		  Integer val = map.get(key);
	    		  if(val.equals(list.get(i))){
	    			  // Value 3 occurs twice in the sorted list, so both passes for 3 find keys a
	    			  // and l; the check keeps the second pass from adding them again.
	    			  if(!rtnList.contains("key="+key+"; val="+val)){
	    				  rtnList.add("key="+key+"; val="+val);
	    			  }
	    		  }
	    	  }
		}
	      for (int i = 0; i < rtnList.size(); i++) {
	    	  System.out.println(rtnList.get(i));
		}
	}
}
