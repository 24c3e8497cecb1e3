/*
 * A Runnable that carries a progress report (code, status, percent, extra, data and an enabled
 * flag) which a producer fills in before running it. run() does nothing here; subclasses such as
 * BackupResultTask override it to read percent and status. The static flags map is shared by all
 * instances.
 */
package com.melbevex.gx.ipioffice.backup;

import com.melbevex.gx.ipioffice.constants.AppState;

import java.util.HashMap;
import java.util.Map;

public class ProgressTask implements Runnable {
    private int code;
    private int status = 0;
    private int percent = 0;
    private Object extra;
    private Object data;
    private boolean enabled = true;
    public static Map<String, Boolean> flags = new HashMap<String, Boolean>();
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Object getExtra() {
        return this.extra;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setData(Object obj) {
        this.data = obj;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Reports true only when AppState.selectedCount is 0, independent of this task's own fields.
     */
    public boolean isConnected() {
        return AppState.selectedCount == 0;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getPercent() {
        return percent;
    }

    public int getStatus() {
        return this.status;
    }

    public Object getData() {
        return this.data;
    }

    @Override
    public void run() {
        // do nothing
    }
}
