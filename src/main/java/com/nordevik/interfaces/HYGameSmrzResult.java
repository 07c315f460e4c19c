package com.nordevik.interfaces;

/** 实名认证结果 */
public interface HYGameSmrzResult {
}
