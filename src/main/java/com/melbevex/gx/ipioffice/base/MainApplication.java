/*
 * Shared Application object that starts the process-wide libraries and data-access objects in
 * onCreate, then holds session and server state for the rest of the app. Other code reaches it
 * through the static instance and mContext fields and works through plain getters and setters,
 * most of which only store values set elsewhere. deptCatch, grpContactCatch and msgDataCatch
 * replace whole cached collections with fresh DAO results. The two avatar lookups check an
 * in-memory bitmap cache, then the contact database, then a default drawable picked from a phone
 * number. The DAOs, emoji maps and menu lists exist only after onCreate has run, and instance is
 * set near its end.
 */
package com.melbevex.gx.ipioffice.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zentezo.strangecallssdk.StrangeCallsManager;
import com.baidu.mapapi.SDKInitializer;
import com.iflytek.cloud.SpeechUtility;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.dao.CallsLogDao;
import com.melbevex.gx.ipioffice.dao.ContactGroups;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.dao.GroupContactDao;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.StarredContactDao;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.Department;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.model.MsgMore;
import com.melbevex.gx.ipioffice.model.MsgRemind;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.model.SignInInfo;
import com.melbevex.gx.ipioffice.util.BitmapCache;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.EmojiUtil;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.StorageUtil;
import com.melbevex.txl.protocol.message.tool.EntInfo;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Suppresses the lint advice to use SparseArray instead of HashMap with Long or Integer keys, for
 * the whole class. Several maps below are keyed by Long.
 */
@SuppressLint("UseSparseArrays")
public class MainApplication extends Application {

    public static String mobile = "";               //当前登录用户的手机号
    /**
     * Stays null until the end of onCreate, so code that runs during the earlier startup calls
     * cannot reach the application through it.
     */
    public static MainApplication instance = null;   //application实例
    /**
     * Set first in onCreate, because initSDCardFile and initImageLoader pass it to StorageUtil to
     * build their paths.
     */
    public static Context mContext;
    /**
     * Null until onCreate copies element 0 of the array returned by EmojiUtil.loadEmojiInfo into
     * it. emojiNameList below gets element 1.
     */
    public static HashMap<String, Integer> emojiList;
    public static HashMap<String, String> emojiNameList;

    private String userName;                        // 当前登录用户姓名
    private ImageView changeStatus_group;           // 更新群组页面的用户状态
    private Dialog syncProgressDialog;              // 同步联系人的进度条
    @SuppressLint("UseSparseArrays")
    private Map<Long, Integer> statusMap = new HashMap<Long, Integer>();// 用户状态的集合
    private Activity msgAct;                        // 消息界面
    public static long contactId;
    private int chatUid;                            // 群聊uid
    /**
     * Starts at -1 until setToken stores a real value.
     */
    private long token = -1;
    private short olStatus;                         // 保存从服务器端获得的用户状态
    /**
     * Starts at 1, while currStatus and showStatus start at 0.
     */
    private short tempStatus = 1;                   // 用户状态
    private int currStatus = 0;                     // 默认0
    private int showStatus = 0;                     // 显示的状态
    private boolean isUpdate = false;               // 是否是更新
    private String apkDir;
    private String tmpDir;
    private boolean isRecentBackground = true;
    private View callView;
    private ProgressTask callback;
    /**
     * Starts at -999 until setFavoriteId stores another id.
     */
    private int FavoriteId = -999;
    private boolean hasFavorite = false;
    @SuppressLint("UseSparseArrays")
    private Map<Long, GrpContact> bakContactMap = new HashMap<Long, GrpContact>();
    /**
     * Built by the no-argument Handler constructor while the Application object is created, so it
     * posts to the main thread's looper unless setUIHandler swaps it.
     */
    private Handler UIHandler = new Handler();
    private String versionName = "";
    public boolean msgOfflineNotification = false;
    private boolean hasSyncDialog = false;
    private boolean logining = false;


    private boolean isMustUpdate = false;
    private boolean isInBackground = true;
    private boolean clearDataFlag = false;
    private int managerKey;
    private int viewLev;

    private boolean hasNewEmail = false;

    private boolean canGetEmail = false;

    private List<PerContact> perContactForSearchContacts = new ArrayList<PerContact>();
    /**
     * The three DAO fields here, plus msgDao, deptDao and kContactsDao, stay null until onCreate
     * builds them. Methods that use them without a null check must run after startup.
     */
    private CallsLogDao perDao = null;
    private ContactGroups groupDao = null;
    private GroupContactDao grpContactDao = null;
    private boolean needUpdateNewApk = false;
    private boolean isCallBack;
    private String callNum;

    private String databasePath;


    private String webServerUrl;

    private String oaServerUrl;

    private String fileServerIp;     // 文件服务器ip
    private int fileServerPort;      // 文件服务器端口

    private String msgIp;            // 即时通讯服务器Ip
    private int msgPort;             // 即时通讯服务器端口

    private short shortClientVersion; // 是否有更新 获取参数
    private String shareInfo;         // 短信分享 内容
    private String shareInfoMore;     // 二维码分享 内容
    private MsgRemind msgRemind;

    private boolean isLockScreen = false;


    private String webRtcServerUri;
    private String webRtcUsername;
    private String webRtcPassword;

    private int type_activity;

    public int getType_activity() {
        return type_activity;
    }

    public void setType_activity(int type_activity) {
        this.type_activity = type_activity;
    }

    private long lastTime;

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }


    public String getWebRtcServerUri() {
        return webRtcServerUri;
    }

    public void setWebRtcServerUri(String webRtcServerUri) {
        this.webRtcServerUri = webRtcServerUri;
    }

    public String getWebRtcUsername() {
        return webRtcUsername;
    }

    public void setWebRtcUsername(String webRtcUsername) {
        this.webRtcUsername = webRtcUsername;
    }

    public String getWebRtcPassword() {
        return webRtcPassword;
    }

    public void setWebRtcPassword(String webRtcPassword) {
        this.webRtcPassword = webRtcPassword;
    }

    private short pcLoginStatus;//PC 登陆状态

    // 在线人员的列表
    private List<GrpContact> grpUserForSearch = new ArrayList<GrpContact>();
    // 协作组人员列表
    private List<GrpContact> grpCollaborateForSearch = new ArrayList<GrpContact>();
    // 全部联系人列表
    private List<GrpContact> allContactForSearch = new ArrayList<GrpContact>();
    // 全部联系人ID列表
    private List<Integer> userIdList = new ArrayList<Integer>();

    // 信息表
    private MessageDao msgDao;
    //收藏联系人表
    private StarredContactDao kContactsDao;

    public short getOlStatus() {
        return olStatus;
    }

    public void setOlStatus(short olStatus) {
        this.olStatus = olStatus;
    }

    public int getChatUid() {
        return chatUid;
    }

    public void setChatUid(int chatUid) {
        this.chatUid = chatUid;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public Activity getMsgAct() {
        return msgAct;
    }

    public void setMsgAct(Activity msgAct) {
        this.msgAct = msgAct;
    }

    // 权限控制
    private String yunFilePermission;
    // 云文件服务器URL
    private String yunFileServerUrl;
    /**
     * Null until setTempEntInfo is called, unlike the list fields above, which start as empty
     * ArrayLists.
     */
    private List<EntInfo> tempEntInfo;

    private String phoneTypeAdapterUrl;

    private String specialtyUrl;
    private String productSharePlatformUrl;

    private String buyPhoneUrl;
    private String SSOToken;

    public String getBuyPhoneUrl() {
        return buyPhoneUrl;
    }

    public void setBuyPhoneUrl(String buyPhoneUrl) {
        this.buyPhoneUrl = buyPhoneUrl;
    }

    public String getSpecialtyUrl() {
        return specialtyUrl;
    }

    public void setSpecialtyUrl(String specialtyUrl) {
        this.specialtyUrl = specialtyUrl;
    }

    //产品分享平台
    public String getProductSharePlatformUrl() {
        return productSharePlatformUrl;
    }

    public void setProductSharePlatformUrl(String productSharePlatformUrl) {
        this.productSharePlatformUrl = productSharePlatformUrl;
    }

    public String getSSOToken() {
        return SSOToken;
    }

    public void setSSOToken(String SSOToken) {
        this.SSOToken = SSOToken;
    }

    /**
     * Null until deptCatch or setDeptMap runs, so getDeptMap and getAllDeptMap can return null
     * before the first load.
     */
    private Map<Long, List<Department>> deptMap;

    private Map<Long, Department> allDeptMap;

    private boolean isContactSync;
    private boolean callLogUpdate;
    private boolean callLogPhotoUpdate;
    private int notifyUid;
    private boolean isDeptSync;
    private boolean isManualOffline;
    private DepartmentDao deptDao;

    // 部门对应的联系人列表
    private Map<Long, List<GrpContact>> deptContactMap = new HashMap<Long, List<GrpContact>>();

    /**
     * Reloads both department caches from one DAO call. Element 0 must be a Map of Long to a List
     * of Department, and element 1 a Map of Long to Department. The raw Map cast is checked here,
     * but a wrong element type inside the map only fails later where it is used. There is no null
     * check on the array, unlike grpContactCatch, and deptDao is null before onCreate.
     */
    public void deptCatch() {
        Object[] objs = deptDao.loadDepartmentIndex();
        this.setDeptMap((Map<Long, List<Department>>) objs[0]);
        this.setAllDeptMap((Map<Long, Department>) objs[1]);
    }


    // 获取所有的聊天室设置情况
    private Map<String, Integer> msgModeMap = new HashMap<String, Integer>();

    // 获取所有是否开启 阅后即焚消息 isOpenTimer
    private Map<String, Chat> isOpenTimerMap = new HashMap<String, Chat>();

    // 用于存放过期的消息ids：便于清除过期消息
    // key 用户或群组id ； value ： 消息id
    private Map<String, Long> msgMap = new HashMap<String, Long>();

    /**
     * Swaps in the map returned for these function ids and enterprise id. Earlier entries are
     * dropped, not merged, so ids missing from the new result are forgotten.
     */
    public void msgDataCatch(List<Integer> functionIds, long entId) {
        this.setMsgMap(msgDao.getExpiredMsgIds(functionIds, entId));
    }

    // 记录notice的编号
    private List<Integer> noticeSeq = new ArrayList<Integer>();

    private List<Integer> idsList = new ArrayList<Integer>();

    public List<Integer> getIdsList() {
        return idsList;
    }

    public void setIdsList(List<Integer> idsList) {
        this.idsList = idsList;
    }

    public List<Integer> getNoticeSeq() {
        return noticeSeq;
    }

    public void setNoticeSeq(List<Integer> noticeSeq) {
        this.noticeSeq = noticeSeq;
    }

    // 是否检测到新版本
    private boolean hasUpdate = false;

    private int newMsgNum = 0;

    public int getNewMsgNum() {
        return newMsgNum;
    }

    public void setNewMsgNum(int newMsgNum) {
        this.newMsgNum = newMsgNum;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    private Map<Long, List<MyFileInfo>> myFileMap = new HashMap<Long, List<MyFileInfo>>();

    /**
     * Has no setter; getBmpMap returns this same map for callers to change.
     */
    private Map<Long, Bitmap> bmpMap = new HashMap<Long, Bitmap>();

    public Map<Long, List<MyFileInfo>> getMyFileMap() {
        return myFileMap;
    }

    public void setMyFileMap(Map<Long, List<MyFileInfo>> myFileMap) {
        this.myFileMap = myFileMap;
    }

    public Map<Long, Bitmap> getBmpMap() {
        return bmpMap;
    }

    public int getManagerKey() {
        return managerKey;
    }

    public void setManagerKey(int managerKey) {
        this.managerKey = managerKey;
    }

    public int getViewLev() {
        return viewLev;
    }

    public void setViewLev(int viewLev) {
        this.viewLev = viewLev;
    }

    public boolean isLockScreen() {
        return isLockScreen;
    }

    public void setLockScreen(boolean isLockScreen) {
        this.isLockScreen = isLockScreen;
    }

    public boolean isClearDataFlag() {
        return clearDataFlag;
    }

    public void setClearDataFlag(boolean clearDataFlag) {
        this.clearDataFlag = clearDataFlag;
    }

    public boolean isHasNewEmail() {
        return hasNewEmail;
    }

    public void setHasNewEmail(boolean hasNewEmail) {
        this.hasNewEmail = hasNewEmail;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public boolean isInBackground() {
        return isInBackground;
    }

    public void setInBackground(boolean isInBackground) {
        this.isInBackground = isInBackground;
    }

    public int getFavoriteId() {
        return FavoriteId;
    }

    public void setFavoriteId(int favoriteId) {
        FavoriteId = favoriteId;
    }

    public boolean isHasFavorite() {
        return hasFavorite;
    }

    public void setHasFavorite(boolean hasFavorite) {
        this.hasFavorite = hasFavorite;
    }

    public View getCallView() {
        return callView;
    }

    public void setCallView(View callView) {
        this.callView = callView;
    }

    public ProgressTask getCallback() {
        return callback;
    }

    public void setCallback(ProgressTask callback) {
        this.callback = callback;
    }

    public boolean isVideoActivity() {
        return isVideoActivity;
    }

    public void setVideoActivity(boolean isVideoActivity) {
        this.isVideoActivity = isVideoActivity;
    }

    public boolean isRecentBackground() {
        return isRecentBackground;
    }

    public void setRecentBackground(boolean isRecentBackground) {
        this.isRecentBackground = isRecentBackground;
    }

    public boolean isMustUpdate() {
        return isMustUpdate;
    }

    public void setMustUpdate(boolean isMustUpdate) {
        this.isMustUpdate = isMustUpdate;
    }

    public String getTmpDir() {
        return tmpDir;
    }

    public void setTmpDir(String tmpDir) {
        this.tmpDir = tmpDir;
    }

    public String getApkDir() {
        return apkDir;
    }

    public void setApkDir(String apkDir) {
        this.apkDir = apkDir;
    }

    private boolean isVideoActivity;

    public long getToken() {
        return token;
    }

    public void setToken(long token) {
        this.token = token;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    public int getCurrStatus() {
        return currStatus;
    }

    public void setCurrStatus(int currStatus) {
        this.currStatus = currStatus;
    }

    public short getTempStatus() {
        return tempStatus;
    }

    public void setTempStatus(short tempStatus) {
        this.tempStatus = tempStatus;
    }

    public ImageView getChangeStatus_group() {
        return changeStatus_group;
    }

    public void setChangeStatus_group(ImageView changeStatus_group) {
        this.changeStatus_group = changeStatus_group;
    }

    public Map<Long, Integer> getStatusMap() {
        return statusMap;
    }

    public void setStatusMap(Map<Long, Integer> statusMap) {
        this.statusMap = statusMap;
    }

    public Dialog getSyncProgressDialog() {
        return syncProgressDialog;
    }

    public void setSyncProgressDialog(Dialog syncProgressDialog) {
        this.syncProgressDialog = syncProgressDialog;
    }

    public Map<Long, GrpContact> getBakContactMap() {
        return bakContactMap;
    }

    public void setBakContactMap(Map<Long, GrpContact> bakContactMap) {
        this.bakContactMap = bakContactMap;
    }

    public Handler getUIHandler() {
        return UIHandler;
    }

    public void setUIHandler(Handler uIHandler) {
        UIHandler = uIHandler;
    }

    public boolean isContactSync() {
        return isContactSync;
    }

    public void setContactSync(boolean isContactSync) {
        this.isContactSync = isContactSync;
    }


    public boolean isDeptSync() {
        return isDeptSync;
    }

    public void setDeptSync(boolean isDeptSync) {
        this.isDeptSync = isDeptSync;
    }

    public boolean isManualOffline() {
        return isManualOffline;
    }

    public void setManualOffline(boolean isManualOffline) {
        this.isManualOffline = isManualOffline;
    }

    // 获取相片
    public Bitmap getBitmapFromMemCache(long userId) {
        // Example for userId 1024: the cache key is the string "1024". On a miss, the stored photo
        // is read from the contact database. If there is none, a default avatar is chosen from
        // that contact's phone number. The result is cached either way, so later calls for 1024
        // get the default image without asking the database again.
        Bitmap bitmap = null;
        // 优先取缓存中
        bitmap = BitmapCache.getInstance().get(String.valueOf(userId));
        // 缓存中没有
        if (bitmap == null) {
            bitmap = getGrpContactDao().getPhotoById(userId);
            // 为空
            if (bitmap == null) {
                String phones = getGrpContactDao().getPhoneById(userId);
                int id = BitmapUtils.getAvatarResId(phones);
                Drawable drawable = getResources().getDrawable(id);
                bitmap = BitmapUtils.drawableToBitmap(drawable);
            }
            BitmapCache.getInstance().put(String.valueOf(userId), bitmap);
        }
        return bitmap;
    }

    // 按电话号码获取头像
    public Bitmap getBitmapFromMemCache(String phone) {
        Bitmap bitmap = null;
        long userId = getGrpContactDao().findIdByPhone(phone);
        // findIdByPhone returns -1 for a number with no matching contact, which sends the lookup
        // to the else branch.
        if (userId != -1l) {
            bitmap = BitmapCache.getInstance().get(String.valueOf(userId));
            // 缓存中没有
            if (bitmap == null) {
                bitmap = getGrpContactDao().getPhotoById(userId);
                // 为空
                if (bitmap == null) {
                    int id = BitmapUtils.getAvatarResId(phone);
                    Drawable drawable = getResources().getDrawable(id);
                    bitmap = BitmapUtils.drawableToBitmap(drawable);
                }
                BitmapCache.getInstance().put(String.valueOf(userId), bitmap);
            }
        } else {
            // An unknown number gets a default avatar chosen from the number itself. It is rebuilt
            // on every call and never cached, because there is no user id to use as a key.
            int id = BitmapUtils.getAvatarResId(phone);
            Drawable drawable = getResources().getDrawable(id);
            bitmap = BitmapUtils.drawableToBitmap(drawable);
        }
        return bitmap;

    }

    public String getCallNum() {
        return callNum;
    }

    public void setCallNum(String callNum) {
        this.callNum = callNum;
    }

    public boolean isCallBack() {
        return isCallBack;
    }

    public void setCallBack(boolean isCallBack) {
        this.isCallBack = isCallBack;
    }

    public boolean isCallLogUpdate() {
        return callLogUpdate;
    }

    public void setCallLogUpdate(boolean callLogUpdate) {
        this.callLogUpdate = callLogUpdate;
    }

    public boolean isCallLogPhotoUpdate() {
        return callLogPhotoUpdate;
    }

    public void setCallLogPhotoUpdate(boolean callLogPhotoUpdate) {
        this.callLogPhotoUpdate = callLogPhotoUpdate;
    }

    /**
     * Returns the live list built by initList, with seven entries after startup. getMoreList
     * returns the five-entry list.
     */
    public List<MsgMore> getSignleList() {
        return signleList;
    }

    public List<MsgMore> getMoreList() {
        return moreList;
    }

    public boolean isCanGetEmail() {
        return canGetEmail;
    }

    public void setCanGetEmail(boolean canGetEmail) {
        this.canGetEmail = canGetEmail;
    }

    public List<SignInInfo> getSignInInfoList() {
        return signInInfoList;
    }

    // 更新协作组
    public void grpContactCatch() {
        // Reads five results from one DAO call by position. Index 0 is the online users, 1 the
        // collaboration-group users, 2 the per-department contact map, 3 all contacts and 4 the
        // user ids. A null array leaves all five earlier values in place.
        Object[] objs = getGrpContactDao().loadAllContacts();
        if (objs != null) {
            MainApplication.this.setGrpUserForSearch((List<GrpContact>) objs[0]);
            MainApplication.this.setGrpCollaborateForSearch((List<GrpContact>) objs[1]);
            MainApplication.this.setDeptContactMap((Map<Long, List<GrpContact>>) objs[2]);
            MainApplication.this.setAllContactForSearch((List<GrpContact>) objs[3]);
            MainApplication.this.setUserIdList((List<Integer>) objs[4]);
        }
    }

    public List<PerContact> getPerContactForSearchContacts() {
        return perContactForSearchContacts;
    }

    public void setPerContactForSearchContacts(
            List<PerContact> perContactForSearchContacts) {
        this.perContactForSearchContacts = perContactForSearchContacts;
    }

    /**
     * Sets up the image loader: decoded images at most 480 by 800 in memory and on disk, two
     * worker threads at priority 5 (Thread.NORM_PRIORITY), and FIFO task order. Only one size of
     * each image is kept in memory. The memory cache is an LRU of 2 * 1024 * 1024 = 2,097,152
     * bytes. Disk files under the base path plus "picCache" expire after 2592000 seconds = 30 * 24
     * * 3600, or 30 days. mContext must already be set.
     */
    public void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).memoryCacheExtraOptions(480, 800).diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(2).threadPriority(5)
                .tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache(new File(StorageUtil.getBasePath(mContext) + "picCache"), 2592000))
                .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(getApplicationContext())).build();
        // Must run before any ImageLoader display or load call elsewhere. onCreate does this
        // during startup.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Filled by initList. The same MsgMore objects for ids 1 to 5 also sit in moreList, so
     * changing one of those items shows in both lists.
     */
    private List<MsgMore> signleList = new ArrayList<MsgMore>();

    private List<MsgMore> moreList = new ArrayList<MsgMore>();

    /**
     * Holds a string flag that defaults to "0" until setSignAddrCheck replaces it.
     */
    private String signAddrCheck = "0";

    // 聊天更多功能菜单
    private void initList() {
        MsgMore PictMsgMore = new MsgMore(R.drawable.chat_picture_selector, "图片", 1);
        signleList.add(PictMsgMore);
        moreList.add(PictMsgMore);
        MsgMore CameraMsgMore = new MsgMore(R.drawable.chat_camera_selector, "拍照", 2);
        signleList.add(CameraMsgMore);
        moreList.add(CameraMsgMore);
        MsgMore locationMsgMore = new MsgMore(R.drawable.location_selector, "位置", 3);
        signleList.add(locationMsgMore);
        moreList.add(locationMsgMore);
        MsgMore fileMsgMore = new MsgMore(R.drawable.selector_send_file, "文件", 4);
        signleList.add(fileMsgMore);
        moreList.add(fileMsgMore);
        MsgMore videoMsgMore = new MsgMore(R.drawable.selector_send_video, "小视频", 5);
        signleList.add(videoMsgMore);
        moreList.add(videoMsgMore);
        MsgMore audioMsgMore = new MsgMore(R.drawable.selector_audio_call, "语音聊天", 6);
        // The voice chat (id 6) and video chat (id 7) entries go only into signleList, which is
        // why moreList ends with five items.
        signleList.add(audioMsgMore);

        MsgMore video_chatMsgMore = new MsgMore(R.drawable.selector_video_call, "视频聊天", 7);
        signleList.add(video_chatMsgMore);

    }

    public String getSignAddrCheck() {
        return signAddrCheck;
    }

    public void setSignAddrCheck(String signAddrCheck) {
        this.signAddrCheck = signAddrCheck;
    }

    /**
     * Has no setter; getSignInInfoList exposes this list for callers to fill in place.
     */
    private List<SignInInfo> signInInfoList = new ArrayList<SignInInfo>();

    public String getFileServerIp() {
        return fileServerIp;
    }

    public void setFileServerIp(String fileServerIp) {
        this.fileServerIp = fileServerIp;
    }

    public int getFileServerPort() {
        return fileServerPort;
    }

    public void setFileServerPort(int fileServerPort) {
        this.fileServerPort = fileServerPort;
    }

    private long entId;

    public String getMsgIp() {
        return msgIp;
    }

    public void setMsgIp(String msgIp) {
        this.msgIp = msgIp;
    }

    public int getMsgPort() {
        return msgPort;
    }

    public void setMsgPort(int msgPort) {
        this.msgPort = msgPort;
    }

    public MsgRemind getMsgRemind() {
        return msgRemind;
    }

    public void setMsgRemind(MsgRemind msgRemind) {
        this.msgRemind = msgRemind;
    }

    public long getEntId() {
        return entId;
    }

    public void setEntId(long entId) {
        this.entId = entId;
    }


    //远程即时通讯
    private int msgSessionId;

    private int entType;

    private String deviceId;

    public int getEntType() {
        return entType;
    }

    public void setEntType(int entType) {
        this.entType = entType;
    }

    public int getMsgSessionId() {
        return msgSessionId;
    }

    public void setMsgSessionId(int msgSessionId) {
        this.msgSessionId = msgSessionId;
    }

    /**
     * Returns the value stored by setDeviceId; this class has no getter without the _2 suffix.
     */
    public String getDeviceId_2() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // 日志配置
        Logger.logLevel = android.util.Log.VERBOSE;
        Logger.debugEnabled = true;
        // Uncaught exceptions of every thread are logged and reported from here on.
        CrashHandler.getInstance().init(this);

        // Needs mContext, which is set above, to resolve the three storage paths.
        initSDCardFile();

        StrangeCallsManager.init(getApplicationContext());

        // Starts the Baidu map SDK with the application before any map view can be created.
        SDKInitializer.initialize(this);//百度地图初始化

        // SQLCipher must load its native libraries before any of its databases is opened. That is
        // why this comes before the DAOs built below.
        SQLiteDatabase.loadLibs(getApplicationContext());

        // Each DAO gets the application context rather than an activity, so each one can live as
        // long as the process.
        perDao = new CallsLogDao(getApplicationContext());

        groupDao = new ContactGroups(getApplicationContext());

        grpContactDao = new GroupContactDao(getApplicationContext());

        msgDao = new MessageDao(getApplicationContext());

        deptDao = new DepartmentDao(getApplicationContext());

        kContactsDao = new StarredContactDao(getApplicationContext());

        // Starts the iFlytek speech utility with a parameter string built from the app_id string
        // resource.
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
        // On every process start, removes a file named addressbook.db from the app's database
        // directory if one exists. The boolean result of delete() is ignored, so a failed delete
        // leaves the file with no error.
        File dbPath = this.getApplicationContext().getDatabasePath("addressbook.db");
        if (dbPath.exists()) {
            dbPath.delete();
        }

        // EmojiUtil returns a two-element array. Element 0 is cast to the String-to-Integer map
        // and element 1 to the String-to-String map, so the order of that array must not change.
        Object[] obj = EmojiUtil.loadEmojiInfo(this);
        emojiList = (HashMap<String, Integer>) obj[0];
        emojiNameList = (HashMap<String, String>) obj[1];

        // Assigned only after the DAOs and emoji maps exist, so code that reaches the application
        // through instance sees them initialised.
        MainApplication.instance = this;

        initImageLoader(); // 初始化图片加载

        // Runs once per process, so the two menu lists hold exactly seven and five entries.
        initList();

    }

    /**
     * Creates three folders under the paths from StorageUtil.
     */
    private void initSDCardFile() {

        FileUtils.ensureDirExists(StorageUtil.getReceivedPath(mContext));
        FileUtils.ensureDirExists(StorageUtil.getVideoPath(mContext));
        FileUtils.ensureDirExists(StorageUtil.getYunfilePath(mContext));
    }

    public String getDatabasePath() {
        return databasePath;
    }

    public void setDatabasePath(String databasePath) {
        this.databasePath = databasePath;
    }

    public List<Integer> getUserIdList() {
        return userIdList;
    }

    public void setUserIdList(List<Integer> userIdList) {
        this.userIdList = userIdList;
    }

    public List<GrpContact> getGrpUserForSearch() {
        return grpUserForSearch;
    }

    public void setGrpUserForSearch(List<GrpContact> grpUserForSearch) {
        this.grpUserForSearch = grpUserForSearch;
    }

    public List<GrpContact> getGrpCollaborateForSearch() {
        return grpCollaborateForSearch;
    }

    public void setGrpCollaborateForSearch(
            List<GrpContact> grpCollaborateForSearch) {
        this.grpCollaborateForSearch = grpCollaborateForSearch;
    }

    public List<GrpContact> getAllContactForSearch() {
        return allContactForSearch;
    }

    public void setAllContactForSearch(List<GrpContact> allContactForSearch) {
        this.allContactForSearch = allContactForSearch;
    }

    public Map<Long, List<GrpContact>> getDeptContactMap() {
        return deptContactMap;
    }

    public void setDeptContactMap(Map<Long, List<GrpContact>> deptContactMap) {
        this.deptContactMap = deptContactMap;
    }

    public int getNotifyUid() {
        return notifyUid;
    }

    public void setNotifyUid(int notifyUid) {
        this.notifyUid = notifyUid;
    }

    public String getYunFilePermission() {
        return yunFilePermission;
    }

    public void setYunFilePermission(String yunFilePermission) {
        this.yunFilePermission = yunFilePermission;
    }

    public String getYunFileServerUrl() {
        return yunFileServerUrl;
    }

    public void setYunFileServerUrl(String yunFileServerUrl) {
        this.yunFileServerUrl = yunFileServerUrl;
    }

    public List<EntInfo> getTempEntInfo() {
        return tempEntInfo;
    }

    public void setTempEntInfo(List<EntInfo> tempEntInfo) {
        this.tempEntInfo = tempEntInfo;
    }


    public CallsLogDao getPerDao() {
        return perDao;
    }

    public void setPerDao(CallsLogDao perDao) {
        this.perDao = perDao;
    }

    public ContactGroups getGroupDao() {
        return groupDao;
    }

    public void setGroupDao(ContactGroups groupDao) {
        this.groupDao = groupDao;
    }

    public String getOaServerUrl() {
        return oaServerUrl;
    }

    public void setOaServerUrl(String oaServerUrl) {
        this.oaServerUrl = oaServerUrl;
    }

    public String getWebServerUrl() {
        return webServerUrl;
    }

    public void setWebServerUrl(String webServerUrl) {
        this.webServerUrl = webServerUrl;
    }

    public GroupContactDao getGrpContactDao() {
        return grpContactDao;
    }

    public void setGrpContactDao(GroupContactDao grpContactDao) {
        this.grpContactDao = grpContactDao;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isNeedUpdateNewApk() {
        return needUpdateNewApk;
    }

    public void setNeedUpdateNewApk(boolean needUpdateNewApk) {
        this.needUpdateNewApk = needUpdateNewApk;
    }

    public Map<Long, List<Department>> getDeptMap() {
        return deptMap;
    }

    public void setDeptMap(Map<Long, List<Department>> deptMap) {
        this.deptMap = deptMap;
    }

    public Map<String, Integer> getMsgModeMap() {
        return msgModeMap;
    }

    public Map<String, Chat> getIsOpenTimerMap() {
        return isOpenTimerMap;
    }


    public Map<String, Long> getMsgMap() {
        return msgMap;
    }

    public void setMsgMap(Map<String, Long> msgMap) {
        this.msgMap = msgMap;
    }

    public Map<Long, Department> getAllDeptMap() {
        return allDeptMap;
    }

    public void setAllDeptMap(Map<Long, Department> allDeptMap) {
        this.allDeptMap = allDeptMap;
    }

    public MessageDao getMsgDao() {
        return msgDao;
    }

    public void setMsgDao(MessageDao msgDao) {
        this.msgDao = msgDao;
    }

    public short getShortClientVersion() {
        return shortClientVersion;
    }

    public void setShortClientVersion(short shortClientVersion) {
        this.shortClientVersion = shortClientVersion;
    }

    public String getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(String shareInfo) {
        this.shareInfo = shareInfo;
    }

    public String getShareInfoMore() {
        return shareInfoMore;
    }

    public void setShareInfoMore(String shareInfoMore) {
        this.shareInfoMore = shareInfoMore;
    }

    public boolean isLogining() {
        return logining;
    }

    public void setLogining(boolean logining) {
        this.logining = logining;
    }

    public String getPhoneTypeAdapterUrl() {
        return phoneTypeAdapterUrl;
    }

    public void setPhoneTypeAdapterUrl(String phoneTypeAdapterUrl) {
        this.phoneTypeAdapterUrl = phoneTypeAdapterUrl;
    }

    public boolean isHasSyncDialog() {
        return hasSyncDialog;
    }

    public void setHasSyncDialog(boolean hasSyncDialog) {
        this.hasSyncDialog = hasSyncDialog;
    }

    /**
     * Returns the live list declared just below; callers add to and remove from it directly.
     */
    public List<Long> getNoticeIdList() {
        return noticeIdList;
    }

    //服务器消息提醒
    private List<Long> noticeIdList = new ArrayList<Long>();

    /**
     * The flag starts as true until setCanReqAnnouncement changes it.
     */
    public boolean isCanReqAnnouncement() {
        return canReqAnnouncement;
    }

    public void setCanReqAnnouncement(boolean canReqAnnouncement) {
        this.canReqAnnouncement = canReqAnnouncement;
    }

    //是否可以请求服务器公告
    private boolean canReqAnnouncement = true;
    // 快速登录是否失败
    private boolean isQuickLoginFailed = false;

    /**
     * Starts at 0 until setQuickLoginFailedCode stores the code sent down with a failed quick
     * login.
     */
    public short getQuickLoginFailedCode() {
        return quickLoginFailedCode;
    }

    public void setQuickLoginFailedCode(short quickLoginFailedCode) {
        this.quickLoginFailedCode = quickLoginFailedCode;
    }

    // 快速登录失败的下发code
    private short quickLoginFailedCode = 0;

    public boolean isQuickLoginFailed() {
        return isQuickLoginFailed;
    }

    public void setQuickLoginFailed(boolean isQuickLoginFailed) {
        this.isQuickLoginFailed = isQuickLoginFailed;
    }

    public StarredContactDao getkContactsDao() {
        return kContactsDao;
    }

    public void setkContactsDao(StarredContactDao kContactDao) {
        this.kContactsDao = kContactDao;
    }

    public short getPcLoginStatus() {
        return pcLoginStatus;
    }

    public void setPcLoginStatus(short pcLoginStatus) {
        this.pcLoginStatus = pcLoginStatus;
    }

}
