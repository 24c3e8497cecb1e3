/*
 * Merges two lists of one contact detail kind into a list with one entry per key: phone number,
 * email address, IM name or postal address. Each method appends the second list to the first,
 * walks the combined list, and keeps the first element seen for each key that passes
 * OfficeTextUtil.isNotBlank in a HashMap. It then copies the map's values out. The first argument
 * is changed in place, and the output follows HashMap iteration order, not input order.
 */
package com.melbevex.gx.ipioffice.util;

import com.melbevex.gx.ipioffice.model.Address;
import com.melbevex.gx.ipioffice.model.Email;
import com.melbevex.gx.ipioffice.model.IM;
import com.melbevex.gx.ipioffice.model.Phone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人合并类
 */
public class ContactMerger {
    /**
     * 合并两个电话列表，相同号码的不重复放入
     *
     * @param contactPhones
     * @param phones
     */
    public static List<Phone> mergePhones(List<Phone> contactPhones, List<Phone> phones) {
        List<Phone> result = new ArrayList<Phone>();
        Map<String, Phone> phoneMap = new HashMap<String, Phone>();
        // addAll changes the caller's contactPhones, which afterwards also holds every element of
        // phones, duplicates included. A null argument throws NullPointerException.
        contactPhones.addAll(phones);
        for (Phone phone : contactPhones) {
            // The first occurrence wins: with contactPhones [A 123] and phones [B 123, C 456], A
            // and C are kept and B is dropped.
            if (OfficeTextUtil.isNotBlank(phone.getNumber()) && !phoneMap.containsKey(phone.getNumber())) {
                phoneMap.put(phone.getNumber(), phone);
            }
        }

        // values() order depends on hash layout, so the result can differ from input order.
        Collection<Phone> nonRepeatPhones = phoneMap.values();
        for (Phone phone : nonRepeatPhones) {
            result.add(phone);
        }

        return result;
    }

    /**
     * 合并两个邮箱列表，相同地址的不重复放入
     */
    public static List<Email> mergeEmails(List<Email> contactEmails, List<Email> Emails) {
        //去除重复的邮箱地址
        List<Email> result = new ArrayList<Email>();
        Map<String, Email> emailMap = new HashMap<String, Email>();
        // Same rules as mergePhones, keyed on getAddres(): contactEmails is extended in place and
        // the first email per address is kept.
        contactEmails.addAll(Emails);
        for (Email email : contactEmails) {
            if (OfficeTextUtil.isNotBlank(email.getAddres()) && !emailMap.containsKey(email.getAddres())) {
                emailMap.put(email.getAddres(), email);
            }
        }

        Collection<Email> nonRepeatEmails = emailMap.values();
        for (Email email : nonRepeatEmails) {
            result.add(email);
        }
        return result;
    }

    /**
     * 合并两个IM列表，相同名称的不重复放入
     */
    public static List<IM> mergeIms(List<IM> contactImes, List<IM> Ims) {
        //去除重复的IM名称
        List<IM> result = new ArrayList<IM>();
        Map<String, IM> imsMap = new HashMap<String, IM>();
        // Same rules as mergePhones, keyed on getName(): contactImes is extended in place and the
        // first IM per name is kept.
        contactImes.addAll(Ims);
        for (IM im : contactImes) {
            if (OfficeTextUtil.isNotBlank(im.getName()) && !imsMap.containsKey(im.getName())) {
                imsMap.put(im.getName(), im);
            }
        }

        Collection<IM> nonRepeatIms = imsMap.values();
        for (IM im : nonRepeatIms) {
            result.add(im);
        }
        return result;
    }

    /**
     * 合并两个地址列表，相同地址的不重复放入
     */
    public static List<Address> mergeAddresses(List<Address> contactAddresses, List<Address> addresses) {
        //去除重复的地址
        List<Address> result = new ArrayList<Address>();
        Map<String, Address> addressMap = new HashMap<String, Address>();
        // Same rules as mergePhones, keyed on getAddress(): contactAddresses is extended in place
        // and the first entry per address is kept.
        contactAddresses.addAll(addresses);
        for (Address address : contactAddresses) {
            if (OfficeTextUtil.isNotBlank(address.getAddress()) && !addressMap.containsKey(address.getAddress())) {
                addressMap.put(address.getAddress(), address);
            }
        }

        Collection<Address> nonRepeatAddresss = addressMap.values();
        for (Address address : nonRepeatAddresss) {
            result.add(address);
        }
        return result;
    }
}
