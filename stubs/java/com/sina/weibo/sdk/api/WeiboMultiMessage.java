// Stand-in for the Weibo share SDK's message (the old share API is not served).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public BaseMediaObject mediaObject;
}
