/*
 * Acts as the Android application object and a process-wide holder of login state. onCreate does
 * four things: it stores the instance for getInstance, points DefinedConstant.SDCARD_URL at the
 * private files directory, starts ConnectionService and initialises ImageLoader. Every properties
 * helper builds its path from SDCARD_URL, so they work only after onCreate. Login data lives in
 * oliao.properties: saveLoginInfo, setProperties and the follows download each load the whole
 * file, change keys and write it back through savePropConfig, while getLoginInfo, getProperties
 * and getClientId read it afresh on each call. Whether a user is logged in is kept apart, in the
 * login_set shared preferences.
 */
package com.renvovex.oliao.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvovex.oliao.bean.OtuiUserBean;
import com.renvovex.oliao.bean.PartUserBean;
import com.renvovex.oliao.bean.UserEntity;
import com.renvovex.oliao.bean.UsersListEntity;
import com.renvovex.oliao.config.DefinedConstant;
import com.renvovex.oliao.service.ConnectionService;
import com.renvovex.oliao.tools.ApiClent;
import com.yzx.tools.CustomLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@SuppressLint("NewApi")
public class ApplicationContext extends Application {

	/**
	 * Replaced by the server's list when the follows download returns status 1.
	 */
	private List<OtuiUserBean> mListDatas; // 聊天关注列表
	/**
	 * Set in onCreate, so getInstance returns null if called before that.
	 */
	private static ApplicationContext applicationContext;
	private String mobile;
	private String verNumber;
	/**
	 * Client ids gathered from followed users and serialised to JSON under the myfollows key;
	 * created empty in onCreate.
	 */
	private List<String> mDatas = null;
	/**
	 * Cached id written by saveLoginInfo; while it is null, getClientId falls back to reading the
	 * file.
	 */
	public String clientid;

	private NotificationManager mNotificationManager;
	
	private Context context;
	/**
	 * Holds whatever setCurrentActivity last received; null until then.
	 */
	private Activity currentActivity;   // 保留当前activity
	/**
	 * Snapshot of oliao.properties taken when the follows download starts; the success callback
	 * adds myfollows to it and writes it back.
	 */
	private Properties myProp;   // 保存登录信息，自己的关注成员等信息

	public String getVerNumber() {
		return verNumber;
	}

	public void setVerNumber(String verNumber) {
		this.verNumber = verNumber;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public static synchronized ApplicationContext getInstance() {
		return applicationContext;
	}

	/**
	 * Fetches the system service lazily if onCreate has not stored it yet; later calls reuse the
	 * cached manager.
	 */
	public NotificationManager getNotificationManager() {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
		}
		return mNotificationManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context=this;
		// The instance must be published before other components call getInstance. The path must
		// be set before any properties helper runs, because all of them append /oliao.properties
		// to it.
		applicationContext = this;
		// 配置文件存有密码，放在应用私有目录，其他应用读不到
		DefinedConstant.SDCARD_URL = getFilesDir().getPath();
		CustomLog.v("OLIAO", "创建application");

		mNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		// Starting the service here ties its start to process creation rather than to any
		// activity.
		startService(new Intent(this, ConnectionService.class));
		// Done once at startup so every screen can use the shared ImageLoader instance with the
		// default configuration built here.
		initImageLoader(this);
		mListDatas=new ArrayList<OtuiUserBean>();
		mDatas = new ArrayList<String>();
	}

	private void initImageLoader(Context context) {

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

	}

	/**
	 * 读取配置文件列表信息
	 * 
	 * @param context
	 * @param fileUrl
	 * @return
	 */
	public Properties loadPropConfig(Context context, String fileUrl) {
		// A missing or unreadable file is only logged. The caller gets an empty Properties, or
		// whatever had loaded before the error, and never an exception.
		Properties properties = new Properties();
		try (FileInputStream s = new FileInputStream(fileUrl)) {
			properties.load(s);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}

	/**
	 * 保存配置文件列表信息
	 * 
	 * @param context
	 * @param fileUrl
	 * @param pro
	 */
	public void savePropConfig(Context context, String fileUrl, Properties pro) {
		// FileOutputStream truncates the file, so the given Properties replaces the whole file; to
		// keep other keys, callers must pass a set first loaded from it. Errors are only logged.
		try (FileOutputStream fos = new FileOutputStream(fileUrl)) {
			pro.store(fos, "");
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public String getClientId() {
		// Prefers the id cached by saveLoginInfo; otherwise reads the file on every call and
		// returns null if clientid was never saved.
		return clientid == null ? getProperties("clientid") : clientid;
	}

	// 保存登录信息
	public void saveLoginInfo(UserEntity userEntity) {
		// Starting from the loaded file keeps keys this method does not set, such as myfollows.
		Properties pro = loadPropConfig(this, DefinedConstant.SDCARD_URL+"/oliao.properties");
		// A null id becomes the text null here, which getLoginInfo cannot parse back into an
		// Integer.
		clientid = String.valueOf(userEntity.userbean.getClientid());
		pro.setProperty("clientid",String.valueOf(userEntity.userbean.getClientid()));
		pro.setProperty("clientnum", userEntity.userbean.getClientnum());
		pro.setProperty("clientpass", userEntity.userbean.getClientpass());
		pro.setProperty("usernum", userEntity.userbean.getUsernum());
		pro.setProperty("username", userEntity.userbean.getUsername());
		// Properties rejects null values with a NullPointerException, so optional fields are
		// stored as an empty string. The unguarded fields in this method must be non-null.
		pro.setProperty("userhead", userEntity.userbean.getUserhead() == null ? "" : userEntity.userbean.getUserhead());
		pro.setProperty("signature", userEntity.userbean.getSignature() == null ? "" : userEntity.userbean.getSignature());
		pro.setProperty("usertype", userEntity.userbean.getUsertype());
		pro.setProperty("useremail", userEntity.userbean.getUseremail() == null ? "" : userEntity.userbean.getUseremail());
		pro.setProperty("loginstatus", userEntity.status + "");
		// The online date and time are kept as a pair: both are written only when both exist,
		// otherwise both are blanked.
		if (userEntity.userbean.getOnlinedate() != null
				&& userEntity.userbean.getOnlinetime() != null) {
			pro.setProperty("onlinedate", userEntity.userbean.getOnlinedate());
			pro.setProperty("onlinetime", userEntity.userbean.getOnlinetime());
		} else {
			pro.setProperty("onlinedate", "");
			pro.setProperty("onlinetime", "");
		}

		// 保存文件
		savePropConfig(this, DefinedConstant.SDCARD_URL+"/oliao.properties", pro);
	}
	// 获得并保存本人的关注列表
			private void saveMyFollowsInProp(String clientid) {
				// Loaded before the asynchronous request, so the callback writes back this
				// snapshot with only myfollows added.
				myProp= loadPropConfig(this, DefinedConstant.SDCARD_URL+"/oliao.properties");
			        
				 ApiClent.getFollowsUser(getInstance().getClientId(),"1","30",new ApiClent.ClientCallback(){

						@Override
						public void onSuccess(Object data) {
							 UsersListEntity	listEntity=(UsersListEntity)data;
				        	 // Only status 1 changes state; any other status, a failure or an
				        	 // error leaves the file and both lists as they were.
				        	 switch (listEntity.status) {
				        	 case 1:
				        		 mListDatas=listEntity.userslist;
				        		 for(OtuiUserBean otuiuserbean:mListDatas)
				        		 {
				        			 // mDatas is not cleared first, so the saved JSON holds every
				        			 // id appended to it since onCreate.
				        			 mDatas.add(otuiuserbean.getClientid());
				        		 }
				        		 //将固定信息保存(自己的关注成员)
							 	 String mFollows= new Gson().toJson(mDatas);
							 	 myProp.setProperty("myfollows", mFollows);
							 	 savePropConfig(context, DefinedConstant.SDCARD_URL+"/oliao.properties", myProp);			        		 
				        		 break;
				        	 }
							
						}

						@Override
						public void onFailure(String msg) {
						}

						 @Override
				         public void onError(Exception e) {
				         }

					 });
			}
	// 得到登录信息
	public PartUserBean getLoginInfo() {
		// Requires saveLoginInfo to have run first: a missing or non-numeric clientid makes
		// Integer.parseInt throw NumberFormatException. Fields saved as empty strings come back
		// empty, not null.
		Properties pro = loadPropConfig(this, DefinedConstant.SDCARD_URL+"/oliao.properties");

		// userhead, clientpass, authen, userprice and the follow counts are not copied, so they
		// stay null in the returned bean.
		PartUserBean partUserbean = new PartUserBean();
		partUserbean.setClientnum(pro.getProperty("clientnum"));
		partUserbean.setUsernum(pro.getProperty("usernum"));
		partUserbean.setClientid(Integer.parseInt(pro.getProperty("clientid")));
		partUserbean.setUsername(pro.getProperty("username"));
		partUserbean.setUseremail(pro.getProperty("useremail"));
		partUserbean.setSignature(pro.getProperty("signature"));
		partUserbean.setUsertype(pro.getProperty("usertype"));
		partUserbean.setOnlinedate(pro.getProperty("onlinedate"));
		partUserbean.setOnlinetime(pro.getProperty("onlinetime"));

		return partUserbean;
	}

	/**
	 * 获取配置文件中的属性
	 * 
	 */
	public String getProperties(String field) {
		// Reads the file anew on every call; the initial empty string is overwritten, so an absent
		// key returns null.
		String property = "";
		Properties pro = loadPropConfig(this, DefinedConstant.SDCARD_URL+"/oliao.properties");
		property = pro.getProperty(field);
		return property;
	}

	/**
	 * 设置配置文件中的属性
	 * 
	 * @param field
	 * @param value
	 */
	public void setProperties(String field, String value) {
		// A full read-modify-write of the file, so keys other than field survive.
		Properties pro = loadPropConfig(this, DefinedConstant.SDCARD_URL+"/oliao.properties");
		// 设置文件里面的变量
		pro.setProperty(field, value);
		// 保存文件
		savePropConfig(this, DefinedConstant.SDCARD_URL+"/oliao.properties", pro);
	}

	public boolean isLogin() {
		// Only the stored value 1 under login_mark counts as logged in; the default 0 and any
		// other value mean logged out.
		SharedPreferences sh_user_set = getSharedPreferences("login_set",
				MODE_PRIVATE);
		String isorLogin = sh_user_set.getString("login_mark", "0");
		if (isorLogin == null) {
			return false;
		} else if (isorLogin.equals("1")) {
			return true;
		} else {
			return false;
		}
	}
	
	// 保存当前的activity
	public void setCurrentActivity(Activity curActivity) {
		this.currentActivity = curActivity;
		
	}
	// 得到当前activity
	public Activity getCurrentActivity() {		
		return this.currentActivity ;
	}

}
