/*
 * Runs as a started service that keeps an ongoing notification up and watches the folder saved
 * under "Path" in the "SettingsCPT" preferences. Each start command creates the folder if needed
 * and replaces the watcher. When a file is created there, the service waits two seconds and then
 * sends the file as an ACTION_SEND image to SimpleAndroidOCRActivity in a new task. onDestroy
 * stops the current watcher.
 */
package com.torrinor.paste.ocr.screen.text.copypastetrial.pro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.FileObserver;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import java.io.File;

public class ScreenService extends Service
{

    /**
     * Set to this service in both onCreate and onStartCommand.
     */
    public static ScreenService instance = null;
    PathWatcher watcher = null;


    private PendingIntent buildHelpPendingIntent()
    {
        // Create the Intent used by the Notification to launch the app.
        Intent helpIntent = new Intent(this, HelpActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from the notification outside any task;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent.
        helpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(
                this, 0, helpIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is driven only by start commands.
        return null;
    }


    @Override
    public void onCreate()
    {
        super.onCreate();

        instance = this;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentIntent(buildHelpPendingIntent())
                .setSmallIcon(R.drawable.ic_stat_copy)
                .setOngoing(true)
                .setContentTitle("Copy - Text On Screen")
                .setContentText("Running....");
        NotificationManager mNotificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under the same id replaces the notification instead of adding a second
        // one.
        int idnum = 1564;
        mNotificationManager.notify(idnum, builder.build());
    }

    @Override
    public void onLowMemory()
    {
        Log.e("","on low memory");

        super.onLowMemory();

    }
    @Override
    public int onStartCommand(Intent intent,int flags,int startId)
    {
        instance = this;
        SharedPreferences settings = getSharedPreferences("SettingsCPT",MODE_PRIVATE);
        String path = settings.getString("Path","");

        // With no saved path nothing new is watched, and any earlier watcher keeps running.
        if(!path.equals(""))
        {
            File dirFile = new File(path);

            if(!dirFile.exists())
            {
                File p = new File(path);
                p.mkdirs();

            }

            // Each start command builds a new watcher and stores it in this field, after stopping
            // the one before.
            if (watcher != null)
            {
                watcher.stopWatching();
            }
            watcher = new PathWatcher(path)
            {
                public void onEvent(int event, String path)
                {
                    Log.e("","pathd:"+path);
                    // Only events equal to CREATE are acted on; writes, moves and deletes are
                    // ignored.
                    if (event == FileObserver.CREATE)
                    {
                        try
                        {
                            // Blocks the observer's callback for two seconds before the Uri is
                            // built, so other events wait behind it.
                            Thread.sleep(2000);
                        }
                        catch(InterruptedException ie)
                        {
                            ie.printStackTrace();
                        }
                        // FileObserver passes the name relative to the watched path, so the Uri
                        // joins it to the watched folder.
                        Uri scrshot = Uri.fromFile(new File(dirFile, path));
                        // The file goes in EXTRA_STREAM with the type image/png and the extra
                        // "from" set to "event"; NEW_TASK is required to start an activity from a
                        // service.
                        Intent i = new Intent(Intent.ACTION_SEND, scrshot ,ScreenService.this,SimpleAndroidOCRActivity.class);
                        i.setType("image/png");
                        i.putExtra("from", "event");
                        i.putExtra(Intent.EXTRA_STREAM, scrshot);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                        Log.e("","path:"+path);
                    }
                }
            };
            watcher.startWatching();
        }



        // START_STICKY: the system restarts the service after killing it. The intent is
        // not read, so a null intent on restart is fine.
        return START_STICKY;

    }

    @Override
    public void onDestroy()
    {
        // Stops the last watcher made by onStartCommand; earlier ones were stopped when they were
        // replaced.
        if (watcher != null)
        {
            watcher.stopWatching();
        }
        super.onDestroy();
    }

}
