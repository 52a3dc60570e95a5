/*
 * Shows a grid of apps read from a JSON list that is cached in shared preferences and refetched
 * from the server once the cache is six or more hours old, and asks for a rating and exit
 * confirmation when back is pressed. onCreate calls refreshExitContent, which compares the saved
 * fetch time with now and then either binds the cache through showCachedApps or calls
 * loadExitData. A successful fetch stores the body and the time and calls refreshExitContent
 * again, which then finds a fresh time and shows the new cache. The exitFetched flag stops
 * showCachedApps from fetching again after one success, and the three static lists stay
 * index-aligned for the grid's click handler.
 */
package com.elvatra.newphotolab.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvatra.newphotolab.R;
import com.elvatra.newphotolab.adapter.AppListAdapter;
import com.elvatra.newphotolab.prefs.SharedPrefs;
import com.elvatra.newphotolab.util.ApiConfig;
import com.elvatra.newphotolab.util.HttpHelper;
import com.hsalf.smilerating.SmileRating;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends Activity {

	LinearLayout confirmLayout;
	GridView gridView;
	/**
	 * Whole hours between the saved fetch time and now, truncated toward zero; it is set to 0 when
	 * either time cannot be parsed, and 0 selects the cache.
	 */
	private int hoursSinceExit;
	private SharedPrefs prefs;
	/**
	 * These three lists are filled in step, so index i in each describes the same app; being
	 * static, they outlive the activity and are shared by all of its instances.
	 */
	public static ArrayList<String> imageUrls = new ArrayList<>();
	public static ArrayList<String> appNames = new ArrayList<String>();
	public static ArrayList<String> appLinks = new ArrayList<String>();
    /**
     * Only showCachedApps checks this flag and nothing resets it; refreshExitContent's age rule
     * still fetches when the saved time is six or more hours old.
     */
    private boolean exitFetched = false;

	/**
	 * Runs the request on a new thread. On success the raw body replaces the cache whatever its
	 * status code, which is only logged, and the fetch time is stamped before the content is
	 * refreshed. onFailure does nothing, so the grid keeps whatever it already shows.
	 */
	private void loadExitData(){

		new Thread(new Runnable() {
			@Override
			public void run() {


				HttpHelper.get("", "exit_7/" + ApiConfig.apiPath, false, new HttpHelper.HttpCallback() {
					@Override
					public void onSuccess(final int statusCode, final String response) {


                        // Set before the content is refreshed, so an empty body or an empty "data"
                        // array in this response does not start another fetch from showCachedApps.
                        exitFetched = true;

						System.out.println("Response-"+response);
						System.out.println("Code-"+statusCode);


		// Stored before saveExitTime and refreshExitContent so that the refresh reads this body; a
		// body without a "data" array is still stored but shows nothing.
		prefs.setValue("exit_json", response);


                        // Stamping the time first makes the next refresh see an age of 0 hours, so
                        // it shows the cache instead of fetching again.
                        saveExitTime();

                        refreshExitContent();
					}

					@Override
					public void onFailure(int statusCode, String response) {


                    }
                });

			}
		}).start();


	}

    /**
     * Decides between the cache and the network. A fetch saved 7 h 30 min ago gives 27,000,000 ms,
     * then 27,000 s, 450 min and 7 h, so with a connection it fetches; 5 h 59 min gives 5 h and
     * shows the cache. A negative age, when the saved time is later than now, also fetches.
     */
    private void refreshExitContent() {
        Calendar cal = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // Formatting now and parsing it back with the same pattern drops the milliseconds, so both
        // dates have whole-second precision; savedDate must use the pattern that saveExitTime
        // writes.
        String date = dateFormat.format(cal.getTime());
        String savedDate = prefs.getValue("time_of_get_app_EXIT");
        try {
            Date now = dateFormat.parse(date);
            Date saved = dateFormat.parse(savedDate);

            long timeMilli = now.getTime() - saved.getTime();
            long seconds = timeMilli / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;

            hoursSinceExit = (int) hours;

        } catch (Exception e) {
            e.printStackTrace();
            hoursSinceExit = 0;
        }


        if (hoursSinceExit >= 0 && hoursSinceExit < 6) {
            showCachedApps();
        } else {
            // Without a network the stale cache is shown rather than nothing.
            if (isNetworkAvailable()) {
                loadExitData();
            } else {
                showCachedApps();
            }
        }
    }

    /**
     * Fills the shared lists from the cached JSON and binds them to the grid. An empty or missing
     * cache, or an empty "data" array, fetches only if no fetch has succeeded yet.
     */
    private void showCachedApps() {
        String exitJson = prefs.getValue("exit_json");
        if (!TextUtils.isEmpty(exitJson)) {

            try {
                JSONObject jsonObject = new JSONObject(exitJson);
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                // The lists are cleared only when the new array has entries, so an empty array
                // leaves the previous lists in place.
                if (jsonArray.length() > 0) {

                    imageUrls.clear();
                    appNames.clear();
                    appLinks.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getString throws when a key is missing; the catch below then leaves the
                        // lists holding only the earlier entries, and no new adapter is set.
                        JSONObject app = jsonArray.getJSONObject(i);

                        String appName = app.getString("application_name");
                        String appLink = app.getString("application_link");
                        String iconName = app.getString("icon");

                        System.out.println("appName -" + appName);
                        System.out.println("appLink -" + appLink);
                        System.out.println("iconName -" + iconName);

                        // Icon names are relative, so the full URL is the server base, then
                        // "images/", then the name.
                        imageUrls.add(ApiConfig.serverUrl + "images/" + iconName);
                        appNames.add(appName);
                        appLinks.add(appLink);

                    }

                    final AppListAdapter adapter = new AppListAdapter(BackActivity.this, appLinks, imageUrls, appNames);

                    // The adapter is set on the UI thread because this method can also be reached
                    // from loadExitData's callback, which need not run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gridView.setAdapter(adapter);
                        }
                    });

                } else {
                    if (!exitFetched) {
                        loadExitData();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!exitFetched) {
            loadExitData();

        }

        // Attached again on every call; position i indexes appLinks, which matches the grid
        // because the adapter was built from the same lists.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String appLink = appLinks.get(i);
                Uri uri = Uri.parse(appLink);
                Intent goToGooglePlay = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    // ActivityNotFoundException means no installed app can open the link, and it
                    // is reported with a toast.
                    startActivity(goToGooglePlay);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /**
     * True only when an active network exists and is connected or connecting; refreshExitContent
     * uses it to skip a fetch that cannot succeed.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

	 /**
	  * Writes the current time in the dd-MM-yyyy HH:mm:ss pattern that refreshExitContent parses;
	  * changing one pattern without the other makes every parse fail, so the age falls to 0.
	  */
	 void saveExitTime() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String date = dateFormat.format(cal.getTime());
		prefs.setValue("time_of_get_app_EXIT", date);

	}

	/**
	 * Replaces the default back behaviour with a dialog, so the activity closes only through the
	 * dialog's buttons; tapping outside closes just the dialog.
	 */
	@Override
	public void onBackPressed() {
		final Dialog dialog = new Dialog(BackActivity.this, R.style.MyDialog);

		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.backdlg);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
		Button btn_no = (Button) dialog.findViewById(R.id.btn_no);

		final SmileRating smileRating = (SmileRating) dialog.findViewById(R.id.smile_rating);

		smileRating.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
			@Override
			public void onRatingSelected(int level, boolean reselected) {
				// Levels 4 and 5 open this app's store page by its package name; any other level
				// only shows a thank-you toast.
				if (level == 4 || level == 5) {
					//google play link
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent goToGooglePlay = new Intent(Intent.ACTION_VIEW, uri);

					try {
						startActivity(goToGooglePlay);
					}
					catch (ActivityNotFoundException e) {
						Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();

					}
				} else {
					Toast.makeText(BackActivity.this, "Thank you for given Review", Toast.LENGTH_SHORT).show();
				}
			}
		});


		// No returns to MainActivity and finishes this activity; yes only finishes it.
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();

				Intent main_intent = new Intent(BackActivity.this, MainActivity.class);
				startActivity(main_intent);
				finish();
			}
		});

		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.show();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// prefs and gridView must be assigned before refreshExitContent runs, because it reads
		// both.
		prefs = SharedPrefs.getInstance(BackActivity.this);
		confirmLayout = (LinearLayout) findViewById(R.id.llConfirmExit);
		if (getIntent().hasExtra("fromNotification")) {
		}
		gridView = findViewById(R.id.gvAppList);
        refreshExitContent();


	}
}
