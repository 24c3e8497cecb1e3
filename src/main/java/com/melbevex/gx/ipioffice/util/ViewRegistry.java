package com.melbevex.gx.ipioffice.util;

import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 视图注册表，用于存储和管理各种View引用以及相关标识信息
 */
public class ViewRegistry {
    // 存储图标ImageView的映射关系
    public static Map<Integer, ImageView> iconViewMap = new HashMap<Integer, ImageView>();
    
    // 存储缩略图ImageView的映射关系
    public static Map<Integer, ImageView> thumbViewMap = new HashMap<Integer, ImageView>();
    
    // 存储根View的映射关系
    public static Map<Integer, View> rootViewMap = new HashMap<Integer, View>();
    
    // 存储预览图ImageView的映射关系
    public static Map<Integer, ImageView> previewViewMap = new HashMap<Integer, ImageView>();
    
    // 存储用户标识令牌
    public static String userToken;
    
    // 存储设备唯一标识ID
    public static String deviceId;
    
    // 存储账户名称
    public static String accountName;
}
