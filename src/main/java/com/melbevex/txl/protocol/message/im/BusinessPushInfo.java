package com.melbevex.txl.protocol.message.im;

/**
 * One entry of a BusinessPushInfoReq (1275) list; the app reads none of its fields.
 */
public class BusinessPushInfo {
}
