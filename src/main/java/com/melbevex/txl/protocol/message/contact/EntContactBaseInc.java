/*
 * Holds one incremental contact record and converts it to and from a byte buffer through NetBits,
 * moving an OffSet cursor forward as each field is read or written. A single update byte carries
 * per-field flags. analyzeUpdateFlag spreads that byte into booleans after construction or
 * readBody, and buildUpdateFlag packs the booleans back just before writeBody emits it. When the
 * delete flag is set only the three header fields are carried, so getData_Length, readBody,
 * writeBody and toString all branch on it. writeBody must get the same lib_type and updateDBVer
 * that getData_Length uses to choose the position width.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

/**
 * 机构:增量通讯录记录
 * 
 */
public class EntContactBaseInc implements MessageConstant,Serializable {

	private static final long serialVersionUID = -4349905874590354154L;
	// 联系人ID
    private long contactId;
    /**
     * 对象Id,部门（车间）内唯一,是事实上的联系人ID.
     */
    private int contactIdInt;
    // 部门（车间）id
    private int deptId;
    /**
     * 更新标志(按二进制字符串从高位数起). bit0 删除标志 bit1 头像更新标志 bit2 外部信息变化标志 bit3 未用
     * bit4 职位更新标志 bit5 邮箱更新标志 bit6 电话更新标志 bit7 用户名更新标志
     */
    private byte updateFlag;

    private String name;

    private String phone;

    private String email;

    private String position;

    /**
     * These booleans mirror the update byte. Each starts false and analyzeUpdateFlag only switches
     * them on.
     */
    private boolean nameValid =false;

    private boolean phoneValid=false;

    private boolean emailValid=false;

    private boolean positionValid=false;

    private boolean extUpdate=false;

    private boolean photoValid=false;

    /**
     * There is no setter for this flag, so it only becomes true when analyzeUpdateFlag finds the
     * leftmost character set.
     */
    private boolean deleteValid=false;

    public EntContactBaseInc() {
    }

    /**
     * Decodes the given update byte at once, so the flag getters reflect it without a separate
     * call.
     */
    public EntContactBaseInc(int deptId, long constactId, byte updateFlag,
            String name, String phone, String email, String position) {
        this.deptId = deptId;
        this.contactId = constactId;
        this.updateFlag = updateFlag;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.position = position;
        analyzeUpdateFlag();
    }

    /**
     * 解析更新标志
     */
    private void analyzeUpdateFlag() {
        // Index 0 is the leftmost character, the slot buildUpdateFlag fills last with the delete
        // flag. Index 3 is skipped because buildUpdateFlag always writes 0 there.
        String s = NetBits.byteToBinaryString(this.updateFlag);
        if (s.charAt(7) == '1') {
            nameValid = true;
        }
        if (s.charAt(6) == '1') {
            phoneValid = true;
        }
        if (s.charAt(5) == '1') {
            emailValid = true;
        }
        if (s.charAt(4) == '1') {
            positionValid = true;
        }
        if (s.charAt(2) == '1') {
            extUpdate = true;
        }
        if (s.charAt(1) == '1') {
            photoValid = true;
        }
        if (s.charAt(0) == '1') {
            deleteValid = true;
        }
    }

    /**
     * 根据标志位生成updateFlag
     */
    private void buildUpdateFlag() {
        // Builds the bit string from the right: the name flag becomes the rightmost character and
        // each later flag is prepended, ending with delete on the left.
        String s = "";
        if (nameValid) {
            s += "1";
        } else {
            s += "0";
        }
        if (phoneValid) {
            s = "1" + s;
        } else {
            s = "0" + s;
        }
        if (emailValid) {
            s = "1" + s;
        } else {
            s = "0" + s;
        }
        if (positionValid) {
            s = "1" + s;
        } else {
            s = "0" + s;
        }
        // Writes a fixed 0 in the slot between position and the external-information flag, so the
        // string stays eight characters long.
        s = "0" + s;
        if (extUpdate) {
            s = "1" + s;
        } else {
            s = "0" + s;
        }
        if (photoValid) {
            s = "1" + s;
        } else {
            s = "0" + s;
        }
        if (deleteValid) {
            s = "1" + s;
        } else {
            s = "0" + s;
        }
        // The string is parsed as a short because a value with the top character set overflows a
        // byte parse. For example, a delete-only record gives "10000000" = 128, which the cast
        // turns into -128, and all flags set gives 255, which becomes -1.
        updateFlag = (byte) Short.valueOf(s, 2).shortValue();
    }

    public long getContactId() {
        return contactId;
    }

    /**
     * Adds the space NetBits reports for each string at its maximum width to the 9-byte header. A
     * deleted record is just those 9 bytes.
     */
    public int getData_Length(byte lib_type, short updateDBVer) {
        int len = 0;
        if (!deleteValid) {
            len += NetBits.getUnfixedStringLen(name, 10);
            len += NetBits.getUnfixedStringLen(phone, 16);
            len += NetBits.getUnfixedStringLen(email, 40);
            // For lib_type 0 the position width depends on updateDBVer: 0x1107 gives 20, and
            // 0x1108 or above gives 40. Any other lib_type uses 40.
            if(lib_type==0){
                if(updateDBVer >=0x1108){//0x1108以前用20
                    len += NetBits.getUnfixedStringLen(position, 40);
                }else{
                    len += NetBits.getUnfixedStringLen(position, 20);
                }
            }else{
                len += NetBits.getUnfixedStringLen(position, 40);
            }
        }
        // The header is a 4-byte contact id, a 4-byte department id and the 1-byte update flags.
        len += (4 + 4 + 1);
        return len;
    }

    public int getDeptId() {
        return deptId;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPosition() {
        return position;
    }

    public boolean isEmailValid() {
        return emailValid;
    }

    public boolean isExtUpdate() {
        return extUpdate;
    }

    public boolean isNameValid() {
        return nameValid;
    }

    public boolean isPhoneValid() {
        return phoneValid;
    }

    public boolean isPhotoValid() {
        return photoValid;
    }

    public boolean isPositionValid() {
        return positionValid;
    }

    /**
     * Reads the id, department and flag byte, then reads the four strings at widths 10, 16, 40 and
     * 40 only when the decoded delete flag is clear.
     */
    public void readBody(byte[] buf, OffSet offset) {
        /**
         * 联系人ID
         */
        this.contactIdInt = NetBits.getInt(buf, offset);
        this.deptId = NetBits.getInt(buf, offset);
        this.updateFlag = NetBits.getByte(buf, offset);
        // This must run before the deleteValid test below, because that flag is only known once
        // the byte is decoded.
        analyzeUpdateFlag();
        if (!deleteValid) {
            name = NetBits.getString_MaxLen(buf, offset, 10, (byte) 0);
            phone = NetBits.getString_MaxLen(buf, offset, 16, (byte) 0);
            email = NetBits.getString_MaxLen(buf, offset, 40, (byte) 0);
            position = NetBits.getString_MaxLen(buf, offset, 40, (byte) 0);
        }
        // The 4-byte wire id is widened into the long field through NetBits.toUnsignedLong.
        contactId = NetBits.toUnsignedLong(contactIdInt);
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailValid(boolean emailValid) {
        this.emailValid = emailValid;
    }

    public void setExtUpdate(boolean extUpdate) {
        this.extUpdate = extUpdate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameValid(boolean nameValid) {
        this.nameValid = nameValid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneValid(boolean phoneValid) {
        this.phoneValid = phoneValid;
    }

    public void setPhotoValid(boolean photoValid) {
        this.photoValid = photoValid;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPositionValid(boolean positionValid) {
        this.positionValid = positionValid;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("(").append("contactId=").append(contactId).append(";")
                .append("deptId=").append(deptId).append(";")
                .append("updateFlag=").append(
                        NetBits.byteToBinaryString(updateFlag) + "("
                                + updateFlag + ")").append(";");
        // A deleted record prints only its id, department, flag byte and delete flag.
        if (!deleteValid) {
            sb.append("name=").append(name).append(";").append("phone=").append(
                    phone).append(";").append("email=").append(email).append(";")
                    .append("position=").append(position).append(";").append(
                            "||").append("nameValid=").append(nameValid).append(";")
                    .append("phoneValid=").append(phoneValid).append(";").append(
                            "emailValid=").append(emailValid).append(";").append(
                            "positionValid=").append(positionValid).append(";")
                    .append("extUpdate=").append(extUpdate).append(";").append(
                            "photoValid=").append(photoValid).append(";");
        }
        sb.append("deleteValid=").append(deleteValid).append(";");

        sb.append(")");
        return sb.toString();
    }

    /**
     * Returns a new buffer sized by getData_Length for the same arguments. The stored updateFlag
     * is replaced by one rebuilt from the current booleans, so changes made through the flag
     * setters take effect here.
     */
    public byte[] writeBody(byte lib_type, short updateDBVer) {
        // Narrows the long id to the 4 bytes the record carries.
        contactIdInt = NetBits.toSignedInt(contactId);
        buildUpdateFlag();
        OffSet offset = new OffSet(0);
        byte[] buf = new byte[getData_Length(lib_type,updateDBVer)];
        NetBits.putInt(buf, offset, contactIdInt);
        NetBits.putInt(buf, offset, deptId);
        NetBits.putByte(buf, offset, updateFlag);
        // The string widths written here must match the ones getData_Length picked, or the buffer
        // size and the bytes written will disagree.
        if (!deleteValid) {
            NetBits.putString_MaxLen(buf, offset, name, 10, (byte) 0);
            NetBits.putString_MaxLen(buf, offset, phone, 16, (byte) 0);
            NetBits.putString_MaxLen(buf, offset, email, 40, (byte) 0);
            //lib_type为0时按版本决定职位长度，其余都使用40位
            if(lib_type==0){
                if(updateDBVer >=0x1108){
                    NetBits.putString_MaxLen(buf, offset, position, 40, (byte) 0);
                }else{
                    NetBits.putString_MaxLen(buf, offset, position, 20, (byte) 0);
                }
            }else{
                NetBits.putString_MaxLen(buf, offset, position, 40, (byte) 0);
            }
           
        }

        return buf;
    }

}
