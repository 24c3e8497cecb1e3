/*
 * Lets the user create a new phone contact or edit an existing one, then saves it through the
 * application's person DAO. The work starts in onCreate, which loads the type labels and their
 * numeric values from resources, maps each label to a value and category tag, loads the user
 * groups, binds the views, and then fills the form in edit mode. Fixed phone and email fields sit
 * beside rows added at run time into three containers, and buildContact reads them back by their
 * labels. Photo picking goes through the camera or the gallery, then a square crop, with
 * onActivityResult routing the results by request code.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.NewCreatePersonListAdapter;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.EditHeadDialog;
import com.melbevex.gx.ipioffice.dialog.PersonListDialog;
import com.melbevex.gx.ipioffice.model.Address;
import com.melbevex.gx.ipioffice.model.Company;
import com.melbevex.gx.ipioffice.model.Contact;
import com.melbevex.gx.ipioffice.model.Email;
import com.melbevex.gx.ipioffice.model.Group;
import com.melbevex.gx.ipioffice.model.IM;
import com.melbevex.gx.ipioffice.model.Phone;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *
 * 添加联系人界面
 */
public class CreatePersonContactActivity extends Activity implements
        View.OnClickListener {

    /**
     * Shared by the camera and crop steps: onCamera passes its Uri as EXTRA_OUTPUT so the camera
     * writes the full picture here, and request code 1 then crops from the same Uri.
     */
    private File tmpHeadPicFile;// 临时保存图片文件
    private EditHeadDialog photoPickDialog;// 选中头像对话框
    private PersonListDialog moreInfoDialog;// 更多资料对话框
    private PersonListDialog typeDialog;// 选择类型对话框


    private NewCreatePersonListAdapter moreInfoAdapter;// 更多资料适配器
    private NewCreatePersonListAdapter typeAdapter;// 选择类型适配器
    private String[] moreInfoItems;// 更多资料条目
    private List<String> moreInfoList = new ArrayList<String>();// 更多信息条目list
    private String[] phoneTypes;// 电话类型
    private String[] emailTypes;// 邮箱类型
    /**
     * Each value array runs parallel to the label array of the same kind: the value at index i
     * belongs to the label at index i. buildTypeMap and lookupTypeName both depend on this, so
     * resource arrays must keep equal lengths and order.
     */
    private int[] phoneTypeValues;
    private int[] emailTypeValues;
    private String[] companyTypes;
    private int[] companyTypeValues;
    private String[] addressTypes;
    private int[] addressTypeValues;
    private String[] imTypes;
    private int[] imTypeValues;
    /**
     * Holds the label and value arrays for the row whose type selector was tapped last. The
     * selector's list click reads them by position and then clears the names.
     */
    private String[] currentTypeNames;// 当前条目类型
    private int[] currentTypeValues;
    private List<String> currentTypeList;// 当前类型名字list

    private List<String> groupNameList;//分组名字
    /**
     * Number passed in by the caller. In create mode it prefills the fixed phone field. In edit
     * mode it is added as an extra phone on the loaded contact.
     */
    private String presetPhone = "";// 预设电话号码
    /**
     * Position picked in the group dialog, used as an index into groupIds. It stays 0 unless the
     * user picks, and saveContact treats 0 as "leave groups unchanged", so the group at position 0
     * can never be chosen as a target.
     */
    private int selectedGroupIndex;// 选择的分组
    private int[] groupIds;// 分组id
    private String[] groupNames;// 分组名字
    private boolean hasPhoto = false;// 是否有头像
    /**
     * Maps a type label to {type value, category tag}. The tag is one of the Constants used in
     * buildTypeMap and tells buildContact which model class a rest-container row becomes.
     */
    private Map<String, Integer[]> typeValueMap;// 类型条目对应值map

    // View
    private TextView titleView;// 标题
    private EditText nameEdit;// 名字编辑
    private TextView phoneTypeView;// 电话类型
    private EditText phoneEdit;// 电话编辑
    private TextView emailTypeView;// 电子邮箱类型
    private EditText emailEdit;
    private TextView groupView;// 分组选择
    private ImageView photoView;// 头像
    private LayoutInflater inflater;
    private ViewGroup phoneContainer;// 电话布局
    private ViewGroup mailContainer;// 邮箱布局
    private ViewGroup restContainer;// 其他布局
    private List<Group> contactGroups;
    /**
     * Set only while fillEditFields adds a stored birthday, so addItemView writes the saved text
     * instead of opening the date picker. Deleting a birthday row also resets it.
     */
    private boolean hasBirthday;// 是否有生日
    private boolean editMode = false;// 创建还是编辑模式
    /**
     * Group the contact was opened from. It stays -1 unless edit mode reads "group_id", and it is
     * sent in the refresh broadcast and as the source group when moving.
     */
    private int groupId = -1;// 联系人groupId
    /**
     * Width and height in pixels asked of the crop activity, which gives a square 80x80 avatar.
     */
    private int cropSize = 80;// 截取头像大小
    private MainApplication app;//application全局上下文
    private Contact contact;// 联系人
    private DataLoadingDialog loadingDialog;

    /**
     * 初始化资源
     */
    private void initResources() {
        // Loads the label and value arrays that buildTypeMap and the dialogs read, so onCreate
        // must call this first. moreInfoList copies moreInfoItems so the dialog adapter gets a
        // List.
        app = (MainApplication) getApplication();
        // 初始化更多信息条目
        moreInfoItems = getResources().getStringArray(R.array.moreinfo);
        moreInfoList = new ArrayList<String>();
        for (String aMoreInfoItems : moreInfoItems) {
            moreInfoList.add(aMoreInfoItems);
        }
        // 初始化各种类型
        phoneTypes = getResources().getStringArray(
                R.array.contact_info_type_phones);
        companyTypes = getResources().getStringArray(
                R.array.contact_info_type_companies);
        imTypes = getResources().getStringArray(R.array.contact_info_type_ims);
        emailTypes = getResources().getStringArray(
                R.array.contact_info_type_emails);
        addressTypes = getResources().getStringArray(
                R.array.contact_info_type_addresses);
        // 各种类型值
        phoneTypeValues = getResources().getIntArray(
                R.array.contact_info_type_phones_value);
        emailTypeValues = getResources().getIntArray(
                R.array.contact_info_type_emails_values);
        companyTypeValues = getResources().getIntArray(
                R.array.contact_info_type_companies_value);
        addressTypeValues = getResources().getIntArray(
                R.array.contact_info_type_addresses_value);
        imTypeValues = getResources().getIntArray(
                R.array.contact_info_type_ims_value);
        // 创建文件
        tmpHeadPicFile = new File(app.getTmpDir(),
                "tmp_head_pic_"
                        + SystemClock.currentThreadTimeMillis()
                        + ".jpg");
    }

    /**
     * 处理裁剪结果
     *
     * @param intent
     */
    private void handleCropResult(Intent intent) {
        // Reads the bitmap from the "data" extra that startCrop requests with return-data. If
        // extras exist but hold no bitmap, the default image is shown and hasPhoto is cleared,
        // so buildContact stores no photo.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (photo == null) {
                // 无法裁剪图片
                photoView.setImageResource(R.drawable.def_photo);
            } else {
                photoView.setImageBitmap(photo);
            }

            hasPhoto = photo != null;
        }
    }

    /**
     * 开始裁剪图像
     *
     * @param uri
     */
    private void startCrop(Uri uri) {
        // Asks the system crop activity for a 1:1 box and an inline bitmap result ("return-data"),
        // without face detection. Request code 3 brings the bitmap back to handleCropResult
        // through onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
        intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
        intent.putExtra("aspectY", 1);// x:y=1:1
        intent.putExtra("outputX", cropSize);// 图片输出大小
        intent.putExtra("outputY", cropSize);
        intent.putExtra("return-data", true); // 是否返回
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        startActivityForResult(intent, 3);
    }

    // 添加一个条目
    private void addItemView(final ViewGroup container, final int type,
                             String name, String content) {
        // Inflates one editable row and appends it to container. type follows the more-info menu
        // positions: 0–2 phone, 3 email, 4 company, 5 address, 6 birthday, 7 IM, 8 remark. The
        // type decides which label list the selector shows and whether the field is a date picker.
        // buildContact later reads each row's tv_item_name and et_item_message.
        final View itemView = inflater.inflate(
                R.layout.contact_edit_item_layout, null);

        final TextView idView = (TextView) itemView.findViewById(R.id.tv_item_id);
        // The id view starts as "1" and is replaced by the numeric value of whatever type the user
        // picks. buildContact ignores it and goes by the label.
        idView.setText(String.valueOf(1));

        final TextView nameView = (TextView) itemView
                .findViewById(R.id.tv_item_name);
        nameView.setText(name);

        ImageView selectView = (ImageView) itemView
                .findViewById(R.id.iv_item_select);

        // Birthday and remark rows have a fixed label with no type list, so their selector icon is
        // hidden. The check compares the label text, not the type code.
        if ("生日".equals(name) || "备注".equals(name)) {
            selectView.setVisibility(View.GONE);
        }
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cases 0–2 share the phone lists. Cases 6 and 8 load nothing, so the arrays keep
                // whatever an earlier tap left in them.
                switch (type) {
                    case 0:
                    case 1:
                    case 2: {
                        currentTypeNames = getResources().getStringArray(
                                R.array.contact_info_type_phones);
                        currentTypeValues = getResources().getIntArray(
                                R.array.contact_info_type_phones_value);
                    }
                    break;
                    case 3: {
                        currentTypeNames = getResources().getStringArray(
                                R.array.contact_info_type_emails);
                        currentTypeValues = getResources().getIntArray(
                                R.array.contact_info_type_emails_values);
                    }
                    break;
                    case 4: {
                        currentTypeNames = getResources().getStringArray(
                                R.array.contact_info_type_companies);
                        currentTypeValues = getResources().getIntArray(
                                R.array.contact_info_type_companies_value);
                    }
                    break;
                    case 5: {
                        currentTypeNames = getResources().getStringArray(
                                R.array.contact_info_type_addresses);
                        currentTypeValues = getResources().getIntArray(
                                R.array.contact_info_type_addresses_value);
                    }
                    break;
                    case 6: {
                    }
                    break;
                    case 7: {
                        currentTypeNames = getResources().getStringArray(
                                R.array.contact_info_type_ims);
                        currentTypeValues = getResources().getIntArray(
                                R.array.contact_info_type_ims_value);
                    }
                    break;
                    case 8:
                        break;
                }// switch
                // 填充类型列表
                currentTypeList = new ArrayList<String>();
                for (int i = 0; i < currentTypeNames.length; i++) {
                    currentTypeList.add(currentTypeNames[i]);
                }// for
                typeAdapter = new NewCreatePersonListAdapter(
                        CreatePersonContactActivity.this, currentTypeList);
                typeDialog = new PersonListDialog(CreatePersonContactActivity.this,
                        currentTypeList, typeAdapter);
                typeDialog.show();
                ListView listView = (ListView) typeDialog
                        .findViewById(R.id.listview);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        typeDialog.dismiss();
                        // The row's label is what counts later: buildContact looks it up in
                        // typeValueMap to get the type value and category.
                        idView.setText(String
                                .valueOf(currentTypeValues[position]));
                        nameView.setText(currentTypeNames[position]);
                        currentTypeNames = null;// 类型条目清空
                    }
                });
            }// onClick
        });

        EditText editView = (EditText) itemView
                .findViewById(R.id.et_item_message);

        // Birthday rows cannot take typed input: touch focus is off, and each tap opens the date
        // picker that writes the formatted date. A new birthday row opens the picker at once. A
        // stored one only shows its saved text.
        if (type == 6) {
            editView.setFocusableInTouchMode(false);
            editView.clearFocus();
            if (hasBirthday) {
                editView.setText(content);
            } else {
                showDatePicker(editView);
            }
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText eView = (EditText) v;
                    showDatePicker(eView);
                }
            });
        } else {
            // Other rows take keyboard focus right away so the user can type into the row just
            // added.
            editView.setFocusableInTouchMode(true);
            editView.requestFocus();
            editView.setText(content);
        }

        ImageView delView = (ImageView) itemView
                .findViewById(R.id.iv_item_del);
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the row takes it out of what buildContact reads. Deleting a birthday
                // row also resets hasBirthday so the next birthday row opens the picker.
                if (type == 6) {
                    hasBirthday = false;
                }
                container.removeView(itemView);
            }
        });

        container.addView(itemView);
    }

    /**
     * 显示日期选择对话框
     *
     * @param editView
     */
    private void showDatePicker(final EditText editView) {
        // The Calendar starts at the current moment, so the picker opens on today's date. The
        // chosen year, month (0-based, as DatePicker reports it) and day are copied into it before
        // formatting.
        final Calendar calendar = Calendar.getInstance(Locale.CHINA);
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The text is formatted with the default date style of the device's default
                // locale, not the Locale.CHINA used for the Calendar. buildContact stores this
                // text as the birthday as it is.
                DateFormat dateFormat = DateFormat.getDateInstance();
                editView.setText(dateFormat.format(calendar.getTime()));
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(CreatePersonContactActivity.this,
                onDateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * 判断Contact是否为空
     */
    private boolean isContactEmpty(Contact contact) {
        // True only when the name is blank and all seven lists are empty. A contact that has just
        // one remark or one address therefore counts as non-empty and goes on to the phone check.
        return !(OfficeTextUtil.isNotBlank(contact.getDisplayName())
                || contact.getPhones().size() > 0
                || contact.getAddresses().size() > 0
                || contact.getBirthday().size() > 0
                || contact.getCompanies().size() > 0
                || contact.getEmails().size() > 0
                || contact.getIms().size() > 0
                || contact.getRemarks().size() > 0);
    }

    /**
     * 创建类型条目Map
     */
    private void buildTypeMap() {
        // Labels from all five kinds share one map, so a label that appears in two kinds keeps the
        // entry put last; address labels are put last. The second element tags the kind: typeFile
        // for phone, typeDepartment for company, typeGroup for IM, typeFolder for email,
        // typeContact for address.
        typeValueMap = new HashMap<String, Integer[]>();
        // 电话类型条目
        for (int i = 0; i < phoneTypes.length; i++) {
            typeValueMap.put(phoneTypes[i], new Integer[]{
                    phoneTypeValues[i], Constants.typeFile});
        }
        // 公司类型条目
        for (int i = 0; i < companyTypes.length; i++) {
            typeValueMap.put(companyTypes[i], new Integer[]{
                    companyTypeValues[i], Constants.typeDepartment});
        }// for
        // IM类型条目
        for (int i = 0; i < imTypes.length; i++) {
            typeValueMap.put(imTypes[i], new Integer[]{imTypeValues[i],
                    Constants.typeGroup});
        }// for
        // EMAIL类型条目
        for (int i = 0; i < emailTypes.length; i++) {
            typeValueMap.put(emailTypes[i], new Integer[]{
                    emailTypeValues[i], Constants.typeFolder});
        }// for
        // 地址类型条目
        for (int i = 0; i < addressTypes.length; i++) {
            typeValueMap.put(addressTypes[i], new Integer[]{
                    addressTypeValues[i], Constants.typeContact});
        }// for

    }

    /**
     * 加载联系人组
     */
    private void loadGroups() {

        // Builds three parallel views of the user groups: ids and names as arrays, and the names
        // as a list for the dialog adapter. A dialog position p therefore maps to groupIds[p].
        List<Group> groups = app.getGroupDao().getUserGroups();
        groupIds = new int[groups.size()];
        groupNames = new String[groups.size()];

        for (int i = 0; i < groups.size(); i++) {
            Group group = groups.get(i);
            groupIds[i] = group.getId();
            groupNames[i] = group.getName();
        }// for

        // 分组名字list
        groupNameList = new ArrayList<String>();
        for (int i = 0; i < groupNames.length; i++) {
            groupNameList.add(groupNames[i]);
        }// for

    }

    /**
     * 初始化View
     */
    private void initViews() {
        // 标题
        ImageView backView = (ImageView) findViewById(R.id.img_activity_left);
        backView.setImageResource(R.drawable.back_selector);
        backView.setOnClickListener(this);
        RelativeLayout leftView = (RelativeLayout) findViewById(R.id.rl_left);
        leftView.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_activity_title);
        titleView.setText(getString(R.string.createPersonTitle));
        TextView saveView = (TextView) findViewById(R.id.tv_activity_right);
        saveView.setText(getString(R.string.createPersonSave));
        saveView.setOnClickListener(this);
        // 图像编辑
        photoView = (ImageView) findViewById(R.id.add_new_contact_imageview);
        // Passing null asks BitmapUtils for a default avatar resource, since a new contact has no
        // number yet. In edit mode, fillEditFields replaces it.
        photoView.setImageResource(BitmapUtils.getAvatarResId(null));
        photoView.setOnClickListener(this);
        // 名字编辑
        nameEdit = (EditText) findViewById(R.id.add_new_contact_edittext);
        // 电话编辑
        phoneTypeView = (TextView) findViewById(R.id.add_new_contact_phone_down);
        phoneEdit = (EditText) findViewById(R.id.add_new_contact_phone_edittext);
        // 邮箱编辑
        emailTypeView = (TextView) findViewById(R.id.add_new_contact_work_email);
        emailEdit = (EditText) findViewById(R.id.add_new_contact_email_edittext);

        // 联系人组
        groupView = (TextView) findViewById(R.id.tv_item_other);
        // Default group label. It changes only when a group is picked here or when fillEditFields
        // finds the contact's group.
        groupView.setText("未分组");
        groupView.setOnClickListener(this);
        // 布局
        inflater = LayoutInflater.from(this);// 布局生成器
        phoneContainer = (ViewGroup) findViewById(R.id.vg_add_phone);// 称呼和电话容器
        mailContainer = (ViewGroup) findViewById(R.id.vg_add_mail);// 邮件容器
        restContainer = (ViewGroup) findViewById(R.id.vg_add_rest);// 其他容器
        // 更多信息
        Button btn = (Button) findViewById(R.id.btn_add_more_info);
        btn.setOnClickListener(this);
    }

    /**
     * 读取Intent传递的Extras
     */
    private void readIntentExtras() {
        // 读取Extras
        Intent intent = getIntent();
        // Runs after initViews because both branches write into views. The "edit" flag picks the
        // mode. The "phoneNum" extra is read for both modes.
        editMode = intent.getBooleanExtra("edit", false);
        presetPhone = intent.getStringExtra("phoneNum");
        if (editMode) {// 编辑模式
            titleView.setText(R.string.editContact);
            fillEditFields();
        } else {// 创建模式

            if (!"".equals(presetPhone)) {
                phoneEdit.setText(presetPhone);
            }// if
        }
    }

    /**
     * 填充编辑字段
     */
    private void fillEditFields() {

        // 从Intent读取数据
        Intent intent = getIntent();
        // In edit mode the contact is loaded by "raw_contact_id", and its groups are read by
        // "contact_id". The extras default to 0 and -1 when absent.
        groupId = intent.getIntExtra("group_id", -1);
        long contact_id = intent.getLongExtra("contact_id", 0);
        long rawContactId = intent.getLongExtra("raw_contact_id", 0);
        contact = app.getPerDao().getContact(rawContactId);

        // The preset number is added to the loaded phone list, so it shows as one more phone row
        // below the stored ones.
        if (!"".equals(presetPhone)) {
            Phone myPhone = new Phone();
            myPhone.setNumber(presetPhone);
            contact.getPhones().add(myPhone);
        }// if

        // 名字
        nameEdit.setText(contact.getDisplayName());
        nameEdit.requestFocus();

        // 头像
        if (contact.getPhoto() != null) {
            // hasPhoto marks a stored photo. buildContact then encodes the current drawable again,
            // so an existing avatar survives a save with no new crop.
            hasPhoto = true;
            photoView.setImageBitmap(BitmapUtils.bytesToBitmap(contact
                    .getPhoto()));
        } else {
            // With no photo, the avatar comes from the first phone number, which assumes the
            // contact has at least one phone.
            photoView.setImageResource(BitmapUtils.getAvatarResId(contact
                    .getPhones().get(0).getNumber()));
        }

        // 分组
        contactGroups = app.getGroupDao().getGroupsOfContact(contact_id);

        // Shows the name of the contact's group that matches groupId. If the contact has groups
        // but none match, the label keeps its default.
        if (contactGroups.size() > 0) {
            for (Group aContactGroups : contactGroups) {
                if (aContactGroups.getId() == groupId) {
                    groupView.setText(aContactGroups.getName());
                    break;
                }// if
            }// for
        } else {
            groupView.setText("未分组");
        }

        // 电话
        Phone phone;
        for (int i = 0; i < contact.getPhones().size(); i++) {
            phone = contact.getPhones().get(i);
            if (OfficeTextUtil.isEmpty(phone.getNumber())) {
                continue;
            }

            // Only list index 0 goes to the fixed field. If number 0 is empty it is skipped, the
            // fixed field stays blank, and numbers from index 1 on still become extra rows.
            if (i == 0) {
                phoneTypeView.setText(lookupTypeName(phoneTypes,
                        phoneTypeValues, phone.getType()));
                phoneEdit.setText(phone.getNumber());
            } else {
                addItemView(phoneContainer, 0,
                        lookupTypeName(phoneTypes, phoneTypeValues,
                                phone.getType()), phone.getNumber());
            }// if
        }// for

        // 邮件
        Email email;
        for (int i = 0; i < contact.getEmails().size(); i++) {
            email = contact.getEmails().get(i);
            if (OfficeTextUtil.isEmpty(email.getAddres())) {
                continue;
            }

            if (i == 0) {
                emailTypeView.setText(lookupTypeName(emailTypes,
                        emailTypeValues, email.getType()));
                emailEdit.setText(email.getAddres());
            } else {
                addItemView(mailContainer, 3,
                        lookupTypeName(emailTypes, emailTypeValues,
                                email.getType()), email.getAddres());
            }// if
        }// for

        // 添加各种条目
        // 生日
        for (String birthday : contact.getBirthday()) {
            if (OfficeTextUtil.isEmpty(birthday)) {
                continue;
            }

            // hasBirthday is raised only for this one call so addItemView shows the stored date
            // instead of opening the picker. It is then lowered so later birthday rows behave as
            // new.
            hasBirthday = true;
            addItemView(restContainer, 6,
                    getString(R.string.birthday), birthday);
            hasBirthday = false;
        }// for
        // IM
        for (IM im : contact.getIms()) {
            if (OfficeTextUtil.isEmpty(im.getName())) {
                continue;
            }

            addItemView(restContainer, 7, lookupTypeName(
                    imTypes, imTypeValues, im.getType()), im.getName());
        }// for
        // 公司
        for (Company company : contact.getCompanies()) {
            if (OfficeTextUtil.isEmpty(company.getTitle())) {
                continue;
            }
            addItemView(restContainer, 4,
                    lookupTypeName(companyTypes, companyTypeValues,
                            company.getType()), company.getTitle());
        }// for
        // 地址
        for (Address address : contact.getAddresses()) {
            if (OfficeTextUtil.isEmpty(address.getAddress())) {
                continue;
            }

            addItemView(restContainer, 5,
                    lookupTypeName(addressTypes, addressTypeValues,
                            address.getType()), address.getAddress());
        }// for
        // 备注
        for (String remask : contact.getRemarks()) {
            if (OfficeTextUtil.isEmpty(remask)) {
                continue;
            }

            addItemView(restContainer, 8,
                    getString(R.string.remark), remask);
        }// for

    }// fillEditFields

    /**
     * 读取填充的条目
     *
     * @return Contact
     */
    private Contact buildContact() {

        // Builds a fresh Contact from the form, not from this.contact. Only the id is copied in
        // edit mode, so anything the form doesn't show is not carried over.
        Contact contact = new Contact();
        if (editMode) {// 编辑模式
            contact.set_id(this.contact.get_id());
        }

        // 名字
        contact.setDisplayName(nameEdit.getText().toString());
        // 头像
        if (hasPhoto) {
            // The photo is taken from what photoView displays, whether it came from the crop or
            // from the stored bytes, and is converted back to bytes.
            byte[] photo = BitmapUtils.bitmapToBytes(BitmapUtils
                    .drawableToBitmap(photoView.getDrawable()));
            contact.setPhoto(photo);
        }
        // 电话
        List<Phone> phones = new ArrayList<Phone>();
        Phone phone = new Phone();
        String typeStr = phoneTypeView.getText().toString();// 电话类型
        String phoneStr = phoneEdit.getText().toString();// 电话条目
        // 初始化电话条目
        if (OfficeTextUtil.isNotBlank(phoneStr)) {
            // The fixed field's label is turned into its numeric type through typeValueMap, so the
            // label must be one of the loaded phone labels. For example, a label at index 1 of
            // phoneTypes gives phoneTypeValues[1].
            phone.setType(typeValueMap.get(typeStr)[0]);
            phone.setNumber(phoneStr);
            phones.add(phone);
        }
        // Extra phone rows are read in the order they appear on screen. Rows with blank text are
        // skipped, so an empty row adds nothing.
        for (int i = 0; i < phoneContainer.getChildCount(); i++) {
            // 新建Phone
            Phone phone2 = new Phone();
            // 获取嵌入的View
            View v = phoneContainer.getChildAt(i);
            // 获取类型条目
            TextView type_tv = (TextView) v.findViewById(R.id.tv_item_name);
            typeStr = type_tv.getText().toString();
            // 获取电话条目字符串
            EditText phone_et = (EditText) v
                    .findViewById(R.id.et_item_message);
            phoneStr = phone_et.getText().toString();
            // 添加创建Phone并添加
            if (OfficeTextUtil.isNotBlank(phoneStr)) {
                phone2.setType(typeValueMap.get(typeStr)[0]);
                phone2.setNumber(phoneStr);
                phones.add(phone2);
            }// if
        }// for
        // 邮件
        List<Email> emails = new ArrayList<Email>();
        Email email = new Email();
        String type_string = emailTypeView.getText().toString();// 电子邮件类型
        String email_string = emailEdit.getText().toString();// 电子邮件条目
        // 初始化电子邮件条目
        if (OfficeTextUtil.isNotBlank(email_string)) {
            email.setType(typeValueMap.get(type_string)[0]);
            email.setAddres(email_string);
            emails.add(email);
        }
        // Email rows follow the same pattern as phones: the label gives the type value and blank
        // rows are dropped.
        for (int i = 0; i < mailContainer.getChildCount(); i++) {
            // 新建Email
            Email email1 = new Email();
            // 获取子View
            View v = mailContainer.getChildAt(i);
            // 获取邮件类型条目字符串
            TextView type_tv = (TextView) v.findViewById(R.id.tv_item_name);
            type_string = type_tv.getText().toString();
            // 获取邮件条目字符串
            EditText mail_et = (EditText) v
                    .findViewById(R.id.et_item_message);
            email_string = mail_et.getText().toString();
            // 如果创建添加Email
            if (OfficeTextUtil.isNotBlank(email_string)) {
                email1.setType(typeValueMap.get(type_string)[0]);
                email1.setAddres(email_string);
                emails.add(email1);
            }// if
        }// for
        // 其他条目
        List<Address> addresses = new ArrayList<Address>();
        List<Company> companies = new ArrayList<Company>();
        List<IM> ims = new ArrayList<IM>();
        List<String> birthdays = new ArrayList<String>();
        List<String> notes = new ArrayList<String>();
        Address address;
        Company company;
        IM im;
        // Rows in the rest container mix several kinds, so each row's label picks its target list.
        // A label found in the map becomes an address, IM or company by its tag. Any other label
        // is matched against the birthday and remark strings.
        for (int i = 0; i < restContainer.getChildCount(); i++) {
            View v = restContainer.getChildAt(i);// 获取子View
            // 获取详情类型条目
            TextView type = (TextView) v.findViewById(R.id.tv_item_name);
            String typeName = type.getText().toString();
            // 获取详情条目
            EditText message = (EditText) v
                    .findViewById(R.id.et_item_message);
            String messageString = message.getText().toString();
            if (OfficeTextUtil.isNotBlank(messageString)) {

                // 类型条目非空
                if (typeValueMap.get(typeName) != null) {

                    int typeValue = typeValueMap.get(typeName)[0];
                    int typeTag = typeValueMap.get(typeName)[1];

                    // 地址、IM、公司
                    if (typeValue != -1) {
                        if (typeTag == Constants.typeContact) {
                            address = new Address();
                            address.setType(typeValue);
                            address.setAddress(messageString);
                            addresses.add(address);
                        }
                        if (typeTag == Constants.typeGroup) {
                            im = new IM();
                            im.setType(typeValue);
                            im.setName(messageString);
                            ims.add(im);
                        }
                        if (typeTag == Constants.typeDepartment) {
                            company = new Company();
                            company.setType(typeValue);
                            company.setTitle(messageString);
                            companies.add(company);
                        }
                    }
                    // 生日和备注
                } else {
                    // The comparison ignores case. For example, a row labeled with the birthday
                    // string and holding "2000-1-1" adds that text to the birthday list.
                    if (getString(R.string.birthday).equalsIgnoreCase(
                            typeName)) {
                        birthdays.add(messageString);
                    }// if
                    if (getString(R.string.remark).equalsIgnoreCase(
                            typeName)) {
                        notes.add(messageString);
                    }// if
                }// if
            }// if
        }// for
        // 设置各项条目
        contact.setPhones(phones);
        contact.setEmails(emails);
        contact.setAddresses(addresses);
        contact.setCompanies(companies);
        contact.setIms(ims);
        contact.setBirthday(birthdays);
        contact.setRemarks(notes);

        return contact;
    }// buildContact

    /**
     * 保存联系人
     */
    private long saveContact() {
        // Returns -1 unless the contact is saved. The checks run in order: entirely empty, then no
        // phone, then blank name. Each failure shows its own toast, and onClick finishes only when
        // the result is above -1.
        long rawContactId = -1;
        Contact contact = buildContact();
        //判断内容是否为空
        if (isContactEmpty(contact)) {
            DialogUtils.showToast(this,
                    R.string.contact_empty_tips);
            //判断号码是否为空
        } else if (contact.getPhones().isEmpty()) {
            Toast.makeText(CreatePersonContactActivity.this, "请输入电话号码", Toast.LENGTH_SHORT).show();
            //判断姓名是否为空
        } else if (OfficeTextUtil.isNotBlank(contact.getDisplayName())) {
            // 显示处理中对话框并保存
            loadingDialog = new DataLoadingDialog(CreatePersonContactActivity.this,
                    "处理中...", false);
            // The DAO gets editMode to choose between update and insert and returns the raw
            // contact id. Once it returns, the refresh broadcast carries groupId to listeners.
            rawContactId = app.getPerDao().saveContact(contact, editMode);
            contact.set_id(rawContactId);
            // 发送广播刷新
            Intent intent = new Intent("com.melbevex.gx.ipioffice.action_action_flush_personcontact");
            intent.putExtra("group_id", groupId);
            sendBroadcast(intent);
            loadingDialog.dismiss();
            if (editMode) {
                // In edit mode the id is set back to the loaded contact's id before the group move
                // uses it, cast to int.
                contact.set_id(this.contact.get_id());
                // 编辑模式
                if (selectedGroupIndex != 0) {
                    //移动组群
                    app.getGroupDao().changeContactGroup(groupId, groupIds[selectedGroupIndex],
                            (int) contact.get_id());
                }
            } else {
                // 创建模式
                if (selectedGroupIndex != 0) {
                    //添加到组群
                    app.getGroupDao().addContactToGroup(groupIds[selectedGroupIndex],
                            rawContactId);
                }
            }// if
        } else {
            DialogUtils.showToast(this,
                    R.string.name_empty_tips);
        }
        return rawContactId;
    }

    /**
     * 通过类型值查询类型名称
     *
     * @param types
     * @param typeValues
     * @param type
     * @return String
     */
    private String lookupTypeName(String[] types, int[] typeValues, int type) {
        // Finds the first index whose value equals type and returns the label there, falling back
        // to types[0]. For example, with values {1,2,3} and type 3 it returns types[2]; with type
        // 9 it returns types[0].
        String typeString = null;
        for (int i = 0; i < typeValues.length; i++) {
            if (typeValues[i] == type) {
                typeString = types[i];
                break;
            }
        }// for
        if (typeString == null) {
            typeString = types[0];
        }
        return typeString;
    }

    /**
     * 处理拍照、相册和裁剪的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        // Request codes: 1 = camera, which crops the temp file only on RESULT_OK; 2 = gallery,
        // which crops the returned Uri; 3 = crop, which shows the bitmap. Cases 2 and 3 go on
        // whenever an intent is returned.
        switch (requestCode) {// 选择返回
            case 1:// 选择拍照
                if (resultCode == RESULT_OK) {
                    startCrop(Uri.fromFile(tmpHeadPicFile));
                }
                break;
            case 2:// 选择相册
                if (intent != null) {
                    startCrop(intent.getData());
                }
                break;
            case 3:// 裁剪
                if (intent != null) {
                    handleCropResult(intent);
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View v) {
        // Handles the avatar, more-info, back, save and group buttons, all of which initViews
        // registers with this listener.
        switch (v.getId()) {
            case R.id.add_new_contact_imageview://切换头像
                //显示对话框
                photoPickDialog = new EditHeadDialog(this, "编辑头像", "相机",
                        "相册");
                photoPickDialog.show();
                photoPickDialog.setListener(new EditHeadDialog.Listener() {
                    @Override
                    public void onPhoto() {// 选择相册
                        photoPickDialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(
                                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                                "image/*");
                        // The gallery pick uses the internal media store's images, and the result
                        // comes back as request code 2.
                        startActivityForResult(intent, 2);
                    }

                    @Override
                    public void onCamera() {// 拍摄
                        photoPickDialog.dismiss();
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(tmpHeadPicFile));
                        startActivityForResult(intent, 1);
                    }
                });
                break;
            case R.id.btn_add_more_info://显示条目
                //创建适配器
                moreInfoAdapter = new NewCreatePersonListAdapter(this,
                        moreInfoList);
                //创建新对话框
                moreInfoDialog = new PersonListDialog(this, moreInfoList,
                        moreInfoAdapter);
                //显示
                moreInfoDialog.show();
                // 对话框列表点击监听
                ListView listView = (ListView) moreInfoDialog
                        .findViewById(R.id.listview);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        moreInfoDialog.dismiss();//关闭对话框
                        // Positions follow moreInfoItems and become the row's type code. Position
                        // 0 falls into the position 1 code. Cases 4–8 share one call and then fall
                        // into the empty default. The array must have at least nine entries.
                        switch (position) {
                            case 0:

                            case 1: {// 手机号和称呼
                                addItemView(phoneContainer,
                                        position,
                                        moreInfoItems[position],
                                        "");
                            }
                            break;
                            // Position 2 takes its starting label from the phone labels at index 3
                            // rather than from moreInfoItems, so phoneTypes needs at least four
                            // entries and buildContact will find that label in typeValueMap.
                            case 2: {
                                addItemView(phoneContainer,
                                        position,
                                        phoneTypes[3], "");
                            }
                            break;
                            case 3: {// 邮箱
                                addItemView(mailContainer,
                                        position,
                                        moreInfoItems[position],
                                        "");
                            }
                            break;
                            case 4:

                            case 5:

                            case 6:

                            case 7:

                            case 8: {// 其他
                                addItemView(restContainer, position,
                                        moreInfoItems[position], "");
                            }
                            default:
                        }// switch
                    }
                });
                break;
            case R.id.img_activity_left:
            case R.id.rl_left:
                finish();//关闭activity
                break;
            case R.id.tv_activity_right://保存数据
                long rawContactId = saveContact();
                // After a successful save, result code 100 returns the caller's "position", the
                // trimmed name and the new raw contact id.
                if (rawContactId > -1) {

                    Intent intent = new Intent();
                    intent.putExtra("position",
                            getIntent().getIntExtra("position", 0));
                    intent.putExtra("contactName", nameEdit.getText().toString().trim());
                    intent.putExtra("RawContactId", rawContactId);
                    setResult(100, intent);
                    finish();
                }// if
                break;
            case R.id.tv_item_other://移动分组
                // 分组选择
                moreInfoAdapter = new NewCreatePersonListAdapter(this,
                        groupNameList);
                // 创建新对话框
                moreInfoDialog = new PersonListDialog(this, groupNameList,
                        moreInfoAdapter);
                //显示
                moreInfoDialog.show();
                // 对话框列表点击监听
                ListView listView2 = (ListView) moreInfoDialog
                        .findViewById(R.id.listview);
                // The group picker reuses the more-info dialog fields with the group names.
                // Picking only records the index; nothing moves until save.
                listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        moreInfoDialog.dismiss();
                        groupView.setText(groupNameList.get(position));
                        selectedGroupIndex = position;
                    }
                });
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加activity到管理栈
        ActivityStackManager.getInstance().pushActivity(this);
        // requestWindowFeature must run before setContentView. The steps after it also depend on
        // order: resources before the type map, groups and views before reading extras, since edit
        // mode fills views and labels.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置视图
        setContentView(R.layout.person_create_contact);
        //初始化资源
        initResources();
        //创建类型Map
        buildTypeMap();
        //加载分组
        loadGroups();
        // 初始化控件
        initViews();
        //读取传入参数
        readIntentExtras();

    }

    @Override
    protected void onDestroy() {
        // Takes this activity off the shared stack that onCreate pushed it onto.
        ActivityStackManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the activity comes back to the front, it is recorded as the stack manager's
        // current context.
        ActivityStackManager.getInstance().setContext(this);
    }

}// class
