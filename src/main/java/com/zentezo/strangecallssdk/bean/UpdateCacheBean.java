package com.zentezo.strangecallssdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline mark list of one version, as the service sends it.
 */
public class UpdateCacheBean {

    public String version_id;
    public String Total;
    public List<MarkNumber> mList = new ArrayList<MarkNumber>();
}
