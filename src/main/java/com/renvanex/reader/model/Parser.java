/*
 * Contract for turning a JSON string into one T or a list of T.
 */
package com.renvanex.reader.model;

import java.util.List;

/**
 * JSON解析
 */
public interface Parser<T> {

	T parseJsonStr(String jsonStr);

	List<T> parseJsonList(String jsonStr);
}
