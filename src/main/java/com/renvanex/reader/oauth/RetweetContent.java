/*
 * Plain holder for what is shared to a platform. TencentOAuth and WeiboOAuth read it, and whether
 * an image is set decides which post call they use. The QQ Zone share also sends title, url and
 * comment.
 */
package com.renvanex.reader.oauth;

/**
 * 转发到第三方平台的内容
 */
public class RetweetContent {

	private String content;
	private String image;
	private String url;
	private String title;
	private String comment;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
