package com.zentezo.strangecallssdk.bean;

/**
 * A number with its mark: the user's own, one from the service, or one from the offline list.
 */
public class MarkNumber {

    /** Marked on the service, as the service answers a query or lists it for the offline list. */
    public static final int NET_MARK = 1;
    /** Marked by a user of the client (the user's own mark, or the service's with SOURCE_CLIENT). */
    public static final int USER_MARK = 2;
    /** From the offline list or the cache with a source other than SOURCE_CLIENT. */
    public static final int LOCAL_MARK = 3;

    /** The service's "source" of a mark that users made through the client. */
    public static final String SOURCE_CLIENT = "client";

    public String number;
    public String markContent;
    public String markSource;
    public String logo;
    public String mark_time;
    /** "1" once the mark reached the service, "0" while it waits to be sent. */
    public String markStatus;
    /** How many users gave the number this mark. */
    public int markTotal;
    public int type;
}
