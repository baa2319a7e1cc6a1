// Stand-in for AopArms' PermissionAspect: around a @Permission method of an androidx Fragment it
// proceeds when every listed permission is granted, else has PermissionRequestActivity request
// them with the annotation's requestCode and proceeds once that request comes back with all of
// them granted; refused or cancelled, the method is skipped.
package cn.com.superLei.aoparms.aspect;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.aspectj.lang.ProceedingJoinPoint;

import java.util.HashMap;
import java.util.Map;

import cn.com.superLei.aoparms.annotation.Permission;

public class PermissionAspect {

    private static final PermissionAspect INSTANCE = new PermissionAspect();

    // join points waiting for the answer to their request, by requestCode
    private final Map<Integer, ProceedingJoinPoint> pending = new HashMap<>();

    public static PermissionAspect aspectOf() {
        return INSTANCE;
    }

    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint, Permission permission) throws Throwable {
        Activity activity = ((Fragment) joinPoint.getThis()).requireActivity();
        String[] permissions = permission.value();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                pending.put(permission.requestCode(), joinPoint);
                activity.startActivity(new Intent(activity, PermissionRequestActivity.class)
                        .putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, permissions)
                        .putExtra(PermissionRequestActivity.EXTRA_REQUEST_CODE, permission.requestCode()));
                return null;
            }
        }
        return joinPoint.proceed();
    }

    /** The answer to a request: its join point proceeds when every permission was granted. */
    void onResult(int requestCode, int[] grantResults) {
        ProceedingJoinPoint joinPoint = pending.remove(requestCode);
        if (joinPoint == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        try {
            joinPoint.proceed();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
}
