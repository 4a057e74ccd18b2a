/*
 * Shows today's quote on the home screen. It reads the quote from the local BibleDaily SQLite
 * table by day and month, and fetches it online when no row exists and a Wi-Fi or mobile
 * connection is up. onCreateView builds a connectivity receiver that reloads the quote and shows
 * or hides the banner ad as the network and the stored purchase flag change. onResume registers
 * that receiver and onPause unregisters it, so those two calls must stay paired. Font face and
 * size come from shared preferences and screen size, and are applied to the whole view tree in
 * both onCreateView and onResume.
 */
package com.mivetor.bibledaily;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment {
    // Database-------------------

    public static SQLiteDatabase db ;

    //---------------------------

    // Advertising-----------

    private AdView adView;
    /**
     * Banner container: hidden when offline or after a purchase, shown when online with ads
     * enabled.
     */
    private RelativeLayout reAdview;


    //------------------------
    private Button fab;
    private String strCurrentAddress;
    private static final String LOGTAG = "NetworkListenerActivity";
    /**
     * Created in onCreateView and registered only between onResume and onPause.
     */
    private BroadcastReceiver mNetworkStateIntentReceiver;
    private IntentFilter mNetworkStateChangedFilter;
    /**
     * Last network type, subtype and availability written by the connectivity receiver.
     */
    private String mTypeName = "Unknown";
    private String mSubtypeName = "Unknown";
    private boolean mAvailable = false;
    /**
     * Cached InAppRemovedAds preference: "0" means ads are shown, "1" means a purchase removed
     * them; it is reread before each decision.
     */
    private String strRemoveAds = "0";
    private String strDay = "";

    View oMainView;
    Context oContext;
    public ProgressDialog progressDialog;
    LocationManager locationManager;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        // Arguments go into a Bundle rather than the constructor so the framework can restore them
        // when it recreates the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the plain constructor was used, which leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.fragment_home, container, false);
        // Any exception during setup is caught below and only shown as a toast, and the inflated
        // view is still returned, so the screen can appear partly configured.
        try
        {
            oMainView = v;
            // The host activity; every later network, database and toast call uses it.
            oContext = getActivity();
            String appId = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
            MobileAds.initialize(oContext, appId);

            // Check for Premium In-App purchase----------------------------------------------

            final SharedPreferences SPInApp = PreferenceManager
                    .getDefaultSharedPreferences(getActivity().getBaseContext());

            // Defaults to "0", so ads are shown until a purchase stores another value.
            strRemoveAds = SPInApp.getString("InAppRemovedAds", "0");

            //----------------------------------------------------------


            strDay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

            // Advertising------------

            if(strRemoveAds.equals("0"))
            {
                // adView is looked up only when ads are enabled at creation, so it stays null
                // after a purchase and every later ad call checks for null.
                adView = (AdView)oMainView.findViewById(R.id.bannerAdView);
            }
            reAdview = (RelativeLayout)oMainView.findViewById(R.id.reAdview);


            //--------------------------------

            // Receiver to monitor network connection------------------------------------------
            mNetworkStateChangedFilter = new IntentFilter();
            mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // On each connectivity broadcast while registered: online and not purchased reloads a
            // missing quote and loads the banner, online and purchased destroys the banner, and
            // offline hides the container.
            mNetworkStateIntentReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                        NetworkInfo nwInfo = intent
                                .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                        mTypeName = nwInfo.getTypeName();

                        mSubtypeName = nwInfo.getSubtypeName();
                        mAvailable = nwInfo.isAvailable();
                        if(mAvailable)
                        {
                            // If device has internet Connection
                            strRemoveAds = SPInApp.getString("InAppRemovedAds", "0");

                            // Only "0" enables ads here, so any other stored value is handled as
                            // purchased.
                            if(strRemoveAds.equals("0"))
                            {
                                TextView txt = (TextView)oMainView.findViewById(R.id.txtQuoteText);
                                // The quote is reloaded only while the text still contains the
                                // offline message, so a network change does not refetch a quote
                                // that is already shown.
                                if(txt.getText().toString().contains("No network found"))
                                {
                                    LoadTodaysQuote();
                                }
                                AdRequest adRequest = new AdRequest.Builder()
                                        .build();

                                if(adView != null)
                                {
                                    adView.loadAd(adRequest);
                                }
                                reAdview.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                if(adView != null)
                                {
                                    adView.destroy();
                                }
                                reAdview.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            // Device is Offline
                            reAdview.setVisibility(View.GONE);
                        }

                    }

                }


            };
            // ----------------------------------------------------

            // READ THE QUOTES FROM ONLINE (OR) OFFLINE

            LoadTodaysQuote();

            // APPLY FONTS/SIZE DYNAMCALLY---------------------------
            SharedPreferences SPFont = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
            // FontType "1" to "4" picks lucida, Times Roman, Arial or mono; any other value keeps
            // the lucida default set just below.
            String FontType = SPFont.getString("FontType", "1");
            Typeface font = null;

            String fontPath = "fonts/lucida.ttf";


            if (FontType.equals("1")) {
                // lucida
                fontPath = "fonts/lucida.ttf";
            } else if (FontType.equals("2")) {
                // timesroman
                fontPath = "fonts/timesroman.ttf";
            } else if (FontType.equals("3")) {
                // arial
                fontPath = "fonts/arial.ttf";
            } else if (FontType.equals("4")) {

                //mono
                fontPath = "fonts/mono.ttf";
            }

            font = Typeface.createFromAsset(getActivity().getAssets(), fontPath);


            // getRootView climbs to the top of the window, so fonts reach every view in the
            // activity, not only this fragment's layout.
            ViewGroup vg = (ViewGroup) oMainView.findViewById(R.id.frMain).getRootView();
            applyFontRecursively(vg, font);
        }
        catch (Exception e)
        {
            Toast.makeText(oContext, "Error Launching Screen.", Toast.LENGTH_LONG).show();
        }


        return v;
    }

    /**
     * Builds the key from day and month without zero padding; MONTH is zero-based, hence the +1,
     * so 5 March becomes "5-3". A matching row is shown from the database and bound to the quote
     * button. With no row, the quote is requested online if connected; otherwise only a toast
     * appears.
     */
    private void LoadTodaysQuote() {
        // GET TODAYS QUOTE AND DISPLAY IT
        Quotes objQuote = null;

        Calendar c = Calendar.getInstance();

        int nDate = c.get(Calendar.DAY_OF_MONTH);
        int nMonth = c.get(Calendar.MONTH) + 1;

        String strDate = String.valueOf(nDate);
        String strMonth = String.valueOf(nMonth);

        String strDayMonth = strDate + "-" + strMonth;


        // CHECK THE QUOTE IN OFFLINE TABLE
        db = oContext.openOrCreateDatabase("BibleDaily", SQLiteDatabase.OPEN_READWRITE, null);

        // The key is built only from two integers, so the quoted literal holds just digits and a
        // dash.
        Cursor cur = db
                .rawQuery("Select QuoteID,"
                        + "PsalmText,"
                        + "GeneralQuote from TodayQuote where DayMonth = '"
                        + strDayMonth + "'", null);

        // getCount runs the query, so the result is known before the database is closed on this
        // branch.
        if (cur.getCount() == 0) {
            // NO ROWS IN OFFLINE, GET FROM ONLINE
            db.close();
            boolean CheckNetworkCon = haveNetworkConnection();

            if (CheckNetworkCon) {
                // Show the Quote Tab
                fab = (Button) oMainView.findViewById(R.id.fab);
                TextView txtQuoteText = (TextView) oMainView.findViewById(R.id.txtQuoteText);
                txtQuoteText.setMovementMethod(new ScrollingMovementMethod());
                // Indeterminate dialog shown while the online request runs; the timer below
                // dismisses it after 10000 ms regardless of the request.
                progressDialog = ProgressDialog.show(oContext,
                        "Please Wait...", "Loading Today's Quote", true);
                Timer buttonTimer = new Timer();
                buttonTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                    }
                }, 10000);
                // The request name "TodaysQuoteNew", the dialog, the button and the quote TextView
                // are handed to GetQuotesFromLive; the created object is not kept here.
                new GetQuotesFromLive("TodaysQuoteNew", "0", "0", getActivity(), progressDialog, fab, txtQuoteText);
            } else {
                // NETWORK NOT AVAILABLE
                Toast.makeText(oContext, "No network found.", Toast.LENGTH_SHORT).show();
            }

        } else {
            // RECORD AVAILABLE OFFLINE, LOAD FROM THERE
            if (cur != null && cur.moveToFirst()) {
                // If several rows share the same key, each one overwrites objQuote, so the last
                // row read is the one shown.
                do {
                    // RETRIEVE VALUES
                    int iQuoteID = cur.getInt(cur
                            .getColumnIndex("QuoteID"));


                    String strQuoteText = cur.getString(cur
                            .getColumnIndex("PsalmText"));


                    int GeneralQuote = cur.getInt(cur.getColumnIndex("GeneralQuote"));

                    // SET VALUES
                    objQuote = new Quotes(iQuoteID, strQuoteText, GeneralQuote);

                }
                while (cur.moveToNext());
            }

            // Closes the shared database after all rows are read; the cursor itself is closed only
            // at the end of the method.
            HomeFragment.db.close();
            // END DATABASE OF RETRIEVING QUOTE

            // ASSIGN THE DATA TO THE TABLAYOUT
            fab = (Button)oMainView.findViewById(R.id.fab);

            // The Quotes object rides on the button's tag so the click listener can read it back
            // from the clicked view.
            fab.setTag(objQuote);

            // Button Click Event when select on "Quote" Button.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try
                    {
                        Quotes objQuote = (Quotes) v.getTag();

                        // QuoteMainActivity receives the quote with QuoteType "1" and Mode
                        // "TodaysQuote"; any exception while starting it is swallowed, so a failed
                        // launch shows nothing.
                        Intent intStart = new Intent(oContext, QuoteMainActivity.class);

                        intStart.putExtra("QuoteData", objQuote);
                        intStart.putExtra("QuoteType", "1");
                        intStart.putExtra("Mode","TodaysQuote");

                        startActivity(intStart);
                    }
                    catch (Exception e)
                    {

                    }
                }
            });

            TextView txtQuoteText = (TextView)oMainView.findViewById(R.id.txtQuoteText);
            // objQuote is non-null here: a non-zero count means moveToFirst succeeded and the loop
            // ran at least once.
            txtQuoteText.setText(objQuote.strQuoteText);


        }
        cur.close();


    }

    /**
     * Forwards the Uri to the host activity; it does nothing once onDetach has cleared the
     * listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener
        // interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached activity is no longer referenced or called.
        mListener = null;
    }


    /**
     * Applies the typeface and a computed size to plain TextView, Button and EditText widgets
     * under viewTree, recursing into each child group.
     */
    void applyFontRecursively(ViewGroup viewTree, Typeface font)
    {

        // GET DENSITY TYPE
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi,2);
        // Diagonal in inches from pixels over dpi per axis. Example: 1080x1920 pixels at 440 dpi
        // gives sqrt(2.45^2 + 4.36^2) ≈ 5.01 inches.
        double screenInches = Math.sqrt(x + y);
        String strDensityType = "";

        String FontSize = "14";

        // Bucket limits: up to 5 inches gives 12sp, over 5 to 7 gives 14, over 7 to 9 gives 20,
        // over 9 to 14 gives 22, and over 14 keeps 14. The 5.01-inch example lands in HDPI, so
        // 14sp.
        if(screenInches <= 4)
        {
            strDensityType = "LDPI";
        }
        else if(screenInches > 4 && screenInches <= 5)
        {
            strDensityType = "MDPI";

        }
        else if(screenInches > 5 && screenInches <= 7)
        {
            strDensityType = "HDPI";

        }
        else if(screenInches > 7 && screenInches <= 9)
        {
            strDensityType = "XHDPI";

        }
        else if(screenInches > 9 && screenInches <= 14)
        {
            strDensityType = "XXHDPI";

        }


        if(strDensityType == "LDPI" || strDensityType == "MDPI")
        {
            FontSize = "12";

        }
        else if(strDensityType == "HDPI")
        {
            FontSize = "14";
        }
        else if(strDensityType == "XHDPI")
        {
            FontSize = "20";
        }
        else if(strDensityType == "XXHDPI")
        {
            FontSize = "22";
        }


        // END GET DENSITY TYPE

        int iFontSize = 0;

        SharedPreferences SPFontSize = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        // A stored FontSize preference overrides the screen default. A stored 1 is replaced by
        // that default, and a non-numeric value makes Integer.valueOf throw NumberFormatException.
        String strFontSize = SPFontSize.getString("FontSize", FontSize);
        iFontSize = Integer.valueOf(strFontSize);
        if(iFontSize == 1)
        {
            iFontSize = Integer.valueOf(FontSize);
        }

        View view;
        Button btn;
        TextView txt;
        EditText txtEdit;
        // Each recursion level recomputes the screen metrics and rereads the preference before
        // walking its own children.
        for (int i = 0; i < viewTree.getChildCount(); ++i) {
            view = viewTree.getChildAt(i);
            if (view instanceof ViewGroup) {
                // Recursive call.
                applyFontRecursively((ViewGroup)view, font);
            } else if (view != null) {
                // Set font only for plain TextView, Button and EditText widgets.
                if(view.getClass() == TextView.class)
                {
                    txt = (TextView) view;
                    txt.setTypeface(font);
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);

                }
                else if(view.getClass() == Button.class)
                {
                    btn = (Button) view;
                    btn.setTypeface(font);
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);

                }
                else if(view.getClass() == EditText.class)
                {
                    txtEdit = (EditText) view;
                    txtEdit.setTypeface(font);
                    txtEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);

                }
            }

        }
    }



    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    // Check for internet Connection
    private boolean haveNetworkConnection() {
        // True if any network whose type name is WIFI or MOBILE, ignoring case, is connected;
        // other types do not count, and an empty array gives false.
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) oContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();

        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                }
            }

            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    haveConnectedMobile = true;

                }
            }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Apply font dynamically---------------------------
        SharedPreferences SPFont = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        // Rereading the preference here means a font chosen in settings takes effect on returning
        // to this screen.
        String FontType = SPFont.getString("FontType", "1");
        Typeface font = null;

        String fontPath = "fonts/lucida.ttf";
        if (FontType.equals("1")) {
            // lucida
            fontPath = "fonts/lucida.ttf";
        } else if (FontType.equals("2")) {
            // timesroman
            fontPath = "fonts/timesroman.ttf";
        } else if (FontType.equals("3")) {
            // arial
            fontPath = "fonts/arial.ttf";
        } else if (FontType.equals("4")) {

            //mono
            fontPath = "fonts/mono.ttf";
        }

        // TO REMOVE ADVERTISEMENT WHEN IN PURCHASE CONDITION

        RemoveAds();

        font = Typeface.createFromAsset(getActivity().getAssets(), fontPath);


        ViewGroup vg = (ViewGroup) oMainView.findViewById(R.id.frMain).getRootView();
        applyFontRecursively(vg, font);


        // Register, unregister, register leaves the receiver registered exactly once, which
        // matches the single unregister in onPause.
        oContext.registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
        oContext.unregisterReceiver(mNetworkStateIntentReceiver);
        oContext.registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);





    }

    /**
     * Rereads the purchase flag and, only when it is "1", destroys any banner and hides its
     * container; "0" or any other value changes nothing here.
     */
    public void RemoveAds()
    {

        // Check for Premium In-App purchase----------------------------------------------

        final SharedPreferences SPInApp = PreferenceManager
                .getDefaultSharedPreferences(oContext);

        strRemoveAds = SPInApp.getString("InAppRemovedAds", "0");

        if(strRemoveAds.equals("1"))
        {
            if ( adView != null )
            {
                adView.destroy();
            }
            if ( reAdview != null )
            {
                reAdview.setVisibility(View.GONE);
            }
        }

    }
    @Override
    public void onPause()
    {
        // Pairs with the registration in onResume; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        super.onPause();
        // Unregister since its not needed
        oContext.unregisterReceiver(mNetworkStateIntentReceiver);

    }
}
