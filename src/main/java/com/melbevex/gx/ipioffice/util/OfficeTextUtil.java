/*
 * Static helpers for a contacts and office client. They normalize and check Chinese phone numbers,
 * map letters to phone-keypad digits, and turn Chinese names into pinyin spellings and initials.
 * They also wrap search hits in HTML highlight tags, format and parse date, time and duration
 * strings, and build single-sign-on page URLs, with small file, hashing and network helpers
 * besides. The methods share no mutable state; the keypadLetters table is the only shared data.
 * Some chain together: plusOneSecond parses with parseDateToMillis and formats with
 * formatTimestamp, the relative-date formatters use formatYmd, and three pinyin converters run
 * stripPunctuation first. Most date parsers swallow ParseException and return 0 or an empty string
 * instead of throwing.
 */
package com.melbevex.gx.ipioffice.util;

import android.text.Html;
import android.text.Spanned;
import android.util.Base64;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.SelectedContact;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Every member is static and each call builds its own SimpleDateFormat or pinyin format object, so
 * calls never share formatter instances.
 */
public class OfficeTextUtil {
    /**
     * One entry per phone key from 2 to 9, each holding that key's uppercase letters, lowercase
     * letters and digit; the index is the key digit minus '2' (char code 50), so '2' gives 0 and
     * '9' gives 7.
     */
    final static String[] keypadLetters = new String[]{"ABCabc2",
            "DEFdef3", "GHIghi4", "JKLjkl5", "MNOmno6", "PQRSpqrs7",
            "TUVtuv8", "WXYZwxyz9"};

    /**
     * 归一化手机号码：去掉+86, 去掉17951/17911/17909/11808, 去掉首位的0.
     */
    public static String normalizePhoneNumber(String phoneNo) {
        // Null and empty input are returned unchanged; whitespace-only input passes this check and
        // falls through to the prefix tests.
        if (OfficeTextUtil.isNotBlank(phoneNo)) {
            // Only one prefix group is removed per call: once +86 is stripped, the else-if keeps a
            // following 17951, 17911, 17909 or 11808 in place.
            if (phoneNo.startsWith("+86")) {
                phoneNo = phoneNo.substring(3).trim();
            } else if (phoneNo.startsWith("17951") || phoneNo.startsWith("17911")
                    || phoneNo.startsWith("17909") || phoneNo.startsWith("11808")) {
                phoneNo = phoneNo.substring(5).trim();
            }
            // A single leading zero is dropped after any prefix removal, e.g. "17951013912345678"
            // loses "17951" and then "0", giving "13912345678".
            if (phoneNo.startsWith("0")) {
                phoneNo = phoneNo.substring(1).trim();
            }
        }
        return phoneNo;
    }

    /**
     * 将11位手机号码转换为 xxx-xxxx-xxxx格式
     */
    public static String formatMobileNumber(String phoneNo) {
        // Needs at least 11 characters or substring throws StringIndexOutOfBoundsException;
        // anything past index 10 is dropped, e.g. "13912345678" becomes "139-1234-5678".
        StringBuffer sb = new StringBuffer();
        sb.append(phoneNo.substring(0, 3)).append("-").append(phoneNo.substring(3, 7))
                .append("-").append(phoneNo.substring(7, 11));
        return sb.toString();
    }

    public static String formatCurrentTime(String pattern) {
        // Uses the default locale and time zone, unlike formatChineseNow, which fixes
        // Locale.CHINA.
        return new java.text.SimpleDateFormat(pattern).format(new java.util.Date());

    }

    /**
     * 去掉手机号码开头的+86或 86,去掉空格，去掉"-"
     */
    public static String stripChinaCodeAndSeparators(String phoneNo) {
        // The regex removes 86 only at the very start, and the plain replace removes every "+86",
        // e.g. "+86 139-1234-5678" becomes "13912345678" and "8613912345678" becomes
        // "13912345678".
        return phoneNo.replaceAll("^86", "").replace("+86", "").replace(" ", "").replace("-", "");
    }

    /**
     * 去掉手机号码开头的+86,去掉空格，去掉"-"
     */
    public static String stripCountryCodeAndSeparators(String phoneNo) {
        // Unlike stripChinaCodeAndSeparators, a bare leading "86" without the plus sign is kept.
        return phoneNo.replace("+86", "").replace(" ", "").replace("-", "");
    }

    /**
     * 去掉字符串中的所有空格
     */
    public static String removeSpaces(String str) {
        // Removes only the ASCII space character; tabs, newlines and full-width spaces remain.
        return str.replace(" ", "");
    }

    public static String stripFileExtension(String fileName) {
        // Null or empty gives null, a name without a dot is returned whole, and only the last
        // extension is cut, e.g. "a.tar.gz" becomes "a.tar" and ".profile" becomes "".
        if (isNotBlank(fileName)) {
            if (fileName.contains(".")) {
                return fileName.substring(0, fileName.lastIndexOf("."));
            }
        } else {
            return null;
        }
        return fileName;
    }

    public static String getFileExtension(String fileName) {
        String ext;
        if (isNotBlank(fileName)) {
            if (fileName.contains(".")) {
                // The extension keeps its leading dot, e.g. "a.tar.gz" gives ".gz"; null or empty
                // input gives null and a dotless name gives "".
                ext = fileName.substring(fileName.lastIndexOf("."), fileName.length());
            } else {
                ext = "";
            }
        } else {
            return null;
        }
        return ext;
    }

    /**
     * 将型如 2012-09-06 13:47:02的日期时间字符串加一秒。
     */
    public static String plusOneSecond(String datetime) {
        String pattern = "yyyy-MM-dd HH:mm:ss";

        // An unparseable string makes parseDateToMillis return 0, so the result is then the epoch
        // plus one second rendered in the device time zone.
        long time = parseDateToMillis(datetime, pattern);
        time += 1000;

        return formatTimestamp(time, pattern);
    }

    public static String getChineseWeekday(String str) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        try {
            // On a parse failure the stack trace is printed and cal keeps the current date, so
            // today's weekday is returned.
            cal.setTime(fmt.parse(str));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // weekDays, which begins with Sunday.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    /**
     * 从短信中提取6位的校验码.
     */
    public static String extractSixCharCode(String body) {
        String code = "";
        // Bodies without either bracketed marker return "" without any scanning.
        if (body.contains("【示例应用】") || body.contains("[示例应用]")) {
            Pattern p = Pattern.compile("[0-9a-zA-Z]+");
            Matcher m = p.matcher(body);

            // Every alphanumeric run of exactly six characters overwrites code, so the last one
            // wins, e.g. "abc123 in 5 min, ref XY9Z01" yields "XY9Z01".
            while (m.find()) {
                if (m.group().length() == 6) {
                    code = m.group();
                }
            }
        }
        return code;
    }

    /**
     * a-z转换为A-Z
     */
    public static char toUpperLetter(char c) {
        // Only ASCII a to z are mapped; every other char, including non-Latin letters, comes back
        // unchanged.
        char tmp = c;
        switch (c) {
            case 'a':
                tmp = 'A';
                break;
            case 'b':
                tmp = 'B';
                break;
            case 'c':
                tmp = 'C';
                break;
            case 'd':
                tmp = 'D';
                break;
            case 'e':
                tmp = 'E';
                break;

            case 'f':
                tmp = 'F';
                break;
            case 'g':
                tmp = 'G';
                break;
            case 'h':
                tmp = 'H';
                break;
            case 'i':
                tmp = 'I';
                break;
            case 'j':
                tmp = 'J';
                break;

            case 'k':
                tmp = 'K';
                break;
            case 'l':
                tmp = 'L';
                break;
            case 'm':
                tmp = 'M';
                break;
            case 'n':
                tmp = 'N';
                break;
            case 'o':
                tmp = 'O';
                break;

            case 'p':
                tmp = 'P';
                break;
            case 'q':
                tmp = 'Q';
                break;
            case 'r':
                tmp = 'R';
                break;
            case 's':
                tmp = 'S';
                break;
            case 't':
                tmp = 'T';
                break;

            case 'u':
                tmp = 'U';
                break;
            case 'v':
                tmp = 'V';
                break;
            case 'w':
                tmp = 'W';
                break;
            case 'x':
                tmp = 'X';
                break;

            case 'y':
                tmp = 'Y';
                break;

            case 'z':
                tmp = 'Z';
                break;
        }

        return tmp;
    }

    public static Spanned highlightMatch(String target, String key) {
        Spanned result;
        // Matching is case-insensitive, but the displayed text keeps the original case taken from
        // target.
        String tmpTarget = target.toLowerCase();
        String tmpKey = key.toLowerCase();
        int matchedIdx = tmpTarget.indexOf(tmpKey);
        //找不到关键字
        if (matchedIdx < 0) {
            // Without a match the target is still passed through Html.fromHtml, so any markup in
            // it is interpreted rather than shown literally.
            result = Html.fromHtml(target);
        } else {
            // origKey is the original-case slice at the match, e.g. target "Zhang San" and key
            // "san" give idx 6 and origKey "San".
            String origKey = target.substring(matchedIdx, matchedIdx + tmpKey.length());

            // Pattern.quote and Matcher.quoteReplacement keep regex metacharacters and '$' in the
            // name literal. No exact-case occurrence of origKey can come before idx, because it
            // would also have been an earlier case-insensitive match, so replaceFirst wraps the
            // occurrence that was found.
            String targetString = target.replaceFirst(
                    Pattern.quote(origKey),
                    "<b><font color=#5db43b>" + Matcher.quoteReplacement(origKey)
                            + "</font></b>");

            result = Html.fromHtml(targetString);
        }

        return result;
    }

    /**
     * 按key在首字母串targetInitials中的位置, 高亮target中对应的大写字母或数字
     */
    public static Spanned highlightInitials(String target, String key, String targetInitials) {
        // Preconditions: key must occur in targetInitials, and target's uppercase letters and
        // digits must not outnumber targetInitials' characters; otherwise an index falls outside
        // numIndex.
        char[] tArray = target.toCharArray();

        // numIndex[k] holds the position in target of its k-th uppercase letter or digit, so index
        // k in targetInitials lines up with that character of target.
        int[] numIndex = new int[targetInitials.length()];
        //记录target中大写字母和数字的位置
        int count = 0;
        for (int i = 0; i < tArray.length; i++) {
            if ((tArray[i] >= 'A' && tArray[i] <= 'Z')
                    || (tArray[i] >= '0' && tArray[i] <= '9')) {

                numIndex[count++] = i;

            }
        }
        StringBuffer temp = new StringBuffer();
        // keyIndex is where the key starts in the initials; uppercasing lets a lowercase key match
        // uppercase initials.
        int keyIndex = targetInitials.indexOf(key.toUpperCase());
        int next = 0;
        // For each initial in the key, target is copied from next onward until the mapped
        // position, which is wrapped in bold green, e.g. target "ZhangSan", initials "ZS", key
        // "s": numIndex is [0,5], keyIndex 1, and the output is "Zhang", bold "S", then "an".
        for (int i = keyIndex; i < keyIndex + key.length(); i++) {
            for (int j = next; j < tArray.length; j++) {
                if (j == numIndex[i]) {
                    temp.append("<b><font color=#5db43b>").append(tArray[j])
                            .append("</font></b>");
                    next = j + 1;
                    // Inner loops for all but the last key initial stop right after their
                    // highlight so the next initial resumes at next; the last one runs on to copy
                    // the rest of target.
                    if (i < keyIndex + key.length() - 1) {//最后一个highlight后继续输出剩余字符
                        break;
                    }
                } else {
                    temp.append(tArray[j]);
                }
            }
        }

        return Html.fromHtml(temp.toString());
    }

    public static Spanned highlightByMode(String target, String key,
                                          String keyChar, String pinyinKey, int mode) {
        Spanned result = null;
        // Null target returns null; modes outside 0 to 6, or modes 0, 1 and 6 with a null key,
        // also leave result null.
        if (target == null) {
            return result;
        }

        switch (mode) {
            case 0:
            case 1://这两种模式处理方式一样
                // Modes 0 and 1 treat target and pinyinKey as aligned character by character; if
                // keyChar is absent from pinyinKey the result stays null.
                int idx = pinyinKey.indexOf(keyChar);
                if (idx == -1) {//在pinyinKey中无法完整找到keyChar
                    break;
                }
                // The slice of target under the matched span is what gets highlighted; it is
                // matched as an in-order subsequence of key, and the returned text is built from
                // key, not from target.
                String targetString = target.substring(idx, keyChar.length() + idx);
                char[] tArray = targetString.toCharArray();
                int count = 0;
                StringBuffer temp = new StringBuffer();
                if (key != null) {
                    char[] kArray = key.toCharArray();
                    // Example: pinyinKey "zhangsan", keyChar "san", target "zhangsan" and key
                    // "zhangsan" give idx 5 and slice "san"; walking key, its s, a and n are
                    // bolded and the rest is copied plainly.
                    for (int i = 0; i < key.length(); i++) {
                        if (count < tArray.length && kArray[i] == tArray[count]) {
                            count++;
                            temp.append("<b><font color=#5db43b>" + kArray[i]
                                    + "</font></b>");
                        } else {
                            temp.append(kArray[i]);
                        }
                    }
                    result = Html.fromHtml(temp.toString());
                }
                break;
            case 2:

                StringBuffer tempPhone = new StringBuffer();
                try {
                    for (int i = 0; i < keyChar.length(); i++) {
                        // Each digit becomes a character class of its key's letters, e.g. "26"
                        // builds "[ABCabc2][MNOmno6]". A char outside '2' to '9' throws out of
                        // bounds, which is caught, so the pattern keeps only the classes built
                        // before it.
                        tempPhone.append("[" + keypadLetters[keyChar.charAt(i) - 50] + "]");
                    }
                } catch (Exception e) {

                }
                // The first run in target that matches the class sequence is bolded through the $1
                // group, e.g. target "Amy" with "26" highlights "Am".
                result = Html.fromHtml(target.replaceFirst("(" + tempPhone.toString() + ")",
                        "<b><font color=#5db43b>$1</font></b>"));
                break;
            case 3:

                // Modes 3 and 4 insert keyChar as a raw regex and color the first match without
                // bold, so any regex metacharacters in keyChar take effect.
                result = Html.fromHtml(target.replaceFirst("(" + keyChar + ")", "<font color=#5db43b>$1</font>"));
                break;

            case 4:

                result = Html.fromHtml(target.replaceFirst("(" + keyChar + ")", "<font color=#5db43b>$1</font>"));
                break;
            case 5:
                StringBuffer t2 = new StringBuffer();
                try {
                    for (int i = 0; i < keyChar.length(); i++) {
                        // Lowercase letters are first turned into their key digit, so "am" builds
                        // the same pattern as "26"; other chars are not mapped and index outside
                        // the table, ending the loop as in mode 2.
                        t2.append("[" + keypadLetters[lowerToKeypadDigit(keyChar.charAt(i)) - 50] + "]");
                    }
                } catch (Exception e) {
                }
                result = Html.fromHtml(target.replaceFirst("(" + t2.toString() + ")",
                        "<b><font color=#5db43b>$1</font></b>"));
                break;
            case 6:
                // Mode 6 skips the pinyinKey lookup and matches the uppercased keyChar as an
                // in-order subsequence of key, e.g. keyChar "zs" and key "ZhangSan" bold the Z and
                // the S.
                char[] tArray2 = keyChar.toUpperCase().toCharArray();
                int count2 = 0;
                StringBuffer temp2 = new StringBuffer();
                if (key != null) {
                    char[] kArray2 = key.toCharArray();
                    for (int i = 0; i < key.length(); i++) {
                        if (count2 < tArray2.length && kArray2[i] == tArray2[count2]) {
                            count2++;
                            temp2.append("<b><font color=#5db43b>" + kArray2[i]
                                    + "</font></b>");
                        } else {
                            temp2.append(kArray2[i]);
                        }
                    }
                    result = Html.fromHtml(temp2.toString());
                }
                break;

        }

        return result;
    }

    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address whose text form is IPv4, in interface
            // enumeration order; IPv6 addresses are skipped.
            for (Enumeration en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();

                for (Enumeration enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {

        }
        // Reached when no interface has a non-loopback IPv4 address or the interface list throws
        // SocketException.
        return "";
    }

    public static String formatDateOffsetDays(int days) {
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Calendar.add rolls across month and year boundaries, and a negative days value gives a
        // past date, e.g. -1 gives yesterday as yyyyMMdd.
        calendar.add(Calendar.DATE, days);
        date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(date);
    }

    public static String formatYmd(int year, int month, int day) {
        StringBuffer sb = new StringBuffer();
        // month is used as given, so callers pass a 1-based month; month and day below 10 get a
        // leading zero, e.g. (2012, 9, 8) gives "2012-09-08".
        sb.append(String.valueOf(year))
                .append("-")
                .append(month < 10 ? "0" + String.valueOf(month) : String.valueOf(month))
                .append("-")
                .append(day < 10 ? "0" + String.valueOf(day) : String.valueOf(day));
        return sb.toString();
    }

    /**
     * 构造带单点登录token的OA页面URL
     *
     * @param pinType      页面类型
     * @param oApplication 应用单元
     */
    public static String buildOaUrl(int pinType, MainApplication oApplication) {
        StringBuffer re = new StringBuffer();
        // Every URL built here has the form server + "/sso.do?token=" + SSO token + "&model=" +
        // Base64 of the target page's full URL.
        re.append(oApplication.getOaServerUrl()).append("/sso.do?token=").append(oApplication.getSSOToken()).append("&model=");
        StringBuffer temp = new StringBuffer();
        temp.append(oApplication.getOaServerUrl());
        switch (pinType) {
            // Page types 103 and 104 return a stored URL from MainApplication directly, without
            // the token wrapper.
            case 103:
                return oApplication.getBuyPhoneUrl();

            case 1:
                temp.append("/workFlowApprovalMain.do?indexShowCue=1&source=wap");
                temp.append("&t=");
                // A fresh random int in the t parameter makes each call's model value different.
                temp.append(new Random().nextInt());
                break;
            case 2:
                temp.append("/indexWapMailAction!indexWapMail.action?source=wap");
                temp.append("&t=");
                temp.append(new Random().nextInt());
                break;
            case 6:
                temp.append("/noticeWapMain!noticeMain.do?type=0&source=wap");
                temp.append("&t=");
                temp.append(new Random().nextInt());
                break;
            case 8:
                temp.append("/queryEntNewsList.do?source=wap");
                temp.append("&t=");
                temp.append(new Random().nextInt());
                break;
            case 9:
                temp.append("/calendarWapAction!index.do?source=wap");
                temp.append("&t=");
                temp.append(new Random().nextInt());
                break;
            case 11://投票
                temp.append("/queryEntVoteList.do?source=wap");
                temp.append("&t=");
                temp.append(new Random().nextInt());
                break;
            case 10://活动
                temp.append("/activityWapIndex!activityIndex.do?source=wap");
                temp.append("&t=");
                temp.append(new Random().nextInt());
                break;
            case 102:
                temp.append("/wapSignRecordIndex.do?source=wap");
                temp.append("&t=");
                temp.append(new Random().nextInt());
                break;
            case 7:
                temp.append("/workCircleIndex.do?source=wap");
                temp.append("&t=");
                temp.append(new Random().nextInt());
                break;
            case 104:
                // An unknown pinType falls through to default, so model then encodes only the bare
                // server URL.
                return oApplication.getSpecialtyUrl();
            default:
                break;
        }
        // getBytes uses the platform default charset, and Base64.DEFAULT line-wraps its output.
        re.append(Base64.encodeToString(temp.toString().getBytes(), Base64.DEFAULT));
        return re.toString();
    }

    /**
     * 将大小转化为合适的单位
     */
    public static String formatFileSize(long fileSize) {

        // size < 0 是一种特殊情况
        if (fileSize < 0)
            fileSize = 0;

        // The "####.00" pattern always shows two decimals, e.g. 1536 bytes gives "1.50KB".
        DecimalFormat df = new DecimalFormat("####.00");

        if (fileSize < 1024) {
            return fileSize + "B";
        } else if (fileSize < 1024 * 1024) {
            // The float division keeps about seven significant digits, enough for two decimals
            // below 1024 units.
            return df.format((float) fileSize / 1024) + "KB";
        } else if (fileSize < 1024 * 1024 * 1024) {
            return df.format((float) fileSize / (1024 * 1024)) + "MB";
        } else if (fileSize < 1024L * 1024 * 1024 * 1024) {
            return df.format((float) fileSize / (1024 * 1024 * 1024)) + "GB";
        } else {
            return "size: error";
        }

    }

    /**
     * 根据timeStamp 返回指定pattern的time
     * pattern如下 "MM-dd HH:mm" --8月2日 14:20
     * "yyyy-MM-dd" --2012-9-8
     * pattern参考SimpleDateFormats
     */
    public static String formatTimestamp(long timestamp, String pattern) {
        // Uses the default locale and time zone of the device.
        return new java.text.SimpleDateFormat(pattern).format(new java.util.Date(timestamp));
    }

    /**
     * 构造OA页面URL
     */
    public static String buildOaUrlForPath(String pageUrl, MainApplication oApplication) {
        StringBuffer re = new StringBuffer();
        re.append(oApplication.getOaServerUrl()).append("/sso.do?token=").append(oApplication.getSSOToken()).append("&model=");
        StringBuffer temp = new StringBuffer();
        temp.append(oApplication.getOaServerUrl());

        // A slash is inserted when pageUrl lacks one, so "a.do?x=1" and "/a.do?x=1" give the same
        // result.
        if (!pageUrl.startsWith("/"))
            temp.append("/");
        // The t parameter is joined with '&' no matter whether pageUrl already contains '?'.
        temp.append(pageUrl).append("&t=").append(new Random().nextInt());
        re.append(Base64.encodeToString(temp.toString().getBytes(), Base64.DEFAULT));

        return re.toString();
    }

    public static String formatDuration(short seconds) {
        // Gives m:ss with unpadded minutes, e.g. 5 gives "0:05", 75 gives "1:15" and 3725 gives
        // "62:05".
        if (seconds < 60) {
            return seconds < 10 ? "0:0" + seconds : "0:" + seconds;
        } else {
            short second = (short) (seconds % 60);
            short min = (short) (seconds / 60);
            return (second < 10) ? min + ":0" + second : min + ":" + second;
        }
    }

    public static boolean isEmpty(String from) {
        // Whitespace-only strings count as non-empty here.
        if (from == null || "".equals(from))
            return true;
        return false;
    }

    public static String[] toStringArray(List<String> list) {
        // Copies in list order; a null list throws NullPointerException.
        String[] arr = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr[i] = list.get(i);
        }
        return arr;
    }

    public static String[] buildSelectedContactIds(List<SelectedContact> selectedContacts, MessageDao mMessageDao, long groupId) {
        String[] selectedContactIdsArr = new String[selectedContacts.size()];

        for (int i = 0; i < selectedContacts.size(); i++) {
            SelectedContact sc = selectedContacts.get(i);
            // Checks run in order contact, dept, per, so a later non-zero id overwrites an earlier
            // one; an entry with all three ids zero stays null.
            if (sc.selected_contact_id != 0) {
                selectedContactIdsArr[i] = "3_" + sc.selected_contact_id;
            }
            if (sc.selected_dept_id != 0) {
                selectedContactIdsArr[i] = "1_" + sc.selected_dept_id;
            }
            if (sc.selected_per_id != 0) {
                selectedContactIdsArr[i] = "-1_" + sc.selected_per_id;
            }
        }

        // The prefixed id array, with the group id, is handed to the DAO, and its return value is
        // what this method returns.
        return mMessageDao.expandRecipientIds(selectedContactIdsArr, groupId);
    }

    public static char lowerToKeypadDigit(char keyChar) {
        // Only lowercase a to z are mapped, using the standard phone keypad layout; uppercase
        // letters and all other chars come back unchanged.
        char target = keyChar;

        switch (keyChar) {
            case 'a':
                target = '2';
                break;
            case 'b':
                target = '2';
                break;
            case 'c':
                target = '2';
                break;

            case 'd':
                target = '3';
                break;
            case 'e':
                target = '3';
                break;
            case 'f':
                target = '3';
                break;

            case 'g':
                target = '4';
                break;
            case 'h':
                target = '4';
                break;
            case 'i':
                target = '4';
                break;

            case 'j':
                target = '5';
                break;
            case 'k':
                target = '5';
                break;
            case 'l':
                target = '5';
                break;

            case 'm':
                target = '6';
                break;
            case 'n':
                target = '6';
                break;
            case 'o':
                target = '6';
                break;

            case 'p':
                target = '7';
                break;
            case 'q':
                target = '7';
                break;
            case 'r':
                target = '7';
                break;
            case 's':
                target = '7';
                break;

            case 't':
                target = '8';
                break;
            case 'u':
                target = '8';
                break;
            case 'v':
                target = '8';
                break;

            case 'w':
                target = '9';
                break;
            case 'x':
                target = '9';
                break;
            case 'y':
                target = '9';
                break;
            case 'z':
                target = '9';
                break;
        }
        return target;
    }

    /**
     * 格式化为中文形式 "00时03分10秒", 一小时及以上返回null
     */
    public static String formatChineseDuration(int totalSeconds) {
        String result = null;
        // Zero or negative input gives "00分00秒". Under one hour the output is zero-padded hours,
        // minutes and seconds, e.g. 190 seconds gives "00时03分10秒". At 3600 seconds or more result
        // stays null.
        if (totalSeconds <= 0) {
            result = "00分00秒";
        } else {
            int totalMinutes = totalSeconds / 60;
            if (totalMinutes < 60) {
                int seconds = totalSeconds % 60;
                String min = twoDigits(totalMinutes);
                String sec = twoDigits(seconds);
                String clock = min + ":" + sec;
                int hours = totalMinutes / 60;
                if (hours > 99) {
                    result = "99时59分59秒";
                } else {
                    int minutes = totalMinutes % 60;
                    int restSeconds = (totalSeconds - hours * 3600 - minutes * 60);
                    result = twoDigits(hours) + "时" + twoDigits(minutes) + "分"
                            + twoDigits(restSeconds) + "秒";
                }
            }
        }
        return result;
    }

    /**
     * 对紧凑型日期21世纪的日期yyyyMMddHHmmss重新格式化。<br>
     * 例如：格式化成 2012-05-28 19:55:00
     */
    public static String reformatCompactDate(String compactDate, String pattern) {
        // Parsing uses SimpleDateFormat's default lenient mode, so out-of-range fields roll over
        // instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.CHINA);
        String date = "";
        try {
            // Example: "20120528195500" with pattern "yyyy-MM-dd HH:mm:ss" gives "2012-05-28
            // 19:55:00"; an unparseable input leaves "".
            date = formatTimestamp(sdf.parse(compactDate).getTime(), pattern);
        } catch (ParseException e) {
        }
        return date;
    }

    public static boolean isNotBlank(String str) {
        // Only null and "" count as blank; whitespace-only strings return true.
        if (str != null && !"".equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    /**
     * 得到大小写的digit
     */
    public static char toKeypadDigit(char letter) {
        // Accepts both cases and uses the same keypad layout as lowerToKeypadDigit; digits and
        // other chars come back unchanged.
        char digit = letter;

        switch (letter) {
            case 'a':
            case 'A':
                digit = '2';
                break;
            case 'b':
            case 'B':
                digit = '2';
                break;
            case 'c':
            case 'C':
                digit = '2';
                break;

            case 'd':
            case 'D':
                digit = '3';
                break;
            case 'e':
            case 'E':
                digit = '3';
                break;
            case 'f':
            case 'F':
                digit = '3';
                break;

            case 'g':
            case 'G':
                digit = '4';
                break;
            case 'h':
            case 'H':
                digit = '4';
                break;
            case 'i':
            case 'I':
                digit = '4';
                break;

            case 'j':
            case 'J':
                digit = '5';
                break;
            case 'k':
            case 'K':
                digit = '5';
                break;
            case 'l':
            case 'L':
                digit = '5';
                break;

            case 'm':
            case 'M':
                digit = '6';
                break;
            case 'n':
            case 'N':
                digit = '6';
                break;
            case 'o':
            case 'O':
                digit = '6';
                break;

            case 'p':
            case 'P':
                digit = '7';
                break;
            case 'q':
            case 'Q':
                digit = '7';
                break;
            case 'r':
            case 'R':
                digit = '7';
                break;
            case 's':
            case 'S':
                digit = '7';
                break;

            case 't':
            case 'T':
                digit = '8';
                break;
            case 'u':
            case 'U':
                digit = '8';
                break;
            case 'v':
            case 'V':
                digit = '8';
                break;

            case 'w':
            case 'W':
                digit = '9';
                break;
            case 'x':
            case 'X':
                digit = '9';
                break;
            case 'y':
            case 'Y':
                digit = '9';
                break;
            case 'z':
            case 'Z':
                digit = '9';
                break;
        }
        return digit;
    }

    /**
     * 将日期字符串解析成毫秒数
     *
     * @param pattern 比如yyyy-MM-dd HH:mm:ss
     */
    public static long parseDateToMillis(String dateTime, String pattern) {
        long timestamp = 0;
        // Returns 0 on a parse failure, which cannot be told apart from the epoch itself.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            timestamp = sdf.parse(dateTime).getTime();
        } catch (ParseException e) {
        }
        return timestamp;
    }

    public static String formatDurationClock(int totalSeconds) {
        // Below one hour the output is mm:ss and otherwise hh:mm:ss, e.g. 190 gives "03:10" and
        // 3725 gives "01:02:05"; zero or negative input gives "00:00".
        if (totalSeconds <= 0) {
            return "00:00";
        } else {
            int totalMinutes = totalSeconds / 60;
            if (totalMinutes < 60) {
                int seconds = totalSeconds % 60;
                String min = twoDigits(totalMinutes);
                String sec = twoDigits(seconds);
                return min + ":" + sec;
            } else {

                int hours = totalMinutes / 60;
                // At 100 hours (360000 seconds) or more the output is capped at "99:59:59".
                if (hours > 99) {
                    return "99:59:59";
                } else {
                    int minutes = totalMinutes % 60;
                    int seconds = (totalSeconds - hours * 3600 - minutes * 60);
                    return twoDigits(hours) + ":" + twoDigits(minutes) + ":"
                            + twoDigits(seconds);
                }
            }
        }
    }

    /**
     * 判断是否为手机号码
     */
    public static boolean isMobileNumber(String value) {
        // Matches exactly 11 digits whose prefix is 13x, 15x or 18x (each excluding 154 and 184),
        // 147 or 17x; the class [^4,\D] accepts any digit other than 4.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[^4,\\D])|(147)|(17[0-9]))\\d{8}$");
        if (OfficeTextUtil.isEmpty(value))
            return false;

        return p.matcher(value).matches();
    }

    public static String twoDigits(int n) {
        // Pads only 0 to 9; negative values and values of 10 or more are returned as is, e.g. -3
        // gives "-3".
        return (n >= 0 && n < 10) ? "0" + Integer.toString(n) : "" + n;
    }

    /**
     * 对紧凑型的21世纪的日期时间yyyyMMddHHmmss重新格式化。<br>
     * 例如：格式化成 20120528195500 --> 2012年05月28日 19:55:00
     */
    public static String reformatCompactDateTime(String compactDateTime, String pattern) {
        String date = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.CHINA);
        try {

            date = formatTimestamp(sdf.parse(compactDateTime).getTime(), pattern);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * 验证密码是否有数字和英文的组合
     */
    public static boolean isAlphanumeric(String supposeString) {
        // [\w\W] matches any character, so the pattern accepts any string holding at least one
        // ASCII digit and one ASCII letter in either order, e.g. "a1" and "1a" pass and "abc"
        // fails. Null input throws NullPointerException.
        String regex = "(^([\\w\\W])*[0-9]+([\\w\\W])*[a-zA-Z]+([\\w\\W])*$)|(([\\w\\W])*[a-zA-Z]+([\\w\\W])*[0-9]+([\\w\\W])*$)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(supposeString);
        return m.matches();
    }

    /**
     * 对一个字符串计算md5摘要，并返回十六进制字符串。
     */
    public static String md5Hex(String message) {
        String mdString = "";
        MessageDigest digest = null;
        try {
            // If the MD5 digest cannot be obtained the method returns "".
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            return mdString;
        }

        // Each char is cast to a byte, keeping only its low eight bits, so ASCII text hashes the
        // same as its ASCII bytes.
        byte[] bytes = new byte[message.toCharArray().length];

        for (int i = 0; i < message.toCharArray().length; i++) {
            bytes[i] = (byte) message.toCharArray()[i];
        }

        byte[] digestBytes = digest.digest(bytes);
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < digestBytes.length; i++) {
            // Masking with 0xff gives an unsigned value from 0 to 255, and values below 16 get a
            // leading zero, so the result is always 32 lowercase hex characters.
            int bt = digestBytes[i] & 0xff;
            if (bt < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(bt));
        }
        mdString = sb.toString();
        return mdString;
    }

    public static String readFileText(String fileName, String charset) {
        InputStreamReader read = null;
        try {
            // Decodes with the given charset name; an unsupported name throws
            // UnsupportedEncodingException, an IOException, and so returns null.
            read = new InputStreamReader(new FileInputStream(fileName), charset);
            BufferedReader bufferedReader = new BufferedReader(read);
            String lineTxt = null;
            StringBuffer result = new StringBuffer();
            while ((lineTxt = bufferedReader.readLine()) != null) {
                // readLine strips line terminators, so the lines are joined with no separator.
                result.append(lineTxt);
            }
            bufferedReader.close();
            return result.toString();
        } catch (FileNotFoundException e) {
            // A missing file or any read error returns null; the finally block still closes the
            // reader.
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (read != null) {
                try {
                    read.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String stripPunctuation(String from) {
        // Removes a fixed set of full-width Chinese punctuation and currency marks, plus the ASCII
        // space and hyphen; null input throws NullPointerException.
        return from.replace("《", "").replace("》", "").replace("！", "").replace("￥", "")
                .replace("【", "").replace("】", "").replace("（", "").replace("）", "")
                .replace("－", "").replace("；", "").replace("：", "").replace("”", "")
                .replace("“", "").replace("。", "").replace("，", "").replace("、", "")
                .replace("？", "").replace(" ", "").replace("-", "");
    }

    public static String pickPhoneNumber(String encryptKey, String mobileNumber) {
        // A non-blank value of exactly 11 characters is taken as a plain number and returned as
        // is; anything else goes to AesUtil.decrypt with encryptKey.
        if (isNotBlank(mobileNumber)
                && (mobileNumber.length() == 11)) {
            return mobileNumber;
        }
        return AesUtil.decrypt(encryptKey, mobileNumber);
    }

    public static String toKeypadDigits(String name) {
        StringBuilder sb = new StringBuilder();
        // Maps letters of either case to keypad digits and keeps other chars, e.g. "Li3" gives
        // "543".
        for (char c : name.toCharArray()) {
            sb.append(toKeypadDigit(c));
        }
        return sb.toString();
    }

    /**
     * 中文名转可阅读拼音
     */
    public static String toPinyinSyllables(String from) {
        // Punctuation is stripped first; the converted syllables are lowercase, toneless and write
        // ü as v.
        from = stripPunctuation(from);
        StringBuffer buffer = new StringBuffer();

        char[] nameArray = from.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        for (int i = 0; i < nameArray.length; i++) {
            // Only chars above code 128 are looked up; ASCII characters are appended unchanged and
            // get no separator.
            if (nameArray[i] > 128) {
                try {
                    String[] resultArray = PinyinHelper
                            .toHanyuPinyinStringArray(nameArray[i], format);
                    // A char with no pinyin reading is used as its own one-element result, so it
                    // still appears followed by "-".
                    if (resultArray == null) {
                        resultArray = new String[]
                                {("" + nameArray[i])};
                    }
                    String splling = resultArray[0];
                    // Only the first reading is used, capitalized and followed by "-", e.g. "张三"
                    // gives "Zhang-San-"; a lookup exception drops that char.
                    buffer.append(toUpperLetter(splling.charAt(0))
                            + splling.substring(1, splling.length()) + "-");
                } catch (Exception e) {
                }
            } else {
                buffer.append(nameArray[i]);
            }
        }
        return buffer.toString();
    }

    /**
     * 中文名转拼音
     */
    public static String toPinyinPlain(String chinese) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        // Input is trimmed first; null input throws NullPointerException.
        char[] arr = chinese.trim().toCharArray();
        String chinesePinyin = "";
        try {
            for (char curchar : arr) {
                // 判断是否是汉字
                if (Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper
                            .toHanyuPinyinStringArray(curchar, format);
                    if (temp != null) {
                        chinesePinyin += temp[0];
                    }
                } else {
                    chinesePinyin += Character.toString(curchar);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
        }
        return chinesePinyin;
    }

    /**
     * 中文名转拼音, 每个字的拼音首字母大写, 可包括中英文
     */
    public static String toPinyinCapitalized(String chinese) {
        // Null input returns null; punctuation is not stripped here.
        String pinyinName = null;
        if (chinese != null) {
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);
            try {
                StringBuilder pinyin = new StringBuilder();
                for (int i = 0; i < chinese.length(); i++) {
                    String[] tempArray = PinyinHelper
                            .toHanyuPinyinStringArray(chinese.charAt(i), format);
                    // Each char with a reading becomes its first reading with a capital letter,
                    // e.g. "张三" gives "ZhangSan"; ASCII and other unmapped chars are kept as is.
                    if (tempArray != null && tempArray.length != 0) {
                        String pinyinStr = tempArray[0];
                        pinyin.append(String.valueOf(pinyinStr.charAt(0))
                                .toUpperCase().concat(pinyinStr.substring(1)));
                    } else {
                        pinyin.append(chinese.substring(i, i + 1));
                    }
                }
                pinyinName = pinyin.toString();
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
        }
        return pinyinName;
    }

    /**
     * 汉字名转换成拼音首字母
     */
    public static String toPinyinFirstLetters(String from) {
        // Punctuation is stripped first; the uppercase format makes each initial a capital, e.g.
        // "张三a" gives "ZSa".
        from = stripPunctuation(from);
        StringBuffer buffer = new StringBuffer();

        char[] nameArray = from.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        for (int i = 0; i < nameArray.length; i++) {
            if (nameArray[i] > 128) {
                try {
                    String[] resultArray = PinyinHelper
                            .toHanyuPinyinStringArray(nameArray[i], format);
                    // Chars above 128 with no reading are dropped here; toPinyinFirstLettersRaw
                    // keeps them instead.
                    if (resultArray != null) {
                        buffer.append(resultArray[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                }
            } else {
                buffer.append(nameArray[i]);
            }
        }
        return buffer.toString();
    }

    /**
     * 汉字名转换成拼音首字母, 无拼音的字符保留原字符
     */
    public static String toPinyinFirstLettersRaw(String from) {
        from = stripPunctuation(from);
        StringBuffer buffer = new StringBuffer();

        char[] nameArray = from.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        for (int i = 0; i < nameArray.length; i++) {
            if (nameArray[i] > 128) {
                try {
                    String[] resultArray = PinyinHelper
                            .toHanyuPinyinStringArray(nameArray[i], format);
                    // Unlike toPinyinFirstLetters, an unmapped non-ASCII char is kept as itself.
                    if (resultArray == null) {
                        resultArray = new String[]{("" + nameArray[i])};
                    }
                    buffer.append(resultArray[0].charAt(0));
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                }
            } else {
                buffer.append(nameArray[i]);
            }
        }
        return buffer.toString();
    }

    /**
     * 转换为首字母组群, 非字母开头返回"#"
     */
    public static String initialLetterGroup(String clipString) {
        String nameGroup;
        if (clipString == null)
            nameGroup = "#";
        else {
            if (clipString.trim().length() == 0)
                nameGroup = "#";
            else {
                // Groups by the first non-whitespace char: an ASCII letter gives its uppercase
                // form, e.g. " alice" gives "A", while "张三" or "3m" gives "#".
                char head = clipString.trim().substring(0, 1).charAt(0);
                Pattern pattern = Pattern.compile("^[A-Za-z]+$");
                Matcher matcher = pattern.matcher("" + head);
                if (matcher.matches()) {
                    nameGroup = ("" + head).toUpperCase();
                } else {
                    nameGroup = "#";
                }
            }
        }
        return nameGroup;
    }

    /**
     * 按中国locale格式化当前时间
     */
    public static String formatChineseNow(String pattern) {
        // Current time in the device time zone, with month and day names taken from Locale.CHINA.
        return new java.text.SimpleDateFormat(pattern, Locale.CHINA)
                .format(new java.util.Date());

    }

    public static long parseDateTimeToMillis(String compactDateTime) {
        // The date and time parts are separated by a single space; an unparseable input returns 0.
        long timestamp = 0;
        // 例如 20130424 15:15:00
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss",
                Locale.CHINA);
        try {
            timestamp = sdf.parse(compactDateTime).getTime();
        } catch (ParseException e) {
        }
        return timestamp;
    }

    /**
     * 格式化"yyMMddHHmm"为"yyyy年MM月dd日  HH:mm"
     */
    public static String formatChineseDateTime12(String compactDateTime) {
        // Exactly 12 digits are required, read as yyMMddHHmmss; the last two (seconds) are ignored
        // and the century is fixed to 20. For example, "120528195500" gives "2012年05月28日  19:55"
        // with two spaces before the time.
        if (isNotBlank(compactDateTime)
                && compactDateTime.matches("\\d{12}")) {
            return "20" + compactDateTime.substring(0, 2)
                    + "年"
                    + compactDateTime.substring(2, 4)
                    + "月"
                    + compactDateTime.substring(4, 6)
                    + "日" + "  "
                    + compactDateTime.substring(6, 8) + ":"
                    + compactDateTime.substring(8, 10);
        }
        return null;
    }

    /**
     * 格式化"yyMMddHHmm"为"yyyy-MM-dd  HH:mm"
     */
    public static String formatDashDateTime12(String compactDateTime) {
        if (isNotBlank(compactDateTime)
                && compactDateTime.matches("\\d{12}")) {
            return "20" + compactDateTime.substring(0, 2) + "-"
                    + compactDateTime.substring(2, 4) + "-"
                    + compactDateTime.substring(4, 6) + "  "
                    + compactDateTime.substring(6, 8) + ":"
                    + compactDateTime.substring(8, 10);
        }
        return null;
    }

    /**
     * 截取"yyMMddHHmm"为HH:mm
     */
    public static String extractTime12(String compactDateTime) {
        if (isNotBlank(compactDateTime)
                && compactDateTime.matches("\\d{12}")) {
            // Example: "120528195500" gives "19:55"; any input that is not 12 digits gives null.
            return compactDateTime.substring(6, 8) + ":"
                    + compactDateTime.substring(8, 10);
        }
        return null;
    }

    /**
     * 格式化"yyyyMMddHHmmss"为"yyyy年MM月dd日  HH:mm"
     */
    public static String formatChineseDateTime14(String compactDateTime) {
        if (isNotBlank(compactDateTime)
                && compactDateTime.matches("\\d{14}")) {
            // Exactly 14 digits are required; seconds are dropped, e.g. "20120528195500" gives
            // "2012年05月28日  19:55".
            return compactDateTime.substring(0, 4) + "年"
                    + compactDateTime.substring(4, 6)
                    + "月"
                    + compactDateTime.substring(6, 8)
                    + "日" + "  "
                    + compactDateTime.substring(8, 10) + ":"
                    + compactDateTime.substring(10, 12);
        }
        return null;
    }

    /**
     * 格式化"yyyy-MM-dd HH:mm:ss"为"yyyy年MM月dd日  HH:mm"
     */
    public static String formatChineseDateTimeIso(String timeStmap) {
        // Reads fixed offsets with no validation, so input needs at least 16 characters, e.g.
        // "2012-05-28 19:55:00" gives "2012年05月28日  19:55".
        return timeStmap.substring(0, 4) + "年"
                + timeStmap.substring(5, 7) + "月"
                + timeStmap.substring(8, 10)
                + "日" + "  "
                + timeStmap.substring(11, 16);
    }

    /**
     * 格式化"yyyyMMddHHmmss"为"yyyy-MM-dd日  HH:mm"
     */
    public static String formatDashChineseDateTime14(String compactDateTime) {
        if (isNotBlank(compactDateTime)
                && compactDateTime.matches("\\d{14}")) {
            // Example: "20120528195500" gives "2012-05-28日  19:55".
            return compactDateTime.substring(0, 4) + "-"
                    + compactDateTime.substring(4, 6) + "-"
                    + compactDateTime.substring(6, 8)
                    + "日" + "  "
                    + compactDateTime.substring(8, 10) + ":"
                    + compactDateTime.substring(10, 12);
        }
        return null;
    }

    /**
     * 格式化"yyyyMMddHHmmss"为"yyyy-MM-dd  HH:mm"
     */
    public static String formatDashDateTime14(String compactDateTime) {
        if (isNotBlank(compactDateTime)
                && compactDateTime.matches("\\d{14}")) {
            // Example: "20120528195500" gives "2012-05-28  19:55", with two spaces.
            return compactDateTime.substring(0, 4) + "-"
                    + compactDateTime.substring(4, 6) + "-"
                    + compactDateTime.substring(6, 8) + "  "
                    + compactDateTime.substring(8, 10) + ":"
                    + compactDateTime.substring(10, 12);
        }
        return null;
    }

    /**
     * 格式化"yyyyMMddHHmmss"为"MM-dd HH:mm"
     */
    public static String formatShortDateTime14(String compactDateTime) {
        if (isNotBlank(compactDateTime)
                && compactDateTime.matches("\\d{14}")) {
            // Example: "20120528195500" gives "05-28 19:55", with one space and no year.
            return compactDateTime.substring(4, 6) + "-"
                    + compactDateTime.substring(6, 8) + " "
                    + compactDateTime.substring(8, 10) + ":"
                    + compactDateTime.substring(10, 12);
        }
        return null;
    }

    public static String formatRelativeDateTime(String givenDateTime) {
        // 输入: 2012-12-29 17:28:27
        // 输出: 昨天17:28:27
        String s = "";
        // Input must follow "yyyy-MM-dd HH:mm:ss" exactly, since fields are read at fixed offsets;
        // a non-numeric field throws NumberFormatException.
        String year_dt = givenDateTime.substring(0, 4);
        String month_dt = givenDateTime.substring(5, 7);
        String day_dt = givenDateTime.substring(8, 10);

        int intYear_dt = Integer.parseInt(year_dt);
        int intMonth_dt = Integer.parseInt(month_dt);
        int intDay_dt = Integer.parseInt(day_dt);

        Calendar cal = Calendar.getInstance();
        int year_today = cal.get(Calendar.YEAR);
        int month_today = cal.get(Calendar.MONTH) + 1;
        int day_today = cal.get(Calendar.DAY_OF_MONTH);

        // Today's date string is parsed again below only to find today's weekday.
        String dateString = formatYmd(year_today, month_today, day_today);
        String newTime = givenDateTime.substring(11, givenDateTime.length());

        if (intYear_dt == year_today) // 同一年
        {
            if (intMonth_dt == month_today) // 同月
            {
                if (intDay_dt == day_today) // 当天
                {
                    s = givenDateTime.substring(13, givenDateTime.length());
                } else if (day_today - intDay_dt == 1) // 昨天
                {
                    // newTime is everything from index 11, so the example input gives
                    // "昨天17:28:27".
                    s = "昨天" + newTime;
                } else if (day_today - intDay_dt >= 2) // 近几天
                {
                    // Day differences are compared only inside the same month; a date in the
                    // previous month takes the different-month branch whatever its distance.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        cal.setTime(sdf.parse(dateString));
                    } catch (ParseException e) {
                    }
                    int weekDay = cal.get(Calendar.DAY_OF_WEEK);
                    // A Chinese weekday name replaces the date only when the given day falls
                    // Monday to Friday of the current Monday-based week, e.g. on a Thursday a
                    // 3-day difference gives "星期一" plus the time, and a 4-day difference gives
                    // "MM-dd HH:mm:ss".
                    switch (weekDay) {
                        case Calendar.SUNDAY:
                            s = (day_today - intDay_dt == 6) ? "星期一" + newTime
                                    : (day_today - intDay_dt == 5) ? "星期二"
                                    + newTime : (day_today - intDay_dt == 4) ? "星期三"
                                    + newTime : (day_today - intDay_dt == 3) ? "星期四"
                                    + newTime : (day_today - intDay_dt == 2) ? "星期五"
                                    + newTime : givenDateTime.substring(5,
                                    givenDateTime.length());
                            break;
                        // On Monday, 2 or more days back lies in the previous week, as it does on
                        // Tuesday, so the month-day form is used.
                        case Calendar.MONDAY:
                        case Calendar.TUESDAY:
                            s = givenDateTime.substring(5, givenDateTime.length());
                            break;
                        case Calendar.WEDNESDAY:
                            s = (day_today - intDay_dt == 2) ? "星期一" + newTime
                                    : givenDateTime.substring(5,
                                    givenDateTime.length());
                            break;
                        case Calendar.THURSDAY:
                            s = (day_today - intDay_dt == 3) ? "星期一" + newTime
                                    : (day_today - intDay_dt == 2) ? "星期二"
                                    + newTime : givenDateTime.substring(5,
                                    givenDateTime.length());
                            break;
                        case Calendar.FRIDAY:
                            s = (day_today - intDay_dt == 4) ? "星期一" + newTime
                                    : (day_today - intDay_dt == 3) ? "星期二"
                                    + newTime : (day_today - intDay_dt == 2) ? "星期三"
                                    + newTime : givenDateTime.substring(5,
                                    givenDateTime.length());
                            break;
                        case Calendar.SATURDAY:
                            s = (day_today - intDay_dt == 5) ? "星期一" + newTime
                                    : (day_today - intDay_dt == 4) ? "星期二"
                                    + newTime : (day_today - intDay_dt == 3) ? "星期三"
                                    + newTime : (day_today - intDay_dt == 2) ? "星期四"
                                    + newTime : givenDateTime.substring(5,
                                    givenDateTime.length());
                            break;
                    }
                } else if (day_today - intDay_dt < 0) // 未来几天
                {
                    s = givenDateTime.substring(13, givenDateTime.length());
                }
            } else {
                // Another month of the same year shows the date without the year, e.g. "12-29
                // 17:28:27".
                s = givenDateTime.substring(5, givenDateTime.length());
            }
        } else {// 不同年
            if (intYear_dt > year_today) {
                s = givenDateTime.substring(13, givenDateTime.length());
            } else {
                // An earlier year returns the input string unchanged.
                s = givenDateTime;
            }
        }

        return s;
    }


    public static String formatRelativeDateShort(String givenDateTime) {
        // 输入: 2012-12-29 17:28:27
        // 输出: 昨天
        String s = "";

        String year_dt = givenDateTime.substring(0, 4);
        String month_dt = givenDateTime.substring(5, 7);
        String day_dt = givenDateTime.substring(8, 10);

        // The default is "MM-dd " (six chars, with a trailing space), e.g. "12-29 "; it is kept
        // for other months of the same year and for days outside the current week.
        s = givenDateTime.substring(5, 5 + 6); // 截取掉年份

        int intYear_dt = Integer.parseInt(year_dt);
        int intMonth_dt = Integer.parseInt(month_dt);
        int intDay_dt = Integer.parseInt(day_dt);

        Calendar cal = Calendar.getInstance();
        int year_today = cal.get(Calendar.YEAR);
        int month_today = cal.get(Calendar.MONTH) + 1;
        int day_today = cal.get(Calendar.DAY_OF_MONTH);

        String dateString = formatYmd(year_today, month_today, day_today);

        if (intYear_dt == year_today) // 同一年
        {
            if (intMonth_dt == month_today) // 同月
            {
                if (intDay_dt == day_today) // 当天
                {
                    s = givenDateTime.substring(13, givenDateTime.length());
                } else if (day_today - intDay_dt == 1) // 昨天
                {
                    // Same branching as formatRelativeDateTime, but these labels carry no time
                    // part.
                    s = "昨天";
                } else if (day_today - intDay_dt >= 2) // 近几天
                {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        cal.setTime(sdf.parse(dateString));
                    } catch (ParseException e) {
                    }
                    int weekDay = cal.get(Calendar.DAY_OF_WEEK);
                    switch (weekDay) {
                        case Calendar.SUNDAY:
                            s = day_today - intDay_dt == 6 ? "星期一"
                                    : (day_today - intDay_dt == 5) ? "星期二"
                                    : (day_today - intDay_dt == 4) ? "星期三"
                                    : (day_today - intDay_dt == 3) ? "星期四"
                                    : (day_today - intDay_dt == 2) ? "星期五" : s;
                            break;
                        case Calendar.MONDAY:
                        case Calendar.TUESDAY:
                            // On Monday or Tuesday a 2-day-or-more difference keeps the "MM-dd "
                            // default.
                            break;
                        case Calendar.WEDNESDAY:
                            s = day_today - intDay_dt == 2 ? "星期一" : s;
                            break;
                        case Calendar.THURSDAY:
                            s = day_today - intDay_dt == 3 ? "星期一"
                                    : (day_today - intDay_dt == 2) ? "星期二" : s;
                            break;
                        case Calendar.FRIDAY:
                            s = day_today - intDay_dt == 4 ? "星期一"
                                    : (day_today - intDay_dt == 3) ? "星期二"
                                    : (day_today - intDay_dt == 2) ? "星期三" : s;
                            break;
                        case Calendar.SATURDAY:
                            s = day_today - intDay_dt == 5 ? "星期一"
                                    : (day_today - intDay_dt == 4) ? "星期二"
                                    : (day_today - intDay_dt == 3) ? "星期三"
                                    : (day_today - intDay_dt == 2) ? "星期四" : s;
                            break;
                        default:
                            s = "";
                            break;
                    }
                } else if (day_today - intDay_dt < 0) // 未来几天
                {
                    s = givenDateTime.substring(13, givenDateTime.length());
                }
            }
        } else {// 不同年
            if (intYear_dt > year_today) {
                s = givenDateTime.substring(13, givenDateTime.length());
            } else {
                // An earlier year gives the first 11 characters, "yyyy-MM-dd ", e.g. "2012-12-29
                // ".
                s = givenDateTime.substring(0, 0 + 11);
            }
        }
        return s;
    }

    // 今天返回时间部分, 昨天返回"昨天", 本月更早的日期返回月日
    public static String formatRelativeTimeOnly(String givenDateTime) {
        // 输入: 2012-12-29 17:28:27
        String s = "";

        String year_dt = givenDateTime.substring(0, 4);
        String month_dt = givenDateTime.substring(5, 7);
        String day_dt = givenDateTime.substring(8, 10);

        // This default is kept for earlier days of the current month (other than yesterday) and
        // for other months of the same year; unlike formatRelativeDateShort, no weekday names are
        // produced.
        s = givenDateTime.substring(5, 5 + 6); // 截取掉年份

        int intYear_dt = Integer.parseInt(year_dt);
        int intMonth_dt = Integer.parseInt(month_dt);
        int intDay_dt = Integer.parseInt(day_dt);

        Calendar cal = Calendar.getInstance();
        int year_today = cal.get(Calendar.YEAR);
        int month_today = cal.get(Calendar.MONTH) + 1;
        int day_today = cal.get(Calendar.DAY_OF_MONTH);

        if (intYear_dt == year_today) // 同一年
        {
            if (intMonth_dt == month_today) // 同月
            {
                if (intDay_dt == day_today) // 当天
                {
                    s = givenDateTime.substring(13, givenDateTime.length());
                } else if (day_today - intDay_dt == 1) // 昨天
                {
                    // Only a difference of exactly one day within the same month counts as
                    // yesterday.
                    s = "昨天";
                } else if (day_today - intDay_dt < 0) // 未来几天
                {
                    s = givenDateTime.substring(13, givenDateTime.length());
                }
            }
        } else {// 不同年
            if (intYear_dt > year_today) {
                s = givenDateTime.substring(13, givenDateTime.length());
            } else {
                // An earlier year gives "yyyy-MM-dd " with a trailing space.
                s = givenDateTime.substring(0, 0 + 11);
            }
        }
        return s;
    }
}
