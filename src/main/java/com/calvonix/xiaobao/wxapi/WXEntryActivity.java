package com.calvonix.xiaobao.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信的回调类，直接继承可用
 */
public class WXEntryActivity extends WXCallbackActivity { 

}
