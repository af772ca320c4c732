/*
 * Gathers app-wide constants: string push types and broadcast action names, chat role and
 * message-type codes, integer request and origin codes for screen results, and image and paging
 * limits. ChatRecord and ConsultationRecord compare record types against DOCTOR and PATIENT, so
 * those two values tie the chat model together. Most fields are static final compile-time
 * constants, which Java inlines into each class that uses them; two selection limits are mutable.
 */
package com.rendaro.netdoctor.data;

public class Constants {
	// 微信公众账号ID
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	// 推送类型
	public static final String PUSH_TYPE_MESSAGE = "message";
	public static final String PUSH_TYPE_REMIND = "remind";
	public static final String PUSH_TYPE_VIDEO_SWITCH = "videoSwitch";
	public static final String PUSH_TYPE_VIDEO_HANGUP = "videoHangUp";
	public static final String PUSH_TYPE_VIDEO_NEW = "videoRoom";
	public static final String PUSH_REFRESH_GROUPCHAT="refreshTeamReversion";

	public static final String PUSH_TYPE_VIDEO_HANGUP_RAPID_CONSULT = "videoHangUpRapid";//快速询医

	// ----------------------------------------------------------------------------
	// 公用
	public static final String ACTION_PUSH_REMIND = "action_push_remind";
	public static final String ACTION_SERVICE_ONLINE = "action_service_online";
	public static final String ACTION_GROUPCHAT_NEW = "action_groupchat_new";

	// 视频
	public static final String ACTION_VIDEO_SWITCH = "action_videoSwitch";
	public static final String FROM_VIDEO_CONSULT = "fromvideo_consult";
	public static final String ACTION_IMAGE_TEXT = "action_imagetext";
	public static final String ACTION_CHAT_REFRESH_DETAIL = "action_chat_refresh_detail";
	public static final String ACTION_VIDEOSTATUS_HANGUP = "action_videostatus_hangup";
	public static final String ACTION_EXIT_SERVICE_ONLINE = "action_exit_service_online";

	public static final String FROM_VIDEO = "fromvideo";

	public static final String REFRESH_MESSAGE_RAPID_CONSULT_CHAT = "refreshDetailMessage";
	public static final String REFRESH_RAPID_CONSULT_NUM = "refreshRapidConsultNum";
	public static final String REFRESH_CHAT_DETAIL = "chatDetail";

	/**
	 * Role codes share one value space with DOCTOR and PATIENT: "0" is the deprecated CHAT_SYSTEM,
	 * "1" doctor, "2" patient, "3" system and "4" system center, so a new role needs a code not
	 * already taken.
	 */
	public static final String CHAT_ROLE_SYSTEM_CENTER = "4";
	@Deprecated
	public static final String CHAT_SYSTEM = "0";
	public static final String CHAT_ROLE_SYSTEM = "3";
	/**
	 * 医生对应的值
	 */
	public static final String DOCTOR = "1";
	/**
	 * 病患对应的值
	 */
	public static final String PATIENT = "2";
	/**
	 * These codes match the values documented on ChatRecord.setMsgType: 1 text, 2 image, 3 voice;
	 * 6 is the extra MSGTYE_VIDEO code.
	 */
	public static final String MSGTYPE_TEXT = "1";
	public static final String MSGTYPE_IMAGE = "2";
	public static final String MSGTYE_VIDEO = "6";
	public static final String MSGTYPE_VOICE = "3";

	public static final String REFRESHMESSAGE = "refreshMessage";

	public static final String QUITMUNUALSERVICE = "quitMunualService";
	public static final String REFRESHMESSAGEFORONLINE = "customerDetailRefresh";
	
	public static final String NETHOSPITAL_UPLOAD_DIR = "/nethospital";
	public static final String UPLOAD_FILENAME = "report_photo";
	public static final int PHOTO_MAX_SIZE = 200;
	/**
	 * Not final, so this limit can be reassigned at runtime and every reader sees the change,
	 * unlike the final MAX_SUPPORE_SELECTION, which callers compile in.
	 */
	public static int MAX_SELECTION = 5;
	/**
	 * Also mutable; it sets a larger limit than MAX_SELECTION, 8 versus 5.
	 */
	public static int MAX_BINGLI_SELECTION = 8;

	public static final int MAX_SUPPORE_SELECTION = 5;

	/**
	 * Request codes here sit in the 113–133 and 1000–1006 ranges, which keeps them apart from the
	 * FROM_ origin codes in 2000–2010.
	 */
	public static final int REQUEST_ALBUM = 1006;

	public static final int REQUEST_DOCTOR_DETAIL = 126;

	public static final int REQUEST_EDITOR_INTRODUCE = 127;

	public static final int REQUEST_EDITOR_BEGOOD = 128;
	public static final int REQUEST_CREATETEAM = 131;

	public static final int REQUEST_JOINDOCTOR = 128;
	public static final int REQUEST_DOCTORLIST = 129;
	/** 单选 */
	public static final int REQUEST_SINGLE_DOCTORLIST = 130;

	/**
	 * Origin codes run upward from 2000; FROM_NETCONSULT_DESCRIBE and FROM_NETCONSULT_CONDITION at
	 * the end take 2000 and 2001, which completes the run to 2010.
	 */
	public static final int FROM_EDITOR_INTRODUCE = 2003;
	public static final int FROM_EDITOR_BEGOOD = 2004;
	public static final int FROM_LUNBO = 2005;
	public static final int FROM_DOCTORHOME = 2006;
	public static final int FROM_EDITOR_TEAMCARD = 2007;
	public static final int FROM_FIND_CONSULT_DOCTOR = 2008;
	public static final int FROM_FIND_CONSULT_DOCTOR_AREA = 2009;
	public static final int FROM_HIS_PRECIPE = 2010;

	public static final int REQUEST_EDITOR_TEAMCARD = 132;

	public static final int REQUEST_ILLNESS = 133;

	/** 压缩后长与宽 */
	public static final int RESIZEBITMAP_WIDTH = 480;
	public static final int RESIZEBITMAP_HEIGHT = 480;

	/**
	 * EMR Detail
	 */
	public static final int REQUEST_EMR_DETAIL = 114;
	/**
	 * Paired request and result codes differ by one: 114/115 here, 118/119 for recipes and 116/117
	 * for drugs.
	 */
	public static final int RESULT_EMR_DETAIL = 115;

	/**
	 * Recipe drugs
	 */
	public static final int REQUEST_RECIPE_DETAIL = 118;
	public static final int RESULT_RECIPE_DETAIL = 119;

	/**
	 * Drug selection codes 120–124 sit between the recipe pair and the doctor-detail code 126.
	 */
	public static final int SELECT_RECIPE_DRUG_NAME = 120;
	public static final int SELECT_RECIPE_DRUG_PATHWAY = 121;
	public static final int SELECT_RECIPE_DRUG_USAGE = 122;
	public static final int SELECT_RECIPE_DRUG_DEL = 123;
	public static final int SELECT_RECIPE_DRUG_UNIT = 124;

	public static final int REQUEST_GETDRUGS = 116;
	public static final int RESULT_GETDRUGS = 117;
	public static final int REQUEST_NETCONSULT_DESCRIBE = 1000;
	public static final int REQUEST_NETCONSULT_CONDITION = 1001;
	public static final int REQUEST_NETCONSULT_NEXT = 1002;
	public static final int REQUEST_NETCONSULTALBUM = 1003;
	public static final int PAGE_SIZE = 10;
	public static final int MAX_COUNT = 10;
	public static final int REQUEST_PHOTOSELECTE = 1004;
	public static final int REQUEST_SHOOT_IMAGE = 113;
	/**
	 * 快速询医
	 */
	public static final String RAPID_CONSULT_DETAIL = "rapidConsultDetail";
	public static final String BIZ_TYPE_RAPID_CONSULT = "19";
	public static final int FROM_NETCONSULT_CONDITION = 2001;
	public static final int FROM_NETCONSULT_DESCRIBE = 2000;
}
