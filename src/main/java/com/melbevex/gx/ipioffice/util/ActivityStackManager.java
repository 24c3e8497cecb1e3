/*
 * Tracks the app's open activities on a single process-wide stack and remembers which context was
 * set most recently, so code outside an activity can ask what screen is showing or close
 * activities. pushActivity and popActivity add and remove entries, and finishChatActivity and
 * finishAll finish activities taken from the stack. setContext records the current context and
 * also keeps the last MainActivity it saw, which getDisplayContext returns while any main tab
 * screen is current. The is* queries classify only the current context by its class. No method is
 * synchronized.
 */
package com.melbevex.gx.ipioffice.util;

import android.app.Activity;
import android.content.Context;

import com.melbevex.gx.ipioffice.activity.GZListActivity;
import com.melbevex.gx.ipioffice.activity.GZListSendActivity;
import com.melbevex.gx.ipioffice.activity.GroupMainActivity;
import com.melbevex.gx.ipioffice.activity.GuideActivty;
import com.melbevex.gx.ipioffice.activity.LoginActivity;
import com.melbevex.gx.ipioffice.activity.MainActivity;
import com.melbevex.gx.ipioffice.activity.MsgChatActivity;
import com.melbevex.gx.ipioffice.activity.MsgMainActivity;
import com.melbevex.gx.ipioffice.activity.PersonMainActivity;
import com.melbevex.gx.ipioffice.activity.PhoneActivity;
import com.melbevex.gx.ipioffice.activity.SplashActivity;
import com.melbevex.gx.ipioffice.activity.VideoCallActivity;

import java.util.Stack;

public class ActivityStackManager {
	
	private static ActivityStackManager INSTANCE = new ActivityStackManager();
	
    /**
     * Static, but created in the private constructor; the eagerly built INSTANCE runs that
     * constructor once, when the class loads.
     */
    private static Stack<Activity> activityStack;
    
    private Context mainContext;
    
    private Context currentContext;
    
	private ActivityStackManager(){
		activityStack = new Stack<Activity>();
	}
	 
	public static ActivityStackManager getInstance() {
	    return INSTANCE;
	}
    
    public void pushActivity(Activity activity) {
    	activityStack.push(activity);
    }
    
    /**设置当前Context*/
    public void setContext(Context context){
    	if(context instanceof MainActivity){
    		mainContext = context;
    	}
    	currentContext = context;
    }
    
    /**获取顶部展示的Context：主页面之一时返回MainActivity*/
    public Context getDisplayContext(){
    	// If no MainActivity has been passed to setContext yet, a main tab screen makes this
    	// return null.
    	if(isMainTab()) {
    		return mainContext;
    	} else {
    		return currentContext;
    	}
    }
    
    public void popActivity(Activity activity) {
        // The top entry is matched by identity and popped; otherwise the activity is removed from
        // wherever it sits, which also covers an empty stack and does nothing if the activity is
        // absent.
        if (activityStack.size() > 0 && activity == activityStack.peek()) {
            activityStack.pop();
        } else {
        	activityStack.remove(activity);
        }
    }
    
    /**获取当前Context*/
    public Context getCurrentContext(){
    	return currentContext;
    }
    
    /**当前界面是否主页面之一*/
    public boolean isMainTab(){
    	return (currentContext instanceof MainActivity) || 
    			(currentContext instanceof PhoneActivity) ||
    			(currentContext instanceof GroupMainActivity) ||
    			(currentContext instanceof PersonMainActivity) ||
    			(currentContext instanceof MsgMainActivity);
    }

    public boolean isGroupListPage() {
	    return (currentContext instanceof GZListSendActivity) || (currentContext instanceof GZListActivity);
    }
    
	public boolean isLoginFlow() {
		return (currentContext instanceof SplashActivity) ||
				(currentContext instanceof GuideActivty) ||
				(currentContext instanceof LoginActivity);
	}
	
	public boolean isVideoCall() {
		return currentContext instanceof VideoCallActivity;
	}
	
	/**关闭栈中第一个聊天Activity*/
	public void finishChatActivity(){
		// Scans from index 0, the bottom, so the oldest chat activity is finished; the break
		// matters because removal shifts the later indices.
		for(int i=0;i<activityStack.size();i++){
			Activity activity = activityStack.get(i);
			if(activity instanceof MsgChatActivity){
				activity = activityStack.remove(i);
				activity.finish();
				break;
			}
		}
	}

    public void finishAll() {
        // Pops from the top, so the newest activities finish first and the stack ends empty.
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }

}
