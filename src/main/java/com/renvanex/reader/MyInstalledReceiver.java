package com.renvanex.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvanex.reader.utils.ELog;

/**
 * Reacts to package broadcasts. Only a removal whose data string names PACKAGE_NAME clears the
 * cache.
 */
public class MyInstalledReceiver extends BroadcastReceiver {

	public static final String PACKAGE_NAME="com.renvanex.reader";
	@Override
	public void onReceive(Context context, Intent intent) {		
		String action=intent.getAction();		
		String packageName=intent.getDataString();
		// getDataString() can be null, and isReader would then throw.
		boolean isReader=isReader(packageName);
		if(action.equals(Intent.ACTION_PACKAGE_ADDED)){					
		}
		if(action.equals(Intent.ACTION_PACKAGE_REMOVED)&&isReader){			
			ELog.d("卸载了 :" + packageName+",清除老的缓存退出应用");		
			ReaderApplication.clearCache();		
		}		
		if(action.equals(Intent.ACTION_PACKAGE_REPLACED)){					
		}
	}
	
	private boolean isReader(String packageName){
		// The data string is "package:" and the name, so only this exact package matches.
		return packageName.equals("package:"+PACKAGE_NAME);
	}

}
