/*
 * Builds structured log records and posts them as JSON to a remote log endpoint, and keeps a local
 * file of pipe-delimited error lines. uploadLog fills a LogDetail with the stored doctor ID and
 * name, device model, OS version, carrier, network type, IMEI and Wi-Fi MAC, then attaches the
 * caller's ParamBean. Error lines accumulate through appendToFile, and readErrorLog returns the
 * whole file wrapped in an ErrorParamBean. An ERROR upload deletes that file once the server
 * reports success. The static uploading flag links these steps: it is set while an ERROR upload is
 * pending and makes appendToFile drop new lines.
 */
package com.rendaro.netdoctor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.helper.FilePaths;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志管理类
 */
public class LogController {
	//日志记录是否等待上传
	private static boolean uploading = false;

	public static void logTrace(String message) {
		
	}
	public static void logInfo(String tag, String message) {
		
	}
	public static void logWarning(String message) {
		
	}
	public static void logError(String message) {
		
	}
	public static void logDebug(String tag, String message) {
		
	}

	public static void logException(String methodName, Exception exception) {
		
	}

	/**
	 * 上传日志
	 * @param logCategory 日志类别(如：视频、错误等)
	 * @param param 日志实际内容
	 */
	public static void uploadLog(LogDetail.LogCategory logCategory, LogDetail.ParamBean param) {
		// User, device and network data are gathered fresh on each call, so they describe the
		// moment of upload.
		LogDetail logDetail = new LogDetail();
		logDetail.setAction(logCategory);
		//设置用户信息
		LogDetail.UserBean user = new LogDetail.UserBean();
		logDetail.setUser(user);
		// Missing preferences yield empty strings, and the phone field is always sent empty.
		user.setUserid(AppPrefs.getPrefs().getString("ey_user_doctorid", ""));
		user.setUsername(AppPrefs.getPrefs().getString("key_user_doctorname", ""));
		user.setUserphone("");
		//设备信息设置
		LogDetail.DeviceBean device = new LogDetail.DeviceBean();
		logDetail.setDevice(device);
		device.setPhonemodel(Build.BRAND + "_" + Build.MODEL);
		device.setOsversion(Build.VERSION.RELEASE);
		CarrierHelper carrierHelper = new CarrierHelper(MyApplication.getContext());
		if (null != carrierHelper) {
			device.setCarrieroperator(carrierHelper.getCarrierName());
		}
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, networkInfo is null and networkmode stays unset; otherwise it
		// reads like "MOBILE_LTE", or "WIFI_" because Wi-Fi has an empty subtype name.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (null != networkInfo) {
			device.setNetworkmode(networkInfo.getTypeName() + "_" + networkInfo.getSubtypeName());
		}
		device.setImei(MyApplication.getImei());
		WifiManager wifi = (WifiManager) MyApplication.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (null != info) {
        	device.setMac(info.getMacAddress());
        }
        //设置实际日志内容
        logDetail.setParam(param);
        
        Map<String, String> params = new HashMap<String, String>();
		// The whole LogDetail, param included, becomes one JSON string sent as the form field
		// "log", serialized with the Gson configuration from BaseRequest.createGson.
		params.put("log", new BaseRequest().createGson().toJson(logDetail));
		List<PathCallback> callbacks = new ArrayList<PathCallback>();
		// Only ERROR uploads register a response callback; a VIDEO upload posts with an empty
		// callback list, so its outcome is not handled and the error file is left alone.
		if(logCategory.equals(LogDetail.LogCategory.ERROR)) {
			// Set before the request is sent so that appendToFile stops writing while file content
			// that may be deleted on success is in flight.
			uploading = true;
			callbacks.add(new PathCallback() {
				@Override
				public void onResponse(String jsonStr) {
					HttpRequestResponse response = new BaseRequest().parseResponse(jsonStr);
					// The flag is cleared on every response, but the file is deleted only when the
					// parsed result is true, so a failed upload leaves its lines in the file.
					uploading = false;
					if(response.result) {
						//删除错误待上传记录
						new File(getErrorLogPath()).delete();
					}
				}
			});
		}
		//发送日志记录
		new BaseRequest().postRequest("http://log.analysis.example:2501/log/logs.php", params, callbacks);
	}
	
	/**
	 * 记录日志到文件
	 * @param tag 日志标签
	 * @param logStatus 日志状态
	 * @param message 日志内容
	 */
	public static void appendToFile(String tag, int logStatus, String message) {
		// While an error upload is pending, new lines are discarded rather than queued; writing
		// them would add lines that the success callback then deletes unsent.
		if(uploading) return;
		String networkMode = "";
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (null != networkInfo) {
			networkMode = networkInfo.getTypeName() + "_" + networkInfo.getSubtypeName();
		}
		// Example: tag "Net", status 2, message "timeout", network "WIFI_" and a clock of
		// 12,345,678 ms give "1||Net||2||timeout||WIFI_||12345" followed by CRLF, with time in
		// whole seconds.
		String logContext = "1||" + tag + "||" + logStatus + "||" + message + "||" + networkMode + "||" + (Calendar.getInstance().getTimeInMillis()/1000) + "\r\n";
		FileWriter writer = null;
		try {
			// Opened in append mode so earlier lines stay; FileWriter creates the file if it is
			// absent, and any failure is only logged.
			writer = new FileWriter(new File(getErrorLogPath()), true);
			writer.write(logContext);
			writer.flush();
		} catch (Exception e) {
			LogController.logError(e.toString());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					LogController.logError(e.toString());
				}
			}
		}
	}
	
	/**
	 * 读取错误日志内容
	 * @return 错误日志内容
	 */
	public static LogDetail.ErrorParamBean readErrorLog() {
		StringBuilder sb = new StringBuilder();
		String line;
		BufferedReader reader = null;
		try {
			 reader = new BufferedReader(new FileReader(getErrorLogPath()));  
			// readLine strips line endings, so each CRLF written by appendToFile comes back as a
			// single newline.
			while ((line = reader.readLine()) != null) { 
				sb.append(line + "\n");
			}
		} catch (FileNotFoundException e) {
			LogController.logError(e.toString());
		} catch (IOException e) {
			LogController.logError(e.toString());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LogController.logError(e.toString());
				}
			}
		}
		return LogDetail.ErrorParamBean.createFactory(sb.toString());
	}
	
	/**
	 * 获取错误日志文件路径
	 * @return 错误日志文件路径
	 */
	private static String getErrorLogPath() {
        // The writer, the reader and the success callback all resolve this same path from
        // FilePaths under the key "error_log".
        return FilePaths.getPath("error_log");
    }
	
	/**
	 * 日志系统数据格式
	 */
	public static class LogDetail implements NoProguard {
		/**
		 * Stores the category's string value rather than the enum, so the JSON carries "video" or
		 * "error".
		 */
		private String action;
		private UserBean user;
		private DeviceBean device;
		private ParamBean param;
		
		public void setAction(LogCategory action) {
			this.action = action.getValue();
		}
		public void setUser(UserBean user) {
			this.user = user;
		}
		public void setDevice(DeviceBean device) {
			this.device = device;
		}
		public void setParam(ParamBean param) {
			this.param = param;
		}
		/**
		 * 日志种类
		 */
		public enum LogCategory {
			VIDEO("video"),
			ERROR("error");
			
			private LogCategory(String value) {
				this.value = value;
			}
			
			private String value = "";
			public String getValue() {
				return value;
			}
		}
		/**
		 * 用户信息 
		 */
		public static class UserBean implements NoProguard {
			private String userid;
			private String username;
			private String userphone;
			
			public void setUserid(String userid) {
				this.userid = userid;
			}
			public void setUsername(String username) {
				this.username = username;
			}
			public void setUserphone(String userphone) {
				this.userphone = userphone;
			}
		}
		/**
		 * 用户设备信息
		 */
		public static class DeviceBean implements NoProguard {
			private String phonemodel;
			private String osversion;
			private String carrieroperator;
			private String networkmode;	//接入互联网的方式
			private String imei;	//设备识别码
			private String mac;
			
			public void setPhonemodel(String phonemodel) {
				this.phonemodel = phonemodel;
			}
			public void setOsversion(String osversion) {
				this.osversion = osversion;
			}
			public void setCarrieroperator(String carrieroperator) {
				this.carrieroperator = carrieroperator;
			}
			public void setNetworkmode(String networkmode) {
				this.networkmode = networkmode;
			}
			public void setImei(String imei) {
				this.imei = imei;
			}
			public void setMac(String mac) {
				this.mac = mac;
			}
		}
		/**
		 * 附加参数
		 */
		public static class ParamBean implements NoProguard {
		}
		/**
		 * 视频日志附加参数
		 */
		public static class VideoParamBean extends ParamBean {
			public enum CallDirection {
				/**
				 * getValue gives "callout" or "callin"; setType takes any String, and nothing here
				 * ties it to this enum.
				 */
				CALL_OUT("callout"),
				CALL_IN("callin");
				
				private CallDirection(String value) {
					this.value = value;
				}
				private String value = "";
				public String getValue() {
					return value;
				}
			}
			
			private String type;
			private String videoparam;
			private String otherid;
			private String meetingid;
			
			public void setType(String type) {
				this.type = type;
			}
			public void setVideoparam(String videoparam) {
				this.videoparam = videoparam;
			}
			public void setOtherid(String otherid) {
				this.otherid = otherid;
			}
			public void setMeetingid(String meetingid) {
				this.meetingid = meetingid;
			}
		}
		/**
		 * 错误日志附加参数
		 */
		public static class ErrorParamBean extends ParamBean {
			/**
			 * Wraps the raw text from readErrorLog; for example, two stored records become one
			 * errorstr holding two newline-terminated lines.
			 */
			public static ErrorParamBean createFactory(String errorStr) {
				ErrorParamBean e = new ErrorParamBean();
				e.setErrorstr(errorStr);
				return e;
			}
			
			private String errorstr;
			public String getErrorstr() {
				return errorstr;
			}
			public void setErrorstr(String errorstr) {
				this.errorstr = errorstr;
			}
		}
	}
}
