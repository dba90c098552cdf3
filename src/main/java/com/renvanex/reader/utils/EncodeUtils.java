/*
 * Computes the SHA-256 digest of a string's UTF-8 bytes as lowercase hex.
 */
package com.renvanex.reader.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 接口签名用的摘要计算
 */
public abstract class EncodeUtils {

	/**
	 * SHA-256摘要，小写十六进制
	 */
	public static String computeHash(String input) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x pads each byte to two digits and prints a negative byte as its unsigned
				// value, so the result is always 64 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// 每个Java平台都必须提供SHA-256
			throw new IllegalStateException(e);
		}
	}
}
