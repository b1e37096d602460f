package com.selnotix.kmss.third.ftsearch.core.dao.impl.hibernate;

public class GenericEntityDaoHibernateImpl<T,PK> {
}
