/*
 * Declares an empty type with no fields or methods of its own.
 */
package com.melbevex.txl.protocol.message.contact;

public class EntAnnouncementStatusReq {
}
