package com.selnotix.kmss.third.ftsearch.core.dao;

import java.io.Serializable;
import java.util.List;

/**
 * 强制对象泛型化，DAO的泛型不是针对DAO层本身的，而是针对具体的ORM容器的的。
 * @param <T>   ORM容器类（一般是Bean，也可能是数据库对应的二维数据表）
 * @param <PK>  对象ID类型
 */
public interface GenericEntityDAO<T, PK extends Serializable> {
	
    /**
     * @param id 主键值
     * @return ORM
     */
    public T get(PK id  );
    public T get(T entity);
    
    
    /**
     * 插入一条数据
     * @param entity ORM
     * @return ORM
     */
    public T insert(T entity );
    
    /**
     * 级联插入一条数据。即级联插入引用它的那部分对象
     * @param entity ORM
     */
    public void insertCascade(T entity );

    /**
     * 更新一条数据。
     * @param entity ORM
     */
    public void update(T entity );

    /**
     * 级联更新一条数据。即级联更新引用它的那部分对象
     * @param entity ORM
     */
    public void updateCascade(T entity);

    /**
     * 插入或更新一条数据，具体的更新方式有ORM实现决定
     * @param entity ORM
     */
    public void saveOrUpdate(T entity );
    
    /**
     * 插入或级联更新一条数据，具体的更新方式有ORM实现决定
     * @param entity ORM
     */
    public void saveOrUpdateCascade(T entity);
    
    /**
     * 物理删除一条数据
     * @param entity ORM
     */
    public void delete(T entity);

    public void deleteCascade(T entity);
    
    public List<T> find(T example);
    
    
    /**
     * 批量插入
     * @param entitys ORM
     */
    public void batchInsert(List<T> entitys);
    
    /**
     * 批量更新
     * @param entitys ORM
     */
    public void batchUpdate(List<T> entitys);
    
    
    /**
     * 批量物理删除
     * @param entitys ORM
     */
    public void batchDelete(List<T> entitys);
}
