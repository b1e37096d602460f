package com.selnotix.kmss.third.ftsearch.exp;

public class Operator {
}
