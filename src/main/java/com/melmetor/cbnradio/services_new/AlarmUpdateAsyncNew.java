/*
 * Saves a changed alarm without blocking the caller. The constructor converts the Alarm into a
 * database item on the calling thread, and doInBackground updates the stored record. It returns
 * true whenever the update call returns, and the post-execute step does nothing with that result.
 */
package com.melmetor.cbnradio.services_new;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melmetor.cbnradio.helpers.Utilities;
import com.melmetor.cbnradio.models.Alarm;
import com.melmetor.cbnradio.models.db.AlarmDBItem;
import com.melmetor.cbnradio.models.db.CBNDatabase;

class AlarmUpdateAsyncNew extends AsyncTask<Void, Void, Boolean> {

    private CBNDatabase cbnDatabase;

    private AlarmDBItem alarmDBItem;

    public AlarmUpdateAsyncNew(Context context, Alarm alarm){

        this.cbnDatabase = CBNDatabase.getDatabase(context);
        this.alarmDBItem = Utilities.alarmToDb(alarm);

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {


        Log.d("time_alarm_off",alarmDBItem.getAlarm());

        // Runs on the background thread, which is why the database write happens here and not in
        // the constructor.
        cbnDatabase.daoAlarmAccess().updateRecord(alarmDBItem);



        return true;
    }

    @Override
    protected void onPostExecute(Boolean isSaved) {


    }
}
