/*
 * Shared lookup tables: drawable ids for status icons, avatars and default images, lowercase file
 * suffix lists by kind with no suffix in two lists, numeric type codes, and intent-style string
 * keys. The four names EXTRA_IS_SHARE, isShare, KEY_FLAG and APP_MAIN all hold the same string.
 */
package com.melbevex.gx.ipioffice.constants;

import com.melbevex.gx.ipioffice.R;

/**
 * Array sizes: 9 default avatars, 3 dynamic images, 3 group images and 5 personal group images.
 * Any index picked from them must stay below these counts.
 */
public class Constants {
    /** 在线、忙碌状态图标 */
    public static final int[] onlineStatusIcons={R.drawable.status_online,R.drawable.status_busy};

    /**
     * Parallel to onlineStatusIcons: index 0 is online and 1 is busy in both arrays.
     */
    public static final String[] onlineStatusTexts={"在线","忙碌"};

    /** 默认头像 */
    public static final int[] defaultAvatars={R.drawable.default_01,R.drawable.default_02,R.drawable.default_03,R.drawable.default_04,
            R.drawable.default_05,R.drawable.default_06,R.drawable.default_07,R.drawable.default_08,R.drawable.default_09};

    /** 动态默认图片 */
    public static final int[] dynamicDefaultImages={R.drawable.img_gzlist_dynamic_default1,R.drawable.img_gzlist_dynamic_default2,R.drawable.img_gzlist_dynamic_default3};
    /** 默认群头像 */
    public static final int[] groupDefaultImages={R.drawable.group_default01,R.drawable.group_default02,R.drawable.group_default03};

    /** 默认个人群头像 */
    public static final int[] personGroupDefaultImages={R.drawable.person_group_default01,R.drawable.person_group_default02,R.drawable.person_group_default03,R.drawable.person_group_default04,R.drawable.person_group_default05};

    /* 文件后缀 */
    public final static class FileExtensions{
        /* 图片文件后缀 */
        public static final String[] imageExtensions={".png",".gif",".pcx",".tiff",".jpg",".jpeg",".bmp",".tga",".exif",".fpx",".svg",".psd",".cdr",".pcd",
                ".dxf",".ufo",".eps",".ai",".hdri","raw"};

        /* 音频文件后缀 */
        public static final String[] audioExtensions={".mp3",".wav",".ape",".ogg",".midi",".wma",".aac",".m4p",".m4a",".amr"};

        /*  压缩文件后缀 */
        public static final String[] archiveExtensions={".jar",".zip",".rar",".gz"};

        /* 视频文件后缀 */
        public static final String[] videoExtensions={".mp4",".rm",".navi",".mpg",".avi",".mpeg",".3gp",".mov",".flv",".wmv",".mkv",".asf",".rmvb"};

        /*  文档文件后缀 */
        public static final String[] documentExtensions={".doc",".docx",".txt",".xls",".xlsx",".ppt"};
    }

    /**
     * The type codes form separate groups that reuse numbers. typeNone and typeDefault are both 0,
     * and typeSingle and typeFile are both 1, so a value only has meaning within its own group.
     */
    public static int typeNone = 0;//无
    public static int typeDefault = 0;//默认（未同步）
    public static int typeSingle = 1;//单选
    public static int typeMulti = 2;//多选
    public static int typeFile = 1;//文件
    public static int typeFolder = 2; //文件夹
    public static int typeContact = 3;//联系人
    public static int typeGroup = 4;//讨论组
    public static int typeDepartment = 5;//部门

    /**
     * Key that marks a choice limit.
     */
    public static String chooseLimitFlag = "choose_limit_flag";

    /**
     * Key for passing a contact list.
     */
    public static String contactList = "contact_list";

    /** Marks a contact choice that shares a card or text. */
    public static final String EXTRA_IS_SHARE = "is_share", isShare = EXTRA_IS_SHARE, KEY_FLAG = EXTRA_IS_SHARE,
            APP_MAIN = EXTRA_IS_SHARE;
}
