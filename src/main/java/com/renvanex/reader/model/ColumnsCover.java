/*
 * Maps per-column cover data onto Columns. fromJSONStr looks up each column's id as a key in one
 * JSON object, parses that value as a ColumnsCover and copies the unread count, cover image and
 * cover text onto the column.
 */
package com.renvanex.reader.model;

import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道封面
 *
 */
public class ColumnsCover extends AbstractModel<ColumnsCover>{


	private String cover_text;
	
	private String cover_image;
	
	private String cover_image_referer;

	private Long unread;
	
	
	
	/**
	 * @return the unread
	 */
	public Long getUnread() {
		return unread;
	}



	/**
	 * @param unread the unread to set
	 */
	public void setUnread(Long unread) {
		this.unread = unread;
	}



	public String getCover_text() {
		return cover_text;
	}


	public void setCover_text(String cover_text) {
		this.cover_text = cover_text;
	}


	public String getCover_image() {
		return cover_image;
	}


	public void setCover_image(String cover_image) {
		this.cover_image = cover_image;
	}


	/**
	 * True only when both the image and the text are empty.
	 */
	public boolean isEmpty() {
		return StringUtils.isEmpty(cover_image) && StringUtils.isEmpty(cover_text);
	}
	

	/**
	 * @return the cover_image_referer
	 */
	public String getCover_image_referer() {
		return cover_image_referer;
	}



	/**
	 * @param cover_image_referer the cover_image_referer to set
	 */
	public void setCover_image_referer(String cover_image_referer) {
		this.cover_image_referer = cover_image_referer;
	}



	/**
	 * Changes the given Columns in place and returns them in input order. The whole JSON text is
	 * parsed again for each column. A JSONException skips that column, so the result can be
	 * shorter than the input.
	 */
	public static List<Columns> fromJSONStr(String jsonStr,
			List<Columns> columnsList) {
		List<Columns> result =new ArrayList<Columns>();
		for (Columns columns : columnsList) {
			ColumnsCover columnsCover = new ColumnsCover();
			try {
				String columnsCoverStr = new JSONObject(jsonStr).optString(columns.getId());
				columnsCover = columnsCover.parseJsonStr(columnsCoverStr);
				columns.setUnread(columnsCover.getUnread());
				columns.setCover_image_url(columnsCover.getCover_image());
				columns.setFirstNewsTitle(columnsCover.getCover_text());
				result.add(columns);
			} catch (JSONException e) {
				ELog.e(e.getMessage());
			}
		}
		return result;
	}



	@Override
	public Class<ColumnsCover> getEntityClass() {
		return ColumnsCover.class;
	}
	
	
}
