/*
 * Runs the same POST-and-read flow as the plain HTTP class, but over HttpsURLConnection. HttpURL
 * calls the private post helper, which sets up TLS, opens the connection into urlConn and writes
 * the body. HttpURL then reads the whole response into resultData and disconnects in finally. Any
 * exception makes HttpURL return null. When Constant.IS_PLUS_ONE is set, one fixed endpoint URL is
 * pointed at a different host before connecting.
 */
package com.zentezo.strangecallssdk.https;

import android.annotation.SuppressLint;

import com.zentezo.strangecallssdk.data.Constant;
import com.zentezo.strangecallssdk.utils.StrangeLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * https的处理类
 */
@SuppressLint("TrulyRandom")
public class HttpsProcess
{

    private String resultData = "";
    private HttpsURLConnection urlConn = null;

    private static final int IO_BUFFER_SIZE = 4 * 1024;
    private static final int HTTP_REQUEST_TIMEOUT_MS = 30000;
    private static final int HTTP_READ_TIMEOUT_MS = 40 * 1000;

    // jsonrpc https post
    private void HttpURLConnection_Post(String urlPath, String str, boolean isJson)
    {
        try
        {
            // replace matches only that exact endpoint string; any other URL passes through
            // unchanged.
            if (Constant.IS_PLUS_ONE)
            {
                urlPath = urlPath.replace("https://a.pim-service.example/pim/jsonrpc_api.php",
                        "https://a1.pim-service.example/pim/jsonrpc_api.php");
            }

            // 使用系统默认的证书校验
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust managers make init use the platform defaults, so server
            // certificates are checked against the system trust store.
            sc.init(null, null, new SecureRandom());
            // Replaces the default socket factory for every HttpsURLConnection created afterwards
            // in the process, not only this one, and does so again on each call.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            URL url = new URL(urlPath);

            // 创建连接
            urlConn = (HttpsURLConnection) url.openConnection();
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);

            // 设置相应参数
            urlConn.setConnectTimeout(HTTP_REQUEST_TIMEOUT_MS);
            urlConn.setReadTimeout(HTTP_READ_TIMEOUT_MS);
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);
            // isJson false sends form encoding without a charset; true sends JSON marked as UTF-8.
            if (!isJson)
            {
                urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            else
            {
                urlConn.setRequestProperty("content-Type", "application/json;charset=utf-8");
            }

            // connect
            urlConn.connect();

            // 输出POST数据
            OutputStreamWriter out = new OutputStreamWriter(urlConn.getOutputStream(), "UTF-8");
            StrangeLog.i("aspire", "post request jason:" + str);
            // A null body is skipped, so the POST is sent with no content.
            if (str != null)
            {
                out.write(str);
            }
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            StrangeLog.i("aspire", "post request error:" + e);
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 连接打开并开始连接
     */
    public String HttpURL(String urlPath, String str, boolean isJson)
    {
        InputStream is = null;
        try
        {
            // A malformed URL or TLS setup failure is rethrown by the helper as a RuntimeException
            // and caught below, giving null.
            HttpURLConnection_Post(urlPath, str, isJson);

            // 接收返回信息
            is = urlConn.getInputStream();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[IO_BUFFER_SIZE];
            int size = 0;
            // Copies the response in 4 KB chunks until read returns -1 at end of stream.
            while ((size = is.read(buf)) != -1)
            {
                bos.write(buf, 0, size);
            }

            byte[] resultdata = bos.toByteArray();

            bos.close();
            is.close();
            // Uses the platform default charset to turn the bytes into text.
            resultData = new String(resultdata);
            StrangeLog.i("aspire", "response data:" + resultData);
        }
        catch (Exception e)
        {
            StrangeLog.i("aspire", "response error:" + e);
            e.printStackTrace();
            resultData = null;
        }
        finally
        {
            try
            {
                // If urlConn was never set, the NullPointerException is caught and only printed.
                urlConn.disconnect();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return resultData;
    }

}
