package com.quararex.woa;

import android.content.Intent;

import java.util.TimerTask;

/**
 * Timer callback that broadcasts the sent action for its owner.
 */
class SmsSentTask extends TimerTask {
	final SmsSendHelper owner;

	SmsSentTask(SmsSendHelper owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Broadcasts the sent action only while the owner's flag is still set
		if (this.owner.sending) {
			Intent intent = new Intent();
			intent.setAction("SENT_SMS_ACTION");
			this.owner.context.sendBroadcast(intent);
		}
	}
}
