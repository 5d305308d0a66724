/*
 * Wraps a runtime permission check around an action. check runs func at once when every listed
 * permission is held or the device is below Android M. Otherwise it requests permissions with
 * requestCode, so the caller's permission callback decides what comes next. grantedPermission and
 * notgrantedPermission are follow-ups for that callback: the first runs func and shows a success
 * toast, the second only shows a refusal toast.
 */
package utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permission {
    private String []hasThisPermission = {};
    private Runnable func ;
    private int requestCode;

    public  Permission(String[]listPermission,Runnable method,int rCode){
        this.hasThisPermission = listPermission;
        this.func = method;
        this.requestCode = rCode;
    }

    public void check(Activity activity) {
        // Below Android M permissions are granted at install time, so func runs without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] groupOfPermission = {};
            for (String single : this.hasThisPermission) {
                boolean hasPermission = (ContextCompat.checkSelfPermission(activity,
                        single) == PackageManager.PERMISSION_GRANTED);
                if (!hasPermission)
                    groupOfPermission =  new String[]{single};
            }
            if(groupOfPermission.length > 0) {
                ActivityCompat.requestPermissions(activity,
                         groupOfPermission,
                        this.requestCode);
            }else {
                this.func.run();
            }
        }else{
            this.func.run();
        }
    }

    public void grantedPermission(Activity activity){
        if(this.func != null) {
            this.func.run();
        }
        Toast.makeText(activity, "The Application has been granted Successful.", Toast.LENGTH_SHORT).show();
    }

    public void notgrantedPermission(Activity activity){
        Toast.makeText(activity, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_SHORT).show();
    }

}
