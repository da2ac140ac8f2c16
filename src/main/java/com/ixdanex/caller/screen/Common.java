/*
 * Holds process-wide static state and helpers: web service endpoint names, folder names, shared
 * contact and bitmap lists, time formatting, image loading through Volley, and phone-number
 * normalization with libphonenumber. The lists are exposed as shared mutable statics, so any
 * caller that holds one sees later changes made through it by others.
 */
package com.ixdanex.caller.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ixdanex.caller.screen.bean.ContactBean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Common {
    public static int mCallstate;
    /**
     * Endpoint names below are relative to this base. SERVER_URL in CommonUtilities, for example,
     * is built by concatenating it with a script name.
     */
    public static String WEBSERVICE_URL = "http://api.callerscreen.example/appServices/";
    public static String GETALLTHEME = "getAllThemes.php";
    public static String UPDATEDOWNLOAD = "addDownload.php";
    public static int resume_flag = 0;
    public static String DEFAULTFOLDERNAME = ".DefaultTheme";
    public static String FOLDERNAME = ".CallerTheme";
    public static ArrayList<ContactBean> arListContact = new ArrayList<ContactBean>();
    public static String MOREAPP = "https://play.google.com/store/apps/developer?id=Example+Developer";
    public static String SHAREMSG = "Hello, I am using Hd caller screen which is replacement of defautl caller screen for my android device.\n\nUsing this app you can customize your default caller screen\n\nThere are 1000 + themes provided in this single app.\nIt will show your when any incoming call, outgoing calls , missed calles, sms alerts etc.\nPlease download and give 5(Five) star ratings on play store.\n\nhttps://play.google.com/store/apps/details?id=";
    public static String INTERNET_MSG = "No interconnection found, Please check your internet connection.";
    public static String AM_KEY = "YOUR_ADMOB_AD_UNIT_ID";

    public static int ADD_COUNTER = 0;
    public static String dialog_title = "";

    public static ArrayList<Bitmap> arListBitmap = new ArrayList<Bitmap>();

    /**
     * Returns the shared list itself rather than a copy, and the setter replaces the reference for
     * all later callers.
     */
    public static ArrayList<Bitmap> getArListBitmap() {
        return arListBitmap;
    }


    public static void setArListBitmap(ArrayList<Bitmap> arListBitmap) {
        Common.arListBitmap = arListBitmap;
    }


    public static String getCurrentDateTime() {
        // Creates a new formatter on each call, uses the default time zone, and gives 24-hour text
        // in the pattern shown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * Maps 0 to 12, keeps 1 to 12 as they are, and subtracts 12 from larger values, so 15 becomes
     * 3 and 12 stays 12. Negative input comes back unchanged.
     */
    public static int getHourIn12Format(int hour24) {
        int hourIn12Format = 0;
        if (hour24 == 0) {
            hourIn12Format = 12;
        } else if (hour24 <= 12) {
            hourIn12Format = hour24;
        } else {
            hourIn12Format = hour24 - 12;
        }
        return hourIn12Format;
    }

    public static String getAMPM(Calendar calendar) {
        // Calendar.AM_PM is 0 for AM and 1 for PM.
        return (calendar.get(Calendar.AM_PM) == 0) ? "AM" : "PM";
    }

    public static ArrayList<ContactBean> getArListContact() {
        return arListContact;
    }

    public static void setArListContact(ArrayList<ContactBean> arListContact) {
        Common.arListContact = arListContact;
    }

    /**
     * Issues two loads for the same URL. The first sets the bitmap only when one arrives and
     * ignores errors. The second uses Volley's default listener to show ic_stub until the image
     * loads and ic_launcher if it fails.
     */
    public static void makeImageRequest(final ImageView imageView, String url) {
        ImageLoader imageLoader = GlobalApplication.getInstance().getImageLoader();
        imageLoader.get(url, new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                if (response.getBitmap() != null) {
                    try {
                        imageView.setImageBitmap(response.getBitmap());
                    } catch (NullPointerException e) {

                    }
                }
            }
        });
        imageLoader.get(url,
                ImageLoader.getImageListener(imageView, R.drawable.ic_stub,
                        R.drawable.ic_launcher));
        Cache cache = GlobalApplication.getInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(url);
        if (entry != null) {
            try {
                new String(entry.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

    }

    public static String FixPhoneNumber(Context ctx, String rawNumber) {
        TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // The network's ISO country, uppercased, serves as the default region for parsing and as
        // the source of the local dialing code curDCode.
        final String curLocale = telMgr.getNetworkCountryIso().toUpperCase();
        final com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        String curDCode = String.format("%d", phoneUtil.getCountryCodeForRegion(curLocale));
        String ourDCode = curDCode;

        // The dialing code is taken between "+" and whichever of "(", "-" or space comes first;
        // for example, "+44 20 7946" and "+1 555-010-0001" yield "44" and "1".
        if (rawNumber.indexOf("+") == 0) {
            int bIndex = rawNumber.indexOf("(");
            int hIndex = rawNumber.indexOf("-");
            int eIndex = rawNumber.indexOf(" ");

            // A number without a leading "+", or with none of the three separators, keeps ourDCode
            // equal to curDCode.
            if (bIndex != -1 && (hIndex == -1 || bIndex < hIndex) && (eIndex == -1 || bIndex < eIndex)) {
                ourDCode = rawNumber.substring(1, bIndex);
            } else if (hIndex != -1 && (eIndex == -1 || hIndex < eIndex)) {
                ourDCode = rawNumber.substring(1, hIndex);
            } else if (eIndex != -1) {
                ourDCode = rawNumber.substring(1, eIndex);
            }
        }

        Phonenumber.PhoneNumber phoneNumberProto = null;

        try {
            // A number that cannot be parsed is returned exactly as given.
            phoneNumberProto = phoneUtil.parse(rawNumber, curLocale);
        } catch (NumberParseException e) {

            return rawNumber;
        }

        String fixedNumber = "";
        // Matching codes give the national form and differing ones give the international form
        // with its "+" prefix. Spaces are then stripped from either.
        if (curDCode.compareTo(ourDCode) == 0) {
            fixedNumber = phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } else {
            fixedNumber = phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        }
        rawNumber = fixedNumber.replace(" ", "");
        return rawNumber;
    }

    public static String CreateDirectory() {
        // Creates the theme folder, with parents, under a fixed external storage path if it is
        // absent, and returns its absolute path.
        File folder = new File("/mnt/sdcard/" + FOLDERNAME);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsoluteFile().toString();
    }
}
