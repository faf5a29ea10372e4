package com.cydanex.meitu.base;

import com.cydanex.meitu.model.Session;

/**
 * Process-wide state: the logged-in session (null when logged out), the device id sent as client_id,
 * and whether the server turned on the newest home tabs.
 */
public class ApplicationConst {
    public static Session session;
    public static String IMEI;
    public static boolean isNew_All;
}
