/*
 * Finds the name of the current process, caches it in a static field, and uses it to tell whether
 * code runs in the app's main process. getProcessName uses Application.getProcessName on API 28
 * and later; older versions try reflection on ActivityThread, then /proc/<pid>/cmdline, then
 * ActivityManager's list of running processes, stopping at the first non-empty name. A separate
 * helper checks whether a service with a given class name is running.
 */
package com.dorroto.sdk.amberadsdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 描述: 进程名的工具类
 */
public class ProcessUtil {

    private ProcessUtil() {
    }

    /**
     * Shared cache; it is volatile so a name found on one thread is seen by others, though two
     * threads may both compute it.
     */
    private volatile static String mProcessName = null;

    /**
     * 是否是UI进程
     */
    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        // An unknown name counts as the main process; otherwise the name must equal the package
        // name exactly, so a name like package:remote is not the main process.
        return TextUtils.isEmpty(processName)
                || TextUtils.equals(context.getPackageName(), processName);
    }

    /**
     * 获取当前进程的进程名
     */
    public static String getProcessName(Context context) {

        // Any non-null cached value is returned without another lookup.
        if (mProcessName != null) {
            return mProcessName;
        }

        // From API 28 the platform method's result is cached and returned, with no fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mProcessName = Application.getProcessName();
            return mProcessName;
        }

        //1.通过反射获取processName
        mProcessName = getProcessNameByReflect();
        if (!TextUtils.isEmpty(mProcessName)) {
            return mProcessName;
        }

        int pid = android.os.Process.myPid();
        // Returns null here without trying the file or ActivityManager lookups.
        if (pid <= 0) {
            return null;
        }

        //2.通过读取进程的cmdline文件得到进程的名称
        mProcessName = getProcessNameByLinuxFile(pid);

        if (!TextUtils.isEmpty(mProcessName)) {
            return mProcessName;
        }


        //3.通过AMS(ActivityManagerService)获取
        mProcessName = getProcessNameByAms(context, pid);

        return mProcessName;

    }


    /**
     * 通过反射获取进程名称
     */
    private static String getProcessNameByReflect() {
        try {
            Class<?> ActivityThread = Class.forName("android.app.ActivityThread");
            // Calls the static currentProcessName from API 18, and currentPackageName before that;
            // any failure gives null.
            Method method = ActivityThread.getDeclaredMethod(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? "currentProcessName" : "currentPackageName");
            method.setAccessible(true);
            return (String) method.invoke(null);
        } catch (Throwable ignore) {
        }

        return null;
    }

    /**
     * 通过读取linux下的进程文件
     */
    private static String getProcessNameByLinuxFile(int pid) {
        String processName = null;
        // For example, pid 1234 gives /proc/1234/cmdline.
        String filePath = new StringBuilder(25).append("/proc/").append(pid).append("/cmdline").toString();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(filePath));
            // trim removes every character up to U+0020, which includes the NUL bytes that end
            // cmdline. An empty file makes readLine return null, and the exception this throws is
            // swallowed, so the result stays null.
            processName = reader.readLine().trim();
        } catch (Throwable ignore) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignore) {
                }
            }
        }
        return processName;
    }


    /**
     * 通过AMS(ActivityManagerService)获取进程名
     */
    private static String getProcessNameByAms(Context context, int pid) {
        List<ActivityManager.RunningAppProcessInfo> cachedAppProcessInfo = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Returns the name of the first entry whose pid matches, or null when none match or
            // the call throws.
            cachedAppProcessInfo = activityManager.getRunningAppProcesses();
            if (cachedAppProcessInfo != null) {
                for (ActivityManager.RunningAppProcessInfo appProcessInfo : cachedAppProcessInfo) {
                    if (appProcessInfo.pid == pid) {
                        return appProcessInfo.processName;
                    }
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 判断指定类名的服务是否正在运行
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        // A null or empty name, a missing ActivityManager or a missing list all give false.
        if (TextUtils.isEmpty(serviceClassName)) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList =
                activityManager.getRunningServices(Integer.MAX_VALUE);
        if (runningServiceInfoList != null) {
            for (int i = 0; i < runningServiceInfoList.size(); i++) {
                ActivityManager.RunningServiceInfo runningServiceInfo =
                        runningServiceInfoList.get(i);
                if (runningServiceInfo != null && runningServiceInfo.service != null
                        && serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

}
