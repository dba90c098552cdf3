/*
 * Model of the latest-version reply. hasNewVersion compares the server's dotted version with the
 * installed app's version, one number at a time.
 */
package com.renvanex.reader.model;

import com.renvanex.reader.ReaderApplication;
import com.renvanex.reader.utils.ResourceReader;
import com.renvanex.reader.utils.StringUtils;

/**
 * 版本检查接口返回的最新版本信息
 */
public class VersionInfo extends AbstractModel<VersionInfo> {

	private String version;
	private String features;// 新版特性(HTML)
	private String download_url;

	/**
	 * 服务器给出的版本比本机版本新(逐段比较数字)且有下载地址时为有新版本；空内容解析出的对象没有新版本
	 */
	public boolean hasNewVersion() {
		if (StringUtils.isEmpty(version) || StringUtils.isEmpty(download_url)) {
			return false;
		}
		String[] ours = ResourceReader.readAppVersion(ReaderApplication.mApp).split("\\.");
		String[] theirs = version.split("\\.");
		for (int i = 0; i < Math.max(ours.length, theirs.length); i++) {
			// A missing segment counts as zero. Server 1.2.1 against local 1.2 gives diff 1 at
			// index 2 and returns true, while 1.2 against 1.2.0 never differs. A non-numeric
			// segment makes parseInt throw NumberFormatException.
			int diff = (i < theirs.length ? Integer.parseInt(theirs[i]) : 0) - (i < ours.length ? Integer.parseInt(ours[i]) : 0);
			if (diff != 0) {
				return diff > 0;
			}
		}
		// Every segment is equal, so this is the same version and there is no update.
		return false;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	@Override
	public Class<VersionInfo> getEntityClass() {
		return VersionInfo.class;
	}
}
