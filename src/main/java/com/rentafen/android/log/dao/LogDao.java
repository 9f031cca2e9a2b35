/*
 * Storage contract for logs: each insert writes one BaseLog, deletes remove rows by id, by id set
 * or the whole table, and reads return one header group packed into a MultiLog.
 */
package com.rentafen.android.log.dao;

import com.rentafen.android.log.entity.BaseLog;
import com.rentafen.android.log.entity.MultiLog;

import java.util.Collection;

public interface LogDao {
	/**
	 * 向数据库中插入一条log
	 */
	public long insertLog(BaseLog log);

	/**
	 * 删除表中所有数据，若删除成功则返回删除数据行数
	 */
	public long deleteAllLog();

	/**
	 * 根据id删除该条log，若删除成功则返回删除数据行数
	 */
	public long deleteLog(int logId);

	/**
	 * 根据id集合删除log
	 */
	public long deleteLogList(Collection<Integer> idCollection);

	/**
	 * 返回出现次数最多的app、device、version字段组合及最多limit条对应日志（按时间倒序），无日志时返回null
	 */
	public MultiLog getLogList(int limit, boolean isUpload);

	/**
	 * 将相同头（app、device、version字段相同）的log组合在一起，返回limit条日志
	 */
	public MultiLog getLogList(int limit);
}
