/*
 * Exercises the SDK tile of MedicineActivity: its menu, the members' pages with the office map,
 * the advisor search by postcode or location, saving and calling an advisor, and the travel
 * insurance wizard. Network replies come from StubServer, started once for the class, and place
 * lookups go through App.FixedGeocoder, so the names and addresses asserted are those of that
 * data. Each test starts a fresh activity through openSdkEntry. The wizard tests then move through
 * the pages with the step, openSection, edit and weiter helpers, and they wait for server replies
 * by polling the main looper.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.views.ArticleView;
import com.jalreza.android.medicine_036.views.sdk.AuslandsKranken;
import com.jalreza.android.medicine_036.views.sdk.BeratersucheView;
import com.jalreza.android.medicine_036.views.sdk.FurMitgliederConcreteView;
import com.jalreza.android.medicine_036.views.sdk.FurMitgliederView;
import com.jalreza.android.medicine_036.views.sdk.SdkMapView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.FixedGeocoder.class)
public class SdkTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs once before all tests on StubServer.PORT and is not stopped here, so every test in
		// the class shares the server and its mail folder.
		StubServer.start(StubServer.PORT);
	}

	private static String text(MedicineActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ListView list(MedicineActivity activity) {
		return (ListView) activity.findViewById(R.id.listViewTests);
	}

	/**
	 * Starts a new activity on every call, opens tile 11 and clicks the menu row at position, so
	 * each test begins from the same state.
	 */
	private static MedicineActivity openSdkEntry(int position) {
		MedicineActivity activity = App.start();
		App.openTile(activity, 11);
		App.clickRow(list(activity), position);
		return activity;
	}

	/**
	 * The postcode is written into the field first, because clicking addBtnSearch searches with
	 * the field's current text.
	 */
	private static void searchPlz(MedicineActivity activity, String plz) {
		((EditText) activity.findViewById(R.id.inputTextPLZ)).setText(plz);
		App.click(activity, R.id.addBtnSearch);
	}

	/**
	 * Polls up to 100 times at 50 ms intervals, about 5 s, running the main looper each time so
	 * that replies from the server thread are delivered. It returns without failing when the time
	 * runs out, so the caller has to check the screen itself.
	 */
	private static void waitFor(MedicineActivity activity, Class<?> screen) throws InterruptedException {
		for (int i = 0; i < 100 && !screen.isInstance(activity.getMiddleView()); i++) {
			Thread.sleep(50);
			App.idle();
		}
	}

	@Test
	public void sdkMenuOpensItsFourEntries() {
		// Menu positions 0 to 3 must open these classes in this order; each position is opened in
		// its own new activity.
		Class<?>[] screens = { BeratersucheView.class, ArticleView.class, FurMitgliederView.class, AuslandsKranken.class };
		for (int i = 0; i < screens.length; i++) {
			MedicineActivity activity = openSdkEntry(i);
			assertEquals(screens[i], activity.getMiddleView().getClass());
		}
		// Back from Für Interessierte shows the SDK menu again.
		MedicineActivity article = openSdkEntry(1);
		App.topBack(article);
		assertTrue(article.getMiddleView() instanceof SDKView);
		MedicineActivity activity = App.start();
		App.openTile(activity, 11);
		assertEquals(4, list(activity).getAdapter().getCount());
		App.topBack(activity);
		assertTrue(activity.getMiddleView() instanceof MainMenuView);
	}

	@Test
	public void membersPagesOpenAndTheOfficesShowOnTheMap() {
		MedicineActivity activity = openSdkEntry(2);
		// Each of the six members' rows opens a concrete page, and topBack returns to the list
		// before the next row is clicked.
		for (int page = 0; page < 6; page++) {
			App.clickRow(list(activity), page);
			assertTrue(activity.getMiddleView() instanceof FurMitgliederConcreteView);
			App.topBack(activity);
		}
		// Row 2 is the page with the office list; its five offices must still be listed after
		// returning from the map.
		App.clickRow(list(activity), 2);
		ListView offices = (ListView) activity.findViewById(R.id.lvVerwaltungsstellen);
		assertEquals(5, offices.getAdapter().getCount());
		App.clickRow(offices, 1);
		assertTrue(activity.getMiddleView() instanceof SdkMapView);
		assertEquals("Verwaltungsstelle Stuttgart", text(activity, R.id.tvMapVorname));
		assertEquals("Königstraße 20, 70173 Stuttgart", text(activity, R.id.tvAdresseText));
		App.topBack(activity);
		assertEquals(5, ((ListView) activity.findViewById(R.id.lvVerwaltungsstellen)).getAdapter().getCount());
		App.topBack(activity);
		assertTrue(activity.getMiddleView() instanceof FurMitgliederView);
	}

	@Test
	public void advisorSearchByPostcodeShowsOneAListOrTheHeadOffice() {
		MedicineActivity activity = openSdkEntry(0);
		// An empty postcode keeps the search screen and leaves the result list hidden.
		searchPlz(activity, "");
		assertTrue(activity.getMiddleView() instanceof BeratersucheView);
		assertFalse(App.visible(activity, R.id.llDocListContainer));

		// A postcode with a single advisor goes straight to the map view with that advisor's
		// details.
		searchPlz(activity, "70173");
		assertTrue(activity.getMiddleView() instanceof SdkMapView);
		assertEquals("Anna Berger", text(activity, R.id.tvMapVorname));
		assertEquals("Königstraße 12, 70173 Stuttgart", text(activity, R.id.tvAdresseText));
		assertEquals("0711 2233-10", text(activity, R.id.tvTelNumber));
		App.topBack(activity);

		// A postcode with two advisors shows a list, and clicking a row opens that advisor on the
		// map.
		searchPlz(activity, "80331");
		ListView advisors = (ListView) activity.findViewById(R.id.listViewDocs);
		assertEquals(2, advisors.getAdapter().getCount());
		assertEquals("Sabine Keller", App.rowText(advisors, 1));
		App.clickRow(advisors, 1);
		assertEquals("Sabine Keller", text(activity, R.id.tvMapVorname));
		App.topBack(activity);

		// For this postcode the app first asks a question with the message
		// in_dem_von_ihnen_gewahlten; only the positive button leads on to an advisor's map.
		searchPlz(activity, "10115");
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.in_dem_von_ihnen_gewahlten), shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals("Jonas Weber", text(activity, R.id.tvMapVorname));
		App.topBack(activity);

		// When no advisor is found, the default panel appears and btnDefault2 opens the head
		// office on the map.
		searchPlz(activity, "99999");
		assertTrue(App.visible(activity, R.id.linearLayoutDefault));
		App.click(activity, R.id.btnDefault2);
		assertEquals("Hauptverwaltung", text(activity, R.id.tvMapVorname));
	}

	@Test
	public void advisorSearchByLocationSearchesTheGeocodedPostcode() {
		// The location permission is granted before the button is pressed; with no location known
		// yet, the no-location message is shown.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MedicineActivity activity = openSdkEntry(0);
		App.click(activity, R.id.btnSDKGetLocation);
		assertEquals(activity.getString(R.string.arztsuche_msg_no_location),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// App.locate supplies a location that App.FixedGeocoder turns into postcode 70173, so the
		// search ends on the same advisor as a search for that postcode.
		App.locate(activity, "70173");
		App.click(activity, R.id.btnSDKGetLocation);
		assertTrue(activity.getMiddleView() instanceof SdkMapView);
		assertEquals("Anna Berger", text(activity, R.id.tvMapVorname));
	}

	@Test
	public void theAdvisorIsSavedAsContactAndCalled() {
		MedicineActivity activity = openSdkEntry(0);
		searchPlz(activity, "70173");
		App.click(activity, R.id.btnMapSpeichern);
		// The shadow resolver records the batch sent to the contacts authority, which must hold
		// five operations for this advisor.
		List<ContentProviderOperation> ops = shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
		assertEquals(5, ops.size());
		// Later operations refer back to the raw contact's insert; supplying one result with id 1
		// for it lets resolveValueBackReferences fill those references, and operation 4 holds the
		// formatted address.
		ContentProviderResult[] rawContact = { new ContentProviderResult(1) };
		assertEquals("Königstraße 12, 70173 Stuttgart",
				ops.get(4).resolveValueBackReferences(rawContact, 4).getAsString(StructuredPostal.FORMATTED_ADDRESS));
		App.click(activity, R.id.btnMapAnrufen);
		// The call button starts ACTION_DIAL with the advisor's number as a tel: URI, which opens
		// the dialer instead of placing the call.
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0711 2233-10", dial.getDataString());
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenTheAdvisorsPopupSavesAddressAndMobile() {
		MedicineActivity activity = openSdkEntry(0);
		searchPlz(activity, "70173");
		// On a large screen the search result is shown in a PopupWindow, and its tvFaxNumber field
		// holds the mobile number.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("0171 2233100", ((TextView) popup.findViewById(R.id.tvFaxNumber)).getText().toString());
		popup.findViewById(R.id.btnPopupSpeichern).performClick();
		List<ContentProviderOperation> ops = shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
		ContentProviderResult[] rawContact = { new ContentProviderResult(1) };
		List<String> saved = new ArrayList<String>();
		// Starts at 1 to skip the raw-contact insert, and collects every later DATA1 value so the
		// check does not depend on the order of the operations.
		for (int i = 1; i < ops.size(); i++) {
			saved.add(String.valueOf(ops.get(i).resolveValueBackReferences(rawContact, i).get(Data.DATA1)));
		}
		assertTrue(saved.contains("0171 2233100"));
		assertTrue(saved.contains("Königstraße 12, 70173 Stuttgart"));
	}

	/**
	 * Wizard lookups are limited to the current page in llContent0, because ids such as include2
	 * occur on more than one page.
	 */
	private static View step(MedicineActivity activity) {
		return activity.findViewById(R.id.llContent0);
	}

	private static void openSection(MedicineActivity activity, int includeId) {
		// The include's tableTemplate sits inside a clickable parent, and clicking that parent
		// opens the section's edit rows.
		View table = step(activity).findViewById(includeId).findViewById(R.id.tableTemplate);
		((View) table.getParent()).performClick();
		App.idle();
	}

	/** Fills the rows of the edit screen and closes it through the done panel. */
	private static void edit(MedicineActivity activity, String... values) {
		// Values are taken in row order, one for each TableRow child; passing fewer values than
		// there are rows makes the next index go out of bounds.
		TableLayout table = (TableLayout) step(activity).findViewById(R.id.tableDataInput);
		int k = 0;
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) instanceof TableRow) {
				((EditText) table.getChildAt(i).findViewById(R.id.rowEdit)).setText(values[k++]);
			}
		}
		App.click(activity, R.id.btnDonePanelDone);
	}

	private static boolean weiterEnabled(MedicineActivity activity) {
		return step(activity).findViewById(R.id.btnWeiter).isEnabled();
	}

	private static void weiter(MedicineActivity activity) {
		step(activity).findViewById(R.id.btnWeiter).performClick();
		App.idle();
	}

	/** From the start of the wizard to the agreement, with a tariff and valid data. */
	private static void fillWizard(MedicineActivity activity, int tariffButton) {
		// The first weiter leaves the intro page, then the policy kind and the tariff are chosen.
		weiter(activity);
		App.click(activity, R.id.btnPageTwoDauerpolice);
		App.click(activity, tariffButton);
		// The birth year is set 30 years before the current one, so the age stays the same in any
		// year the test runs.
		String born = Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - 30);
		openSection(activity, R.id.include1);
		edit(activity, "Muster", "Erika", born);
		openSection(activity, R.id.include2);
		edit(activity, "Hauptstraße", "5", "70173", "Stuttgart");
		// Valid personal and address data must enable weiter before the wizard can move on to the
		// bank page.
		assertTrue(weiterEnabled(activity));
		weiter(activity);
		openSection(activity, R.id.include2);
		edit(activity, "Erika Muster", "Volksbank Stuttgart", "1234567", "60090100");
		weiter(activity);
		// Tariffs other than the single one have one more page to pass before the agreement.
		if (tariffButton != R.id.btnPageThreeSingle) {
			weiter(activity);
		}
		weiter(activity);
		// Tapping the address text opens a one-row edit screen for the e-mail; both check boxes
		// are then ticked to allow sending.
		App.click(activity, R.id.textViewEMailAddress);
		edit(activity, "erika@example.de");
		App.click(activity, R.id.checkBoxEmail);
		App.click(activity, R.id.checkBoxAgree);
	}

	@Test
	public void travelInsuranceWizardPricesRejectsWrongFieldsAndSends() throws Exception {
		MedicineActivity activity = openSdkEntry(3);
		weiter(activity);
		App.click(activity, R.id.btnPageTwoDauerpolice);
		App.click(activity, R.id.btnPageThreeSingle);
		openSection(activity, R.id.include2);
		// Postcode 7017 has only four digits, so weiter stays disabled.
		edit(activity, "Hauptstraße", "5", "7017", "Stuttgart");
		assertFalse(weiterEnabled(activity));
		// Three topBacks take the wizard back to its start, and the done panel must not stay
		// visible afterwards.
		App.topBack(activity);
		App.topBack(activity);
		App.topBack(activity);
		assertFalse(App.visible(activity, R.id.llDonePanel));

		fillWizard(activity, R.id.btnPageThreeSingle);
		// The first-year premium for the single tariff, with the amount from the second year on in
		// the line below.
		assertEquals("9,50", text(activity, R.id.tvJahresbeitrag));
		assertEquals("Jahresbeitrag ab dem zweiten Versicherungsjahr: 8,50 €", text(activity, R.id.tvBei2));
		// Sending runs off the main thread; the loop waits up to about 5 s for the page's first
		// child to become the confirmation WebView.
		App.click(activity, R.id.btnEmailSend);
		WebView confirmation = null;
		for (int i = 0; i < 100 && confirmation == null; i++) {
			Thread.sleep(50);
			App.idle();
			View page = ((ViewGroup) step(activity)).getChildAt(0);
			confirmation = page instanceof WebView ? (WebView) page : null;
		}
		assertNotNull(confirmation);
		assertTrue(shadowOf(confirmation).getLastLoadDataWithBaseURL().data.contains("Herr Erika Muster, geb."));
		// The stub server keeps each received request as a file; the form data is URL-encoded, so
		// the address's @ appears as %40.
		File[] kept = StubServer.getMailFolder().listFiles();
		assertNotNull(kept);
		boolean found = false;
		for (File file : kept) {
			found |= new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("email=erika%40example.de");
		}
		assertTrue(found);
	}

	@Test
	public void aBadEmailIsNotTakenAndARefusedApplicationShowsTheError() throws Exception {
		MedicineActivity activity = openSdkEntry(3);
		// Single with partner but no partner: the server refuses a premium of 0.
		fillWizard(activity, R.id.btnPageThreeSinglePartner);
		App.click(activity, R.id.textViewEMailAddress);
		// "erika@" is rejected, and the field keeps the address that fillWizard entered.
		edit(activity, "erika@");
		assertEquals("erika@example.de", text(activity, R.id.textViewEMailAddress));
		App.click(activity, R.id.checkBoxEmail);
		App.click(activity, R.id.checkBoxAgree);
		// With no partner data, the premium shown for this tariff is 0,00.
		assertEquals("0,00", text(activity, R.id.tvJahresbeitrag));
		App.click(activity, R.id.btnEmailSend);
		AlertDialog error = null;
		// Polls up to about 5 s for the dialog raised when the server refuses the application.
		for (int i = 0; i < 100 && error == null; i++) {
			Thread.sleep(50);
			App.idle();
			error = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertNotNull(error);
		assertEquals(activity.getString(R.string.die_daten_konnten), shadowOf(error).getMessage().toString());
	}

	@Test
	public void conditionsTabShowsItsPageAndMailsIt() {
		MedicineActivity activity = openSdkEntry(3);
		App.click(activity, R.id.btnTab1);
		// The conditions tab shows a local asset page in its WebView.
		assertEquals("file:///android_asset/AR_Bedingungen_2011.htm",
				shadowOf((WebView) activity.findViewById(R.id.webviewBedin)).getLastLoadedUrl());
		App.click(activity, R.id.buttonBedinEmail);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail attaches the conditions PDF through EXTRA_STREAM; only the end of its URI is
		// checked.
		assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("AR_App_BEDINGUNGEN_2013.pdf"));
	}
}
