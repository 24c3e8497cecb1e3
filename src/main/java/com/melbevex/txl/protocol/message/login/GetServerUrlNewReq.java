/*
 * Reuses the GetTokenReq body layout unchanged: one 16-byte mobile field.
 */
package com.melbevex.txl.protocol.message.login;

public class GetServerUrlNewReq extends GetTokenReq {
}
