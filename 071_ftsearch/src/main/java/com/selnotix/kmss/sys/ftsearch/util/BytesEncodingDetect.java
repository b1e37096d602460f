package com.selnotix.kmss.sys.ftsearch.util;

public class BytesEncodingDetect {
}
