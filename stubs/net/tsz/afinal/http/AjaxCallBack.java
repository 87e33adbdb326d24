// Stand-in for afinal (net.tsz.afinal.http): callbacks of a FinalHttp request, delivered on the main looper.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

    public void onStart() {
    }

    /** t is the answer's body as a String. */
    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status of a non-2xx answer, 0 for a transport error. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
