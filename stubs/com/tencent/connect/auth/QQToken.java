// Stand-in for com.tencent.connect.auth.QQToken (QQ sign-in SDK): the session a QQ request runs with.
package com.tencent.connect.auth;

public class QQToken {
}
