/*
 * Writes one alarm back to the app database off the main thread. The constructor looks up the
 * database and turns the Alarm into its database row, and doInBackground then issues the update.
 * Callers start it with execute or executeOnExecutor.
 */
package com.melmetor.cbnradio.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.db.AlarmDBItem;
import com.melmetor.cbnradio.models.db.CBNDatabase;

/**
 * AsyncTask class help us to update alarm on sqllite database in background thread
 */
class AlarmUpdateAsync extends AsyncTask<Void, Void, Boolean> {

    private CBNDatabase cbnDatabase;
    private AlarmDBItem alarmDBItem;

    /**
     * The conversion to a database row runs here on the calling thread, before the task is
     * executed.
     */
    AlarmUpdateAsync(Context context, Alarm alarm) {
        cbnDatabase = CBNDatabase.getDatabase(context);
        alarmDBItem = Utilities.alarmToDb(alarm);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        Log.d("time_alarm_off", alarmDBItem.getAlarm());
        // The update is keyed by the converted row, so it changes an existing record rather than
        // inserting one.
        cbnDatabase.daoAlarmAccess().updateRecord(alarmDBItem);

        // The result is always true and onPostExecute does nothing with it.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

    }
}
