/*
 * Subclasses JPush's JCommonService without adding anything, inheriting all its behaviour.
 */
package com.cydanex.meitu.service

import cn.jpush.android.service.JCommonService

class MyJPushService : JCommonService()
