/*
 * Sends a POST with a string body over a plain HttpURLConnection and returns the response body as
 * text, or null on any failure. Each public HttpURL overload first calls its matching private
 * HttpURLConnection_Post. That helper opens the connection, sets the timeouts and content type,
 * writes the body and leaves the open connection in urlConn. HttpURL then reads urlConn's input
 * stream to the end, stores the text in resultData and disconnects in finally. The two-argument
 * pair always sends JSON, while the three-argument pair chooses JSON or form encoding by isJson.
 */
package com.zentezo.strangecallssdk.https;

import com.zentezo.strangecallssdk.utils.StrangeLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP处理类
 */
public class HttpProcess
{

    /**
     * Holds the text of the latest call and is returned directly, so it becomes null after a
     * failed call.
     */
    private String resultData = "";
    /**
     * Written by the post helper and then read and disconnected by HttpURL, so the helper must run
     * first.
     */
    private HttpURLConnection urlConn = null;

    /**
     * Size of the read chunk; a 10,000-byte body is read as 4096, 4096 and 1808 bytes.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;
    private static final int HTTP_REQUEST_TIMEOUT_MS = 30000;
    /**
     * Both values are in milliseconds: 30 s to establish the connection and 40 s for each blocking
     * read of the response.
     */
    private static final int HTTP_READ_TIMEOUT_MS = 40 * 1000;

    // jsonrpc http post
    private void HttpURLConnection_Post(String urlPath, String str)
    {
        // Errors here are logged and rethrown, so HttpURL reports the call as failed instead of
        // reading a response.
        try
        {
            URL url = new URL(urlPath);

            // 创建连接
            urlConn = (HttpURLConnection) url.openConnection();
            // doOutput must be true for getOutputStream to send a body; doInput lets HttpURL read
            // the response afterwards.
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);

            // 设置相应参数
            urlConn.setConnectTimeout(HTTP_REQUEST_TIMEOUT_MS);
            urlConn.setReadTimeout(HTTP_READ_TIMEOUT_MS);
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);
            // HTTP header names are case-insensitive, so this sets the normal content type; this
            // overload always declares JSON.
            urlConn.setRequestProperty("content-Type", "application/json;charset=utf-8");

            // connect
            urlConn.connect();

            // 输出POST数据
            OutputStreamWriter out = new OutputStreamWriter(urlConn.getOutputStream(), "UTF-8");
            StrangeLog.i("aspire", "post request jason:" + str);
            // A null body is skipped, so the request goes out with an empty body instead of
            // failing.
            if (str != null)
            {
                out.write(str);
            }
            out.flush();
            // Closing the writer completes the request body; the response is read only later, in
            // HttpURL.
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
    private void HttpURLConnection_Post(String urlPath, String str, boolean isJson)
    {
        try
        {
            URL url = new URL(urlPath);

            // 创建连接
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);

            // 设置相应参数
            urlConn.setConnectTimeout(HTTP_REQUEST_TIMEOUT_MS);
            urlConn.setReadTimeout(HTTP_READ_TIMEOUT_MS);
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);
            if (!isJson)
            {
                // Form encoding declares no charset, though the body below is still written as
                // UTF-8.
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

    public String HttpURL(String urlPath, String str, boolean isJson)
    {
        InputStream is = null;
        try
        {
            // A RuntimeException from the helper lands in the catch below, so the method returns
            // null.
            HttpURLConnection_Post(urlPath, str, isJson);

            // 接收返回信息
            is = urlConn.getInputStream();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[IO_BUFFER_SIZE];
            int size = 0;
            // read returns -1 only at end of stream, and each pass appends exactly the bytes read,
            // so the final short chunk is not padded.
            while ((size = is.read(buf)) != -1)
            {
                bos.write(buf, 0, size);
            }

            byte[] resultdata = bos.toByteArray();

            bos.close();
            is.close();
            // Decoded with the platform default charset, not the UTF-8 used for the request body.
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
                // Runs on success and on failure; if urlConn was never set, the resulting
                // NullPointerException is caught and only printed.
                urlConn.disconnect();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return resultData;
    }

    /**
     * 连接打开并开始连接
     */
    public String HttpURL(String urlPath, String str)
    {
        InputStream is = null;
        try
        {
            // Same flow as the three-argument overload, except the request is always declared as
            // JSON.
            HttpURLConnection_Post(urlPath, str);

            // 接收返回信息
            is = urlConn.getInputStream();

            // 处理流数据
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[IO_BUFFER_SIZE];
            int size = 0;
            while ((size = is.read(buf)) != -1)
            {
                bos.write(buf, 0, size);
            }

            byte[] jsma_data = bos.toByteArray();

            bos.close();
            is.close();
            resultData = new String(jsma_data);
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
