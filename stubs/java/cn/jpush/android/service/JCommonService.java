// A small stand-in for the JPush Android SDK (cn.jpush.android.service) written for this project, not the real library.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The JPush SDK's common service, which an app extends and declares. No push connection here.
 */
public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
