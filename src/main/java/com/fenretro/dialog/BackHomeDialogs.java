/*
 * Static factories for the app's dialogs, all starting from getDefaultBackHomeBuilder, which
 * colors the title and divider red. Methods that return a Builder let the caller add buttons or
 * change settings before showing; the others call create and hand back a ready AlertDialog. Wait
 * dialogs put the dialog_wait layout under a loading title and cannot be cancelled. The generic
 * info dialogs add an "Ok" button that dismisses them, and the HTML variants pass text through
 * Html.fromHtml or a WebView.
 */
package com.fenretro.dialog;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenretro.R;

public class BackHomeDialogs {

	/**
	 * Customize the BackHomeDialogBuilder.
	 * Apply the default value for divider and title.
	 * @param context
	 * @return
	 */
	private static BackHomeDialogBuilder getDefaultBackHomeBuilder(Context context) {
		// Both colors are set here so every factory below shares them; a factory can still
		// override them afterwards, as getNotifyActivateWifiTips does.
		return new BackHomeDialogBuilder(context).setTitleColor(context.getResources().getColor(R.color.red_backhome)).setDividerColor(context.getResources().getColor(R.color.red_backhome));

	}

	private static AlertDialog getWaitAlertDialog(Context context) {

		return getWaitAlertDialog(context, context.getString(R.string.txt_loading));
	}

	private static Builder getWaitAlertDialogBuilder(Context context) {

		return getWaitAlertDialogBuilder(context, context.getString(R.string.txt_loading));

	}

	/**
	 * setCancelable(false) stops the back key and outside taps from closing the dialog, so the
	 * caller must dismiss it when loading ends. It is a base Builder method, so it also narrows
	 * the returned type to Builder.
	 */
	private static Builder getWaitAlertDialogBuilder(Context context, String title) {

		return getDefaultBackHomeBuilder(context)
				.setTitle(title)
				.setCustomView(R.layout.dialog_wait, context)
				.setCancelable(false);


	}


	private static AlertDialog getWaitAlertDialog(Context context, String title) {


		return getWaitAlertDialogBuilder(context, title).create();
	}


	public static AlertDialog getMainActivityWaitAlertDialog(Context context) {

		return getWaitAlertDialog(context);
	}

	/**
	 * Returns the builder rather than a dialog, so the caller creates and shows it.
	 */
	public static Builder getBeNotifiedWaitAlertDialog(Context context) {

		return getWaitAlertDialogBuilder(context, context.getString(R.string.txt_loading_contacts_synchronization));

	}

	public static AlertDialog getMainPhoneNumberDialog(Context context, View customView) {

		return 	getDefaultBackHomeBuilder(context)
				.setTitle(context.getString(R.string.title_phonenumber_dialog))
				.setCustomView(customView)
				.create();
	}


	/**
	 * With blackFont true, the message is wrapped in a font tag before parsing. With false, the
	 * title and divider are recolored light green after the red defaults, replacing them.
	 */
	public static Builder getNotifyActivateWifiTips(Context context, View customView, boolean blackFont) {

		String message = context.getString(R.string.gps_improved_with_wifi);
		if (blackFont) message = "<font color=\"000000\">" + message + "</font>";


		BackHomeDialogBuilder alertDialogBuilder = getDefaultBackHomeBuilder(context)
				.setTitle(context.getString(R.string.gps_improved_with_wifi_title))
				.setCustomView(customView)
				.setMessage(Html.fromHtml(message));
		if (!blackFont) {
			alertDialogBuilder.setTitleColor(context.getResources().getColor(R.color.light_green));
			alertDialogBuilder.setDividerColor(context.getResources().getColor(R.color.light_green));
		}

		return alertDialogBuilder;
	}


	public static Builder getCheckValidAddressAlertToUser(Context context, View customView) {


		String message = context.getString(R.string.check_valid_address);


		BackHomeDialogBuilder alertDialogBuilder = getDefaultBackHomeBuilder(context)
				.setTitle(context.getString(R.string.check_valid_address_title))
				.setCustomView(customView)
				.setMessage(Html.fromHtml(message));

		return alertDialogBuilder;
	}




	/**
	 * Reassigning message changes only this local copy; the caller's string is untouched.
	 */
	public static Builder getGpsActivationNeed(Context context, String message, boolean blackFont) {
		if (blackFont) message = "<font color=\"000000\">" + message + "</font>";


		return getDefaultBackHomeBuilder(context)
				.setTitle(context.getString(R.string.GPS_activation_dialog_title))
				.setMessage(Html.fromHtml(message));

	}



	/**
	 * Delegates with blackFont set to true, so the message is always wrapped in the font tag.
	 */
	public static Builder getGpsActivationNeed(Context context, String message) {

		return getGpsActivationNeed(context, message, true);

	}


	/**
	 * No contacts with application BeNotified
	 * @param context
	 */
	public static Builder getBeNotifiedNoContactsHaveAppli(Context context) {



		// Cancelable is turned off, so the "Ok" button added by the WebView builder is the only
		// way to close this dialog.
		return getGenericHtmlWebViewAlertDialogBuilder(context, context.getString(R.string.no_contact_title), context.getString(R.string.text_empty_be_notified), true)
				.setCancelable(false);



	}


	/**
	 * Error when BackHome cannot be launched
	 * 
	 * @param context
	 * @param message
	 */
	public static Builder getMainErrorLaunchingBackHome(Context context, String message) {
		// The system alert icon is set through setIcon(int), so no padding is added around it.
		return getDefaultBackHomeBuilder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Error launching Backhome")

				.setMessage(message);
	}


	/**
	 * Delete the current travel if we stop it globally
	 * 
	 * @param context
	 */
	public static Builder getTravelStatusStopTravel(Context context) {


		return getDefaultBackHomeBuilder(context)
				.setTitle(context.getString(R.string.title_delete_travel))
				.setMessage(context.getString(R.string.content_delete_travel));


	}




	public static Builder getSettingsParametersContactUs(Context context, ArrayAdapter<String> arrayAdapter, OnItemClickListener onItemClickListener) {

		// The caller supplies the adapter and the click listener, and the list lives inside the
		// custom view. Nothing here dismisses the dialog when an item is clicked.
		View alertView = View.inflate(context, R.layout.dialog_contact_us, null);
		ListView listContactUs = (ListView) alertView.findViewById(R.id.list_choice_contact_us);
		listContactUs.setAdapter(arrayAdapter);

		listContactUs.setOnItemClickListener(onItemClickListener);

		BackHomeDialogBuilder builder = getDefaultBackHomeBuilder(context);
		builder.setTitleCentered();
		builder.setTitle(context.getString(R.string.do_you_want_to));
		builder.setCustomView(alertView);

		return builder;
	}








	public static Builder getGenericHtmlWebViewAlertDialogBuilder(Context context, String title, String htmlText, boolean showInfoAlertIcon) {

		View viewContainer = View.inflate(context, R.layout.alert_info_webview_container, null);
		// The WebView is created in code and added to layout_webview_alert, with its vertical
		// scrollbar hidden.
		WebView view = new WebView(context);

		view.setVerticalScrollBarEnabled(false);

		LinearLayout mLayout = (LinearLayout) viewContainer.findViewById(R.id.layout_webview_alert);

		mLayout.addView(view);
		// loadDataWithBaseURL takes htmlText as it is, so a '#' or '%' in it is shown as written.
		view.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);

		// Closes the dialog on "Ok"; the other generic factories build the same kind of listener.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}         
		};



		// When the info icon is shown, it gets 9 pixels of padding on each side. With false the id
		// is 0, and the icon view keeps its layout state.
		Builder resultBuilder = getDefaultBackHomeBuilder(context)
				.setTitle(title)
				.setIcon(showInfoAlertIcon ? R.drawable.ic_info_dialog : 0, 9)
				.setCustomView(viewContainer)
				.setPositiveButton("Ok", dialogClickListener);

		return resultBuilder;

	}

	public static AlertDialog getGenericHtmlWebViewAlertDialog(Context context, String title, String htmlText, boolean showInfoAlertIcon) {
		return getGenericHtmlWebViewAlertDialogBuilder(context, title, htmlText, showInfoAlertIcon).create(); 
	}





	/**
	 * Uses the localized information string as the title and shows the info icon.
	 */
	public static AlertDialog getGenericAlertDialogInfo(Context context, String message) {

		return getGenericAlertDialog(context, context.getString(R.string.information), message);
	}

	/**
	 * Resolves both resource ids to strings, then follows the same path as the String overload.
	 */
	public static AlertDialog getGenericAlertDialog(Context context, int title, int message) {

		return getGenericAlertDialog(context, context.getString(title), context.getString(message));
	}

	public static AlertDialog getGenericAlertDialog(Context context, String title, String message) {

		return getGenericAlertDialog(context, title, message, true);
	}

	public static Builder getGenericAlertDialogBuilder(Context context, String title, String message, boolean showIcon) {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}         
		};

		// The chain ends in a base Builder because setPositiveButton belongs to
		// AlertDialog.Builder, so no BackHomeDialogBuilder setter can follow it.
		return getDefaultBackHomeBuilder(context).setTitle(title).setIcon(showIcon ? R.drawable.ic_info_dialog : 0, 9).setMessage(message).setPositiveButton("Ok", dialogClickListener);
	}


	public static AlertDialog getGenericAlertDialog(Context context, String title, String message, boolean showIcon) {

		return getGenericAlertDialogBuilder(context, title, message, showIcon).create();
	}



	/**
	 * Same as getGenericAlertDialog, except the message goes through Html.fromHtml, so markup in
	 * it is rendered rather than shown as text.
	 */
	public static AlertDialog getGenericHtmlAlertDialog(Context context, String title, String message, boolean showIcon) {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}         
		};

		return getDefaultBackHomeBuilder(context)
				.setTitle(title)
				.setIcon(showIcon ? R.drawable.ic_info_dialog : 0, 9)
				.setMessage(Html.fromHtml(message))
				.setPositiveButton("Ok", dialogClickListener)
				.create();
	}


}
