// Stand-in for Umeng analytics: its served SDK needs Umeng's common SDK, whose classes no JVM can
// verify, and there is no analytics service here, so page visits are not reported anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
