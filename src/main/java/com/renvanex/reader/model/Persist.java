/*
 * Contract for saving a JSON string locally and reading the stored object back as T.
 */
package com.renvanex.reader.model;

/**
 * 本地保存与读取
 */
public interface Persist<T> {

	void save(String jsonStr);

	T get();
}
