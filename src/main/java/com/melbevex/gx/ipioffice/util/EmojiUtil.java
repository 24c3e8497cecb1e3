/*
 * Converts emoji tokens embedded in text into image spans or bracketed names, looking each token
 * up in resource-id and name maps held on MainApplication. A token is a dot, 0 or 1, 'emoji',
 * three digits and '@2x.'. loadEmojiInfo builds maps of that shape from the emoji_info asset
 * through readEmojiInfoLines. setEmojiSpansWithKey also resolves the shared static pendingSpans
 * map: a span recorded under the same key, token and offset is marked animated and dropped, and
 * clearPendingSpans animates and drops all the rest.
 */
package com.melbevex.gx.ipioffice.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.emoticon.EmoticonSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情相关工具
 */
public class EmojiUtil {

    /** ImageSpan的软引用缓存 */
    private static HashMap<Integer, SoftReference<ImageSpan>> spanCache =
            new HashMap<Integer, SoftReference<ImageSpan>>();

    /** 待处理的表情span，以key + 表情文件名 + 匹配位置为key */
    private static HashMap<String, EmoticonSpan> pendingSpans =
            new HashMap<String, EmoticonSpan>();

    // # 表情翻译 #
    /**
     * @Title: countEmojis 
     * @Description: 如果字符串中含有表情文件名，统计编号在1到105之间的个数
     * @param str
     * @return int 
     */
    public static int countEmojis(String str) {
        int count = 0;
        // Unlike the [0-1] pattern in the other methods, only tokens with 0 after the dot are
        // counted; a null str throws from matcher.
        Pattern pattern = Pattern.compile("\\.0emoji\\d{3}@2x\\.");
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()){
            // Every match begins with '.0emoji', which is seven characters, so substring(7, 10) is
            // the three digits; '.0emoji042@2x.' counts as 42, while '.0emoji000@2x.' and
            // '.0emoji200@2x.' fall outside 1 to 105 and are skipped.
            int emojiNum = Integer.parseInt(matcher.group().substring(7, 10));
            if (emojiNum >=1 && emojiNum <= 105) {
                count++;
            }
        }
        return count;
    }

    public static SpannableStringBuilder setEmojiSpans(Context context, 
            SpannableStringBuilder spannableString, String content) {
        return setEmojiSpansWithKey(context, spannableString, content, -1);
    }
    
    /**
     * @Title: setEmojiSpansWithKey
     * @Description: 用表情文件名读取图片资源并设定化文字的imageSpan
     * @param context
     * @param spannableString
     * @param content
     * @param key 与表情文件名和匹配位置一起组成待处理span的key
     * @return SpannableStringBuilder 
     */
    public static SpannableStringBuilder setEmojiSpansWithKey(Context context, 
            SpannableStringBuilder spannableString, String content, int key) {
        Pattern pattern = Pattern.compile("\\.[0-1]emoji\\d{3}@2x\\.");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String group = matcher.group();
            // Each token gets an ImageSpan for the resource id that MainApplication.emojiList
            // holds for it; a token without an entry makes the int unboxing throw, so every token
            // that can match must be mapped. Offsets come from content, so content must line up
            // with spannableString.
            spannableString.setSpan(new ImageSpan(context, 
                            MainApplication.emojiList.get(group)), 
                    matcher.start(), matcher.end(), 
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            // 已匹配的待处理span设为动画并移除
            EmoticonSpan emoticonSpan = pendingSpans.get(key + group + matcher.start());
            if (emoticonSpan != null) {
                emoticonSpan.setAnimated(true);
                pendingSpans.remove(key + group + matcher.start());
            }
        }
        return spannableString;
    }

    /**
     * @Title: buildImageSpanText
     * @Description: 将图片设置成SpannableStringBuilder
     * @param txt
     * @return SpannableStringBuilder 
     */
    public static SpannableStringBuilder buildImageSpanText(
            Context cxt, String txt, int resId) {
        SpannableStringBuilder builder = new SpannableStringBuilder(txt);
        // The span covers all of txt, so those characters are drawn as the single image resId.
        builder.setSpan(new ImageSpan(cxt, resId), 0, 
                builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
    
    /**
     * @Title: replaceEmojiText 
     * @Description: 替换emoji表情为文字 
     * @param context
     * @param content
     * @return 
     */
    public static String replaceEmojiText(Context context, String content){
        // Collect distinct names first. replace already replaces every occurrence, so each name
        // needs only one pass.
        Pattern pattern = Pattern.compile("\\.[0-1]emoji\\d{3}@2x\\.");
        Matcher matcher = pattern.matcher(content);
        Set<String> kingHoldEmojiSet = new HashSet<String>();
        while (matcher.find()) {
            String group = matcher.group();
            kingHoldEmojiSet.add(group);
        }
        for (String emoji : kingHoldEmojiSet) {
            // Each token becomes its name in square brackets, e.g. a token named Smile becomes
            // '[Smile]'; a token missing from MainApplication.emojiNameList becomes '[null]',
            // because string concatenation prints null.
            content = content.replace(emoji, "[" + MainApplication.emojiNameList.get(emoji) + "]");
        }
        return content;
    }

    /**
     * @Title: clearPendingSpans
     * @Description: 将所有未处理元素设为动画并清空
     * @return void 
     */
    public static void clearPendingSpans() {
        // Spans are animated while iterating and the map is cleared only afterwards, so the map is
        // not modified during iteration.
        Iterator<EmoticonSpan> iterator = pendingSpans.values().iterator();
        while (iterator.hasNext()) {
            EmoticonSpan span = iterator.next();
            span.setAnimated(true);
        }
        pendingSpans.clear();
    }
    
    /**
     * @Title: loadEmojiInfo
     * @Description: 加载emoji信息文件
     * @param context
     * @return Object[] 第一个map存的是表情对应的资源id，第二个map存的是表情对应的名称
     */
    public static Object[] loadEmojiInfo(Context context) {
        Object[] emojiInfoArr = new Object[2];
        // On a read failure readEmojiInfoLines returns null, and the for-each below then throws
        // NullPointerException, so the asset must be readable.
        List<String> emojiInfoStrList = readEmojiInfoLines(context);
        
        HashMap<String, Integer> nameEmojiMap = new HashMap<String, Integer>();
        HashMap<String, String> emojiNameMap = new HashMap<String, String>();
        for (String emojiInfoStr : emojiInfoStrList) {
            // Each line needs at least three comma-separated fields: a file name, the token used
            // as key in both maps, and the display name. A line 'x.png,.0emoji001@2x.,Smile' maps
            // the token to drawable 'x' and to 'Smile', and a later line with the same token
            // overwrites the earlier entries.
            String[] emojiInfoArray = emojiInfoStr.split(",");
            String emojiKey = emojiInfoArray[0].substring(0, emojiInfoArray[0].lastIndexOf("."));
            // getIdentifier returns 0 when no drawable has that name, and that 0 is stored as it
            // is.
            int emoticonRid = context.getResources().getIdentifier(
                            emojiKey, "drawable", context.getPackageName());
            nameEmojiMap.put(emojiInfoArray[1], emoticonRid);
            emojiNameMap.put(emojiInfoArray[1], emojiInfoArray[2]);
        }
        // Callers must cast index 0 to the token-to-resource-id map and index 1 to the
        // token-to-name map.
        emojiInfoArr[0] = nameEmojiMap;
        emojiInfoArr[1] = emojiNameMap;
        return emojiInfoArr;
    }
    
    private static List<String> readEmojiInfoLines(Context context) {
        List<String> lines = null;
        InputStream is = null;
        BufferedReader reader = null;
        try {
            lines = new ArrayList<String>();
            is = context.getResources().getAssets().open("emoji_info");
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            is.close();
            reader.close();
        } catch (IOException e) {
            // On any I/O failure both streams are closed with close errors ignored, and null
            // replaces any lines already read, so callers get all lines or none.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                }
            }
            lines = null;
        }
        return lines;
    }
}
