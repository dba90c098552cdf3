/*
 * Sends a text message through the platform SmsManager after SmsChecker.canSendSms allows it, and
 * reports the outcome as an int code. sendSms returns 0 as soon as a send call does not throw.
 * sendSmsAndWait polls SmsSendHelper for a result for up to 5 seconds. Both return -10801603 when
 * sending is not allowed and -10801016 when no result is obtained.
 */
package com.quararex.woa;

import android.content.Context;
import android.telephony.gsm.SmsManager;

public class SmsSender {

	public static int sendSms(Context context, String portNumber,
			String content) {
		Logger.debug("SmsSendUtil", "给[" + portNumber + "]发送短信: " + content);
		if (!SmsChecker.canSendSms(context)) {
			return -10801603;
		}
		int sendResult = -1;
		int maxRetry = 2;
		// Makes at most two attempts. The first call that does not throw counts as success,
		// although no delivery result is checked.
		for (int i = 0; i < maxRetry; i++) {
			try {
				SmsManager.getDefault()
						.sendTextMessage(portNumber, null, content, null, null);
				sendResult = 0; // success if no exception thrown
				break;
			} catch (Exception e) {
				Logger.error("SmsSendUtil", "send sms error",e);
			}
		}
		if (sendResult == -1) {
			sendResult = -10801016;
		}
		return sendResult;
	}
	
	
	/**
	 * 同步发送短信，并等待结果
	 */
	public static int sendSmsAndWait(Context context, String portNumber,
			String content)  {
		Logger.debug("SmsSendUtil", "给[" + portNumber + "]发送短信: " + content);
		if (!SmsChecker.canSendSms(context)) {
			return -10801603;
		}
		SmsSendHelper smsHelper = new SmsSendHelper(context);
		int resultCode = -1;
		long start = System.currentTimeMillis();
		try {
			smsHelper.send(portNumber, content);
			// Polls every 100 ms until getResultCode returns something other than -1, or until
			// 5000 ms have passed. The code is first read only after one sleep, so a helper that
			// keeps reporting -1 ends as a timeout.
			for (resultCode = -1; System.currentTimeMillis() - start < 5000
					&& resultCode == -1; resultCode = smsHelper.getResultCode()) {
					Thread.sleep(100);
			}
		} catch (Exception e) {
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}
		// A timeout, or any exception including an interrupt, ends with -10801016; an interrupt
		// stays set for the caller.
		if(resultCode == -1) {
			resultCode = -10801016;
		}
		Logger.debug("SmsSendUtil", "resultCode = " + resultCode);
		return resultCode;
	}

}
