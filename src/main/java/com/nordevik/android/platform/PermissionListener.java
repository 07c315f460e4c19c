package com.nordevik.android.platform;

public interface PermissionListener {
    void granted();
}
