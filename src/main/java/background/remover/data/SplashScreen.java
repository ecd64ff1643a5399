/*
 * Decides at startup whether to fetch ad settings: when NetworkConfige reports a network,
 * AdSettingsTask posts the package name in the background and then runs onPostExecute on the main
 * thread. With no network, onPostExecute is called directly and doInBackground never runs, so
 * GloblePref keeps whatever it held before. The values saved there, such as banner_ad, are read
 * later by screens like ShareActivity.
 */
package background.remover.data;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fetches ad configuration for this package into GloblePref and then opens MainActivity after a
 * delay. With no network nothing is fetched and MainActivity opens after the same delay.
 */
public class  SplashScreen extends AppCompatActivity {
    private ArrayList<PlayersModel> playersModelArrayList;
    private final int jsoncode = 1;
    private ParseContent parseContent;
    NetworkConfige networkConfige;

    // Splash screen timer
    private int SPLASH_TIME_OUT = 3000;
    GloblePref globlePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);
        networkConfige = new NetworkConfige(this);
        globlePref = new GloblePref(this);
        if(networkConfige.isNetwork()) {
            new AdSettingsTask().execute();
        }else {
            Toast.makeText(getApplicationContext(), "no network", Toast.LENGTH_LONG).show();
            // Called directly on the UI thread instead of through execute, so the Handler inside
            // onPostExecute still binds to the main looper.
            new AdSettingsTask().onPostExecute(null);
        }
    }

    public class AdSettingsTask extends AsyncTask<Void, Void, Void> {
        String result = "";
        private String url;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String package_name = getPackageName();

            // Fetch the ad configuration for this package
             result = networkConfige.executePost(globle.GET_URL2, String.format(globle.GET_CODE,package_name));
            Log.e("error:", result);

            try {
                // A null or empty response skips parsing. Keys are read one by one, so if one is
                // missing a JSONException is caught and logged; for example, without "banner_ad"
                // the name and interstitial id are already stored but the banner and video ids are
                // not.
                if (result != null && !result.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(result);
                    String success = jsonObject.getString("Success");
                    // Success is matched case-insensitively, so "true" and "TRUE" also count.
                    if (success.equalsIgnoreCase("True")) {
                        globlePref.setname(jsonObject.getString("developarname"));
                        globlePref.setinterstitial_ad(jsonObject.getString("interstitial_ad"));
                        globlePref.setbanner_ad(jsonObject.getString("banner_ad"));
                        globlePref.setvideo_ad(jsonObject.getString("video_ad"));
                    } else {
                        final String msg = jsonObject.getString("msg");
                        // doInBackground runs on a worker thread, so the toast with the server's
                        // message is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SplashScreen.this, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The Handler is created on the main thread, so after SPLASH_TIME_OUT (3000 ms)
            // MainActivity starts there and the splash finishes.
            new Handler().postDelayed(new Runnable() {


                @Override
                public void run() {
                    // Start the main activity
                    Intent i = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(i);

                    // close this activity
                    finish();
                }
            }, SPLASH_TIME_OUT);

        }


    }

    // Back is ignored on the splash screen
    @Override
    public void onBackPressed() {
    }
}
