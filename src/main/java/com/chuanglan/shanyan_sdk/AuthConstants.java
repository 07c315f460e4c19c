package com.chuanglan.shanyan_sdk;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The type Auth constants. 认证状态
 */
public abstract class AuthConstants {

    /** 认证成功 */
    public static final int statusSucceeded = 1;

    /** 认证失败 */
    public static final int statusFailed = 2;

    /** The current auth status, 0 until an auth result arrives. */
    public static AtomicInteger authStatus = new AtomicInteger(0);
}
