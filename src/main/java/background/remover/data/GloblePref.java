package background.remover.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the ad settings that SplashScreen fetches in the app's SharedPreferences.
 */
public class GloblePref {

    private final SharedPreferences pref;

    public GloblePref(Context context) {
        pref = context.getSharedPreferences("GloblePref", Context.MODE_PRIVATE);
    }

    public void setname(String name) {
        pref.edit().putString("developarname", name).apply();
    }

    public void setinterstitial_ad(String id) {
        pref.edit().putString("interstitial_ad", id).apply();
    }

    public void setbanner_ad(String id) {
        pref.edit().putString("banner_ad", id).apply();
    }

    public void setvideo_ad(String id) {
        pref.edit().putString("video_ad", id).apply();
    }

    /** The stored banner unit id, "" before any fetch. */
    public String getbanner_ad() {
        return pref.getString("banner_ad", "");
    }
}
