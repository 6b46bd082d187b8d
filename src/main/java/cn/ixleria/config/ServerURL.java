/*
 * Holds the server endpoint strings, each made by appending a path to one of two base URLs. The
 * base URLs are read from the system properties ixleria.server and ixleria.apkserver, with a
 * built-in default when a property is unset. They are read once, when the class initializes, so
 * setting a property later has no effect. Many of these constants end in "?", "=" or "&content=",
 * so callers append the query value directly.
 */
package cn.ixleria.config;

public class ServerURL {
	public static final String weixinAppId = "YOUR_WECHAT_APP_ID";
	/**
	 * Must come before the fields that use it, because static initializers run in textual order.
	 * It ends with a slash, so each path is appended without one.
	 */
	private static String ipURL = System.getProperty("ixleria.server", "https://203.0.113.1:443/");	
	
	public static String loginURL = ipURL + "CloudStorageServer/login?";	
	public static String uploadURL = ipURL + 
			"CloudStorageServer/uploadfile" + "?filename=";		
	public static String downloadURL = ipURL
			+ "CloudStorageServer/download";
	
	public static String registerURL=ipURL+"CloudStorageServer/register";
	
	public static String deleteFileURL = ipURL+"CloudStorageServer/deletechunk?filenames=";

	// 七牛元数据上传凭证
	public static String URIofGetuploadMetadataTokenFromQiniu = ipURL
			+ "CloudStorageServer/metadata?opt=upload";
	// 七牛元数据下载凭证
	public static String URIofDownloadMetadataTokenFromQiniu = ipURL
			+ "CloudStorageServer/metadata?opt=download";
	// 文件上传策略
	public static String URIofGetuploadTokenFromQiniu = ipURL
			+ "CloudStorageServer/uploadstrategy?filename=";
	// 文件下载策略
	public static String URIofDownloadFileFromQiniu = ipURL
			+ "CloudStorageServer/downloadstrategy?filename=";
	public static String URIofFeedback = ipURL + "CloudStorageServer/feedback?sheet=1&content=";
	
	
	private static String ipAPKURL = System.getProperty("ixleria.apkserver", "https://203.0.113.2:443/QRCode_web/");
	/**
	 * 检测软件升级服务器路径
	 * */
	public static final String SERVER_IP_VERSIONXML = ipAPKURL+"version.xml";
	
	/**
	 * 自动更新用到的server地址
	 * */
	public static final String UPDATESOFTADDRESS = ipAPKURL+"PrivacyCloud.apk";


	// 第三方登录
	public static final String wechatUrlafterAuth = ipURL+"CloudStorageServer/wechat/login?code=";
	public static final String URIOfFindPasswordURL = ipURL+ "CloudStorageServer/findPassword";
	// 查询配额
	public static final String URIOfQueryQuota = ipURL+ "CloudStorageServer/QueryQuota";
}
