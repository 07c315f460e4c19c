package com.chuanglan.shanyan_sdk;

/**
 * The enum Http method.
 */
public enum HttpMethod {
    POST
}
