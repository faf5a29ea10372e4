/*
 * Holds the app's JPush message permission name as a string constant.
 */
package com.cydanex.meitu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.cydanex.meitu.permission.JPUSH_MESSAGE";
    }
}
