// Stand-in for com.tencent.tauth.UiError (QQ sign-in SDK): the error a QQ request reports.
package com.tencent.tauth;

public class UiError {
}
