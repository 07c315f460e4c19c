package com.nordevik.interfaces;

public interface HYGamePhoneCb {
    void isPhone();

    void notPhone();
}
