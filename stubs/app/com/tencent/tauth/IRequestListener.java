// Stand-in for the Tencent Open SDK (com.tencent.tauth.IRequestListener), which no registry serves: receives
// the answer of an open API call.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IRequestListener {
	void onComplete(JSONObject response, Object state);
}
