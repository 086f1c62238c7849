package com.renrafen.lib.net;

/**
 * HTTP request methods; the name is the method sent.
 */
public enum Method {
    /**
     * NetManager sends name() as the HTTP method, so each constant must match a real method name
     * exactly.
     */
    GET
}
