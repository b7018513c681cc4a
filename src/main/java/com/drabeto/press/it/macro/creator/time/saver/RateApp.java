package com.drabeto.press.it.macro.creator.time.saver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class RateApp extends Activity
{
	private MainApplication mainApplication;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mainApplication = (MainApplication) getApplication();

		setContentView(R.layout.rate);

		final RatingBar ratingBar = (RatingBar) findViewById(R.id.rating);

		Button buttonSubmit = (Button) findViewById(R.id.submit_button);

		// Set before any click, so the caller receives RESULT_OK on every exit path, including the
		// back button.
		setResult(RESULT_OK);

		buttonSubmit.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// For example, 4.0 or 4.5 opens the dialog, while 3.5 takes the toast branch.
				if (ratingBar.getRating() >= 4)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(
							RateApp.this);
					builder.setTitle(R.string.thank_you);
					builder.setMessage(R.string.we_would_appreciate_rating);

					builder.setPositiveButton("Go",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();

									if (mainApplication.IS_AMAZON_VERSION)
									{
										// Both store links are built from the running package
										// name, so they point at whichever package is installed.
										Intent intent = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse("http://www.amazon.com/gp/mas/dl/android?p="
																+ getApplicationContext()
																		.getPackageName()));
										
										Toast.makeText(RateApp.this, "Thanks! Please click on \"Reviews\" and \"Create your own review\".", Toast.LENGTH_LONG).show();
										
										startActivity(intent);
									}

									else
									{

										Intent intent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("market://details?id="
														+ getApplicationContext()
																.getPackageName()));
										startActivity(intent);
									}

									finish();
								}
							});

					builder.setNegativeButton("No Thanks",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();

									finish();
								}
							});

					AlertDialog alert = builder.create();
					alert.show();
				}

				else
				{
					Toast.makeText(getApplicationContext(),
							R.string.thank_you_for_your_rating,
							Toast.LENGTH_SHORT).show();

					finish();
				}

			}
		});
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
