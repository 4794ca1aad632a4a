package com.zt.mall.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信接口实现
 */
public class WXEntryActivity extends WXCallbackActivity {


}
