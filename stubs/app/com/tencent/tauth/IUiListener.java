// Stand-in for the Tencent Open SDK (com.tencent.tauth.IUiListener), which no registry serves: the listener
// Tencent.login reports an authorisation to.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	/** response: "openid", "access_token" */
	void onComplete(JSONObject response);
}
