/*
 * Robolectric tests of the screen behind main-menu tile 8, whose list holds the health tests plus
 * the BMI and calorie screens, with btnTab1 switching the same ListView to the tools. The helpers
 * reach the current question through the tab's ScrollView, click answers by index, fill the
 * bio-parameter wheels, and read the result title and the HTML last loaded into the result
 * WebView. Most tests start a test by its list row, answer along a fixed path and compare the
 * result with points worked out in the comments. Wheel items are given as value minus the wheel's
 * first value, such as 40 - 10 for age 40.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.views.ArticleView;
import com.jalreza.android.medicine_036.views.profile.BMIView;
import com.jalreza.android.medicine_036.views.profile.PillenalarmView;
import com.jalreza.android.medicine_036.views.test.Answer;
import com.jalreza.android.medicine_036.views.test.TestView;
import com.jalreza.android.medicine_036.views.tools.ChecklistView;
import com.jalreza.android.medicine_036.views.tools.Icd10View;
import com.jalreza.android.medicine_036.views.tools.PromilleRechnerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class TestsToolsTest {

	/**
	 * The tests list and the tools list share this ListView id.
	 */
	private static ListView list(MedicineActivity activity) {
		return (ListView) activity.findViewById(R.id.listViewTests);
	}

	/**
	 * It returns to the main menu before opening tile 8, so openTool can be called again from
	 * inside a tool.
	 */
	private static void openTests(MedicineActivity activity) {
		App.menu(activity);
		App.openTile(activity, 8);
	}

	/**
	 * position is the tool's row after btnTab1 has switched the list to the tools.
	 */
	private static void openTool(MedicineActivity activity, int position) {
		openTests(activity);
		App.click(activity, R.id.btnTab1);
		App.clickRow(list(activity), position);
	}

	/**
	 * Each call gets a fresh activity from App.start, then opens the test at its row.
	 */
	private static MedicineActivity startTest(int position) {
		MedicineActivity activity = App.start();
		openTests(activity);
		App.clickRow(list(activity), position);
		return activity;
	}

	/** The question's text, its answers, then a next button where there is one. */
	private static ViewGroup question(MedicineActivity activity) {
		LinearLayout tab = (LinearLayout) activity.findViewById(R.id.linearLayoutTab1);
		return (ViewGroup) ((ScrollView) tab.getChildAt(0)).getChildAt(0);
	}

	private static String questionText(MedicineActivity activity) {
		return ((TextView) question(activity).getChildAt(0)).getText().toString();
	}

	/**
	 * Answer n is child n + 1 because child 0 is the question text. The question layout is looked
	 * up again for each number, so when a click moves on to the next question, the next number
	 * answers that one; on a multiple-choice question the numbers tick several boxes.
	 */
	private static void answer(MedicineActivity activity, int... numbers) {
		for (int number : numbers) {
			question(activity).getChildAt(number + 1).performClick();
		}
		App.idle();
	}

	private static void weiter(MedicineActivity activity) {
		ViewGroup q = question(activity);
		((ViewGroup) q.getChildAt(q.getChildCount() - 1)).getChildAt(0).performClick();
		App.idle();
	}

	/** Enters the three values of a bio-parameter step as wheel items and goes on. */
	private static void bioparams(MedicineActivity activity, int... items) {
		// One wheel id serves all three rows, so each row must be clicked before its wheel is set.
		// The green top-bar button confirms the form and buttonNext goes on to the questions.
		App.click(activity, R.id.linearLayoutBioparamsSet);
		int[] rows = { R.id.linearLayoutBioParam1, R.id.linearLayoutBioParam2, R.id.linearLayoutBioParam3 };
		for (int i = 0; i < 3; i++) {
			App.click(activity, rows[i]);
			((WheelView) activity.findViewById(R.id.wheelView)).setCurrentItem(items[i]);
		}
		App.click(activity, R.id.topBarBtnGreen);
		App.click(activity, R.id.buttonNext);
	}

	private static String resultTitle(MedicineActivity activity) {
		return ((TextView) activity.findViewById(R.id.textViewResultTitle)).getText().toString();
	}

	private static String resultPage(MedicineActivity activity) {
		// This reads the data of the last loadDataWithBaseURL call through the Robolectric shadow,
		// so it sees only the most recent page.
		return shadowOf((WebView) activity.findViewById(R.id.webViewResult)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void testsListOpensTestsBmiAndKalorienAndTheToolsTabOpensEachTool() {
		MedicineActivity activity = App.start();
		openTests(activity);
		// Of the 17 rows, row 5 opens BMI, row 13 the calorie screen and row 0 the first test.
		assertEquals(17, list(activity).getAdapter().getCount());
		App.clickRow(list(activity), 5);
		assertTrue(activity.getMiddleView() instanceof BMIView);
		App.topBack(activity);
		App.clickRow(list(activity), 13);
		assertTrue(activity.getMiddleView() instanceof KalorienView);
		App.topBack(activity);
		App.clickRow(list(activity), 0);
		assertTrue(activity.getMiddleView() instanceof TestView);
		assertEquals("Alkohol-Risikotest", ((TextView) activity.findViewById(R.id.topBarLabel)).getText().toString());

		openTests(activity);
		App.click(activity, R.id.btnTab1);
		assertEquals(7, list(activity).getAdapter().getCount());
		// These are the expected classes for the seven tool rows in order; two rows share
		// ChecklistView and two share ArticleView.
		Class<?>[] tools = { ChecklistView.class, Icd10View.class, PillenalarmView.class, ArticleView.class,
				PromilleRechnerView.class, ChecklistView.class, ArticleView.class };
		for (int i = 0; i < tools.length; i++) {
			openTool(activity, i);
			assertEquals(tools[i], activity.getMiddleView().getClass());
		}
		// The loop ends on row 6, whose screen is titled Saisontabelle.
		assertEquals("Saisontabelle", ((TextView) activity.findViewById(R.id.topBarLabel)).getText().toString());
	}

	@Test
	public void aTestShowsItsInfoStepsBackAndRepeatsAndSumsThePoints() {
		MedicineActivity activity = startTest(6);
		// btnTop1 shows the test's info page and btnTop0 returns to the questions.
		App.click(activity, R.id.btnTop1);
		assertEquals("Burnout-Test", ((TextView) activity.findViewById(R.id.textViewInfoTitle)).getText().toString());
		App.click(activity, R.id.btnTop0);

		// Single choice: an answer goes on; going back and answering again replaces it.
		assertEquals("Welche Beschwerden haben Sie?", questionText(activity));
		answer(activity, 1);
		assertEquals("Können Sie nach der Arbeit abschalten?", questionText(activity));
		App.topBack(activity);
		assertEquals("Welche Beschwerden haben Sie?", questionText(activity));
		answer(activity, 2);
		answer(activity, 1);
		answer(activity, 1);
		// 1 + 2 + 2 points.
		assertEquals("Burnout-Gefahr", resultTitle(activity));
		assertTrue(resultPage(activity).contains("Fehlende Freude an der Arbeit"));
		assertTrue(resultPage(activity).contains("Gereiztheit zeigt Überlastung."));
		assertFalse(resultPage(activity).contains("Schlafstörungen"));

		// buttonNext on the result starts the test again at its first question.
		App.click(activity, R.id.buttonNext);
		assertEquals("Welche Beschwerden haben Sie?", questionText(activity));
	}

	@Test
	public void biologischesAlterFormatsTheBandWithTheAge() {
		MedicineActivity activity = startTest(3);
		// Items 30, 50 and 40 give 40 years, 80 kg and 180 cm; the age is read back from the
		// database as bioparameter 0.
		bioparams(activity, 40 - 10, 80 - 30, 180 - 140);
		assertEquals(40, activity.getDB().getBioparameterValue(0));
		// Healthy answers carry the points: sport often, no smoking, 6 hours' sleep give 15.
		answer(activity, 0);
		answer(activity, 0);
		answer(activity, 1);
		assertEquals("Jung geblieben", resultTitle(activity));
		assertTrue(resultPage(activity).contains("Sie sind 40 Jahre alt, Ihr biologisches Alter liegt zwischen 36 und 37 Jahren."));

		// Rarely sport, smoking daily, 6 hours' sleep: 3 points.
		App.click(activity, R.id.buttonNext);
		// A repeated run asks for the bio-parameters again before the questions.
		bioparams(activity, 40 - 10, 80 - 30, 180 - 140);
		answer(activity, 2);
		answer(activity, 2);
		answer(activity, 1);
		assertEquals("Deutlich gealtert", resultTitle(activity));
		assertTrue(resultPage(activity).contains("Sie sind 40 Jahre alt, Ihr biologisches Alter liegt bei 45 Jahren oder mehr."));
	}

	@Test
	public void herzKreislaufCountsTheBmiAndDescribesTheBmiGroup() {
		MedicineActivity activity = startTest(12);
		answer(activity, 1);
		// 81 kg at 180 cm: BMI 25.0, overweight at 22 years; "Normal" is what the user thinks.
		bioparams(activity, 22 - 10, 81 - 30, 180 - 140);
		answer(activity, 1);
		answer(activity, 0);
		answer(activity, 0);
		// The title carries the point total. In this test the bio-parameter step comes between the
		// first and second questions.
		assertEquals("5 Punkte: mittleres Risiko", resultTitle(activity));
		assertTrue(resultPage(activity).contains("Schon wenige Kilo weniger entlasten das Herz."));
	}

	@Test
	public void fitnessAsksWomenTheirVariantAndSplitsItsDescriptions() {
		MedicineActivity activity = startTest(8);
		bioparams(activity, 1, 60 - 30, 170 - 140);
		answer(activity, 0);
		// Child 3 is answer 2, since child 0 is the text; its tag holds the Answer whose text is
		// compared.
		assertEquals("Weniger als 5", ((Answer) question(activity).getChildAt(3).getTag()).text);
		answer(activity, 2);
		// The four zeros move through successive questions and end on a multiple-choice one, where
		// 0 and 1 are ticked and weiter goes on.
		answer(activity, 0, 0, 0, 0);
		answer(activity, 0, 1);
		weiter(activity);
		answer(activity, 0);
		String page = resultPage(activity);
		assertTrue(page.contains("Ihr Gewicht ist im Normalbereich."));
		assertTrue(page.contains("Kräftigen Sie Arme und Schultern."));
		assertTrue(page.contains("Vielseitig aktiv"));
		// The Trainingsgefühl heading must come before its verdict in the page.
		assertTrue(page.indexOf("Ihr Trainingsgefühl") < page.indexOf("Gut so: Sie trainieren im richtigen Maß."));
		// 2 (squats) + 0 (sports) points.
		assertTrue(page.contains("Sehr fit!"));

		// 81 kg at 180 cm: BMI 25.0 adds the overweight 2 points, + 2 (push-ups) = 4. One sport
		// shows its own description, percent sign and all.
		activity.getDB().executeDDL("update answers set result_description = 'Laufen senkt das Herzrisiko um 30 %.' where id = 81");
		openTests(activity);
		App.clickRow(list(activity), 8);
		// 81 kg and 180 cm this time.
		bioparams(activity, 1, 81 - 30, 180 - 140);
		answer(activity, 0);
		answer(activity, 2);
		answer(activity, 1, 0, 0, 0);
		answer(activity, 0);
		weiter(activity);
		answer(activity, 0);
		assertTrue(resultPage(activity).contains("Sehr fit!"));
		assertTrue(resultPage(activity).contains("Laufen senkt das Herzrisiko um 30 %."));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void questionsAndAnswersKeepTheirTextSizeOnADenseScreen() {
		MedicineActivity activity = startTest(8);
		float density = activity.getResources().getDisplayMetrics().density;
		bioparams(activity, 1, 60 - 30, 170 - 140);
		// getTextSize returns pixels, so size 16 at xhdpi density 2.0 reads 32; the 0.5 tolerance
		// absorbs rounding.
		assertEquals(16 * density, ((TextView) question(activity).getChildAt(0)).getTextSize(), 0.5f);
		// Child 1 is the first radio answer: its child 0 is the label at 16, and child 1 is a
		// second text at 24.
		ViewGroup radio = (ViewGroup) question(activity).getChildAt(1);
		assertEquals(16 * density, ((TextView) radio.getChildAt(0)).getTextSize(), 0.5f);
		assertEquals(24 * density, ((TextView) radio.getChildAt(1)).getTextSize(), 0.5f);
		answer(activity, 0);
		answer(activity, 2);
		answer(activity, 0, 0, 0, 0);
		// After these answers a multiple-choice question is shown, and its first box label is
		// checked.
		ViewGroup check = (ViewGroup) question(activity).getChildAt(1);
		assertEquals(16 * density, ((TextView) check.getChildAt(0)).getTextSize(), 0.5f);
		ViewGroup q = question(activity);
		Button next = (Button) ((ViewGroup) q.getChildAt(q.getChildCount() - 1)).getChildAt(0);
		assertEquals(20 * density, next.getTextSize(), 0.5f);
	}

	@Test
	public void haarausfallRatesHeredityAndStrainApart() {
		MedicineActivity activity = startTest(10);
		// Five answers give a title ending in a newline, advice that mentions stress or a diet,
		// and a visible result image.
		answer(activity, 0, 1, 1, 0, 1);
		assertEquals("Beginnender erblich bedingter Haarausfall\n", resultTitle(activity));
		assertTrue(resultPage(activity).contains("Stress oder eine Diät verstärken"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewResult).getVisibility());
	}

	@Test
	public void bluthochdruckSkipsThePillQuestionForMenAndSonnenschutzDropsItsLastQuestion() {
		MedicineActivity activity = startTest(4);
		answer(activity, 0);
		assertEquals("Sind Sie über 50 Jahre alt?", questionText(activity));
		App.topBack(activity);
		answer(activity, 1);
		assertEquals("Nehmen Sie die Pille?", questionText(activity));

		activity = startTest(15);
		// The child count minus the question text gives nine answers.
		assertEquals(9, question(activity).getChildCount() - 1);
		// After answer 6 on the first question, answer 2 on the second already shows the result.
		answer(activity, 6);
		answer(activity, 2);
		assertEquals("Teilweise geschützt", resultTitle(activity));
		// A repeated run with a sunny holiday asks all three questions again.
		App.click(activity, R.id.buttonNext);
		answer(activity, 0);
		answer(activity, 2);
		assertEquals("Cremen Sie sich nach dem Baden neu ein?", questionText(activity));
	}

	@Test
	public void kalorienShowsTheTimeEachActivityNeedsForTheFood() {
		MedicineActivity activity = startTest(13);
		ListView foods = (ListView) activity.findViewById(R.id.foodsWheelView);
		App.clickRow(foods, 4);
		App.click(activity, R.id.buttonCalculateActivity);
		// At 35 kcal per 10 minutes, 850 kcal need 242.9 minutes, shown as 4 Std 3 min; at 100
		// kcal they need 85 minutes, 1 Std 25 min.
		ListAdapter activities = ((ListView) activity.findViewById(R.id.activWheelView)).getAdapter();
		// 850 kcal of pizza: 35 kcal and 100 kcal per 10 minutes.
		assertEquals("4 Std 3 min", ((Map<?, ?>) activities.getItem(0)).get("value"));
		assertEquals("1 Std 25 min", ((Map<?, ?>) activities.getItem(2)).get("value"));
	}

	@Test
	public void promilleComputesFromBodyDrinksAndTimeAndDeletesADrink() {
		MedicineActivity activity = App.start();
		openTool(activity, 4);
		// Weiter stays disabled until the body data are entered.
		assertFalse(activity.findViewById(R.id.btnPromilleRechnerMainWeiter).isEnabled());
		App.click(activity, R.id.tablePromilleMainInput);
		TableLayout body = (TableLayout) activity.findViewById(R.id.tablePromilleDataInput);
		// Weight 80 and height 180 as value minus the wheel's first value, and item 0 for the
		// third row; one wheel id serves all three rows, so each row is clicked before its wheel
		// is set.
		int[] items = { 80 - 30, 180 - 140, 0 };
		int[] rows = { R.id.row0, R.id.row1, R.id.row2 };
		for (int i = 0; i < 3; i++) {
			body.findViewById(rows[i]).performClick();
			((WheelView) activity.findViewById(R.id.promilleWheel1)).setCurrentItem(items[i]);
		}
		App.click(activity, R.id.topBarBtnGreen);
		App.click(activity, R.id.btnPromilleRechnerMainWeiter);

		App.click(activity, R.id.tablePromilleTime);
		((WheelView) activity.findViewById(R.id.promilleWheelHours)).setCurrentItem(2);
		App.click(activity, R.id.topBarBtnGreen);
		// Each triple is the drinks item, litres item and millilitres item: Bier 0.5 l, Wein 0.2 l
		// and a 0.1 l drink at 40 %.
		String[][] drinks = { { "0", "0", "5" }, { "1", "0", "2" }, { "3", "0", "1" } };
		TableLayout drink = (TableLayout) activity.findViewById(R.id.tablePromilleGetrankInput);
		for (String[] d : drinks) {
			// Row 0 is clicked to add each drink; the list then counts four rows for three drinks,
			// which puts the third drink at index 3.
			App.clickRow((ListView) activity.findViewById(R.id.lvPromilleDrinks), 0);
			drink.findViewById(R.id.row0).performClick();
			((WheelView) activity.findViewById(R.id.promilleWheelDrinks)).setCurrentItem(Integer.parseInt(d[0]));
			drink.findViewById(R.id.row1).performClick();
			((WheelView) activity.findViewById(R.id.promilleWheelLitres)).setCurrentItem(Integer.parseInt(d[1]));
			((WheelView) activity.findViewById(R.id.promilleWheelMilli)).setCurrentItem(Integer.parseInt(d[2]));
			App.click(activity, R.id.topBarBtnGreen);
		}
		ListView drinkList = (ListView) activity.findViewById(R.id.lvPromilleDrinks);
		assertEquals(4, drinkList.getAdapter().getCount());
		View schnaps = drinkList.getAdapter().getView(3, null, drinkList);
		assertEquals("0.1 l 40.0 Vol", ((TextView) schnaps.findViewById(R.id.tvGetrankLitres)).getText().toString());
		// Deleting takes two clicks: the delete icon, then the confirming button in the same row.
		schnaps.findViewById(R.id.getrankDeleteIcon).performClick();
		schnaps.findViewById(R.id.btnGetrankRealDelete).performClick();
		assertEquals(3, drinkList.getAdapter().getCount());

		App.click(activity, R.id.btnGetrankBerechnen);
		android.widget.ExpandableListAdapter results = ((ExpandableListView) activity.findViewById(R.id.lvPromilleResults))
				.getExpandableListAdapter();
		// Bier 0.5 l 5 % and Wein 0.2 l 12 %: 39.2 g alcohol; a man of 80 kg and 180 cm, two hours.
		double ag = 0.5f * 100.0f * 5f * 0.08 + 0.2f * 100.0f * 12f * 0.08;
		// Alcohol grams are litres × 100 × percent × 0.08, which gives 20 g for the beer and 19.2
		// g for the wine. The peak divides that by 80 × (0.31608 − 0.38568 + 0.83376) = 61.13,
		// which gives about 0.64 ‰.
		double pm = ag / (80 * (0.31608 - 0.004821 * 80 + 0.004632 * 180));
		// 0.15 ‰ per hour over (120 × 0.7 + 60) / 60 = 2.4 hours removes 0.36, leaving about 0.28
		// ‰.
		double p = pm - (120 * 0.7 + 60) / 60.0 * 0.15;
		assertEquals(String.format("Aktuell: %.2f ‰", p), results.getGroup(0));
		assertEquals(String.format("Höchstwert: %.2f ‰", pm), results.getGroup(1));
		assertEquals("Alkohol: 39 g", results.getGroup(2));
		// At 7.1 kcal per gram, 39.2 g makes about 278 kcal.
		assertEquals(String.format("Kalorien: %.0f kcal", ag * 7.1), results.getGroup(3));
		// There are six groups, and the first four are checked.
		assertEquals(6, results.getGroupCount());
	}

	@Test
	public void checklistTicksStayAndIcdSearchFindsCodesByWord() {
		MedicineActivity activity = App.start();
		openTool(activity, 5);
		// The tick must still show after a second App.start, with row 0 left unticked, so ticks
		// outlive the activity.
		App.clickRow(list(activity), 1);
		assertTrue(list(activity).isItemChecked(1));

		MedicineActivity again = App.start();
		openTool(again, 5);
		assertTrue(list(again).isItemChecked(1));
		assertFalse(list(again).isItemChecked(0));

		openTool(again, 1);
		((EditText) again.findViewById(R.id.edtTableFilter)).setText("migr");
		ListView codes = (ListView) again.findViewById(R.id.lvTableArticles);
		assertEquals(1, codes.getAdapter().getCount());
		assertEquals("G43  Migräne", App.rowText(codes, 0));
		((EditText) again.findViewById(R.id.edtTableFilter)).setText("J4");
		assertEquals("J45  Asthma bronchiale", App.rowText(codes, 0));
	}
}
