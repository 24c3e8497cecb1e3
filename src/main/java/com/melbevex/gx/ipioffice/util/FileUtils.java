/*
 * Gathers file helpers: sorting a file name by extension into numeric type codes 1 to 11, mapping
 * those codes to list and default icon drawables, looking up a MIME type in a static extension
 * table, and making names unique by adding '(n)' counters. getFileType is the hub, since
 * getFileIconRes and getDefaultIconRes both branch on its code, so all three must agree on the
 * numbers. Other helpers read a whole file into bytes, create directories, parse 'yyyy-MM-dd
 * HH:mm:ss' timestamps and get storage directories from StorageUtil.
 */
package com.melbevex.gx.ipioffice.util;

import android.content.Context;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.model.MyFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件工具类
 */
public class FileUtils {

    // MIME类型映射表，存储文件扩展名到MIME类型的映射关系
    private static final Map<String, String> mimeTypeMap = new HashMap<String, String>();

    // 静态初始化块，初始化各种文件扩展名对应的MIME类型
    static {
        mimeTypeMap.put(".3gp", "video/*");
        mimeTypeMap.put(".amr", "audio/*");
        mimeTypeMap.put(".apk", "application/vnd.android.package-archive");
        mimeTypeMap.put(".asf", "video/*");
        mimeTypeMap.put(".avi", "video/*");

        mimeTypeMap.put(".bin", "application/octet-stream");
        mimeTypeMap.put(".bmp", "image/*");

        mimeTypeMap.put(".c", "text/plain");
        mimeTypeMap.put(".class", "application/octet-stream");
        mimeTypeMap.put(".conf", "text/plain");
        mimeTypeMap.put(".cpp", "text/plain");

        mimeTypeMap.put(".doc", "application/msword");
        mimeTypeMap.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeTypeMap.put(".xls", "application/vnd.ms-excel");
        mimeTypeMap.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeTypeMap.put(".exe", "application/octet-stream");
        mimeTypeMap.put(".gif", "image/*");
        mimeTypeMap.put(".gtar", "application/x-gtar");
        mimeTypeMap.put(".gz", "application/x-gzip");
        mimeTypeMap.put(".h", "text/plain");

        // HTML文件
        mimeTypeMap.put(".htm", "text/html");
        mimeTypeMap.put(".html", "text/html");

        // 其他格式
        mimeTypeMap.put(".jar", "application/java-archive");
        mimeTypeMap.put(".java", "text/plain");
        mimeTypeMap.put(".jpeg", "image/*");
        mimeTypeMap.put(".jpg", "image/*");
        mimeTypeMap.put(".JPG", "image/*");
        mimeTypeMap.put(".js", "application/x-javascript");
        mimeTypeMap.put(".log", "text/plain");
        mimeTypeMap.put(".m3u", "audio/*");
        mimeTypeMap.put(".m4a", "audio/*");
        mimeTypeMap.put(".m4b", "audio/*");
        mimeTypeMap.put(".m4p", "audio/*");
        mimeTypeMap.put(".m4u", "video/*");
        mimeTypeMap.put(".m4v", "video/*");
        mimeTypeMap.put(".mov", "video/*");
        mimeTypeMap.put(".mp2", "audio/*");
        mimeTypeMap.put(".mp3", "audio/*");
        mimeTypeMap.put(".mp4", "video/*");
        mimeTypeMap.put(".mpc", "application/vnd.mpohun.certificate");
        mimeTypeMap.put(".mpe", "video/*");
        mimeTypeMap.put(".mpeg", "video/*");
        mimeTypeMap.put(".mpg", "video/*");
        mimeTypeMap.put(".mpg4", "video/*");
        mimeTypeMap.put(".mpga", "audio/*");
        mimeTypeMap.put(".msg", "application/vnd.ms-outlook");
        mimeTypeMap.put(".ogg", "audio/*");
        mimeTypeMap.put(".pdf", "application/pdf");
        mimeTypeMap.put(".png", "image/*");
        mimeTypeMap.put(".PNG", "image/*");
        mimeTypeMap.put(".pps", "application/vnd.ms-powerpoint");
        mimeTypeMap.put(".ppt", "application/vnd.ms-powerpoint");
        mimeTypeMap.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimeTypeMap.put(".prop", "text/plain");
        mimeTypeMap.put(".rc", "text/plain");
        mimeTypeMap.put(".rmvb", "video/*");
        mimeTypeMap.put(".rtf", "application/rtf");
        mimeTypeMap.put(".sh", "text/plain");
        mimeTypeMap.put(".tar", "application/x-tar");
        mimeTypeMap.put(".tgz", "application/x-compressed");
        mimeTypeMap.put(".txt", "text/plain");
        mimeTypeMap.put(".wav", "audio/*");
        mimeTypeMap.put(".wma", "audio/*");
        mimeTypeMap.put(".wmv", "video/*");
        mimeTypeMap.put(".wps", "application/vnd.ms-works");
        mimeTypeMap.put(".xml", "text/plain");

        // 压缩文件
        mimeTypeMap.put(".z", "application/x-compress");
        mimeTypeMap.put(".zip", "application/x-zip-compressed");

        // 默认所有类型
        mimeTypeMap.put("", "*/*");
    }

    // 根据文件扩展名获取文件类型
    public static int getFileType(String fileName) {
        int fileType = 1; // 默认为其他类型
        if (fileName != null) {
            fileName = fileName.toLowerCase();
            // Branches are tried in order and the first match wins, so an extension in more than
            // one group gets the earlier code; a null name returns 1. Example: 'Report.PDF' is
            // lower-cased to 'report.pdf' and, unless a media group lists .pdf, returns 3.
            if (endsWithAny(fileName, Constants.FileExtensions.imageExtensions)) {
                fileType = 9; // 图片文件类型
            } else if (endsWithAny(fileName, Constants.FileExtensions.audioExtensions)) {
                fileType = 7; // 音频文件类型
            } else if (endsWithAny(fileName, Constants.FileExtensions.videoExtensions)) {
                fileType = 8; // 视频文件类型
            } else if (fileName.endsWith(".txt")) {
                fileType = 2; // 文本文件类型
            } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
                fileType = 11; // Word文档类型
            } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
                fileType = 4; // Excel文档类型
            } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
                fileType = 5; // PPT文档类型
            } else if (fileName.endsWith(".pdf")) {
                fileType = 3; // PDF文档类型
            } else if (endsWithAny(fileName, Constants.FileExtensions.archiveExtensions)) {
                fileType = 6; // 压缩文件类型
            } else if (fileName.endsWith(".apk")) {
                fileType = 10; // 安装包文件类型
            }
        }
        return fileType;
    }

    // 获取接收文件目录路径
    public static String getDownloadDir(Context context) {
        return StorageUtil.getReceivedPath(context);
    }

    // 获取目录中不重复的文件名（自动添加序号避免重复）
    public static String getUniqueFilePath(String dirPath, String fileName, int uuid, String location) {
        // Returns location itself when no entry in dirPath has exactly that name; otherwise it
        // retries with fileName plus '(uuid)', then with uuid + 1, until a name is free. The
        // result is a bare name, never joined with dirPath. Example: fileName and location
        // 'a.txt', uuid 1, with 'a.txt' and 'a(1).txt' present, tries 'a(1).txt' and then returns
        // 'a(2).txt'.
        File directory = new File(dirPath); // 目标目录
        String fullPath = location; // 结果初始化为 location
        // listFiles gives null when dirPath is not an existing, readable directory, and the loop
        // then throws NullPointerException, so the directory must exist first.
        File[] files = directory.listFiles(); // 目录下的所有文件
        // 遍历目录中的所有文件，看是否有文件名与目标文件名相同
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().equals(location)) {
                // 如果有相同，就新建一个文件名
                String newLocation;
                // Candidates are always rebuilt from the original fileName, so counters never
                // stack, and the counter goes before the last dot only; 'backup.tar.gz' becomes
                // 'backup.tar(1).gz', while 'README' becomes 'README(1)'.
                if (fileName.contains(".")) {
                    int findex = fileName.lastIndexOf(".");
                    newLocation = fileName.substring(0, findex) + "(" + uuid + ")"
                            + fileName.substring(findex, fileName.length());
                } else {
                    newLocation = fileName + "(" + uuid + ")";
                }
                // 递归该过程
                fullPath = getUniqueFilePath(dirPath, fileName, uuid + 1, newLocation);
                break;
            }
        }
        return fullPath;
    }

    // 获取唯一的文件名（自动添加序号避免重复）
    public static String getUniqueFileName(String fileName, int uuid, String location, List<MyFileInfo> fileInfoList) {
        String newLocation = location; // 结果初始化为 location
        // 遍历文件列表，看是否有文件名与目标文件名相同
        for (int i = 0; i < fileInfoList.size(); i++) {
            if (fileInfoList.get(i).getFileName().equals(location)) {
                // 如果有相同，就新建一个文件名
                if (fileName.contains(".")) {
                    int findex = fileName.lastIndexOf(".");
                    newLocation = fileName.substring(0, findex) + "(" + uuid + ")"
                            + fileName.substring(findex, fileName.length());
                } else {
                    newLocation = fileName + "(" + uuid + ")";
                }
                // 递归该过程
                newLocation = getUniqueFileName(fileName, uuid + 1, newLocation, fileInfoList);
                break;
            }
        }
        return newLocation;
    }

    // 判断文件名是否以任一后缀结尾
    public static boolean endsWithAny(String fileName, String[] suffixes) {
        boolean result = false;
        for (String suffix : suffixes) {
            // Only the name is lower-cased, so suffixes must already be lower case to match; an
            // empty suffix array yields false.
            if (fileName.toLowerCase().endsWith(suffix)) {
                result = true;
                break;
            }
        }
        return result;
    }

    // 读取文件所有字节内容
    public static byte[] readFileBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        // The whole file must fit in one array sized by length() when the file is opened; bytes
        // added after that are not read.
        byte[] bytes = new byte[(int) file.length()];
        int offset = 0;
        int readNumber = 0;
        // read can return fewer bytes than asked, so the loop keeps filling the rest of the buffer
        // until it is full or read returns -1 at end of stream.
        while (offset < bytes.length && (readNumber = in.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += readNumber;
        }
        // A file that has become shorter than its earlier length() leaves offset below the buffer
        // size and is reported as an IOException instead of returning a partly filled array.
        if (offset < bytes.length) {
            in.close();
            throw new IOException("Could not completely read file " + file.getName());
        }
        in.close();
        return bytes;
    }

    // 获取文件图标资源ID
    public static int getFileIconRes(String fileName) {
        int iconResId = R.drawable.img_yunfile_other;
        int fileType = getFileType(fileName);

        // Audio (7) and video (8) share one icon and the office codes 3, 4, 5 and 11 share
        // another; codes 1 and 10 keep the 'other' icon set above.
        if (fileType == 9)
            iconResId = R.drawable.img_yunfile_picture;
        else if (fileType == 7 || fileType == 8)
            iconResId = R.drawable.img_yunfile_vedio;
        else if (fileType == 2)
            iconResId = R.drawable.img_yunfile_text;
        else if (fileType == 3 || fileType == 4 || fileType == 5 || fileType == 11)
            iconResId = R.drawable.img_yunfile_office;
        else if (fileType == 6)
            iconResId = R.drawable.img_yunfile_package;

        return iconResId;
    }

    // 获取云文件目录路径
    public static String getTempDir(Context context) {
        return StorageUtil.getYunfilePath(context);
    }

    // 获取唯一的空文件名（自动添加序号避免重复）
    public static String getUniqueEmptyFileName(String fileName, int uuid, String location, List<MyFileInfo> fileInfoList) {
        String newLocation = location; // 结果初始化为 location
        // 遍历文件列表，看是否有文件大小为0且文件名与目标文件名相同
        for (int i = 0; i < fileInfoList.size(); i++) {
            // Only zero-length entries count as clashes, and the counter is added after the whole
            // name, not before the extension; e.g. 'notes.txt' clashing with an empty 'notes.txt'
            // becomes 'notes.txt(1)', then 'notes.txt(2)' if an empty entry also has that name.
            if (fileInfoList.get(i).getFileLength() == 0 && fileInfoList.get(i).getFileName().equals(location)) {
                // 如果有相同，就新建一个文件名
                newLocation = fileName + "(" + uuid + ")";
                // 递归该过程
                newLocation = getUniqueEmptyFileName(fileName, uuid + 1, newLocation, fileInfoList);
                break;
            }
        }
        return newLocation;
    }

    // 获取文件默认图标资源ID
    public static int getDefaultIconRes(String fileName) {
        int iconId;
        // Unlike getFileIconRes, each code from 2 to 11 has its own drawable; code 1 and any other
        // value use the unknown icon.
        switch (getFileType(fileName)) {
            case 11:
                iconId = R.drawable.default_word;
                break;
            case 2:
                iconId = R.drawable.default_txt;
                break;
            case 4:
                iconId = R.drawable.default_excel;
                break;
            case 3:
                iconId = R.drawable.default_pdf;
                break;
            case 5:
                iconId = R.drawable.default_ppt;
                break;
            case 6:
                iconId = R.drawable.default_package;
                break;
            case 9:
                iconId = R.drawable.default_picture;
                break;
            case 7:
                iconId = R.drawable.default_music;
                break;
            case 8:
                iconId = R.drawable.default_video;
                break;
            case 10:
                iconId = R.drawable.default_apk;
                break;
            default:
                iconId = R.drawable.default_unknown;
        }
        return iconId;
    }

    // 获取预览文件名（添加前缀并更改扩展名为png）
    public static String getPreviewName(String fileName) {
        // Everything from the last dot on is replaced, e.g. 'report.v2.docx' gives
        // 'preview_report.v2.png'; the name must contain a dot, since lastIndexOf otherwise
        // returns -1 and substring throws.
        return "preview_" + fileName.substring(0, fileName.lastIndexOf(".")) + ".png";
    }

    // 根据文件名获取MIME类型
    public static String getMimeType(String fileName) {
        String type = "*/*";
        int dotIndex = fileName.lastIndexOf(".");
        String fileType = dotIndex < 0 ? "" : fileName.substring(dotIndex);
        String mimeType = mimeTypeMap.get(fileType);
        if (mimeType != null) {
            type = mimeType;
        }
        return type;
    }

    // 确保目录存在，不存在则创建
    public static void ensureDirExists(String path) {
        File fileIndex = new File(path);
        if (!fileIndex.exists()) {
            // mkdirs also creates missing parent directories; its boolean result is not checked,
            // so the directory may still be absent afterwards.
            fileIndex.mkdirs();
        }
    }

    // 解析日期时间字符串
    public static Date parseDateTime(String dateTimeStr) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // This parse overload returns null instead of throwing when the text does not fit the
        // pattern, and it stops at the end of the matched part, leaving any trailing characters
        // unread.
        return sdf.parse(dateTimeStr, pos);
    }

    // 判断路径非空且存在
    public static boolean isExistingFile(String filePath) {
        boolean result = false;
        if (OfficeTextUtil.isNotBlank(filePath)) {
            File file = new File(filePath);
            // exists is also true for a directory, so a directory path returns true as well.
            if (file.exists()) {
                result = true;
            }
        }
        return result;
    }
}
