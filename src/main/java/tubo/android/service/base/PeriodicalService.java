/*
 * Runs a subclass's execTask once for every start command, and again after getIntervalMilliSeconds
 * on the main thread each time that task calls makeNextPlan, so the loop continues only while
 * every run reschedules itself. One shared Runnable is posted and removed, so onDestroy's
 * removeCallbacks drops the pending run and ends the loop.
 */
package tubo.android.service.base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * A started service that runs execTask on start and again, on the main thread, each interval
 * after a task calls makeNextPlan.
 */
public abstract class PeriodicalService extends Service {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable task =
      new Runnable() {
        @Override
        public void run() {
          execTask();
        }
      };

  protected abstract long getIntervalMilliSeconds();

  protected abstract void execTask();

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    execTask();
    // START_STICKY asks Android to recreate the service if it is killed, which calls
    // onStartCommand, and therefore execTask, once more.
    return START_STICKY;
  }

  /**
   * Schedules the next execTask after getIntervalMilliSeconds.
   */
  protected void makeNextPlan() {
    handler.postDelayed(task, getIntervalMilliSeconds());
  }

  @Override
  public void onDestroy() {
    handler.removeCallbacks(task);
    super.onDestroy();
  }
}
