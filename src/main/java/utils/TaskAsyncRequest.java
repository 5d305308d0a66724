/*
 * Runs httpurlconnection.httpRequest with a URL, method and value on a background thread. It posts
 * the result to the given Handler as a message whose what is the which code given at construction,
 * so one handler can tell several requests apart.
 */
package utils;

import android.os.AsyncTask;
import android.os.Handler;

public class TaskAsyncRequest {
    Handler mHandler = null;
    int wich = 0;

    public TaskAsyncRequest(Handler handler , int which){
        this.mHandler = handler;
        this.wich      = which;
    }

    public void runAsync(String urlString,String method,String val){

        new async().execute(urlString,method,val);
    }


    class async extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            mHandler.obtainMessage(wich, output).sendToTarget();
        }

        @Override
        protected String doInBackground(String... args) {
            return  httpurlconnection.httpRequest(args[0],args[1],args[2]);

        }
    }
}
