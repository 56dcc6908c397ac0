/*
 * Wraps one Service class in start, stop and running checks for a caller that holds a Context.
 * Each start or stop builds a new explicit Intent that names that class. isRunning keeps no flag
 * of its own. It asks the ActivityManager's list of running services instead, so a start or stop
 * made elsewhere is seen as well.
 */
package tubo.android.service.base;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * Starts, stops and checks one service class. The context is only kept here, since Control
 * builds this before it has a base context.
 */
public class ServiceWrapper<T extends Service> {
  private final Context context;
  private final Class<T> serviceClass;

  public ServiceWrapper(Context context, Class<T> serviceClass) {
    this.context = context;
    this.serviceClass = serviceClass;
  }

  public void starts() {
    context.startService(new Intent(context, serviceClass));
  }

  public void stops() {
    context.stopService(new Intent(context, serviceClass));
  }

  public boolean isRunning() {
    return ServiceUtility.isServiceRunning(context, serviceClass);
  }

  public static class ServiceUtility {
    /**
     * True when the ActivityManager lists a running service of that class.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
      ActivityManager manager =
          (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      for (ActivityManager.RunningServiceInfo info :
          manager.getRunningServices(Integer.MAX_VALUE)) {
        // Fully qualified names are compared, so a class with the same simple name in another
        // package does not match.
        if (serviceClass.getName().equals(info.service.getClassName())) {
          return true;
        }
      }
      return false;
    }
  }
}
