/*
 * Process-wide mutable state for contact picking: a selected count, a page index, and Long-keyed
 * maps of departments and selected departments, people and groups.
 */
package com.melbevex.gx.ipioffice.constants;

import com.melbevex.gx.ipioffice.model.Department;
import com.melbevex.gx.ipioffice.model.SelectedContact;

import java.util.HashMap;
import java.util.Map;

public class AppState {
    /** 全局应用状态 */
    public static int selectedCount=0;
    /**
     * Shared monitor object; the HashMaps themselves are not synchronized.
     */
    public static Object lock = new Object();
    /**
     * Maps from Long ids to departments.
     */
    public static Map<Long, Department> departments = new HashMap<Long, Department>();
    public static Map<Long, SelectedContact> selectedDepts = new HashMap<Long, SelectedContact>();
    public static Map<Long, SelectedContact> selectedPerContacts=new HashMap<Long, SelectedContact>();
    public static Map<Long, SelectedContact> selectedGrpContacts=new HashMap<Long, SelectedContact>();
    public static int pageIndex = 0;

}
