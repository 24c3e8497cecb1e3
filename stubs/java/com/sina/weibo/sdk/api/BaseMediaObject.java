// Stand-in for the Weibo share SDK's media object (the old share API is not served).
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;
}
