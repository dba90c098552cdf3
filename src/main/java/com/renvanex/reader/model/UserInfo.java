/*
 * Model of the account reply, of which only the subscribed columns list is kept.
 */
package com.renvanex.reader.model;

import java.util.List;

/**
 * 用户信息(/account接口返回)，只用到已订阅栏目
 */
public class UserInfo extends AbstractModel<UserInfo> {

	private List<Columns> subscribed_columns;

	public List<Columns> getSubscribed_columns() {
		return subscribed_columns;
	}

	public void setSubscribed_columns(List<Columns> subscribed_columns) {
		this.subscribed_columns = subscribed_columns;
	}

	public boolean hasScribedColumns() {
		// False both for a missing (null) list and for an empty one.
		return subscribed_columns != null && !subscribed_columns.isEmpty();
	}

	@Override
	public Class<UserInfo> getEntityClass() {
		return UserInfo.class;
	}
}
