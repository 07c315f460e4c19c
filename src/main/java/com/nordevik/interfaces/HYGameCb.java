package com.nordevik.interfaces;

public interface HYGameCb {
    void complete();
}
