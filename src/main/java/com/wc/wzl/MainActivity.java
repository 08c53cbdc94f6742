/*
 * Cordova host activity that loads the launch page, asks for storage read permission, and listens
 * for two broadcast actions. When one arrives, it calls a matching JavaScript function in the web
 * view. WebEditActivity sends these broadcasts after a submit succeeds or after a 401 error, so
 * the page must define goToMy and goToLogin.
 */
package com.wc.wzl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    /**
     * Action sent after a successful edit submit; it makes the page run goToMy().
     */
    public static final String LOADJS_ACTION="loadjs_action";//加载我的页面的js的action
    public static final String GOTO_LOGIN="goto_login";//跳转到登录页面的js

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
        initBroadcast();
        String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE};

        // Permission is requested only when it is not granted and no rationale is due.
        // shouldShowRequestPermissionRationale is false both on the first ask and after the user
        // chose not to be asked again.
        if (ContextCompat.checkSelfPermission(this,permissions[0])!= PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])){
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    private void initBroadcast(){
        IntentFilter filter=new IntentFilter(LOADJS_ACTION);
        filter.addAction(GOTO_LOGIN);
        // The receiver is registered in onCreate and removed in onDestroy, so it is live for the
        // whole life of the activity.
        registerReceiver(receiver,filter);
    }

    @Override
    public void onDestroy(){//在onDestroy()方法中注销广播接收器
        super.onDestroy();
        if (receiver!=null)
            unregisterReceiver(receiver);//注销广播
    }

    /**
     * The field is assigned when the activity is constructed, so the null check in onDestroy
     * always passes.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LOADJS_ACTION.equals(intent.getAction())){
                appView.loadUrlIntoView("javascript:goToMy()",false);
            }else if (GOTO_LOGIN.equals(intent.getAction())){
                appView.loadUrlIntoView("javascript:goToLogin()",false);
            }
        }
    };
}
