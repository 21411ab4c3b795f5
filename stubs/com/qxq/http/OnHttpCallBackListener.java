// Stand-in for the com.qxq helper library's HTTP callback, which no registry serves.
package com.qxq.http;

public interface OnHttpCallBackListener {
    void onComplete(String result);

    void onError(String error);
}
