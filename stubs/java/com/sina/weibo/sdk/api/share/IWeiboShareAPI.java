// Stand-in for the Weibo share SDK's API (the old share API is not served; it is a share
// service of the Weibo app).
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

    boolean checkEnvironment(boolean showDownloadDialog);

    boolean registerApp();

    boolean sendRequest(BaseRequest request);
}
