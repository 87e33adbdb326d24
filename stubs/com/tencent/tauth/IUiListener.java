// Stand-in for com.tencent.tauth.IUiListener (QQ sign-in SDK): the result callback of a QQ request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
