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
	 * 服务器给出的版本与本机版本不同且有下载地址时为有新版本；空内容解析出的对象没有新版本
	 */
	public boolean hasNewVersion() {
		return StringUtils.isNotEmpty(version) && StringUtils.isNotEmpty(download_url)
				&& !version.equals(ResourceReader.readAppVersion(ReaderApplication.mApp));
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
