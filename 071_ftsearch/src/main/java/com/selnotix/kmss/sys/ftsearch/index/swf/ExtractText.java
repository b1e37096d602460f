package com.selnotix.kmss.sys.ftsearch.index.swf;

public class ExtractText {
}
