/*
 * Holds app-wide state in public static fields that any code in the app can read or overwrite,
 * with no access control or synchronization. It covers image locations, bitmaps from editing
 * steps, ad server request strings and drawable resource id arrays grouped by category. Fields
 * without initializers stay null, or 0 for position, until something assigns them.
 */
package background.remover.data;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class globle {


    public static Uri pickedImageUri,imguri,uri;
    /**
     * intval starts at 45 until reassigned.
     */
    public static int position,intval=45;

    public static Uri camuri;
    public static String campath;
    public static File f;

    public static Bitmap bluredimg,scaledBitmap;

    public static String GET_URL1="http://www.adserver.example/projects/ad_king/api/",
            PARAM="pname";


    /**
     * Concatenated once at class initialization, so reassigning GET_URL1 later does not change
     * this or GET_URL3.
     */
    public static String GET_URL2=GET_URL1 +"get_ad.php";
    public static String GET_URL3=GET_URL1 +"sponsor_app.php\n";


    /**
     * Format template for String.format: String.format(GET_CODE, "abc") gives "pname=abc".
     */
    public static String GET_CODE = PARAM+"=%s";

    public static Bitmap freecropBitmap,finalerasedimg,eraserbitmap,pubBitmap;
    public static Bitmap cutOutBitmap;

    /**
     * Null until assigned elsewhere.
     */
    public static ArrayList<String> getlink,getlogo;

    /**
     * Each category array holds eight ids, indices 0 to 7.
     */
    public static Integer[] mNature={ R.drawable.na1,R.drawable.na2,R.drawable.na3,R.drawable.na4,R.drawable.na5,R.drawable.na6,R.drawable.na7,R.drawable.na8};
    public static Integer[] mAnimals={R.drawable.ani1,R.drawable.ani2,R.drawable.ani3,R.drawable.ani4,R.drawable.ani5,R.drawable.ani6,R.drawable.ani7,R.drawable.ani8};
    public static Integer[] mTemples={R.drawable.tem1,R.drawable.tem2,R.drawable.tem3,R.drawable.tem4,R.drawable.tem5,R.drawable.tem6,R.drawable.tem7,R.drawable.tem8 };
    public static Integer[] mSunsets={R.drawable.mo1,R.drawable.mo2,R.drawable.sun3,R.drawable.sun4,R.drawable.sun5,R.drawable.mo6,R.drawable.sun7,R.drawable.mo8};
    public static Integer[] mOcean={R.drawable.oce1,R.drawable.oce2,R.drawable.oce3,R.drawable.oce4,R.drawable.oce5,R.drawable.oce6,R.drawable.oce7,R.drawable.oce8};
    public static Integer[] mWaterfall={R.drawable.water1,R.drawable.water2,R.drawable.water3,R.drawable.water4,R.drawable.water5,R.drawable.water6,R.drawable.water7,R.drawable.water8 };
    public static Integer[] mSpace={R.drawable.space1,R.drawable.space2,R.drawable.space3,R.drawable.space4,R.drawable.space5,R.drawable.space6,R.drawable.space7,R.drawable.space8};
    /**
     * mRoad and mRandom hold seven ids each, so valid indices are 0 to 6.
     */
    public static Integer[] mRoad={R.drawable.rd1,R.drawable.rd2,R.drawable.rd4,R.drawable.rd5,R.drawable.rd6,R.drawable.rd7,R.drawable.rd8};
    public static Integer[] mRandom={R.drawable.ra1,R.drawable.ra2,R.drawable.ra4,R.drawable.ra5,R.drawable.ra6,R.drawable.ra7,R.drawable.ra8};

}
