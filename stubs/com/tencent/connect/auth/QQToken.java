// Stand-in for QQ Connect SDK: session token (there is never a session without the SDK).
package com.tencent.connect.auth;

public class QQToken {
}
