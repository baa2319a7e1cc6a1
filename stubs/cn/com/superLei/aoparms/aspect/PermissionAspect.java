// Stand-in for AopArms' PermissionAspect: around a @Permission method of an androidx Fragment it
// proceeds when every listed permission is granted, else requests them from the fragment's
// activity with the annotation's requestCode and skips the method.
package cn.com.superLei.aoparms.aspect;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.aspectj.lang.ProceedingJoinPoint;

import cn.com.superLei.aoparms.annotation.Permission;

public class PermissionAspect {

    private static final PermissionAspect INSTANCE = new PermissionAspect();

    public static PermissionAspect aspectOf() {
        return INSTANCE;
    }

    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint, Permission permission) throws Throwable {
        Activity activity = ((Fragment) joinPoint.getThis()).requireActivity();
        String[] permissions = permission.value();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, permission.requestCode());
                return null;
            }
        }
        return joinPoint.proceed();
    }
}
