/*
 * Runs a four-button emergency screen. The top pair call or text one number that is fetched from
 * the server once and then cached in shared preferences. The bottom pair call or text numbers the
 * user picked from the system contacts. Emergency entries are kept in preferences as "name,number"
 * strings, seeded from a resource array on the first view and read back by getPhoneNr; a picked
 * contact is written back in onActivityResult under the name held in clickedEmergencyName. Calls
 * open the dialer and texts open the SMS app, both prefilled, so the user still confirms each one.
 */
package com.brasadex.elliscar.ui.emergency;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.EmergencyNumbersReq;
import com.brasadex.elliscar.api.EmergencyNumbersRes;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.preferences.Emergency;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.HashSet;
import java.util.Set;

public class EmergencyContactsFragment extends BaseEmergencyFragment {

	/**
	 * Set just before the contact picker opens and read in onActivityResult to choose which
	 * emergency entry the picked number is saved under.
	 */
	String							clickedEmergencyName			= "";

	private static final int						RESULT_PICK_CONTACT				= 85;
	public static final String	TAG														= "EmergencyContactsFragment";

	/**
	 * Request codes passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	static final int						READ_CONTACTS					= 120;

	static final int						ACCESS_FINE_LOCATION				= 183;
	Set<String>									emergencies;
	String[]										emergencyArray;
	/**
	 * Stays false until a permission check in a click handler or a grant result sets it; while it
	 * is false, getContactName returns numbers unchanged, so list labels show raw numbers.
	 */
	boolean											hasContactPermission;
	private FusedLocationProviderClient			mFusedLocationClient;
	Bundle										savedInstance;

	@SuppressLint("MissingPermission")
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
		topLeftButton.setText(R.string.call_office);
		topLeftButton.setTypeface(getTypeFace());
		topRightButton.setText(R.string.text_office);
		topRightButton.setTypeface(getTypeFace());
		botLeftButton.setText(R.string.call_friends);
		botLeftButton.setTypeface(getTypeFace());
		botRightButton.setText(R.string.text_friends);
		botRightButton.setTypeface(getTypeFace());
		// Each item must have the form "name,number"; the bottom buttons read the names at fixed
		// indices of this array, so its order matters.
		emergencyArray = getResources().getStringArray(R.array.emergencies_array);
		// Seeding runs only while nothing is saved, so numbers the user picked later are not
		// overwritten on the next view.
		if (SharedPreferencesUtils.getSavedEmergencies() == null)
		{
			emergencies = new HashSet<>();
			LogUtils.LOGE(TAG, "SP NULL");

			//Manual parsing of the emergency contacts
			for (int i = 0; i < emergencyArray.length; i++)
			{
				// split(",")[1] throws for an item with no comma, so every array item needs one.
				SharedPreferencesUtils.setEmergency(new Emergency(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1]));
			}
		}
	}

	@OnClick(R.id.textView1) void onTopLeftButtonClick()
	{
		// The number is cached after the first successful fetch, so only the first click, or a
		// click after a failed fetch, sends a request.
		String phoneNr = SharedPreferencesUtils.getStringPrefs("phone_emergency_nr", null);
		if (phoneNr == null)
		{
			addRequest(new EmergencyNumbersReq(getSession().getUserID(), getSession().getPassword(),
				new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response) {
					LogUtils.LOGD(EmergencyContactsFragment.class.getSimpleName(), response);
					// Gson maps the JSON body onto EmergencyNumbersRes; all numbers are cached at
					// once, so the text button later finds its number without another request.
					EmergencyNumbersRes emergencyNumbersRes = new Gson().fromJson(response, EmergencyNumbersRes.class);
					LogUtils.LOGD(EmergencyContactsFragment.class.getSimpleName(), emergencyNumbersRes.getPhoneEmergencyNumber() + " " +
						emergencyNumbersRes.getSmsEmergencyNumber());
					SharedPreferencesUtils.updateStringPrefs("phone_emergency_nr", emergencyNumbersRes.getPhoneEmergencyNumber());
					SharedPreferencesUtils.updateStringPrefs("sms_emergency_nr", emergencyNumbersRes.getSmsEmergencyNumber());
					SharedPreferencesUtils.updateStringPrefs("phone_assistance_nr", emergencyNumbersRes.getPhoneAssistanceNumber());
					// Dials the freshly parsed number rather than reading it back from
					// preferences.
					startCall(emergencyNumbersRes.getPhoneEmergencyNumber());
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// No call starts, so the driver is told; the next click tries the request
					// again.
					LogUtils.LOGD(TAG, error.toString());
					showNumbersUnavailable();
				}
			}));
		}
		else
		{
			startCall(phoneNr);
		}
	}

	@OnClick(R.id.textView2) void onTopRightButtonClick()
	{
		LogUtils.LOGD(EmergencyContactsFragment.class.getSimpleName(), "Clicked");
		// Same cache-then-fetch flow as the call button, keyed on the SMS number, and ending in a
		// prefilled text instead of a call.
		String phoneNr = SharedPreferencesUtils.getStringPrefs("sms_emergency_nr", null);
		if (phoneNr == null)
		{
			addRequest(new EmergencyNumbersReq(getSession().getUserID(), getSession().getPassword(),
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						LogUtils.LOGD(EmergencyContactsFragment.class.getSimpleName(), response);
						EmergencyNumbersRes emergencyNumbersRes = new Gson().fromJson(response, EmergencyNumbersRes.class);
						LogUtils.LOGD(EmergencyContactsFragment.class.getSimpleName(), emergencyNumbersRes.getPhoneEmergencyNumber() + " " +
							emergencyNumbersRes.getSmsEmergencyNumber());
						SharedPreferencesUtils.updateStringPrefs("phone_emergency_nr", emergencyNumbersRes.getPhoneEmergencyNumber());
						SharedPreferencesUtils.updateStringPrefs("sms_emergency_nr", emergencyNumbersRes.getSmsEmergencyNumber());
						sendMessage(emergencyNumbersRes.getSmsEmergencyNumber());
					}
				}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					showNumbersUnavailable();
				}
			}));
		}
		else
		{
			sendMessage(phoneNr);
		}
	}

	@OnClick(R.id.textView3) void onBotLeftButtonClick()
	{
		// Looks up the stored number for the name in the first field of array item 4; null means
		// no saved entry has that name, and the click then does nothing.
		String nr = getPhoneNr(emergencyArray[4].split(",")[0]);

		if (nr != null)
		{
			// A single space marks an entry with no number chosen yet; that case offers to pick
			// one from the contacts instead.
			if (!nr.equals(" "))
			{
				//Request again the permissions
				if (ContextCompat.checkSelfPermission(getContext(),
					android.Manifest.permission.READ_CONTACTS)
					!= PackageManager.PERMISSION_GRANTED)
				{
					hasContactPermission = false;
					// When Android advises a rationale, an explanation dialog comes first and its
					// OK button makes the request. Either way this click ends here, and a grant
					// only sets the flag, so the user has to tap again to continue.
					if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
						Manifest.permission.READ_CONTACTS))
					{

						//Show an explanation to the user *asynchronously* -- don't block
						//this thread waiting for the user's response! After the user
						//sees the explanation, try again to request the permission.
						showExplanation(getResources().getString(R.string.permission_needed),
							getResources().getString(R.string.contactPermission),
							Manifest.permission.READ_CONTACTS, READ_CONTACTS);

					}
					else
					{

						//No explanation needed, we can request the permission.
						requestPermission(android.Manifest.permission.READ_CONTACTS,
							READ_CONTACTS);
					}
				}
				else
				{
					// Permission has already been granted
					LogUtils.LOGE(TAG, "Permission Granted");
					hasContactPermission = true;
					// Type 1 makes the list dialog start a call for the number the user taps.
					showAlertDialogButtonClicked(getView(), savedInstance, emergencyArray[4].split(",")[0], nr, 1);
				}

			}
			else
			{
				// The dialog's OK image is given a new handler: it checks contact permission and,
				// once that is granted, opens the picker.
				InfoAlertDialog dialog = new InfoAlertDialog(getActivity(), getResources().getString(R.string.emergency_add_nr_dialog_title),
					getResources().getString(R.string.emergency_add_nr_dialog_desc), true);

				dialog.findViewById(R.id.okButtonImage).setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						if (ContextCompat.checkSelfPermission(getActivity(),
							android.Manifest.permission.READ_CONTACTS)
							!= PackageManager.PERMISSION_GRANTED)
						{
							hasContactPermission = false;
							if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
								Manifest.permission.READ_CONTACTS))
							{

								//Show an explanation to the user *asynchronously* -- don't block
								//this thread waiting for the user's response! After the user
								//sees the explanation, try again to request the permission.
								showExplanation(getResources().getString(R.string.permission_needed),
									getResources().getString(R.string.contactPermission),
									Manifest.permission.READ_CONTACTS, READ_CONTACTS);

							}
							else
							{

								//No explanation needed, we can request the permission.
								requestPermission(android.Manifest.permission.READ_CONTACTS,
									READ_CONTACTS);
							}
						}
						else
						{
							// Must be set before openContacts, because onActivityResult reads it
							// when the picker returns.
							clickedEmergencyName = getResources().getString(R.string.emergency_contact_friends_family);
							openContacts();
							dialog.dismiss();
						}
					}
				});
			}
		}
	}

	@OnClick(R.id.textView4) void onBotRightButtonClick()
	{
		// Uses array item 6 and goes straight to showAlertDialogButtonClicked with type 2, which
		// texts every stored number at once instead of showing a list.
		String nr = getPhoneNr(emergencyArray[6].split(",")[0]);
		if (nr != null)
		{
			if (!nr.equals(" "))
			{
				LogUtils.LOGE(TAG, nr);
				showAlertDialogButtonClicked(getView(), savedInstance, emergencyArray[6].split(",")[0], nr, 2);
			}
			else
			{
				InfoAlertDialog dialog = new InfoAlertDialog(getActivity(), getResources().getString(R.string.emergency_add_nr_dialog_title),
					getResources().getString(R.string.emergency_add_nr_dialog_desc), true);

				dialog.findViewById(R.id.okButtonImage).setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						if (ContextCompat.checkSelfPermission(getActivity(),
							android.Manifest.permission.READ_CONTACTS)
							!= PackageManager.PERMISSION_GRANTED)
						{
							hasContactPermission = false;
							if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
								Manifest.permission.READ_CONTACTS))
							{

								//Show an explanation to the user *asynchronously* -- don't block
								//this thread waiting for the user's response! After the user
								//sees the explanation, try again to request the permission.
								showExplanation(getResources().getString(R.string.permission_needed),
									getResources().getString(R.string.contactPermission),
									Manifest.permission.READ_CONTACTS, READ_CONTACTS);

							}
							else
							{

								//No explanation needed, we can request the permission.
								requestPermission(android.Manifest.permission.READ_CONTACTS,
									READ_CONTACTS);
							}
						}
						else
						{
							clickedEmergencyName = getResources().getString(R.string.emergency_sms_friends_family);
							openContacts();
							dialog.dismiss();
						}
					}
				});
			}
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		super.onActivityResult(reqCode, resultCode, data);
		// contactPicked returns null on any failure, for example when the picker returns no data,
		// and then nothing is stored.
		String nr = contactPicked(data);
		if (nr != null)
		{
			// Keeps only the part before the first comma or semicolon, so "555,123" is stored as
			// "555" and cannot break the "name,number" entry or the ";"-separated number list.
			nr = nr.split("[,;]")[0]; // ',' and ';' are the storage separators
			LogUtils.LOGE(TAG + "AR", clickedEmergencyName + nr);
			SharedPreferencesUtils.setEmergency(new Emergency(clickedEmergencyName, nr));
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		LogUtils.LOGE(TAG, "hasContactPermission");
		// Each branch only records the outcome in a flag; the action that triggered the request
		// does not resume.
		switch (requestCode)
		{
			case READ_CONTACTS:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					LogUtils.LOGE(TAG, "Permission Granted!");
					hasContactPermission = true;
				}
				else
				{
					LogUtils.LOGE(TAG, "Permission Denied!");
					hasContactPermission = false;
				}
			}
			break;
			case ACCESS_FINE_LOCATION:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					LogUtils.LOGE(TAG, "Permission Granted!");
					hasLocationPermission = true;
				}
				else
				{
					LogUtils.LOGE(TAG, "Permission Denied!");
					hasLocationPermission = false;
				}
			}
		}
	}

	/**
	 * Set only by onRequestPermissionsResult for the ACCESS_FINE_LOCATION code.
	 */
	boolean hasLocationPermission = false;

	/**
	 * Shows a non-blocking dialog and requests the permission only when the user presses OK; if
	 * the dialog is cancelled, no request is made.
	 */
	private void showExplanation(String title,
		String message,
		final String permission,
		final int permissionRequestCode)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override public void onClick(DialogInterface dialog, int id)
				{
					requestPermission(permission, permissionRequestCode);
				}
			});
		builder.create().show();
	}

	private void requestPermission(String permissionName, int permissionRequestCode)
	{
		// The fragment's own requestPermissions is called, so the result comes to this fragment's
		// onRequestPermissionsResult.
		requestPermissions(new String[] { android.Manifest.permission.READ_CONTACTS },
			permissionRequestCode);
	}


	/**
	 * Returns the part after the first comma of the first saved string whose name matches exactly.
	 * For example, "Friends,111;222" searched as "Friends" yields "111;222". Returns null when
	 * nothing matches.
	 */
	private String getPhoneNr(String emergencyName)
	{
		Set<String> emergencies = SharedPreferencesUtils.getSavedEmergencies();
		if (emergencies != null)
		{
			for (String emergency : emergencies)
			{
				String name = emergency.split(",")[0];
				if (name.equals(emergencyName))
				{
					if (emergency.split(",")[1] != null)
					{
						return emergency.split(",")[1];
					}
				}
			}
		}
		return null;
	}


	private void openContacts()
	{
		// Picking from Phone.CONTENT_URI returns a URI for a single phone-number row, which
		// contactPicked then queries.
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(pickContactIntent, RESULT_PICK_CONTACT);
	}

	/**
	 * Reads the NUMBER column of the first row behind the picked URI. A null intent, an empty
	 * cursor or a missing column throws, which is caught and gives null; finally closes the cursor
	 * on every path.
	 */
	private String contactPicked(Intent data)
	{
		Cursor cursor = null;
		try
		{
			Uri uri = data.getData();
			cursor = getContext().getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			return cursor.getString(phoneIndex);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Splits nr on ';' into single numbers. Type 1 shows a list that dials the tapped number; type
	 * 2 skips the dialog and texts all the numbers together; any other type does nothing.
	 */
	public void showAlertDialogButtonClicked(View view, Bundle savedInstanceState, String title, final String nr, final int type)
	{
		// setup the alert builder
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(title);

		// add a list
		final String[] nrList = nr.split(";");

		String[] nameList = new String[nrList.length];
		for (int x = 0; x < nrList.length; x++)
		{
			// Falls back to the raw number when no contact name is found, so each label stays
			// aligned by index with nrList. For example, "111;222" where only 111 is a saved
			// contact gives that contact's name and "222".
			String str = getContactName(nrList[x], getContext());
			LogUtils.LOGE(TAG,nrList[x]);
			if (str != null)
			{
				nameList[x] = str;
			}
			else
			{
				nameList[x] = nrList[x];
			}
		}
		if (type == 1)
		{
			builder.setItems(nameList, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (type == 1)
					{
						startCall(nrList[which]);
					}

				}
			});

			// The Start call button appears only for a single number, where nr as a whole equals
			// nrList[0].
			if (nrList.length == 1)
			{
				builder.setPositiveButton(R.string.start_call, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						if (type == 1)
						{
							startCall(nr);
						}
					}
				});
			}
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					//Do nothing
				}
			});

			// create and show the alert dialog
			builder.create().show();

		}
		else if (type == 2)
		{

			// makeNrReadyForSMS turns ["111","222"] into "111, 222", so one message goes to every
			// number.
			sendMessage(makeNrReadyForSMS(nrList));
		}

	}

	private void startCall(String nr)
	{
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
		// no call permission is needed.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + nr));
		startActivity(callIntent);
	}

	private void sendMessage(String nr)
	{
		//SMS SENDING

		Double locationLatitude = null;
		Double locationLongitude = null;

		// The location comes from a static field on BaseBeaconService, so it is only as recent as
		// that field and may be null; then the message has no map link.
		if (BaseBeaconService.lastKnownLocation != null )
		{
			LogUtils.LOGE(TAG, BaseBeaconService.lastKnownLocation.toString());
			locationLatitude = BaseBeaconService.lastKnownLocation.getLatitude();
			locationLongitude = BaseBeaconService.lastKnownLocation.getLongitude();

		}
		else if (BaseBeaconService.lastKnownLocation != null)
		{
				LogUtils.LOGE(TAG, BaseBeaconService.lastKnownLocation.toString());
				locationLongitude = BaseBeaconService.lastKnownLocation.getLongitude();
				locationLatitude = BaseBeaconService.lastKnownLocation.getLatitude();

		}

		//If location is found then attach location to the text message
		String smsMessage;
		if (locationLatitude != null && locationLongitude != null)
		{
			// With a location, the text embeds a Google Maps search link built as
			// query=latitude,longitude, for example query=52.1,4.3, between the name and the
			// closing part.
			smsMessage = getResources().getString(R.string.AccidentMessagePart1) + " " +
				getSession().getFirstName() + " " + getSession().getLastName() + " " +
				getResources().getString(R.string.AccidentMessagePart2) + " " +
				"https://www.google.com/maps/search/?api=1&query=" + locationLatitude +
				"," + locationLongitude + " " +
				getResources().getString(R.string.AccidentMessagePart3);

		}
		else
		{
			smsMessage = getResources().getString(R.string.AccidentMessagePart1) + " " +
				getSession().getFirstName() + " " + getSession().getLastName() + " " +
				getResources().getString(R.string.AccidentMessagePart3);
		}

		LogUtils.LOGE(TAG,nr + smsMessage);
		// ACTION_VIEW with an sms: URI opens the messaging app with sms_body as the draft; the
		// user still has to send it.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", nr, null));
		smsIntent.putExtra("sms_body", smsMessage);
		startActivity(smsIntent);
	}

	//Returns the Name of the contact if it is present in the system contact list
	public String getContactName(final String phoneNumber, Context context)
	{
		// Without permission the number itself is returned; with permission, a PhoneLookup query
		// returns the first match's display name, or null if no contact has that number.
		if (hasContactPermission)
		{


			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

			String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

			String contactName = null;
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					contactName = cursor.getString(0);
				}
				cursor.close();
			}

			return contactName;
		}
		else
		{
			return phoneNumber;
		}
	}

	/**
	 * Joins the numbers with ", " and leaves no trailing separator; a one-element list comes back
	 * unchanged.
	 */
	private String makeNrReadyForSMS(String[] nrList)
	{
		String finalNr = "";
		for (int i = 0; i < nrList.length; i++)
		{
			finalNr += nrList[i];
			if (i < nrList.length - 1)
			{
				finalNr += ", ";
			}
		}
		return finalNr;
	}

	private static final String FONTS_FOLDER = "fonts/";

	/**
	 * Loads the first font listed in R.array.fonts from the assets fonts folder. It runs once for
	 * each button in onViewCreated, and createFromAsset throws if the file is missing.
	 */
	private Typeface getTypeFace()
	{
		String[] fonts = getActivity().getResources().getStringArray(R.array.fonts);
		return Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + fonts[0]);
	}
}
