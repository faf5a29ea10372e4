/*
 * Subclasses Umeng's WXCallbackActivity without adding anything, so all of its behaviour is
 * inherited.
 */
package com.minovan.share.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
