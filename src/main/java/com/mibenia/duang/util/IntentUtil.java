/*
 * Starts activities with optional extras and builds action intents aimed at the app's own
 * services.
 */
package com.mibenia.duang.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtil {

    /**
     * A null bundle launches the activity with no extras.
     */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 隐式启动本应用内的服务需要指定包名
     */
    public static Intent getServieIntent(String action, Context context) {
        Intent intent = new Intent(action);
        // Setting the package limits resolution to this app's components.
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
