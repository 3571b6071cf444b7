// Stand-in for the Bmob SDK: picks the local folder that replaces the Bmob cloud.
package cn.bmob.v3;

import android.content.Context;

import java.io.File;

public class Bmob {
    static File dir;

    public static void initialize(Context context, String appKey) {
        String d = System.getProperty("bmob.dir");
        dir = d != null ? new File(d) : new File(context.getFilesDir(), "bmob");
        dir.mkdirs();
    }
}
