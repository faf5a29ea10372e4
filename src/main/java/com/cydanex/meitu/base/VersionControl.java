package com.cydanex.meitu.base;

/**
 * Debug builds talk to the test server.
 */
public class VersionControl {
    public static final boolean isRelease = false;
}
