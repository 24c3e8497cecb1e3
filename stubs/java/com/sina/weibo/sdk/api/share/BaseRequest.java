// Stand-in for the Weibo share SDK's request (the old share API is not served).
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    public String transaction;
}
