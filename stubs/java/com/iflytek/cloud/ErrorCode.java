// Stand-in for iFlytek's error codes (the SDK is not served).
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;
}
