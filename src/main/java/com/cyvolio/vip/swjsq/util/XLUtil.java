/*
 * Gathers static helpers used across the app: logging gated by Config.PRINT_LOG, file and
 * external-storage checks, device and app identity lookups, network classification,
 * shared-preference access and loading of announcement notices. Several identity values (peer id,
 * OS string, app version, IMEI) are computed on first call and kept in static fields for the rest
 * of the process. The notice flow starts in parseConfigFromUrl, which downloads the XML into a
 * file under the external storage root. parseConfigFile and parserConfigInputStream then turn each
 * announcement element into a BandTelecomNotice. When the download fails, the last saved file is
 * parsed instead.
 */
package com.cyvolio.vip.swjsq.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyvolio.vip.swjsq.BandTelecomNotice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Some common util function
 */
public class XLUtil {
    /**
     * Codes returned by getNetworkClass and getSpecificNetworkType. NO_NETWORK comes from
     * getSpecificNetworkType when there is no active network, and UNKNOWN_NETWORK comes from
     * getNetworkClass when nothing matches.
     */
    public static final int MOBILE_2G = 2;
    public static final int MOBILE_3G = 3;
    public static final int MOBILE_4G = 4;
    public static final int NO_NETWORK = 0;
    public static final String SNOTICECONFIGURL = "http://config.example/activity/swjsq_announcement_config_v2.xml";
    private static final String TAG = "ledadapp";
    public static final int UNKNOWN_NETWORK = -1;
    public static final int WIFI = 5;
    public static final int mProductId = 10031;
    private static int mPartnerId = 0;
    /**
     * Lazily filled caches: each getter fills its field on the first call that has a usable
     * Context and returns the stored value afterwards, so changes later in the process are not
     * seen.
     */
    private static String mPeerId = null;
    private static String mOSVersion = null;
    private static String mSelfAppVersion = null;
    private static int mSelfAppVersionCode = 0;
    private static String mIMEI = null;
    public static String mAPNName = null;
    public static int NETWORKTYPE = -1;
    public static int NETWORKSUBTYPE = -1;
    public static String SSID = null;
    static {
        // Turns XLLog output off when the class is first loaded, before any log helper below can
        // run.
        XLLog.setLogLevel(XLLog.LogLevel.LOG_LEVEL_OFF);
    }
    
    //设置是否写文件
    public static void setLogWriteFile(boolean write_file) {
        // Only forwards the flag to XLLog; the logDebug, logWarn and logError helpers below still
        // return early while Config.PRINT_LOG is false.
        XLLog.setWriteFile(write_file);
    }

    //拼接TAG
    public static String getTagString(Class<?> clsname) {
        return clsname.getSimpleName();
    }

    /**
     * 输出Debug级别日志
     * 
     * @param TAG 日志Tag
     * @param content 日志内容
     */
    public static void logDebug(String TAG, String content) {
        // Config.PRINT_LOG is a compile-time constant, so while it is false these helpers do
        // nothing, although callers still build the content string.
        if (Config.PRINT_LOG) {
            XLLog.d(TAG, content);
        }
    }

    public static void logDebug(String content) {
        if (Config.PRINT_LOG) {
            XLLog.d(content);
        }
    }

    public static void logDebug(String TAG, String content, Throwable tr) {
        if (Config.PRINT_LOG) {
            XLLog.d(TAG, content, tr);
        }
    }

    /**
     * 输出Debug级别日志，带开关
     * 
     * @param TAG 日志Tag
     * @param content 日志内容
     * @param isPrint 是否输出
     */
    public static void logDebug(String TAG, String content, boolean isPrint) {
        // Unlike the other overloads, this one ignores Config.PRINT_LOG and XLLog and writes
        // straight to android.util.Log whenever isPrint is true.
        if (isPrint) {
            Log.d(TAG, content);
        }
    }

    /**
     * 输出Warn级别日志
     * 
     * @param TAG 日志Tag
     * @param content 日志内容
     */
    public static void logWarn(String TAG, String content) {
        if (Config.PRINT_LOG) {
            XLLog.w(TAG, content);
        }
    }

    public static void logWarn(String TAG, String content, Throwable tr) {
        if (Config.PRINT_LOG) {
            XLLog.w(TAG, content, tr);
        }
    }

    /**
     * 输出Error级别日志
     * 
     * @param TAG 日志Tag
     * @param content 日志内容
     */
    public static void logError(String TAG, String content) {
        if (Config.PRINT_LOG) {
            XLLog.e(TAG, content);
        }
    }

    public static void logError(String TAG, String content, Throwable tr) {
        if (Config.PRINT_LOG) {
            XLLog.e(TAG, content, tr);
        }
    }

    /**
     * Prints nothing unless logging is enabled, whereas the methods below that call
     * e.printStackTrace directly always print.
     */
    public static void printStackTrace(Exception e) {
        if (Config.PRINT_LOG) {
            e.printStackTrace();
        }
    }

    /**
     * Make sure the path directory exist
     * 
     * @param path String path to ensure
     */
    public static boolean ensureDir(String path) {
        logDebug(TAG, " ensureDir path : " + path);
        
        if (path == null) {
            return false;
        }
        boolean flag = false;
        File file = new File(path);
        logDebug(TAG, " ensureDir file.exists() : " + file.exists() + " , file.isDirectory() : " + file.isDirectory());
        
        // Returns true only when mkdirs actually creates the directory. An existing directory
        // gives false, and so does a plain file already at the path, which mkdirs cannot replace,
        // or a SecurityException.
        if ( !file.exists() || !file.isDirectory()) {
            try {
                flag = file.mkdirs();
                logDebug(TAG, " ensureDir file.mkdirs() ret : " + flag);
            }
            catch (SecurityException sx) {
                sx.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Check the path directory
     * is exist
     * 
     * @param filePath String path to query
     * 
     * @return
     *  true -- exist<br>
     *  false -- not exist
     */
    public static boolean isFileExist(String filePath) {
        boolean flag = false;
        if (filePath == null) {
            return flag;
        }
        File file = new File(filePath);
        // Any existing entry counts, whether directory or file.
        if (file.exists()) {
            flag = true;
        }
        return flag;
    }
    
    /**
     * Make sure the path file exist
     * 
     * @param filePath String file path
     * @return true - Success to create<br>
     *         false - already exist
     */
    public static boolean ensureFile(String filePath) {
        if (null == filePath) {
            return false;
        }
        boolean flag = false;
        File file = new File(filePath);
        // Returns true only when a new file is created. An existing file or directory yields
        // false, and so does an IOException, which is printed rather than thrown.
        if ( !file.exists() || !file.isFile()) {
            try {
                flag = file.createNewFile();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Delete the file
     * 
     * @param filePath String file path
     * 
     * @return true - success to delete or no such file<br>
     *         false - fail to delete
     */
    public static boolean deleteFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        // Starts true so that a missing file reports success; only an existing entry that
        // File.delete cannot remove, such as a non-empty directory, returns false.
        boolean flag = true;
        File file = new File(filePath);
        if (file.exists()) {
            flag = file.delete();
        }
        return flag;
    }
    
    /**
     * Get the SD card root directory
     * 
     * @return the directory of install on SD card 
     */
    public static String getSDCardDir() {
        File sdDir = null;
        // Returns the primary external storage root whether or not it is mounted; call
        // isSDCardExist first when the media must be usable.
        sdDir = Environment.getExternalStorageDirectory();
        return sdDir.getPath();
    }

    public static boolean isSDCardExist() {
        // Only the mounted read-write state counts, so read-only or absent media return false.
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    
    /**
     * Get SD card available storage space
     * @return the available space
     * @unit MB
     */
    public static long getSdCardAvailaleSize() {
        String strSDCardPath = getSDCardDir();

        long nAvailaleSpace = 0;
        if (null != strSDCardPath) {
            StatFs stat = new StatFs(strSDCardPath);
            // blockSize is a long, so the product below is computed in 64 bits and does not wrap
            // for large volumes.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();

            blockSize = availableBlocks * blockSize;
            // Bytes are converted to whole megabytes with truncation: 4096-byte blocks times
            // 262144 free blocks is 1073741824 bytes, which gives 1024.
            nAvailaleSpace = blockSize / 1024 / 1024; // Size(MB)
        }
        return nAvailaleSpace;
    }
    
    public static long getAvailableExternalMemorySize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Same figure as getSdCardAvailaleSize, but in bytes rather than megabytes.
        return availableBlocks * blockSize;//获取sd可用容量
    }

    public static long getTotalExternalMemorySize() {
        File path = Environment.getExternalStorageDirectory();
        String state = Environment.getExternalStorageState();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Counts every block on the volume, used or free, in bytes.
        return totalBlocks * blockSize;//获取sd总容量
    }
    
    /**
     * Get current unix time
     * 
     * @return current system Unix time
     */
    public static long getCurrentUnixTime() {
        // Seconds since the epoch, truncated toward zero.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Get the current unix time (millisecond)
     * 
     * @return current system Unix time (* 1000)
     */
    public static long getCurrentUnixMillTime() {
        return System.currentTimeMillis();
    }

    /**
     * Get Peerid
     * 
     * @return the peerid that 16 byte
     */
    public static String getPeerid(Context context) {
        // Built from the Wi-Fi MAC address plus the fixed suffix "004V", with ':', ',' and '.'
        // stripped and letters upper-cased. If WifiManager or its connection info is missing, null
        // is returned and the next call tries again.
        if (mPeerId == null && context != null) {
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null && wm.getConnectionInfo() != null) {
                String mac_addr = wm.getConnectionInfo().getMacAddress();
                mPeerId = (mac_addr + "004V").replaceAll(":", "");
                mPeerId = mPeerId.replaceAll(",", "");
                mPeerId = mPeerId.replaceAll("[.]", "");
                mPeerId = mPeerId.toUpperCase();
            }
        }
        logDebug(TAG, "getPeerid mPeerId : " + mPeerId + " , context : " + context);
        return mPeerId;
    }

    /**
     * Get the operation system info
     * 
     * @return system information
     */
    public static String getOSVersion() {
        // Joined once into one string of the form "SDKV = <release>_MANUFACTURER = <maker>_MODEL =
        // ..." that ends with the build ID.
        if (mOSVersion == null) {
            mOSVersion = "SDKV = " + Build.VERSION.RELEASE;
            mOSVersion += "_MANUFACTURER = " + Build.MANUFACTURER;
            mOSVersion += "_MODEL = " + Build.MODEL;
            mOSVersion += "_PRODUCT = " + Build.PRODUCT;
            mOSVersion += "_FINGERPRINT = " + Build.FINGERPRINT;
            mOSVersion += "_CPU_ABI = " + Build.CPU_ABI;
            mOSVersion += "_ID = " + Build.ID;
        }
        return mOSVersion;
    }

    /**
     * Get the app version
     * 
     * @return app version name
     */
    public static String getSelfAppVersion(Context context) {
        // A NameNotFoundException only prints and leaves the cache null, so a later call retries.
        if (mSelfAppVersion == null && context != null) {
            try {
                mSelfAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mSelfAppVersion;
    }
    
    public static int getSelfAppVersionCode(Context context) {
        // 0 serves as the not-yet-read marker, so an app whose versionCode really is 0 queries the
        // package manager on every call.
        if (mSelfAppVersionCode == 0 && context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                mSelfAppVersionCode = info.versionCode;
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mSelfAppVersionCode;
    }

    /**
     * Get the IMEI code
     * 
     * @param context ：the activity
     * @return IMEI
     */
    public static String getIMEI(Context context) {
        // Falls back to a fixed string of zeros when no telephony service or id is available, so a
        // non-null value is cached and the lookup is not repeated.
        if (mIMEI == null && context != null) {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                mIMEI = tm.getDeviceId();
            }

            if (mIMEI == null) {
                mIMEI = "000000000000000";
            }

        }
        return mIMEI;
    }


    public static int getPartnerId(Context context) {
        if (mPartnerId == 0 && context != null) {
        }
        return mPartnerId;
    }

    public static boolean isNetworkOk(Context context) {
        boolean flag = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                // A connection still being set up already counts as available.
                if (info != null && info.isConnectedOrConnecting()) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    public static boolean isNullOrEmpty(String text) {
        boolean flag = false;
        // The literal text "null" counts as empty too, which catches strings produced by
        // concatenating or printing a null reference.
        if (text == null || "".equals(text) || "null".equals(text)) {
            flag = true;
        }
        return flag;
    }

    public static long convertBtoMB(long byteSize) {
        // Truncates: 1572864 bytes (1.5 MB) returns 1.
        long megaByteSize = byteSize / 1024 / 1024;
        return megaByteSize;
    }
    
    public static int ratedDivide(long dividend, long divisor){
        int result = 0;
        if (0 != divisor) {
            // Integer percentage, truncated: dividend 1 and divisor 3 give 33, and multiplying
            // before dividing keeps that precision. A divisor of 0 returns 0 instead of throwing.
            result = (int)(100 * dividend / divisor); 
        }
        return result;
    }
    
    public static String convertDateToShowDate(String date){
        String date2Show = "";
        
        if(isNullOrEmpty(date)){
            date2Show = "";
        } else {
        	date2Show = "";
            // Inserts dashes after the fourth and sixth characters, so "12345678" becomes
            // "1234-56-78". Text of six characters or fewer comes back unchanged, and null, empty
            // or "null" gives an empty string.
            if(date.length() > 6){
            	date2Show += date.substring(0, 4);
            	date2Show += "-";
            	date2Show += date.substring(4, 6);
            	date2Show += "-";
            	date2Show += date.substring(6);
            }else{
            	date2Show = date;
            }
        }
        return date2Show;
    }
    
    /**
     * 从内存中清除当前进程
     */
    public static void killProcess() {
        // Kills this process at once; no lifecycle callbacks or pending work run first.
        int nPid = android.os.Process.myPid();
        android.os.Process.killProcess(nPid);
    }
    
    /**
     * 格式化速度
     * @param speed 单位Kbps
     * @return
     *          格式化后数字带单位
     */
    public static String formatSpeed(long speed) {
        double mbps;
        double tempSpeed = (double)speed;
        String convertRate;
        // Keeps at most one decimal digit, using DecimalFormat's default half-even rounding.
        DecimalFormat df = new DecimalFormat("0.#");

        // Input is in Kbps and the threshold is 1024: 1536 gives "1.5 Mbps", 1100 gives "1.1
        // Mbps", and 1000 stays "1000 Kbps".
        if (tempSpeed >= 1024) { // >=1024Kbps，转换为M
            mbps = (tempSpeed / 1024);
            convertRate = String.format("%1$s Mbps", df.format(mbps));
        } else {
            convertRate = String.format("%1$s Kbps", df.format(tempSpeed));
        }
        return convertRate;
    }
    


    /**
     * 获得下载的平均速度
     * @param tickStart 开始时间
     * @param tickStop 结束时间
     * @param fileSize  文件大小
     * @return 平均速度 
     */
    public static long getAverageDownloadSpeed(long tickStart,long tickStop,long fileSize){
        logDebug(TAG,"func getAverageDownloadSpeed begins, "+ "startTime:"+tickStart +",endTime:"+tickStop+",filesize:"+fileSize);
        long ret = 0;
        // The result is in kilobytes per caller tick, and both divisions truncate: 10485760 bytes
        // over 5 ticks gives 10240 / 5 = 2048. Equal ticks log a warning and return 0.
        long deltaTime = tickStop - tickStart ;
        if(0 == deltaTime){
            logWarn(TAG,"func getAverageDownloadSpeed, 0 == deltaTime");
        }else{
            ret = (fileSize/1024)/(deltaTime);
            logDebug(TAG,"func getAverageDownloadSpeed ends, avgSpeed:"+ret);
        }
        return ret;
    }
    

    /**
     * 获得文件后缀，如果文件名中没有后缀，则从url中寻找后缀
     * @param fileName 文件名
     * @param url URL
     * @return 扩展名  例如avi,mp3等
     */
    public static String getFileExt(String fileName, String url){
        logDebug(TAG,"func getFileExt begins, fileName:"+fileName);
        String fileExt = "";
        // An empty name ends here with "" and the url is not consulted.
        if(isNullOrEmpty(fileName)){
            logDebug(TAG,"func getFileExt ends,fileExt:"+fileExt);
            return fileExt;
        }
        
        // The last dot wins, so "a.tar.gz" gives "gz", and a name ending in a dot gives "".
        int dotIndex = fileName.lastIndexOf('.');
        if(-1 != dotIndex){
            fileExt = fileName.substring(dotIndex+1);
            logDebug(TAG,"func getFileExt ends,fileExt:"+fileExt);
            return fileExt;
        }else if(!isNullOrEmpty(url)){
            // In the url the dot must come after the last '/', so a dot in a directory name, as in
            // "dir.v2/file", yields no extension.
            dotIndex = url.lastIndexOf('.');
            int sepIndex = url.lastIndexOf('/');
            if((-1 != dotIndex )&&( dotIndex > sepIndex)){ // 点必须在最后一个'/'之后
                fileExt = url.substring(dotIndex+1);
            }
            logDebug(TAG,"func getFileExt, dotIndex:"+dotIndex+",sepIndex:"+sepIndex);
        }
        
        logDebug(TAG,"func getFileExt ends,fileExt:"+fileExt);
        return fileExt;
    }
    
    public static void saveLongPreferences(Context ctx,String key,long value){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        // commit() is synchronous, so the value is stored when this returns.
        editor.commit();
    }
    
    public static long getLongPreferences(Context ctx,String key){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Absent keys read as 0, which looks the same as a stored 0.
        return pref.getLong(key, 0);
    }
    
    public static void saveStringPreferences(Context ctx, String key, String value){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public static String getStringPreferences(Context ctx,String key){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Absent keys read as an empty string.
        String res = pref.getString(key, "");
        return res;
    }
    
    /**
     * 获取任意包的偏好设置
     * @param package_name 包名
     * @param pre_name 文件名
     * @param key 键值
     */
	public static String getStringPackage(Context ctx, String package_name, String pre_name, String key){
		Context otherPackageContext = null;
		String value = "";
		try {
			// Opens the named package's context; when that package is not installed, the exception
			// is printed and "" is returned.
			otherPackageContext = ctx.createPackageContext(package_name, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(otherPackageContext != null){
			SharedPreferences pref = otherPackageContext.getSharedPreferences(pre_name, Context.MODE_PRIVATE); 
			value = pref.getString(key, ""); 
		}
		return value;
	}
    
	/**
	 * Synchronized on XLUtil.class, so writes through this method within one process do not
	 * interleave. Returns 0 after a commit and -1 when the package context cannot be created.
	 */
	public synchronized static int saveStringPackage(Context ctx,String package_name,String pre_name, String key, String value){
		int res = -1;
		Context otherPackageContext = null;
		try {
			otherPackageContext = ctx.createPackageContext(package_name, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(otherPackageContext != null){
			SharedPreferences pref = otherPackageContext.getSharedPreferences(pre_name, Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, value);
			editor.commit();
			res = 0;
		}
		return res;
	}
	
	public static String getAPNName(Context ctx) {
		String apnName = "";
		// "connectivity" is the value of Context.CONNECTIVITY_SERVICE. The result is the mobile
		// network's extra info, which itself can be null; "" comes back only when there is no
		// mobile network info at all.
		ConnectivityManager connectMgr = (ConnectivityManager)ctx.getSystemService("connectivity");
		NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobNetInfo != null) {
			apnName = mobNetInfo.getExtraInfo();
		}
		return apnName;
	}
    
	public static String getSSID(Context ctx) {
		String ssid = "";
		WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		ssid = wifiInfo.getSSID(); 
		return ssid;
	}
	
	/**
	 * A coarser mapping than getNetworkClass: 1xRTT, iDEN, HSUPA, HSPA, EVDO_B, EHRPD, HSPAP, LTE
	 * and every unlisted subtype give "OTHER".
	 */
	public static String getNetworkSubType(int netWorkType){
        String networkType = "";
        switch(netWorkType){
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        	networkType = "2G";
        	break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            networkType = "3G";
            break;
        default:
        	networkType="OTHER";
        }
        return networkType;
    }
	
    /**
     * Get more detail network types.
     * @param intNetworkType the mobile network subtype
     * @param networkType the network type name
     */
    public static int getNetworkClass(int intNetworkType, String networkType) {
        // Starts at -1 (UNKNOWN_NETWORK), which is returned for any subtype not listed below
        // unless the type name is "WIFI".
        int nRet = -1;
        switch (intNetworkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
		    case TelephonyManager.NETWORK_TYPE_EDGE:
		    case TelephonyManager.NETWORK_TYPE_CDMA:
		    case TelephonyManager.NETWORK_TYPE_1xRTT:
		    case TelephonyManager.NETWORK_TYPE_IDEN:
			{
						nRet = MOBILE_2G;
			}
			break;
		    case TelephonyManager.NETWORK_TYPE_UMTS:
		    case TelephonyManager.NETWORK_TYPE_EVDO_0:
		    case TelephonyManager.NETWORK_TYPE_HSDPA:
		    case TelephonyManager.NETWORK_TYPE_HSUPA:
		    case TelephonyManager.NETWORK_TYPE_HSPA:
		    case TelephonyManager.NETWORK_TYPE_EVDO_A:
		    case TelephonyManager.NETWORK_TYPE_EVDO_B:
		    case TelephonyManager.NETWORK_TYPE_EHRPD:
		    case TelephonyManager.NETWORK_TYPE_HSPAP:
			{
					nRet = MOBILE_3G;
			}
			break;
		    case TelephonyManager.NETWORK_TYPE_LTE:
			{
					nRet = MOBILE_4G;
			}
			break;
            default://other
            	{
            		// Only reached when the subtype matches no mobile case. The type name must be
            		// exactly "WIFI", as NetworkInfo.getTypeName reports for Wi-Fi, and a null
            		// networkType throws NullPointerException here.
            		if(networkType.equals("WIFI")){
            			nRet = WIFI;
            		}
            	}
                break;
        }
        return nRet;
    }
    
    /**
     * Get the network type.
     * @see #MOBILE_2G
     * @see #MOBILE_3G
     * @see #MOBILE_4G
     * @see #WIFI
     */
	public static int getSpecificNetworkType(Context ctx) {
        // Stays 0 (NO_NETWORK) when there is no active network or when an exception is thrown
        // before getNetworkClass returns.
        int network = 0;
        try {
            ConnectivityManager conn = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

            if(conn.getActiveNetworkInfo() != null){
                // Subtype and type name are read from the active network and combined by
                // getNetworkClass; for example, subtype LTE gives MOBILE_4G.
                int networkSubType = conn.getActiveNetworkInfo().getSubtype();
                String networkType = conn.getActiveNetworkInfo().getTypeName();
                
                network = getNetworkClass(networkSubType, networkType);
            }

        } catch (Exception e) {
            printStackTrace(e);
        }
        return network;
    }
	
	public static String getNoticeConfigFilePath(){
		String result;
		String sdRoot = getSDCardDir();
		// Avoids a doubled slash when the storage root already ends with one.
		if(sdRoot.endsWith("/")){
			result=sdRoot;
		}else{
			result=sdRoot+"/";
		}
		// Same file name as at the end of SNOTICECONFIGURL; parseConfigFromUrl first writes the
		// download next to it with a .part suffix.
		result = result + "swjsq_announcement_config_v2.xml";
		return result;
	}
	
	public static long getLongByGMT(String gmtTime){
		long time;
		//date format
		SimpleDateFormat gmtFormat = new SimpleDateFormat("y/M/d H:m", Locale.ENGLISH);
		// The pattern y/M/d H:m accepts one- or two-digit fields. No time zone is set, so the text
		// is read in the device's default zone, and unparsable text gives 0.
		try {
			time= gmtFormat.parse(gmtTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			time = 0;
		}
		return time;
	}
	
	public static String getStringToday() {
		Date currentTime = new Date();
		// Same pattern as getLongByGMT, so the returned string can be parsed back, though here the
		// default locale is used.
		SimpleDateFormat formatter = new SimpleDateFormat("y/M/d H:m");
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	
	public static List<BandTelecomNotice> parseConfigFromUrl(String requestUrl){
		// Blocks on network I/O, so it must run off Android's main thread. It returns null only
		// when neither the download nor the saved file can be parsed.
		List<BandTelecomNotice> contents=null;
		// 创建一个HTTP请求 
		HttpGet httpRequest = new HttpGet(requestUrl); 
		// 使用DefaultHttpClient 
		HttpClient httpClient = new DefaultHttpClient(); 
		try { 
		    // 获取HttpResponse实例 
		    HttpResponse httpResponse = httpClient.execute(httpRequest); 
		    // 判断是否请求成功 
		    if (httpResponse.getStatusLine().getStatusCode() == 200) { 
		        // 获取返回的数据，保存到本地文件
		        File partFile = new File(getNoticeConfigFilePath() + ".part");
		    	// Writes into a .part file and renames it into place afterwards, so a download
		    	// broken midway throws before the rename and leaves the saved copy for the
		    	// fallback.
		    	try (InputStream is = httpResponse.getEntity().getContent();
		             FileOutputStream fos = new FileOutputStream(partFile)) {
		            byte[] buffer = new byte[4096];
		            int count =0;   
		            while ((count=is.read(buffer))!=-1)   
		            {   
		                fos.write(buffer,0,count);   
		            }   
		        }
		        partFile.renameTo(new File(getNoticeConfigFilePath()));
		        //parse content
				contents = parseConfigFile(getNoticeConfigFilePath());
		    } else {
		        // A non-200 status is turned into an exception so it takes the same fallback as a
		        // network failure: the catch below parses the last file saved.
		        throw new Exception("network not reach");
		    } 
		} catch (Exception e) { 
			//read from local.
			contents = parseConfigFile(getNoticeConfigFilePath());
		} finally {
			// Runs on every path and releases the client's connections even after an exception.
			httpClient.getConnectionManager().shutdown();
		}
		return contents;
	}
	
	public static List<BandTelecomNotice> parserConfigInputStream(InputStream xmlInput){
		// Becomes null rather than a partial list if anything fails, for example non-numeric
		// province or sp_id text.
		List<BandTelecomNotice> contents = new ArrayList<BandTelecomNotice>();
        try{
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Rejects any DOCTYPE, which keeps entity declarations out of the parse; when the
                // parser does not know this feature, parsing goes on without it.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // the platform parser does not support this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(xmlInput);
            Element root = doc.getDocumentElement();
            // getElementsByTagName matches announcement elements at any depth below the root, in
            // document order.
            NodeList items = root.getElementsByTagName("announcement");
            
            for(int i=0;i<items.getLength();i++){
                BandTelecomNotice content = new BandTelecomNotice();
                Node item = items.item(i);
                NodeList properties = item.getChildNodes();    
                for(int j=0;j<properties.getLength();j++){
                    Node property = properties.item(j);
                    // Skips children with no content, such as whitespace text nodes and empty
                    // elements, so their fields keep the values BandTelecomNotice starts with;
                    // only the first child's value is read.
                    if (property.getFirstChild() == null) {
                        continue;
                    }
                    String nodeName=property.getNodeName();
                    if(nodeName.equals("province")){
                    	content.province=Integer.parseInt(property.getFirstChild().getNodeValue());
                    }else if(nodeName.equals("sp_id")){
                    	content.sp_id=Integer.parseInt(property.getFirstChild().getNodeValue());
                    }else if(nodeName.equals("comment")){
                    	content.noticeContent=property.getFirstChild().getNodeValue();
                    }else if(nodeName.equals("starttime")){
                    	// Times go through getLongByGMT, so an unparsable value is stored as 0 and
                    	// does not fail the list.
                    	content.start=getLongByGMT(property.getFirstChild().getNodeValue());
                    }else if(nodeName.equals("endtime")){
                    	content.end=getLongByGMT(property.getFirstChild().getNodeValue());
                    }else if(nodeName.equals("provincename")){
                    	content.provincename=property.getFirstChild().getNodeValue();
                    }else if(nodeName.equals("sp")){
                    	content.spname=property.getFirstChild().getNodeValue();
                    }
                }
                // An announcement is added even if none of its children matched a known name.
                contents.add(content);
            }
        }catch(Exception e){
        	Log.e("ledadapp", String.valueOf(e.getMessage()));
        	contents = null;
        }
        return contents;
    }
	
	public static List<BandTelecomNotice> parseConfigFile(String path){
        // try-with-resources closes the stream; a missing or unreadable file, or a failed parse,
        // returns null.
        try (FileInputStream xmlInput = new FileInputStream(path)) {
        	return parserConfigInputStream(xmlInput);
        }catch(Exception e){
        }
        return null;
    }

	public static void recycleBitmap(Bitmap bitmap){
		// Guarded so that a null or already recycled bitmap is skipped.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
}
