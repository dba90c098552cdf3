/*
 * Wraps an AutoLoginCallBack so that each callback is first recorded in EventLog and then passed
 * on to the wrapped callback.
 */
package com.quararex.woa;

import com.quararex.woa.android.callback.AutoLoginCallBack;

public class AutoLoginCallBackWrapper implements AutoLoginCallBack{
	private AutoLoginCallBack delegate;
	
	public AutoLoginCallBackWrapper(AutoLoginCallBack c){
		// Unwrapping a wrapper that is passed in keeps a single layer, so the event is logged once
		// and not once per wrap.
		if(c instanceof AutoLoginCallBackWrapper){
		    AutoLoginCallBackWrapper wrapper = (AutoLoginCallBackWrapper)c;
		    delegate = wrapper.delegate;
		}else{
			delegate = c;
		}
	}

	@Override
	public void callBack(int code, String message, String encUuid) {

		EventLog.record(EventLog.CATEGORY_CALLBACK, EventLog.EVENT_AUTO_LOGIN, false, new String[] { EventLog.KEY_CODE, "message", "sessionId" },
				new Object[] { code, message, encUuid });
		delegate.callBack(code, message, encUuid);
	}

}
