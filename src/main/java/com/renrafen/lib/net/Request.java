/*
 * A mutable request whose setters return this so calls chain; NetManager.request reads the three
 * fields back through the getters.
 */
package com.renrafen.lib.net;

/**
 * One request for {@link NetManager#request}: URL, method (GET by default) and parameters.
 */
public class Request {

    private String mUrl;
    private Method mMethod = Method.GET;
    /**
     * Null by default, in which case NetManager adds no query string to the URL.
     */
    private Params mParams;

    public Request setUrl(String url) {
        mUrl = url;
        return this;
    }

    public Request setMethod(Method method) {
        mMethod = method;
        return this;
    }

    public Request setParams(Params params) {
        mParams = params;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public Method getMethod() {
        return mMethod;
    }

    public Params getParams() {
        return mParams;
    }
}
