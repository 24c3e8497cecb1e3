// Stand-in for the Weibo share SDK's web page object (the old share API is not served).
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
