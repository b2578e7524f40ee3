package com.valvaria.yese.ui.util.loveframework;

/**
 * 
 * 存储数据表现的参考
 * @param <T>
 */
public interface DataStoreable<T> {
	/**
	 * 获得下一个进行网络检查的数据
	 * 
	 * @return
	 */
	T getNextData();

	/**
	 * 删除读取成功数据
	 * 
	 * @param data
	 */
	void removeNextData(T data);

	/**
	 * 存入出错的数据到db最后，等待下次读取
	 * 
	 * @param data
	 */
	void putDataToLast(T data);

	/**
	 * 存入事件到缓存
	 * 
	 * @param t
	 */
	void storeData(T t);

	/**
	 * 关闭storeService，不能正常工作
	 */
	void shutDown();
}
