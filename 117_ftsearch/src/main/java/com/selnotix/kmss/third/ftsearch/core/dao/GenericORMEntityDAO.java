package com.selnotix.kmss.third.ftsearch.core.dao;

import java.io.Serializable;

/**
 * 强制对象泛型化，DAO的泛型不是针对DAO层本身的，而是针对具体的ORM容器的的。
 * @param <T>   ORM容器类（一般是Hibernate Bean）
 * @param <PK>  对象ID类型
 */
@SuppressWarnings("unchecked")
public interface GenericORMEntityDAO<T, PK extends Serializable> extends GenericEntityDAO<T, PK>{
	
	public void flush();  

	public void initialize(Object proxy);
	
    /**
     * @param id 主键ID
     * @return 一条ORM数据
     */
    public T load(PK id );


    public T merge(Object entity);

    public boolean contains(Object entity);
    
}
