// Stand-in for the Baidu location SDK's options (the SDK is not served). Coordinates pass
// through unchanged whatever the coordinate type; the time-out is kept but the platform's
// location service has none.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String addrType;
    String coorType;
    int scanSpan;
    int timeOut;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** "all" asks for the address with each fix. */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; below 1000 counts as 1000. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
