/*
 * Exposes one method to JavaScript in a WebView, through which a page opens WebJSCallActivity with
 * the given URL in the intent's 'url' extra.
 */
package com.melbevex.gx.ipioffice.util;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.melbevex.gx.ipioffice.activity.WebJSCallActivity;

public class WebJsBridge {
    /**
     * 上下文对象，用于Activity相关操作
     */
    private Context context;

    /**
     * 构造函数
     * @param context 上下文对象
     */
    public WebJsBridge(Context context) {
        this.context = context;
    }

    /**
     * JavaScript桥接方法，用于启动新的Activity
     * 使用@JavascriptInterface注解标记，使得该方法可被JavaScript调用
     * @param url 需要传递给新Activity的URL字符串
     */
    @JavascriptInterface
    public void startNewActivity(String url) {
        // Methods marked @JavascriptInterface are called on a WebView background thread, not the
        // UI thread.
        Intent intent = new Intent();
        intent.putExtra("url", url);  // 将URL添加到Intent中
        intent.setClass(context, WebJSCallActivity.class);  // 设置目标Activity为WebJSCallActivity
        context.startActivity(intent);  // 启动新的Activity
    }
}
