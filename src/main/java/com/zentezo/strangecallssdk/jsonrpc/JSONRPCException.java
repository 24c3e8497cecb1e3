package com.zentezo.strangecallssdk.jsonrpc;

/**
 * Jsonrpc异常类
 */
public class JSONRPCException extends Exception
{
    /**
     * 串行化的JSONRPCException类的存储格式
     */
    private static final long serialVersionUID = 4657697652848090922L;

    /**
     * 抛类JSONRPCException异常，它的构造参数是Object
     * 
     * @param message Object数据
     */
    public JSONRPCException(Object message)
    {
        // Any object is stored as its string form; a null message throws NullPointerException.
        super(message.toString());
    }

    /**
     * 抛类JSONRPCException异常，它的构造参数是2个, 一个string类数据，另一个是异常原因
     * 
     * @param message string的数据
     * @param throwable 异常原因
     */
    public JSONRPCException(String message, Throwable throwable)
    {
        super(message, throwable);
    }

}
