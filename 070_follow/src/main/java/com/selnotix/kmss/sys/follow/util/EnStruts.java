package com.selnotix.kmss.sys.follow.util;

/**
 * Subscription switch; DISENABLE means unsubscribed and ENABLED means subscribed.
 */
public enum EnStruts {
 //不订阅
 DISENABLE,

 //订阅
 ENABLED
}
