/*
 * Builds a request signature from chosen fields of a fastjson form. buildSignInfos turns the list
 * of field names into name/value pairs. signParams sorts those pairs with the SignInfo comparator,
 * concatenates the values, appends the key and hands the text to Md5Util.md5 as UTF-8.
 */
package com.melbevex.gx.ipioffice.util;

import com.alibaba.fastjson.JSONObject;
import com.melbevex.gx.ipioffice.model.SignInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SignUtil {
    /**
     * 签名原文：按参数名排序后的参数值依次拼接，再拼接密钥，取MD5
     * @param form 表单
     * @param jobParam 参与签名的参数名，以逗号或空格分隔
     * @param key 密钥
     * @return 签名，无签名参数时为空串
     */
    public static String signParams(JSONObject form, String jobParam, String key) {
        String value = "";
        List<SignInfo> infos = buildSignInfos(form, jobParam);
        
        if (infos!=null && !infos.isEmpty()){
            // 对params的签名信息集合按签名参数名称进行排序
            Collections.sort(infos, new SignInfo("",""));
            // 根据params的签名信息集合构造签名原文
            StringBuffer signSourceBuf = new StringBuffer("");
            for (SignInfo info : infos) {
                signSourceBuf.append(info.getparam_value());
            }
            // 进行签名运算
            value = Md5Util.md5(signSourceBuf.append(key).toString(), "UTF-8");
        }
        return value;
    }

    public static List<SignInfo> buildSignInfos(JSONObject form, String jobParam) {
        // A null form or an empty name list gives null, which signParams turns into "".
        if (form == null || OfficeTextUtil.isEmpty(jobParam)) {
            return null;
        }
        // 获取签名参数数组，并去除其中的多余空格
        jobParam = jobParam.trim();
        // 将签名参数串中的中文逗号及空格替换为英文逗号，使之可按英文逗号分隔为字段数组
        jobParam = jobParam.replaceAll("，", ",");
        // Runs of commas and whitespace collapse into one comma: " a，b  c " becomes "a,b,c", which
        // splits to [a, b, c]. A leading comma would still produce an empty first name.
        jobParam = jobParam.replaceAll("[,\\s]+", ",");
        String[] paramNames = jobParam.split(",");

        List<SignInfo> sighInfos = new ArrayList<SignInfo>();
        for (String paramName : paramNames) {
            // A name listed twice contributes its value twice.
            sighInfos.add(new SignInfo(paramName, form.getString(paramName)));
        }

        return sighInfos;
    }
}
