/*
 * Starts NotificationService when the device reports a completed boot or a quick-boot power-on;
 * any other broadcast action is ignored.
 */
package com.cytetra.funnyringtones.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceManager extends BroadcastReceiver {
    private Context mContext;
    /**
     * Both action names live in one lowercase string, and contains accepts any action that appears
     * within it.
     */
    private final String BOOT_ACTIONS = "android.intent.action.BOOT_COMPLETED android.intent.action.QUICKBOOT_POWERON"
            .toLowerCase();

    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // Lowercased so the comparison matches the lowercase BOOT_ACTIONS.
        String action = intent.getAction().toLowerCase();
        if (BOOT_ACTIONS.contains(action)) {
            startService();
        }
    }

    private void startService() {
        Intent mServiceIntent = new Intent(mContext, NotificationService.class);
        mContext.startService(mServiceIntent);
    }
}
