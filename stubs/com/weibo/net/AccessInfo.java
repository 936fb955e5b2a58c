// Stand-in for Sina Weibo's SDK (com.weibo.net), which no registry serves.
package com.weibo.net;

/** 授权信息：令牌、密钥、到期时间（毫秒，0为不过期） */
public class AccessInfo {
	private final String accessToken;
	private final String accessSecret;
	private final long expiresIn;

	public AccessInfo(String accessToken, String accessSecret, long expiresIn) {
		this.accessToken = accessToken;
		this.accessSecret = accessSecret;
		this.expiresIn = expiresIn;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAccessSecret() {
		return accessSecret;
	}

	public long getExpiresIn() {
		return expiresIn;
	}
}
