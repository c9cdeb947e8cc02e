/*
 * Collects Android helpers behind one lazily created instance: screen-cutout and notch probes,
 * hardware, memory and network queries, asset copy and unzip, APK install, channel-id readers, the
 * TMAssistantSDK self-update and download flows, and storage-permission checks. Most methods take
 * an Activity or AssetManager typed as Object and cast it, so a null argument usually yields a
 * default value rather than an exception. The channel-id path runs GetIdValue into
 * findApkSigningBlock, then findIdValues, which cuts entries with sliceFromTo and getByteBuffer.
 * SDK listener callbacks forward pipe-joined strings to the GameMain object through
 * UnityPlayer.UnitySendMessage. The static bIsInitSelfUpdateSDK flag gates every update and
 * download call, so initSelfUpdateSDK must succeed first.
 */
package com.zp.utility;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.tencent.external.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst;
import com.tencent.external.tmselfupdatesdk.IDownloadStateListener;
import com.tencent.external.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.external.tmselfupdatesdk.TMAssistantSDK;
import com.tencent.external.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.external.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class api
{
	/**
	 * findZipCommentLength compares the little-endian int at each candidate offset with this
	 * signature. With a 22-byte minimum record, the record starts at fileSize - 22 -
	 * commentLength.
	 */
	public static final int ZIP_EOCD_REC_SIG = 0x06054b50;
    public static final  int  ZIP_EOCD_REC_MIN_SIZE = 22;
	public static final int UINT16_MAX_VALUE = 0xffff;
	public static final int  ZIP_EOCD_CENTRAL_DIR_TOTAL_RECORD_COUNT_OFFSET = 10;
	public static final int ZIP_EOCD_CENTRAL_DIR_SIZE_FIELD_OFFSET = 12;
	/**
	 * GetIdValue reaches this field as fc.size() - 6, because 22 - 16 = 6 when the record carries
	 * no comment.
	 */
	public static final int ZIP_EOCD_CENTRAL_DIR_OFFSET_FIELD_OFFSET = 16;
	public static final int ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET = 20;
	public static final  int  ZIP64_EOCD_LOCATOR_SIG = 0x07064b50;
	public static final  int  ZIP64_EOCD_LOCATOR_SIZE = 20;


	/**
	 * findApkSigningBlock compares these two longs with bytes 8..15 and 16..23 of the 24-byte
	 * footer. The minimum size is the lowest central-directory offset it accepts.
	 */
	public static final  long  APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;
	public static final  long  APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;
	public static final  int  APK_SIG_BLOCK_MIN_SIZE = 32;
	/**
	 单例模式
	 */
    private static api _instance = null;
	/**
	 * Set once by InitCatchException and null until then; SetAccount does nothing while it is
	 * null.
	 */
	private exceptioncatch exceptionCatch;
    /**
     * Creates the instance on the first call and returns that same object afterwards. Fields such
     * as exceptionCatch, pms and mPermissionDialog therefore persist between calls made through
     * it.
     */
    public static api instance()
    {
        if(_instance == null)
        {
            _instance = new api();
        }
        return _instance;
    }

	/**
	 ==================================  获取系统信息 ================================== 
	 */

	/**
	 获取设备品牌 
	 @return 设备品牌 
	 */
	public String GetDeviceBrand()
	{
		// If reading or appending the field throws, the exception is swallowed and an empty string
		// is returned.
		StringBuilder build = new StringBuilder();
		
		try
		{
			build.append(android.os.Build.MANUFACTURER);
		}
		catch (Exception e)
		{
			
		}
		
		return build.toString();
	}

	/**
	 安全区域(全面屏)
	 @return 左右两边安全区域 
	 */
	@TargetApi(Build.VERSION_CODES.P)
	public String GetSafeInset(Object activity)
	{
		// Yields "left|right" in pixels; for example, insets of 0 and 84 give "0|84". A null
		// activity, an API level below 28, missing root insets or a missing cutout all leave "".
		String result = "";
		Activity ac = (Activity)activity;
		if(ac != null)
		{
			View decorView = ac.getWindow().getDecorView();
			if(decorView != null)
			{
				// getDisplayCutout exists only from API 28, and @TargetApi does not guard at
				// runtime, so this check is what prevents the call on older systems.
				// getRootWindowInsets is null while the decor view is not attached.
				if(Build.VERSION.SDK_INT >= 28)
				{
					WindowInsets windowInsets = decorView.getRootWindowInsets();
					if(windowInsets != null)
					{
						DisplayCutout cutout = windowInsets.getDisplayCutout();
						StringBuilder b = new StringBuilder();
						if(cutout != null)
						{
							b.append(String.valueOf(cutout.getSafeInsetLeft()) + "|");
							b.append(cutout.getSafeInsetRight());
							
							result = b.toString();
						}	
					}
				}
			}
		}
		
		return result;
		
	}

	/**
	 华为刘海获取刘海大小
	 @return 刘海高度 
	 */
	public int HWGetNotchSize(Object obj)
	{
		// ret starts as {0, 0}, so any reflection failure returns 0. On success the array from
		// getNotchSize replaces it, and element 1 is returned.
		int[] ret = new int[] { 0, 0 };
		Activity activity = (Activity)obj;
        try
        {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The Class object is passed as receiver; for a static method invoke ignores the
            // receiver.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		
		return ret[1];
	}

	/**
	 获取小米刘海高度 
	 @return 获取小米刘海高度 
	 */
	public int MiuiGetNotchSize(Object activity)
	{
	    Activity a = (Activity)activity;
	    if(a != null)
	    {
			try
			{
				// getIdentifier returns 0 when no framework dimen has that name, which is why only
				// a positive id is resolved. getDimensionPixelSize converts the dimen to whole
				// pixels.
				int resourceId = a.getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0)
				{
					return a.getResources().getDimensionPixelSize(resourceId);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	    }

		return 0;
	}

	/**
	 获取魅族刘海高度 
	 @return 获取魅族刘海高度 
	 */
	public int MZGetNotchSize(Object activity)
	{
	    Activity a = (Activity)activity;
	    if(a != null)
	    {
			try
			{
				// Follows the same lookup as MiuiGetNotchSize, using the framework dimen
				// "fringe_height"; a missing resource gives 0.
				int resourceId = a.getResources().getIdentifier("fringe_height", "dimen", "android");
				if (resourceId > 0)
				{
					return a.getResources().getDimensionPixelSize(resourceId);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	    }

		return 0;
	}

	/**
	 华为刘海屏是否存在 
	 @return 是否存在刘海屏 
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public boolean HWHaveNotchInScreen(Object obj)
	{
		Activity activity = (Activity)obj;
	    if(activity != null)
	    {
			try
			{
				ClassLoader cl = activity.getClassLoader();
				Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
				Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
				
				// The result goes through toString and parseBoolean, so only a value printing as
				// "true" gives true. A null result throws inside the try and ends as false.
				return Boolean.parseBoolean(get.invoke(HwNotchSizeUtil).toString());
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	    }

		return false;
	}

	/**
	 Oppo刘海屏是否存在 
	 @return 是否存在刘海屏 
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public boolean OppoHaveNotchInScreen(Object obj)
	{
		Activity activity = (Activity)obj;
		if(activity != null)
		{
			PackageManager pm = activity.getPackageManager();
			// Asks the package manager for a named system feature. No reflection is involved, so
			// no exception handling is needed.
			return pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
		}			 
		
		return false;
	}

	/**
	 Vivo刘海是否存在 
	 @return 是否存在刘海屏 
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public boolean VivoHaveNotchInScreen(Object activity)
	{
		 Activity a = (Activity)activity;
		if(a != null)
		{
			try
			{
				ClassLoader cl = a.getClassLoader();
				Class ftFeature = cl.loadClass("android.util.FtFeature");
				Method get = ftFeature.getMethod("isFeatureSupport",  int.class);
				// The int argument is boxed by invoke. The Boolean result is turned into text and
				// parsed, so any failure or non-true value returns false.
				return Boolean.parseBoolean(get.invoke(ftFeature, 0x00000020).toString());
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 小米刘海是否存在 
	 @return 是否存在刘海屏 
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public boolean MiuiHaveNotchInScreen(Object activity)
	{
		Activity a = (Activity)activity;
		if(a != null)
		{
			 try
			 {
				ClassLoader cl = a.getClassLoader();
				// The class is reached by reflection through the activity's class loader.
				// getInt(String, int) is called with default 0, so a missing property reads as 0
				// and gives false.
				Class SystemProperties = cl.loadClass("android.os.SystemProperties");
				//参数类型
				Class[] typeArgs = new Class[2];
				typeArgs[0] = String.class;
				typeArgs[1] = int.class;
				Method get = SystemProperties.getMethod("getInt", typeArgs);
				//参数
				Object[] valueArgs = new Object[2];
				valueArgs[0] = "ro.miui.notch";
				valueArgs[1] = 0;
				// Only the exact value 1 counts as a notch; 0, the default or any other number
				// returns false.
				int hasNotchInScreen = (Integer) get.invoke(SystemProperties, valueArgs);
				return hasNotchInScreen == 1;
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 魅族刘海是否存在 
	 @return 是否存在刘海屏 
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public boolean MZHaveNotchInScreen(Object activity)
	{
		Activity a = (Activity)activity;
		if(a != null)
		{
            try
			{
				ClassLoader cl = a.getClassLoader();
				Class FlymeFeature = cl.loadClass("flyme.config.FlymeFeature");
				// The static field is read with get(null). A missing field raises
				// NoSuchFieldException, which the generic catch turns into false.
				Field field = FlymeFeature.getDeclaredField("IS_FRINGE_DEVICE");
				return Boolean.parseBoolean(field.get(null).toString());
			}
            catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
           
            catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return false;
	}
	


	/**
	 ==================================  硬件信息 ===========================================
	 */

	/**
	 获取CPU信息 
	 @return CPU信息(Eg:Qualcomm Technologies, Inc MSM8998) 
	 */
	public String GetCpuInfo()
	{
		// Reads /proc/cpuinfo line by line and stops at the first line containing "Hardware". It
		// returns the text after the first ':'; it stays null when no such line exists or an
		// IOException occurs.
		String cpuinfo = null;


		try
		{
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader reader = new BufferedReader(fr);


			while (true)
			{
				String line = reader.readLine();
				if (line == null)
				{
					reader.close();
					break;
				}

				if (line.contains("Hardware"))
				{
					cpuinfo = line;

					fr.close();
					reader.close();
					// No trim is applied, so "Hardware\t: ABC" yields " ABC" with its leading
					// space.
					cpuinfo = cpuinfo.split(":")[1];
					break;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return cpuinfo;

	}
    
	/**
	 ==================================  通信相关 ===========================================  
	 */
	
	/**
	 获取网络运营商 
	 @return 中国移动 , 中国联通,中国电信,无运营商 
	 */
	public String GetMobileCarrier(Object activity)
	{
		// getSimOperator gives the SIM's MCC followed by MNC, compared here by exact string
		// equality. An empty code, an unlisted code or a null activity keeps the default
		// no-carrier label.
		String operator = "无运营商";
		Activity a = (Activity)activity;
		if(a != null)
		{
			TelephonyManager manager = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
			String simOperator = manager.getSimOperator();
			if (simOperator != null)
			{
				if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007"))
				{
					operator = "中国移动";
				}
				else if (simOperator.equals("46001"))
				{
					operator = "中国联通";
				}
				else if (simOperator.equals("46003"))
				{
					operator = "中国电信";
				}
			}
		}

		return operator;
	}

	/**
	 获取网络类型 无服务 , Wifi, 4G 
	 @return 网络类型 
	 */
	@SuppressWarnings("deprecation")
	public String GetNetworkType(Object activity)
	{
		String strNetworkType = "无服务";
	    Activity ac = (Activity)activity;
	    if(ac != null)
	    {
			ConnectivityManager connectivityManager = (ConnectivityManager) ac.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null)
			{
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null)
				{
					// Any active network that is not Wi-Fi, not only a cellular one, falls through
					// to the telephony subtype below.
					boolean isWifi = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
					if (isWifi)
					{
						strNetworkType = "Wifi";
					}
					else
					{
						TelephonyManager telephonyManager = (TelephonyManager) ac.getSystemService(Context.TELEPHONY_SERVICE);
						// Subtypes missing from these cases, such as NETWORK_TYPE_UNKNOWN, leave
						// the default no-service label even though a network is active.
						switch (telephonyManager.getNetworkType())
						{
							case TelephonyManager.NETWORK_TYPE_1xRTT:
							case TelephonyManager.NETWORK_TYPE_CDMA:
							case TelephonyManager.NETWORK_TYPE_EDGE:
							case TelephonyManager.NETWORK_TYPE_GPRS:
							case TelephonyManager.NETWORK_TYPE_IDEN:
								strNetworkType = "2G";
								break;

							case TelephonyManager.NETWORK_TYPE_EHRPD:
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
							case TelephonyManager.NETWORK_TYPE_EVDO_B:
							case TelephonyManager.NETWORK_TYPE_UMTS:
							case TelephonyManager.NETWORK_TYPE_HSDPA:
							case TelephonyManager.NETWORK_TYPE_HSPA:
							case TelephonyManager.NETWORK_TYPE_HSUPA:
							case TelephonyManager.NETWORK_TYPE_HSPAP:
								strNetworkType = "3G";
								break;

							case TelephonyManager.NETWORK_TYPE_LTE:
								strNetworkType = "4G";
								break;
						}
					}

				}
			}
	    }

		return strNetworkType;
	}


	/**
	 ==================================
	 */
	/**
	 在新线程拷贝文件
	 @param assetManager    : 安卓资源管理器
	 @param fileName  : 复制文件名称
	 @param newPath  : 新的文件路径
	 @param overwrite: true:覆盖如果存在    false:不覆盖
	 */
	public void CopyFileThread(Object assetManager,String fileName,String newPath,boolean overwrite)
	{
		// Returns at once without a result; copythread receives the same four arguments before its
		// thread starts.
		copythread copy = new copythread();
		copy.SetData(assetManager,fileName,newPath,overwrite);

		Log.e("ZP","newPath: " + newPath);
		new Thread(copy).start();
	}
	
	/**
	 拷贝文件
	 @param assetManager    : 安卓资源管理器
	 @param fileName  : 复制文件名称
	 @param newPath  : 新的文件路径
	 @param overwrite: true:覆盖如果存在    false:不覆盖
	 */
	public boolean CopyFile(Object assetManager,String fileName, String newPath,boolean overwrite)
	{
		// Returns true only when the asset opens, is not a directory, the destination is created
		// or replaced, and every byte is written.
		AssetManager as = (AssetManager)assetManager;
		if (as == null)
		{
			Log.v("ZP", "AssetManager Is Null");
			return false;
		}

		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;

		try
		{
			inputStream = as.open(fileName);
			if (inputStream == null)
			{
				return false;
			}

			// 是目录则不复制
			if (as.list(fileName).length > 0)
			{
				// AssetManager.list returns the entries under a path, so a non-empty array marks a
				// directory; a plain file lists as empty.
				return false;
			}
			else
			{
				File desFile = new File(newPath);
				if (!desFile.exists())
				{
					// 创建文件
					File parent = desFile.getParentFile();
					// mkdirs creates every missing ancestor, and its return value is not checked
					// before createNewFile.
					if (!parent.exists())
					{
						parent.mkdirs();
					}

					desFile.createNewFile();
				}
				else
				{
					//如果文件存在 ;是否覆盖
					if (overwrite)
					{
						// Delete-and-recreate starts the copy from an empty file. Without
						// overwrite the method returns false, the same value a failure gives.
						desFile.delete();
						desFile.createNewFile();
					}
					else
					{
						return false;
					}
				}

				// 复制文件
				fileOutputStream = new FileOutputStream(desFile);
				// Copies in 1 KB chunks, and each write uses byteCount, so a 2348-byte asset is
				// written as 1024 + 1024 + 300 bytes. read returns -1 only at end of stream.
				byte[] buffer = new byte[1024];
				int byteCount = 0;
				while ((byteCount = inputStream.read(buffer)) != -1)
				{
					fileOutputStream.write(buffer, 0, byteCount);
				}
				fileOutputStream.flush();
				return true;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			if (fileOutputStream != null)
			{
				// A file written only in part is removed, so that no later copy keeps it.
				new File(newPath).delete();
			}
			return false;
		}
		finally
		{
			// Runs after both return true and return false. A failed close is only logged and does
			// not change the result already chosen.
			try
			{
				if (fileOutputStream != null)
				{
					fileOutputStream.close();
				}

				if (inputStream != null)
				{
					inputStream.close();
				}
			}
			catch (IOException e)
			{
				Log.e("ZP", e.toString());
				e.printStackTrace();
			}

		}
	}

	/**
	 ==================================  内存信息 ===========================================  
	 */

	/**
	 获取最大可用内存Java层 
	 @return 
	 */
	public int GetMaxMemory(Object activity)
	{
	   // maxMemory is in bytes and the integer division truncates, so 536870912 bytes becomes 512
	   // MB.
	   int max = (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
	   Log.e("ZP", "maxMemory: " + max + "--totalMemory: " + ((int) (Runtime.getRuntime().totalMemory() / (1024 * 1024))) + "--freeMemory: " + ((int) (Runtime.getRuntime().freeMemory() / (1024 * 1024))));
	   
	   return max;
	   
	}

	/**
	 获取Android系统物理内存总量
	 @return 系统物理内存总量(MB) -1失败
	 */
	public int GetAndroidSystemMemory(Object activity)
	{
		int memory = -1;

	    Activity a = (Activity)activity;
	    if(a != null)
	    {
			ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	        am.getMemoryInfo(memoryInfo);
	       
			// totalMem is in bytes and is divided by 1024 twice with truncation, so 3,900,000,000
			// bytes gives 3808593, then 3719 MB. A null activity leaves -1.
			memory = (int) (memoryInfo.totalMem / 1024 / 1024);
	        Log.e("ZP", "memoryInfo.totalMem: " + memoryInfo.totalMem + "--memoryInfo.availMem: " + memoryInfo.availMem + "--memoryInfo.lowMemory: " + memoryInfo.lowMemory);
			
		}
		
		return memory;
	}

	/**
	 获取Android系统剩余物理内存总量
	 @return 系统剩余物理内存总量(MB) -1失败
	 */
	public int GetAndroidRemianMemory(Object activity)
	{
		int memory = -1;

	    Activity a = (Activity)activity;
	    if(a != null)
	    {
			ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	       am.getMemoryInfo(memoryInfo);

			// Converts availMem to MB the same way, from the same getMemoryInfo snapshot as the
			// log line below.
			memory = (int) (memoryInfo.availMem / 1024 / 1024);
			Log.e("ZP", "memoryInfo.totalMem: " + memoryInfo.totalMem + "--memoryInfo.availMem: " + memoryInfo.availMem + "--memoryInfo.lowMemory: " + memoryInfo.lowMemory);
		}
		
	   return memory;
	}

	/**
	 ==================================  解压文件  ===========================================
	 */
    
	/**
	 在新线程解压
	 @param assetManager    : 安卓资源管理器
	 @param zipFile  : zip文件
	 @param descDir  : 解压路径
	 @param overwrite: 是否覆盖
	 */
	public void UnZipFile(Object assetManager,String zipFile,String descDir,boolean overwrite)
	{
		// Runs on a new thread and returns at once; overwrite is only passed on.
		zipthread zip = new zipthread();
		zip.SetData(assetManager,zipFile,descDir,overwrite);

		Log.e("ZP","newPath: " + descDir);
		new Thread(zip).start();
	}
	
	/**
	 解压文件
	 @param assetManager    : 安卓资源管理器
	 @param zipFile  : zip文件
	 @param descDir  : 解压路径
	 */
	public boolean UnZipFileTemp(Object assetManager,String zipFile,String descDir)
	{
		// Streams the asset archive entry by entry into descDir and returns false on the first
		// exception.
		AssetManager as = (AssetManager)assetManager;
		if (as == null)
		{
			Log.v("ZP", "AssetManager Is Null");
			return false;
		}



		// descDir is created before extraction so that entries whose parent is descDir itself can
		// be created.
		File pathFile = new File(descDir);
		if (!pathFile.exists())
		{
			pathFile.mkdirs();
		}
		
		ZipInputStream zip = null;
		BufferedOutputStream bos = null;
		String unZippedFilePath = "";
		try
		{
			InputStream assetInput = as.open(zipFile);
			if (assetInput == null)
			{
				return false;
			}
			
			zip = new ZipInputStream(assetInput);

			byte[] buf = new byte[1024];
			while (true)
			{
				// getNextEntry returns null once the archive is exhausted; the stream is then
				// closed and the method returns true.
				ZipEntry entry = zip.getNextEntry();
				if (entry == null)
				{
					zip.close();
					break;
				}

				String zipEntryName = entry.getName();

				// 跳过含上级目录的条目
				if (zipEntryName.contains("../"))
				{
					// Names such as "../x.txt" or "a/../b.txt" contain the sequence and are
					// skipped, while "x..txt" does not and is kept.
					continue;
				}

				// Plain concatenation means descDir needs a trailing separator. "/data/x/" +
				// "a/b.txt" gives "/data/x/a/b.txt", but "/data/x" would give "/data/xa/b.txt".
				zipEntryName = descDir + zipEntryName;
				// Directory entries only create their folder; closeEntry moves the stream on to
				// the next entry.
				if (entry.isDirectory())
				{
					File entryDir = new File(zipEntryName);
					if (!entryDir.exists())
					{
						entryDir.mkdirs();
					}
					zip.closeEntry();
					continue;
				}
				else
				{
					unZippedFilePath = zipEntryName;

					File temp = new File(unZippedFilePath);
					// An existing file is left untouched and its entry skipped, so repeated calls
					// only fill in missing files and never overwrite.
					if (!temp.exists())
					{
						File parent = temp.getParentFile();
						if (!parent.exists())
						{
							parent.mkdirs();
						}

						temp.createNewFile();
					}
					else
					{
						zip.closeEntry();
						continue;
					}

					bos = new BufferedOutputStream(new FileOutputStream(unZippedFilePath));

					int readLen;
					// ZipInputStream.read returns -1 at the end of the current entry, not of the
					// whole archive, so this loop copies exactly one file.
					while ((readLen = zip.read(buf, 0, 1024)) != -1)
					{
						bos.write(buf, 0, readLen);
					}

					zip.closeEntry();
					bos.close();
					// bos is cleared after a successful close, so the catch block deletes only a
					// file that was still being written; finished files stay on disk.
					bos = null;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception lands here, including runtime ones. Files completed before the failure
			// are kept.
			e.printStackTrace();
			try
			{
				if (zip != null)
				{
					zip.close();
				}
				if (bos != null)
				{
					// A file written only in part is removed, so that no later call keeps it.
					new File(unZippedFilePath).delete();
					bos.close();
				}
			}
			catch (Exception closeFailure)
			{
				closeFailure.printStackTrace();
			}
			return false;
		}

		return true;
	}
	
	/**
	 ==================================  异常捕捉 ===========================================
	 */
    
	/**
	 初始化异常捕捉
	 */
	public void InitCatchException(Object activity)
	{
		// A second call returns early, so Init runs at most once per api instance.
		if(exceptionCatch != null)
		{
			return;
		}

		exceptionCatch = new exceptioncatch();
		exceptionCatch.Init(activity);
	}
    
	/**
	 设置账号
	 */
	public void SetAccount(String account)
	{
		// An account set before InitCatchException has succeeded is dropped without notice.
		if(exceptionCatch != null)
		{
			exceptionCatch.SetAccount(account);
		}
	}
	/**
	 ==================================  安装 ===========================================
	 */
	/**
	 安装
	 @param activity    : 安卓Activity实体
	 @param  apkfile  : 安装包路径
	 */
	public void InstallAPK(Object activity,String apkfile)
	{
		// Builds an ACTION_VIEW intent with the package-archive MIME type for the given file path
		// and starts it. A null activity does nothing.
		Activity a = (Activity)activity;
		if(a != null)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri;

			File apkFile = new File(apkfile);
			if (android.os.Build.VERSION.SDK_INT >= 24)
			{
				uri = FileProvider.getUriForFile(a.getApplicationContext(), a.getPackageName() + ".fileprovider", apkFile);//在AndroidManifest中的android:authorities值
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
			}
			else
			{
				uri = Uri.fromFile(apkFile);
			}

			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set
			// above.
			a.getApplicationContext().startActivity(intent);

		}
	}

	public byte[] ReadFile(Object assetManager,String name)
	{
		AssetManager as = (AssetManager)assetManager;
		if (as == null)
		{
			Log.v("ZP", "AssetManager Is Null");
			return null;
		}
		
		 InputStream file = null;
		 
		
		try
		{
			file = as.open(name);
			if(file == null)
			{
				return null;
			}
			
			// The array is sized by available() on the opened asset and filled by one read.
			// IOException or a null manager returns null, and the stream is closed in finally.
			byte[] buffer = new byte[file.available()];
			file.read(buffer);
			return buffer;
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
			
			return null;
		}
		finally
		{
			if(file != null)
			{
				try
				{
					file.close();
				}
				catch (IOException e) 
				{
					Log.e("ZP", e.toString());
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 ==================================  获取渠道ID ===========================================  
	 */
	
	public String GetChannel(Object activity)
	{
		 // Reads the "CHANNEL" string from the application's manifest meta-data. A null activity
		 // or an unknown package gives "".
		 Activity a = (Activity)activity;
		if(a != null)
		{
			try
			{
				String pkgName = a.getPackageName();
				ApplicationInfo appInfo = a.getPackageManager()
						.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
				// Bundle.getString returns null when the key is absent or its value is not a
				// string, so null can be returned here as well as "".
				String channel = appInfo.metaData.getString("CHANNEL");
				return channel;
			}
			catch (PackageManager.NameNotFoundException e)
			{

			}
		}

		return "";
	}

    
	/**
	 * Returns the installed APK's ZIP comment bytes, which sit at the very end of the file. Any
	 * exception, or an empty comment, yields a zero-length array.
	 */
	public byte[] GetIdValuev1(Object activity)
	{
		ApplicationInfo applicationInfo = ((Activity)activity).getApplicationInfo();

		try (RandomAccessFile randomAccessFile = new RandomAccessFile(applicationInfo.sourceDir,"r"))
		{
			FileChannel fc = randomAccessFile.getChannel();
			// findZipCommentLength throws when no valid EOCD record is found; the catch then logs
			// and falls through to the empty array.
			long commentLength = findZipCommentLength(fc);
            ByteBuffer commentBuffer=ByteBuffer.allocate((int)commentLength);
            // The comment is the last commentLength bytes, so a 10-byte comment in a 1000-byte
            // file is read from position 990.
            fc.position(fc.size()-commentLength);
			fc.read(commentBuffer);
			commentBuffer.order(ByteOrder.LITTLE_ENDIAN);
			return commentBuffer.array();
		}
		catch (Exception e)
		{
			Log.e("hwq", e.getMessage(), e);
		}
		return new byte[0];
	}
	
	/**
	 获取渠道,根据自定义V2方式
	 @return 渠道ID
	 */
	public byte[] GetIdValue(Object activity)
	{
		// Finds the central directory offset, loads the signing block before it, splits the block
		// into id-value entries and copies out the entry for one id. Only IOException is caught;
		// runtime exceptions from the helpers reach the caller.
		ApplicationInfo applicationInfo = ((Activity)activity).getApplicationInfo();
		File sourceFile = new File(applicationInfo.sourceDir);
		byte[] ret = null;
		RandomAccessFile raf = null;
		FileChannel fc = null;
		try
		{
			raf = new RandomAccessFile(sourceFile, "r");
			fc = raf.getChannel();

			// 读取EOCD中的中央目录偏移(假设ZIP无注释)
			ByteBuffer centralDirOffsetBuffer = ByteBuffer.allocate(4);
			centralDirOffsetBuffer.order(ByteOrder.LITTLE_ENDIAN);
			// For a 1,000,000-byte APK, the 4 bytes are read from position 999,994, where the
			// offset field lies if the EOCD record has no comment.
			fc.position(fc.size() - 6);

			fc.read(centralDirOffsetBuffer);

			// The absolute getInt(0) reads from the start regardless of the position that fc.read
			// left at 4.
			int centralDirOffset = centralDirOffsetBuffer.getInt(0);
			// Throws IOException when no signing block precedes the central directory; the catch
			// below then leaves ret null.
			Pair<ByteBuffer, Long> sigSection = findApkSigningBlock(fc, centralDirOffset);
			ByteBuffer sigBlockV2 = sigSection.first;
			Map<Integer, ByteBuffer> idValues = findIdValues(sigBlockV2);

			// V2
			ByteBuffer bufferV2 = idValues.get(1903261812);
			// The value covers the entry's bytes after its 4-byte id. A block without the entry,
			// like an IOException, leaves ret as null.
			if (bufferV2 != null)
			{
				ret = new byte[bufferV2.limit() - bufferV2.position()];
				bufferV2.get(ret);
			}
		}
		catch (IOException ex)
		{
			Log.e("ZP",ex.toString());
		}
		finally
		{
			try
			{
				// Closes the channel, then the file. Close failures are ignored and do not change
				// ret.
				if (fc != null)
				{
					fc.close();
				}
				if (raf != null)
				{
					raf.close();
				}
			}
			catch (IOException ex)
			{

			}
		}

		return ret;
	}


	/**
	 * The block holds an 8-byte size, the entries, then an 8-byte size and 16-byte magic; each
	 * entry is an 8-byte length, a 4-byte id and a value. Values are slices sharing the block's
	 * bytes. A repeated id replaces the earlier value but keeps its first place in the
	 * LinkedHashMap order.
	 */
	public static Map<Integer, ByteBuffer> findIdValues(ByteBuffer apkSigningBlock)
			throws IOException
	{
		// The getLong and getInt reads below follow the buffer's byte order, which sliceFromTo
		// passes on to the slice.
		if (apkSigningBlock.order() != ByteOrder.LITTLE_ENDIAN)
		{
			throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
		}
		// Cutting from 8 to capacity - 24 drops the leading size and the trailing size plus magic.
		// A 4096-byte block leaves bytes 8..4071, 4064 bytes of entries.
		ByteBuffer entries = sliceFromTo(apkSigningBlock, 8, apkSigningBlock.capacity() - 24);
		Map<Integer, ByteBuffer> idValues = new LinkedHashMap<Integer, ByteBuffer>();

		int pos = 0;
		while (entries.hasRemaining())
		{
			pos++;


			// Each entry needs at least 8 bytes for its length. Lengths below 4 cannot hold the
			// id, and those above Integer.MAX_VALUE cannot be indexed.
			if (entries.remaining() < 8)
			{
				throw new IOException(
						"Insufficient data to read size of APK Signing Block entry #" + pos);
			}
			long lenLong = entries.getLong();
			if ((lenLong < 4) || (lenLong > Integer.MAX_VALUE))
			{
				throw new IOException(
						"APK Signing Block entry #" + pos + " size out of range: " + lenLong);
			}
			int len = (int) lenLong;
			// Computed before the id is read, so the jump covers id and value together. A length
			// of 12 read at position 8 sends the next entry to 20.
			int nextEntryPos = entries.position() + len;
			if (len > entries.remaining())
			{
				throw new IOException(
						"APK Signing Block entry #" + pos + " size out of range: " + len + ", available: "
								+ entries.remaining());
			}

			int id = entries.getInt();

			// The value is len - 4 bytes, since the length includes the 4-byte id; a length of 12
			// gives an 8-byte value.
			idValues.put(id, getByteBuffer(entries, len - 4));
			((Buffer) entries).position(nextEntryPos);
		}

		return idValues;
	}

	/**
	 * Returns a view of the next size bytes from the current position, moves source past them and
	 * keeps its limit. The slice takes source's byte order.
	 */
	private static ByteBuffer getByteBuffer(ByteBuffer source, int size)
			throws BufferUnderflowException
	{
		if (size < 0)
		{
			throw new IllegalArgumentException("size: " + size);
		}
		int originalLimit = source.limit();
		int position = source.position();
		int limit = position + size;
		// limit < position catches int overflow: position 2,000,000,000 plus size 500,000,000
		// wraps negative and is rejected.
		if ((limit < position) || (limit > originalLimit))
		{
			throw new BufferUnderflowException();
		}
		((Buffer) source).limit(limit);
		// The finally block restores the original limit even if slice throws, so the caller's
		// buffer keeps its full range.
		try
		{
			ByteBuffer result = source.slice();
			result.order(source.order());
			((Buffer) source).position(limit);
			return result;
		}
		finally
		{
			((Buffer) source).limit(originalLimit);
		}
	}


	/**
	 * Walks backward one byte at a time from the position of a comment-free EOCD record. A match
	 * needs the signature and a comment-length field equal to the distance walked, so
	 * signature-like bytes inside a comment are passed over. For a 100-byte file with a 10-byte
	 * comment, i = 10 gives offset 68, the field at 88 reads 10, and 10 is returned.
	 */
	public static long findZipCommentLength(FileChannel fc)
			throws IOException
	{
		long fileSize = fc.size();
		if (fileSize < ZIP_EOCD_REC_MIN_SIZE)
		{
			throw new IOException("APK too small for ZIP End of Central Directory (EOCD) record");
		}
		// Bounds the walk by both the 16-bit comment maximum and the file size. A 30-byte file
		// allows at most 8, so offsets run from 8 down to 0 and never go negative.
		long maxCommentSize = Math.min(UINT16_MAX_VALUE, fileSize - ZIP_EOCD_REC_MIN_SIZE);

		for (int i = 0; i <= maxCommentSize; i++)
		{
			long eocdOffset = fileSize - ZIP_EOCD_REC_MIN_SIZE - i;
			ByteBuffer b = ByteBuffer.allocate(4);
			fc.position(eocdOffset);
			fc.read(b);
			b.order(ByteOrder.LITTLE_ENDIAN);
			// Each candidate reads 4 fresh bytes and compares them in little-endian order with the
			// signature.
			if (b.getInt(0) == ZIP_EOCD_REC_SIG)
			{
				ByteBuffer bShort = ByteBuffer.allocate(2);
				fc.position(eocdOffset + ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET);
				fc.read(bShort);
				bShort.order(ByteOrder.LITTLE_ENDIAN);
				short commentLength = bShort.getShort(0);
				if (commentLength == i)
				{
					return commentLength;
				}
			}
		}


		throw new IOException("ZIP End of Central Directory (EOCD) record not found");
	}


	/**
	 * Returns the bytes [start, end) of source as a view with source's byte order, whatever
	 * source's current position and limit. Its position and limit are restored afterwards.
	 */
	private static ByteBuffer sliceFromTo(ByteBuffer source, int start, int end)
	{
		if (start < 0)
		{
			throw new IllegalArgumentException("start: " + start);
		}
		if (end < start)
		{
			throw new IllegalArgumentException("end < start: " + end + " < " + start);
		}
		int capacity = source.capacity();
		if (end > source.capacity())
		{
			throw new IllegalArgumentException("end > capacity: " + end + " > " + capacity);
		}
		int originalLimit = source.limit();
		int originalPosition = source.position();
		// Position goes to 0 before the limit is set, and then to start, because a position may
		// not exceed the limit. The finally block repeats that order so the original limit and
		// position can be restored in any combination.
		try
		{
			((Buffer) source).position(0);
			((Buffer) source).limit(end);
			((Buffer) source).position(start);
			ByteBuffer result = source.slice();
			result.order(source.order());
			return result;
		}
		finally
		{
			((Buffer) source).position(0);
			((Buffer) source).limit(originalLimit);
			((Buffer) source).position(originalPosition);
		}
	}

	/**
	 * Reads the 24-byte footer just before the central directory and checks its magic. It then
	 * loads the whole block and checks that its leading size equals the footer's. Returns the
	 * block and its file offset.
	 */
	public static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel fc,
			long centralDirOffset)
			throws IOException
	{
		if (centralDirOffset < APK_SIG_BLOCK_MIN_SIZE)
		{
			throw new IOException(
					"APK too small for APK Signing Block. ZIP Central Directory offset: " + centralDirOffset);
		}


		ByteBuffer footer = ByteBuffer.allocate(24);
		// The minimum offset check above keeps this position non-negative, since 32 exceeds the
		// 24-byte footer.
		fc.position(centralDirOffset - footer.capacity());
		fc.read(footer);
		footer.order(ByteOrder.LITTLE_ENDIAN);
		// The footer is an 8-byte size followed by the 16-byte magic, read as two little-endian
		// longs with the low half first.
		if ((footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO) || (footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI))
		{
			throw new IOException("No APK Signing Block before ZIP Central Directory");
		}


		long apkSigBlockSizeInFooter = footer.getLong(0);
		// The size must cover at least the footer itself. The upper bound keeps 8 + size within an
		// int: 2147483639 + 8 = 2147483647.
		if ((apkSigBlockSizeInFooter < footer.capacity()) || (apkSigBlockSizeInFooter > 2147483639L))
		{
			throw new IOException("APK Signing Block size out of range: " + apkSigBlockSizeInFooter);
		}

		// The size field excludes the block's own leading 8 bytes. A footer size of 4088 gives
		// 4096 bytes starting at centralDirOffset - 4096.
		int totalSize = (int) (8L + apkSigBlockSizeInFooter);
		long apkSigBlockOffset = centralDirOffset - totalSize;
		if (apkSigBlockOffset < 0L)
		{
			throw new IOException("APK Signing Block offset out of range: " + apkSigBlockOffset);
		}
		ByteBuffer apkSigBlock = ByteBuffer.allocate(totalSize);
		fc.position(apkSigBlockOffset);
		fc.read(apkSigBlock);
		apkSigBlock.order(ByteOrder.LITTLE_ENDIAN);
		long apkSigBlockSizeInHeader = apkSigBlock.getLong(0);
		// A header that disagrees with the footer means these bytes are not one consistent block,
		// so the search fails instead of returning them.
		if (apkSigBlockSizeInHeader != apkSigBlockSizeInFooter)
		{
			throw new IOException(
					"APK Signing Block sizes in header and footer do not match: " + apkSigBlockSizeInHeader + " vs " + apkSigBlockSizeInFooter);
		}
		return Pair.create(apkSigBlock, apkSigBlockOffset);
	}

	/**
	 * Ends the process with status 0; the permission dialog's cancel button calls it.
	 */
	public void MobileQuit()
	{
		System.exit(0);
	}
    
	/**
	 ==================================  自更新 ===========================================  
	 */
	
	private static boolean bIsInitSelfUpdateSDK = false;
    
  	// 自更新回调
	private ITMSelfUpdateListener mSelfUpdateListener = new ITMSelfUpdateListener()
	{
		// Sends "state|errorCode|errorMsg"; a null message concatenates as text, so state 2, code
		// 0 and no message give "2|0|null".
		@Override
		public void onDownloadAppStateChanged(int state, int errorCode, String errorMsg)
		{
			UnityPlayer.UnitySendMessage("GameMain", "OnDownloadAppState", state + "|" + errorCode + "|" + errorMsg);
		}

		@Override
		public void onDownloadAppProgressChanged(long total, long current)
		{
		    // The order here is total first, then current, unlike the downloader progress
		    // callback, which sends received before total.
		    UnityPlayer.UnitySendMessage("GameMain", "OnDownloadAppProgress", total + "|" + current);
			
		}

		@Override
		public void onUpdateInfoReceived(TMSelfUpdateUpdateInfo info)
		{
			if (info != null)
			{
				try
				{
					int status = info.getStatus();
					// Status 1 sends "0|0|1|0||", with six fields and an empty url and feature
					// text. Other statuses send
					// "newApkSize|patchSize|status|updateMethod|url|feature".
					if (status == 1)//无更新或者错误
					{
						UnityPlayer.UnitySendMessage("GameMain", "OnCheckUpdate", 0 + "|" + 0 + "|" + status + "|" + 0 + "|" + "" + "|");
						return;
					}
					else
					{
						long newApkSize = info.getNewApkSize();
						long patchSize = info.getPatchSize();
						int updateMethod = info.getUpdateMethod();
						String downloadUrl = info.getUpdateDownloadUrl();
						String newFeature = info.getNewFeature();

						UnityPlayer.UnitySendMessage("GameMain", "OnCheckUpdate", newApkSize + "|" + patchSize + "|" + status + "|" + updateMethod + "|" + downloadUrl + "|" + newFeature);
						return;
					}
				}
				catch (Exception e)
				{
					Log.e("ZP: ", "onUpdateInfoReceived: " + e.toString());
				}
			}

			// A null info or an exception while reading it ends here and sends the same status-1
			// string, so GameMain sees no update in all three cases.
			UnityPlayer.UnitySendMessage("GameMain", "OnCheckUpdate", 0 + "|" + 0 + "|" + 1 + "|" + 0 + "|" + "" + "|");
		}
		
	};
	
	// 注册下载回调
	private YYBDownloadListener mDownloadYYBCallback = new YYBDownloadListener()
		{
			@Override
			public void onDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg)
			{
				// The url comes last here, whereas the custom-download callbacks put it first.
				UnityPlayer.UnitySendMessage("GameMain", "OnDownloadYYBState", state + "|" + errorCode + "|" + errorMsg + "|" + url);
				
			}
			
			@Override
			public void onDownloadYYBProgressChanged(String url, long received, long total)
			{
				// Sends "received|total|url".
				UnityPlayer.UnitySendMessage("GameMain", "OnDownloadYYBProgress", received + "|" + total + "|" + url);
			}
			
			@Override
			public void onCheckDownloadYYBState(String url, int state, long received, long total)
			{
				
			}
		};
	
	/**
	 初始化自更新SDK
	 */
	public void initSelfUpdateSDK(Object activity,String appId)
	{
		Activity a = (Activity)activity;
		if(a != null)
		{
			try
			{
				Bundle bundle = new Bundle();
				bundle.putString("scene", "FOO"); 
				
				// 初始化TMAssistantSDK 
				TMAssistantSDK.get().initSelfUpdate(a.getApplicationContext(), appId, mSelfUpdateListener, mDownloadYYBCallback, bundle);
				// The flag is set only if initSelfUpdate returned without throwing, and it is
				// static. Update, destroy and download calls stay no-ops until it is true.
				bIsInitSelfUpdateSDK = true;
			}
			catch (Exception e)
			{
				Log.e("ZP: ", "initSelfUpdateSDK: " + e.toString());
			}
		}
	}
    
	/**
	 销毁
	 */
	public void DestroyUpdate()
	{
		try
		{
			if(bIsInitSelfUpdateSDK == true)
			{
				TMAssistantSDK.get().destroy();
			}
		}
		catch (Exception e)
		{
			Log.e("ZP: ", "DestroyUpdate: " + e.toString());
		}
	}

	/**
	 检查是否需要更新 
	 */
	public void CheckNeedUpdate()
	{
		try
		{
			if(bIsInitSelfUpdateSDK == true)
			{
				// Returns nothing; any result is reported through the listener registered in
				// initSelfUpdateSDK, which GameMain receives as OnCheckUpdate.
				TMAssistantSDK.get().checkSelfUpdate();
			}
		}
		catch (Exception e)
		{
			Log.e("ZP: ", "CheckNeedUpdate: " + e.toString());
		}
	}

	/**
	 自更新开始更新
	 @param routine 传给startSelfUpdate的参数
	 */
	public void StartSaveUpdate(boolean routine)
	{
		try
		{ 
			if(bIsInitSelfUpdateSDK == true)
			{
				// routine is passed unchanged to startSelfUpdate, and only when initialization
				// succeeded.
				TMAssistantSDK.get().startSelfUpdate(routine);
			}
		}
		catch (Exception e)
		{
			Log.e("ZP: ", "StartSaveUpdate: " + e.toString());
		}
	}
	
	/**
	 ====================================== 自定义下载 ======================================
	 */
	
	// 自定义下载回调
	private IDownloadStateListener mCustomListener = new IDownloadStateListener()
	{
		@Override
		public void onDownloadStateChanged(String url, int state, int errorCode, String errorMsg)
		{
			// Sends "url|state|errorCode|errorMsg". OnCustomDownloadInvalid below always carries
			// the fixed text "0".
			UnityPlayer.UnitySendMessage("GameMain", "OnCustomDownloadState", url + "|" + state + "|" + errorCode + "|" + errorMsg);
		}

		@Override
		public void onDownloadProgressChanged(String url, long total, long current)
		{
			UnityPlayer.UnitySendMessage("GameMain", "OnCustomDownloadProgress", url + "|" + total + "|" + current);
		}

		@Override
		public void onDownloadSDKServiceInvalid()
		{
			UnityPlayer.UnitySendMessage("GameMain", "OnCustomDownloadInvalid", "0");
		}
	};
    
	/**
	 初始化自定义下载器
	 */
	public void initCustomDownLoader(Object activity)
	{
		Activity a = (Activity)activity;
		if(a != null)
		{
			try
			{
				// The listener is registered after initDownloader. This method does not set
				// bIsInitSelfUpdateSDK, so startDownload still needs initSelfUpdateSDK to have
				// succeeded.
				TMAssistantSDK.get().initDownloader(a.getApplicationContext());
				TMAssistantSDK.get().registerDownloadStateListener(mCustomListener);
			}
			catch (Exception e)
			{
				Log.e("ZP: ", "initCustomDownLoader: " + e.toString());
			}
		}
		
	}
    
	/**
	 开始下载
	 @param url 下载路径
	 @param savepath 保存路径
	 */
	public boolean startDownload(String url,String savepath)
	{
		boolean ret = false;
		
		try
		{
			if(bIsInitSelfUpdateSDK == true)
			{
				// Wi-Fi-only mode is switched off before each task. The result is true only when
				// the flag was set and no SDK call threw.
				TMAssistantSDK.get().setDownloadSDKWifiOnly(false);
				Bundle bd = new Bundle();
				bd.putString(TMAssistantDownloadConst.PARAM_VIA, "MyVIA");
				// 开始下载
				TMAssistantSDK.get().startDownloadTask(url, "resource/tm.android.unknown", savepath, bd);
				ret = true;
			}
				
			
		}
		catch (Exception e)
		{
			ret = false;
		}
        
		return ret;
		
	}

	/**
	 获得下载保存路径
	 @param path 下载路径
	 */
	public String GetApkPath(String path)
	{
		String savePath = "";
		try
		{
			// Returns "" whenever the lookup throws, including when getDownloadTaskState gives
			// null and reading mSavePath fails.
			savePath = TMAssistantSDK.get().getDownloadTaskState(path).mSavePath;
		}
		catch (Exception e)
		{
		}

		return savePath;
	}

	public void checkPermissions(Object activity)
	{
		Activity a = (Activity)activity;
		if(a == null)
		{
			return ;
		}

	    Log.e("ZP: ", "1111111111");
		// Below API 23, permissions are granted at install time, so there is nothing to request.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			return ;
		}
		Log.e("ZP: ", "2222222222");
		// Cleared on each call so that only permissions still denied right now are requested.
		pms.clear();
		for(int i = 0 ; i < permissions.length ; i++)
		{
			if(ContextCompat.checkSelfPermission(a,permissions[i]) != PackageManager.PERMISSION_GRANTED)
			{
				pms.add(permissions[i]);
			}
		}
		Log.e("ZP: ", "333333333");
		if(pms.size() > 0)
		{
			// All denied permissions are requested together under one request code. The answer
			// goes to the activity's own callback and reaches onRequestPermissionsResult here only
			// if the activity passes it on.
			ActivityCompat.requestPermissions(a,pms.toArray(new String[pms.size()]),MY_PERMISSIONS_REQUEST_CODE);
		}
		Log.e("ZP: ", "444444444");
	}

	/**
	 * onRequestPermissionsResult ignores results carrying any other request code.
	 */
	private static  final int MY_PERMISSIONS_REQUEST_CODE = 10;
	/**
	 * The same list drives checkPermissions, PermissionsIsAllObtain and
	 * CheckPermissionsNeedObtain.
	 */
	private String [] permissions = new String[]{

			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	/**
	 * Holds the permissions found denied by the latest checkPermissions call.
	 */
	private ArrayList<String> pms = new ArrayList<String>();

	//提示dialog
	AlertDialog mPermissionDialog;
	public void showPermissionDialog(Object activity)
	{
		Activity a = (Activity)activity;
		if(a == null)
		{
			return ;
		}
		String packagename = a.getPackageName();
		// Built once and reused by later calls, bound to the first activity passed even if a
		// different one arrives later.
		if (mPermissionDialog == null)
		{
			mPermissionDialog = new AlertDialog.Builder(a)
					.setMessage("已禁用存储权限，请手动授予")
					.setPositiveButton("设置", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							cancelPermissionDialog();
							// Opens this app's details page in system settings through the
							// application context, which is why FLAG_ACTIVITY_NEW_TASK is added.
							Uri packageURI = Uri.parse("package:" + packagename);
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    a.getApplicationContext().startActivity(intent);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							cancelPermissionDialog();
							// Declining closes the dialog and ends the whole process.
							MobileQuit();
						}
					})
					.create();
		}
		if(mPermissionDialog != null)
		{
			mPermissionDialog.show();
		}
	}

	//关闭对话框
	private void cancelPermissionDialog()
	{
		if (mPermissionDialog != null)
		{
			mPermissionDialog.cancel();
		}
	}



	//返回时调用改代码进行结果验证
	public void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults)
	{
		Log.e("ZP: ", "5555555");
		// Acts only on its own request code. Each denied entry is checked with
		// shouldShowRequestPermissionRationale, but the method returns nothing and changes no
		// field.
		if (requestCode == MY_PERMISSIONS_REQUEST_CODE)
		{
			for (int i = 0; i < grantResults.length; i++)
			{
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
				}
			}
		}
	}

    
	/**
	 Activity是否拥有全部需要的权限 
	 */
	public boolean PermissionsIsAllObtain(Object activity)
	{
		Activity a = (Activity)activity;
		if(a == null)
		{
			return false;
		}
		
		// Returns true only if every listed permission is granted; a single denial returns false
		// at once.
		for(int i = 0 ; i < permissions.length ; i++)
		{
			if(ContextCompat.checkSelfPermission(a,permissions[i]) != PackageManager.PERMISSION_GRANTED)
			{
				return false;
			}
		}
		
		return true;
	}
    
	/**
	 检查是否需要申请权限
	 */
	public void CheckPermissionsNeedObtain(Object activity)
	{
		Activity a = (Activity)activity;
		if(a == null)
		{
			return ;
			
		}
		
		boolean bNeed = false;
				
		for(int i = 0 ; i < permissions.length ; i++)
		{
			// != compares references; it matches here because the array is filled from these same
			// Manifest constants.
			if(permissions[i] != Manifest.permission.READ_EXTERNAL_STORAGE && permissions[i] != Manifest.permission.WRITE_EXTERNAL_STORAGE)
			{
				continue;
			}
			
			if(ContextCompat.checkSelfPermission(a,permissions[i]) != PackageManager.PERMISSION_GRANTED)
			{
				bNeed = true;
				break;
			}
		}
		
		// The dialog is shown when at least one storage permission is denied; otherwise nothing
		// happens.
		if(bNeed)
		{
			showPermissionDialog(a);
		}
	
	}
}
