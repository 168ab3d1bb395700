/*
 * Shows call rates for one country. onCreate builds a rate query from the saved username, the
 * configured rate server and the "countryName" extra, then runs RateFetchTask. The task downloads
 * the reply off the main thread and splits it into records. It fills three parallel lists and
 * hands them to RateAdapter for the list view, or shows the empty-list text if there is nothing to
 * show. Balance and registration state start from static values and are then updated by local
 * broadcasts, applied on the main thread through handler.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.talkworld.dialer.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class RateDetailsActivity extends Activity {
	private Handler handler;
	private SharedPreferences prefs;
	private String username = "";
	public String rateUrl = "";
	TextView countryNameView;
	/**
	 * Three parallel lists: index i in each belongs to the same record, and RateAdapter relies on
	 * this.
	 */
	ArrayList<String> countryNames = new ArrayList<>();
	ArrayList<String> countryCodes = new ArrayList<>();
	ArrayList<String> callRates = new ArrayList<>();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.rate_details_activity_new_update);

		prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		username = prefs.getString("username", "");
		// Created before setInfoText and setRegistrationStatus below, because both post through
		// it.
		handler = new Handler();

		setInfoText(ITelMobileDialerGUI.balance);
		setRegistrationStatus(SIPProvider.registered);

		// Registered here and removed in onDestroy, so broadcast updates only reach a live screen.
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		
		emptyListText = findViewById(R.id.emptyListText);
		emptyListText.setVisibility(View.GONE);
		
		ratesList = findViewById(R.id.rates_list);
		
		String countryName = getIntent().getStringExtra("countryName");
		
		countryNameView = findViewById(R.id.country_name);
		countryNameView.setText(countryName);
		// Names longer than 24 characters are shown at text size 18.
		if(countryName.length() > 24){
			countryNameView.setTextSize(18);
		}

		// Reserved characters are percent-encoded, so "United Kingdom" becomes "United%20Kingdom".
		countryName = Uri.encode(countryName);
		
		// The username is encoded as well. When no rateServer is saved, a built-in host is used.
		rateUrl = "http://" + prefs.getString("rateServer", "203.0.113.20") + "/dialer/api/checkRate.jsp" + "?username=" + Uri.encode(username) + "&country=" + countryName;
		System.out.println(rateUrl);
		new RateFetchTask().execute();
	}

	BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A bundle carrying both keys only updates the balance, because the checks are
			// else-if.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
					setInfoText(bundle.getString("com.elvalio.itelmobiledialer.message.update_balance"));
				} else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
					setRegistrationStatus(bundle.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	/**
	 * Posting lets callers on any thread update the view. The lookup runs on handler's thread,
	 * which is the main thread since handler was created in onCreate.
	 */
	public void setInfoText(String text) {
		handler.post(new Runnable() {
			public void run() {
				TextView textview = findViewById(R.id.info);
				textview.setText(text);
			}
		});
	}

	public void setRegistrationStatus(boolean status) {
		final int image = status ? R.drawable.active : R.drawable.inactive;
		handler.post(new Runnable() {
			public void run() {
				ImageView imageview = findViewById(R.id.registration_status);
				imageview.setBackgroundResource(image);
			}
		});
	}

	private ProgressDialog progressDialog;

	/**
	 * Checks for null and clears the field, so a second call does nothing.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void showProgress() {
		progressDialog = ProgressDialog.show(this, "", getString(R.string.waiting_for_rate), true);
		// Back can cancel the dialog. Cancelling only hides it; the fetch keeps running and
		// parseRates still runs when it finishes.
		progressDialog.setCancelable(true);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageIconBack:
			finish();
			break;
		}
	}
	
	
	class RateFetchTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected String doInBackground(Void... params) {

			String line;
			StringBuilder builder = null;

			try {
				if (rateUrl != null) {
					// Lines are joined with no separator, so record breaks must come from "</br>"
					// markers in the text. Any exception returns null, including a failed
					// connection or an HTTP error status, which makes getInputStream throw.
					HttpURLConnection urlConnection = (HttpURLConnection) new URL(rateUrl).openConnection();
					try {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(urlConnection.getInputStream()));
						builder = new StringBuilder();
						while ((line = reader.readLine()) != null) {
							Log.i("RateDetailsActivity", "line =" + line);

							builder.append(line);
						}
						reader.close();
					} finally {
						// Disconnect runs even when reading fails; the exception then reaches the
						// outer catch.
						urlConnection.disconnect();
					}
					if (builder != null)
						return builder.toString();
					return null;

				} else
					return null;

			} catch (Exception e) {
				Log.v("ERROR at doInBackground", e.getMessage(), e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			parseRates(result);
		}

		protected void parseRates(String response) {
			dismissProgress();
			// null covers every failure in doInBackground. An empty body is treated the same way.
			if (response == null || response.length() == 0) {
				emptyListText.setVisibility(View.VISIBLE);
				return;
			}

			Log.i("RateDetailsActivity", "response = " + response);

			// The expected reply is records separated by "</br>", each in the form
			// "code,name,rate". For example, "44,United Kingdom,0.05</br>1,Canada,0.01" gives two
			// rows.
			String[] rateList = response.split("</br>");
			String[] rateStr = null;

			try {

				for (String str : rateList) {
					Log.i("RateDetailsActivity", "str = " + str);
					rateStr = str.split(",");

					// rateStr[2] is read first, so a record with fewer than three fields throws
					// before adding anything, and the lists stay aligned. Records parsed before it
					// are kept.
					callRates.add(rateStr[2]);
					countryNames.add(rateStr[1]);
					countryCodes.add(rateStr[0]);

				}
			} catch (Exception e) {
				System.out.println("xcption At response processing " + e.toString());
				emptyListText.setVisibility(View.VISIBLE);
			}

			// Rows are shown whenever at least one record parsed, even if a later record failed.
			if (callRates.size() == 0) {
				emptyListText.setVisibility(View.VISIBLE);
			} else {
				ratesList.setAdapter(new RateAdapter(countryNames, countryCodes, callRates));
			}
		}

	}
	
	private static class RateViewHolder {
		public TextView countryNameView;
		public TextView countryCodeView;
		public TextView callRateView;
	}

	private class RateAdapter extends BaseAdapter {
		private String[] countryNames;
		private String[] countryCodes;
		private String[] callRates;

		/**
		 * Copies the lists into arrays sized from countryNamesList, so the other two lists must be
		 * at least that long.
		 */
		public RateAdapter(ArrayList<String> countryNamesList, ArrayList<String> countryCodesList, ArrayList<String> callRatesList) {
			countryNames = new String[countryNamesList.size()];
			countryCodes = new String[countryCodesList.size()];
			callRates = new String[callRatesList.size()];
			for (int i = 0; i < countryNamesList.size(); i++) {
				countryNames[i] = countryNamesList.get(i);
				countryCodes[i] = countryCodesList.get(i);
				callRates[i] = callRatesList.get(i);
			}
		}

		public int getCount() {
			return countryNames.length;
		}

		public Object getItem(int position) {
			return getCountryName(position);
		}

		public String getCountryName(int position) {
			return countryNames[position];
		}

		/**
		 * The row's position doubles as its id.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holder recycling: a new row is inflated and its three text views are cached in its tag.
		 * A recycled row reuses the cached views and only gets new text.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			View v = convertView;
			RateViewHolder holder;
			if (v == null) {
				
				v = getLayoutInflater().inflate(R.layout.rate_country_row_smart, null);
				
				holder = new RateViewHolder();
				holder.countryNameView = v.findViewById(R.id.country_name);
				holder.countryCodeView = v.findViewById(R.id.country_code);
				holder.callRateView = v.findViewById(R.id.call_rate);
				
				v.setTag(holder);
			} else {
				holder = (RateViewHolder) v.getTag();
			}

			holder.countryNameView.setText(countryNames[position]);
			holder.countryCodeView.setText(countryCodes[position]);
			holder.callRateView.setText(callRates[position]);
			
			return v;
		}

	}
	
	private ListView ratesList;
	private TextView emptyListText = null;
		
}
