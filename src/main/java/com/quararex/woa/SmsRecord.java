/*
 * Holds one SMS as a number, content, time and integer type, with factories and checks for types
 * 1, 2 and 3.
 */
package com.quararex.woa;

public class SmsRecord {

	private String number;

	private String content;

	private long time;

	private int type;

	/**
	 * Constructor
	 * 
	 * @param number
	 *            address
	 * @param content
	 *            content
	 * @param time
	 *            time
	 * @param type
	 *            sms type
	 */
	public SmsRecord(String number, String content, long time, int type) {
		this.number = number;
		this.content = content;
		this.time = time;
		this.type = type;
	}

	/**
	 * Each factory fixes the type; the public constructor takes any int.
	 */
	public static SmsRecord ofType3(String number, String content, long time) {
		return new SmsRecord(number, content, time, 3);
	}

	public static SmsRecord ofType1(String number, String content, long time) {
		return new SmsRecord(number, content, time, 1);
	}

	public static SmsRecord ofType2(String number, String content, long time) {
		return new SmsRecord(number, content, time, 2);
	}

	public String getNumber() {
		return number;
	}

	public long getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	/**
	 * For a type other than 1, 2 or 3, all three checks return false.
	 */
	public boolean isType1() {
		return this.type == 1;
	}

	public boolean isType2() {
		return this.type == 2;
	}

	public boolean isType3() {
		return this.type == 3;
	}

}
