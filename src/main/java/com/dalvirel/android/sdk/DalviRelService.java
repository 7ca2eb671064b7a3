/*
 * An Android service that allows no binding, because onBind always returns null.
 */
package com.dalvirel.android.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DalviRelService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
