// Stand-in for Umeng's HTTP helper (com.umeng.message.util.HttpRequest): requests to the push API (msg.umeng.com) are answered in-process by the push service stand-in.
package com.umeng.message.util;

import com.umeng.message.UmengPushCloud;

public class HttpRequest {
    private final String url;
    private String body = "";

    private HttpRequest(String url) {
        this.url = url;
    }

    public static HttpRequest post(CharSequence url) {
        return new HttpRequest(url.toString());
    }

    /** The push API answers in JSON anyway. */
    public HttpRequest acceptJson() {
        return this;
    }

    public HttpRequest send(CharSequence body) {
        this.body = body.toString();
        return this;
    }

    /** What a request that can't reach the push API throws (never here: the service is in this process). */
    public static class HttpRequestException extends RuntimeException {
        public HttpRequestException(java.io.IOException cause) {
            super(cause);
        }
    }

    /** Sends the request and returns the reply text. */
    public String body(String charset) {
        return UmengPushCloud.handle(url, body);
    }
}
