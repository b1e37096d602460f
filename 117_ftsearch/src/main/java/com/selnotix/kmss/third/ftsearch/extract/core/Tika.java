package com.selnotix.kmss.third.ftsearch.extract.core;

public class Tika {
}
