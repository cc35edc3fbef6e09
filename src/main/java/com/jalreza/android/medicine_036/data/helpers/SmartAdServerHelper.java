/*
 * Places SmartAdServer ads on the app's screens and turns taps on those ads into in-app
 * navigation. Callers pass an internal page ID, and getPageID turns it into an ad-server page ID
 * through PAGE_ID_MAPPING. A null result means the page shows no ad, and the main banner is
 * hidden. The main banner and the interstitial each keep a first-load flag, so their first request
 * goes through init with the master tag and later ones through refresh with the slave tag. The
 * helper sets itself as delegate of every ad view it sets up, so ad clicks reach onClick, which
 * looks the URL up in mSmartURLToScreens and asks MedicineActivity to open the matching menu item.
 */
package com.jalreza.android.medicine_036.data.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.ServerLog;
import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.smartadserver.library.SmartAdServerAdInterstitialView;
import com.smartadserver.library.SmartAdServerAdView;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Helper to communicate with SmartAdserver. 
 * Is responsible for banner retrieving and refreshing  
 *
 */
public class SmartAdServerHelper implements SmartAdServerAdView.SmartAdServerAdViewDelegate {
	/**
	 * Maps an internal ad URL, without its scheme, to {menu item, child, optional previous
	 * screen}. It is filled once in the constructor and read only by bHandledCustomURL.
	 */
	private Hashtable<String, Integer[]> mSmartURLToScreens;
	
	/**
	 * Internal page IDs index PAGE_ID_MAPPING in steps of three, so each must stay between 0 and
	 * 59. PAGE_ID_NONE hits a null row, which hides the main banner.
	 */
	public static final int PAGE_ID_NONE = 0;
	public static final int PAGE_ID_START = 1;
	public static final int PAGE_ID_SUCHEN = 2;
	public static final int PAGE_ID_TIPP_DES_TAGES = 3;
	public static final int PAGE_ID_TOUR = 4;
	public static final int PAGE_ID_IMPRESUM = 5;
	public static final int PAGE_ID_MEIN_PROFIL_START = 6;
	public static final int PAGE_ID_MEIN_PROFIL_FAVORITEN = 7;
	public static final int PAGE_ID_MEIN_PROFIL_NOTFALLDATEN = 8;
	public static final int PAGE_ID_MEIN_PROFIL_PILLENALARM = 9;
	public static final int PAGE_ID_MEIN_PROFIL_BMI = 10;
	public static final int PAGE_ID_SYMPTOME_ANATOMICUS = 11;
	public static final int PAGE_ID_SYMPTOME_A_BIS_Z = 12;
	public static final int PAGE_ID_SYMPTOME_ALLGEMEIN = 13;
	public static final int PAGE_ID_SYMPTOME_HAUT = 14;
	public static final int PAGE_ID_KRANKHEITEN_A_BIS_Z = 15;
	public static final int PAGE_ID_KRANKHEITEN_HAUFIGSTE = 16;
	public static final int PAGE_ID_KRANKHEITEN_KINDER = 17;
	public static final int PAGE_ID_BEHANDLUNG = 18;
	public static final int PAGE_ID_FIT_AKTIV_SPORTARTEN = 19;
	public static final int PAGE_ID_FIT_AKTIV_VORBEUGEN = 20;
	public static final int PAGE_ID_FIT_AKTIV_RUCKEN = 21;
	public static final int PAGE_ID_FIT_AKTIV_FIT_IM_BURO = 22;
	public static final int PAGE_ID_TESTS = 23;
	public static final int PAGE_ID_TESTS_ALKOHOL_RISIKOTEST = 24;
	public static final int PAGE_ID_TESTS_ALLERGIE_RISIKOTEST = 25;
	public static final int PAGE_ID_TESTS_BIOLOGISCHES_ALTER = 26;
	public static final int PAGE_ID_TESTS_BLUTHOCHDRUCK_RISIKOTEST = 27;
	public static final int PAGE_ID_TESTS_BMI_RECHTER = 28;
	public static final int PAGE_ID_TESTS_BURNOUT = 29;
	public static final int PAGE_ID_TESTS_DIABETES_RISIKOTEST = 30;
	/**
	 * Last row of PAGE_ID_MAPPING; adding a page ID above this needs a new triple there, or
	 * getPageID throws ArrayIndexOutOfBoundsException.
	 */
	public static final int PAGE_ID_TESTS_GEISTIGE_FITNESS = 31;
	public static final int PAGE_ID_TESTS_HAARASFALL = 32;
	public static final int PAGE_ID_TESTS_HERZ_KREISLAUF_CHECK = 33;
	public static final int PAGE_ID_TESTS_KALORIENVERBRAUCHS_CHECK = 34;
	public static final int PAGE_ID_TESTS_SCHLAFSTORUNGEN = 35;
	public static final int PAGE_ID_TESTS_WAIST_TO_HIP = 36;
	public static final int PAGE_ID_TESTS_HAUTTYPENTEST = 37;
	public static final int PAGE_ID_TESTS_ALZHEIMERTEST = 38;
	public static final int PAGE_ID_TESTS_SONNENSCHUTZTEST = 39;
	public static final int PAGE_ID_TESTS_FITNESS_TEST = 40;
	public static final int PAGE_ID_ERSTE_MABNAHMEN = 41;
	public static final int PAGE_ID_ERSTEMABNAHMEN_ARTICLE= 42;
	public static final int PAGE_ID_ERSTENOTRUF = 43;
	public static final int PAGE_ID_ERSTE_NOTFALLDATEN = 44;
	public static final int PAGE_ID_TOOLS = 45;
	public static final int PAGE_ID_TOOLS_PROMILE_RECHTER = 46;
	public static final int PAGE_ID_TOOLS_POLLENFUGKALENDAR = 47;
	public static final int PAGE_ID_TOOLS_SAISONTABELLE = 48;
	public static final int PAGE_ID_TOOLS_REISEAPOTHEKE = 49;
	public static final int PAGE_ID_TOOLS_HAUSAPOTHEKE = 50;
	public static final int PAGE_ID_TOOLS_PILLENALARM = 51;
	public static final int PAGE_ID_TOOLS_ICD10_SUCHE = 52;
	public static final int PAGE_ID_SDK = 53;
	public static final int PAGE_ID_SDK_BERATERSUCHE = 54;
	public static final int PAGE_ID_SDK_FUR_INTERESSIERTE = 55;
	public static final int PAGE_ID_SDK_FUR_MITGLIEDER = 56;
	public static final int PAGE_ID_SDK_AUSLANDSKV = 57;
	public static final int PAGE_ID_ARZTSUCHE = 58;
	public static final int PAGE_ID_VIDEO = 59;	
	
	/**
	 * Stays true until the main banner view has been looked up and initialised. While true, a page
	 * without an ad hides the layout's banner view by id, because mAdBannerView is still null.
	 */
	private boolean bFirst = true;
	
	/**
	 * Page ID of the last main banner request; -1 means nothing has loaded yet, which forces the
	 * next mapped request to load.
	 */
	public int pageId = -1;
	/**
	 * Keyword of the last main banner request, compared case-insensitively; a null value here
	 * makes every later mapped request reload.
	 */
	public String keyword;

	/**
	 * One ad object is reused for the first init and every later refresh of the main banner.
	 */
	private SmartAdServerAd mAdd = new SmartAdServerAd();
	/**
	 * Reused in the same way for every interstitial request.
	 */
	private SmartAdServerAd mAddIntersierte = new SmartAdServerAd();
	/**
	 * Replaced with a fresh object on every showFooterBanner call.
	 */
	private SmartAdServerAd mAddFooter;
	
	private SmartAdServerAdBannerView mAdBannerView = null;
	private SmartAdServerAdBannerView mAdBannerViewFooter = null;
	private SmartAdServerAdInterstitialView mAdBannerViewIntersierte = null;
	
	private SmartAdServerAdBannerView mAdBannerViewFooterPortrait = null;
	
	private Activity mCurrentActivity;
	
	/**
	 * Tag passed to init on a first load; slave is passed to refresh on later loads.
	 */
	public static final String master = "M";
	public static final String slave = "S";
	private final boolean SEND_KEYWORDS = true;
	
		
	/**
	 * These IDs go into every init and refresh call of the class.
	 */
	public static final String siteId = "33164";            // Site ID
	private static final String FOOTER_PAGE_ID = "230363";  // Page ID for the footer
	public static final String formatIdHeader = "7747";       // Format ID for page banners
	public static final String formatIdFooter = "7749";       // Format ID for the footer
	public static final String formatIdInterstitial = "7750"; // Format ID for interstitials
	
	/*
	 * Mapping pageID app internal to ad-server pageID,
	 * three ad-server IDs per internal page ID.
	 */
	private static final String[] PAGE_ID_MAPPING = new String[]
	      {
	            null,null,null,//0 
	            "230363","228467","290136",//1
	            "230367","228471","290140",//2
	            "230367","228471",null,//3
	            "230367","228472","290141",//4
	            "230368","228472","290141",//5
	            "230365","228469","290138",//6
	            "230365","228469","290138",//7
	            "230365","228469","290138",//8
	            "230365","228469","290138",//9
	            "230365","228469","290138",//10
	            "230369","228473","290142",//11
	            "230369","228473","290142",//12
	            "230369","228473","290142",//13
	            "230369","228473","290142",//14
	            "230364","228468","290137",//15
	            "230364","228468","290137",//16
	            "230364","228468","290137",//17
	            "230360","228464","290133",//18
	            "230362","228466","290135",//19
	            "230362","228466",null,//20
	            "230362","228466",null,//21
	            "230362","228466",null,//22
	            "230370","228474","290143",//23
	            "230370","228474","290143",//24
	            "230370","228474","290143",//25
	            "230370","228474","290143",//26
	            "230370","228474","290143",//27
	            "230370","228474","290143",//28
	            "230370","228474","290143",//29
	            "230370","228474","290143",//30
	            "230370","228474","290143",//31
	            "230370","228474","290143",//32
	            "230370","228474","290143",//33
	            "230370","228474",null,//34
	            "230370","228474","290143",//35
	            "230370","228474","290143",//36
	            "230370","228474","290143",//37
	            "230370","228474","290143",//38
	            "230370","228474","290143",//39
	            "230370","228474","290143",//40
	            "230361","228465","290134",//41
	            "230361","228465","290134",//42
	            "230361","228465","290134",//43
	            "230365","228469","290138",//44
	            "230371","228475","290144",//45
	            "230371","228475","290144",//46
	            "230371","228475",null,//47
	            "230371","228475",null,//48
	            "230371","228475","290144",//49
	            "230371","228475","290144",//50
	            "230371","228469","290138",//51
	            "230371","228475",null,//52
	            "230366","228470",null,//53
	            "230366","228470",null,//54
	            "230366","228470",null,//55
	            "230366","228470",null,//56
	            "230366","228470",null,//57
	            "230359","228463","290132",//58
	            "321470",null,null//59
			};

	/**
	 * Holds one ad-server ID per internal page, indexed directly by page ID rather than by id*3.
	 */
	private static final String[] PAGE_ID_MAPPING_ESP = new String[]
	      {
                    null,//0 
                    "290136",//1
                    "290140",//2
                    null,//3
                    "290141",//4
                    "290141",//5
                    "290138",//6
                    "290138",//7
                    "290138",//8
                    "290138",//9
                    "290138",//10
                    "290142",//11
                    "290142",//12
                    "290142",//13
                    "290142",//14
                    "290137",//15
                    "290137",//16
                    "290137",//17
                    "290133",//18
                    "290135",//19
                    null,//20
                    null,//21
                    null,//22
                    "290143",//23
                    "290143",//24
                    "290143",//25
                    "290143",//26
                    "290143",//27
                    "290143",//28
                    "290143",//29
                    "290143",//30
                    "290143",//31
                    "290143",//32
                    "290143",//33
                    null,//34
                    "290143",//35
                    "290143",//36
                    "290143",//37
                    "290143",//38
                    "290143",//39
                    "290143",//40
                    "290134",//41
                    "290134",//42
                    "290134",//43
                    "290138",//44
                    "290144",//45
                    "290144",//46
                    null,//47
                    null,//48
                    "290144",//49
                    "290144",//50
                    "290138",//51
                    null,//52
                    null,//53
                    null,//54
                    null,//55
                    null,//56
                    null,//57
                    "290132",//58
                    null//59
	};
	
	/**
	 * Set by the first mapped interstitial request and never cleared here, so all later
	 * interstitials are refreshed rather than initialised.
	 */
	private boolean bIntersierteBannerInitiated = false;
	
	/**
	 * Returns only the first of the three IDs in the page's row. For example, PAGE_ID_SUCHEN (2)
	 * reads index 6, giving "230367", while PAGE_ID_NONE (0) reads index 0, giving null.
	 */
	public static String getPageID(int id) {
		return PAGE_ID_MAPPING[id*3];
	}
	
	/**
	 * Builds the URL table used for click routing; the ad views stay null until a show or refresh
	 * method finds them in an activity.
	 */
	public SmartAdServerHelper() {
		mAdBannerView = null;
		mAdBannerViewFooter = null;
		mAdBannerViewIntersierte = null;
		
		// URL -> {menu item, child, optional previous screen}
		mSmartURLToScreens = new Hashtable<String, Integer[]>();
		// Two-element entries carry no previous screen, so bHandledCustomURL adds only the child
		// parameter for them.
		mSmartURLToScreens.put("internal.start.de", new Integer[] {1, -1});
		
		mSmartURLToScreens.put("internal.meinprofil.de", new Integer[] {3, -1});
		mSmartURLToScreens.put("internal.eh.notfalldaten.de", new Integer[] {9, 2});
		// A third element is passed on as the previous-screen parameter when this URL is clicked.
		mSmartURLToScreens.put("internal.tools.pillenalarm.de", new Integer[] {20, -1, 99910});
		
		mSmartURLToScreens.put("internal.symptome.articleaz.de", new Integer[] {4, 1});
		mSmartURLToScreens.put("internal.symptome.articleallgmein.de", new Integer[] {4, 2});
		mSmartURLToScreens.put("internal.symptome.articlehaut.de", new Integer[] {4, 3});
		
		mSmartURLToScreens.put("internal.krankheiten.articleaz.de", new Integer[] {5, 0});
		mSmartURLToScreens.put("internal.krankheiten.articleha.de", new Integer[] {5, 1});
		mSmartURLToScreens.put("internal.krankheiten.articleki.de", new Integer[] {5, 2});
		
		mSmartURLToScreens.put("internal.behandlung.articleaz.de", new Integer[] {6, -1});
		
		mSmartURLToScreens.put("internal.fitaktiv.sportarten.de", new Integer[] {7, 0});
		mSmartURLToScreens.put("internal.fitaktiv.vorbeugen.de", new Integer[] {7, 1});
		mSmartURLToScreens.put("internal.fitaktiv.ruecken.de", new Integer[] {7, 2});
		mSmartURLToScreens.put("internal.fitaktiv.buero.de", new Integer[] {7, 3});
		
		mSmartURLToScreens.put("internal.tests.de", new Integer[] {8, -1});
		mSmartURLToScreens.put("internal.tests.alkohol.de", new Integer[] {23, 0});
		mSmartURLToScreens.put("internal.tests.allergie.de", new Integer[] {23, 1});
		mSmartURLToScreens.put("internal.tests.alzheimer.de", new Integer[] {23, 2});
		mSmartURLToScreens.put("internal.tests.alter.de", new Integer[] {23, 3});
		mSmartURLToScreens.put("internal.tests.blutdruck.de", new Integer[] {23, 4});
		mSmartURLToScreens.put("internal.tests.bmi.de", new Integer[] {21, -1, 8});
		mSmartURLToScreens.put("internal.tests.burnout.de", new Integer[] {23, 6});
		mSmartURLToScreens.put("internal.tests.diabetes.de", new Integer[] {23, 7});
		mSmartURLToScreens.put("internal.tests.fitness.de", new Integer[] {23, 8});
		mSmartURLToScreens.put("internal.tests.geist.de", new Integer[] {23, 9});
		mSmartURLToScreens.put("internal.tests.haar.de", new Integer[] {23, 10});
		mSmartURLToScreens.put("internal.tests.haut.de", new Integer[] {23, 11});
		mSmartURLToScreens.put("internal.tests.herz.de", new Integer[] {23, 12});
		mSmartURLToScreens.put("internal.tests.kalorien.de", new Integer[] {24, -1});
		mSmartURLToScreens.put("internal.tests.schlaf.de", new Integer[] {23, 14});
		mSmartURLToScreens.put("internal.tests.sonne.de", new Integer[] {23, 15});
		mSmartURLToScreens.put("internal.tests.waist.de", new Integer[] {23, 16});
		
		mSmartURLToScreens.put("internal.eh.article.de", new Integer[] {9, 0});
		
		mSmartURLToScreens.put("internal.tools.de", new Integer[] {99910, -1});
		mSmartURLToScreens.put("internal.tools.promille.de", new Integer[] {38, -1});
		mSmartURLToScreens.put("internal.tools.pollen.de", new Integer[] {26, 0});
		mSmartURLToScreens.put("internal.tools.saison.de", new Integer[] {27, 0});
		mSmartURLToScreens.put("internal.tools.reise.de", new Integer[] {28, 0});
		mSmartURLToScreens.put("internal.tools.haus.de", new Integer[] {29, 0});
		mSmartURLToScreens.put("internal.tools.icd.de", new Integer[] {25, 0});
		
		mSmartURLToScreens.put("internal.sdk.de", new Integer[] {11, -1});
		mSmartURLToScreens.put("internal.sdk.berater.de", new Integer[] {34, -1});
		mSmartURLToScreens.put("internal.sdk.interess.de", new Integer[] {30, -1});
		
		mSmartURLToScreens.put("internal.sdk.mitglieder.de", new Integer[] {32, -1});
		mSmartURLToScreens.put("internal.sdk.akv.de", new Integer[] {37, -1});
		
		mSmartURLToScreens.put("internal.arzt.de", new Integer[] {12, -1});
		mSmartURLToScreens.put("internal.video.de", new Integer[] {10, -1});
	
	}

	/**
	 * A null source does nothing. Otherwise the source supplies the activity, page ID and keyword
	 * for the full overload.
	 */
	public void refreshOrSetBanner(MiddleViewTemplate ads_source) {
		int pageID = PAGE_ID_NONE;
		if(ads_source != null) {
			pageID = ads_source.getSmartAdPageID();
			refreshOrSetBanner(ads_source.getActivity(), pageID, ads_source.getKeyword());
		}
	}
	
	/**
	 * Uses an empty keyword, so a later call with a non-empty keyword on the same page counts as a
	 * change and reloads.
	 */
	public void refreshOrSetBanner(Activity activity, int new_pageId) {
		refreshOrSetBanner(activity, new_pageId, "");
	}
	
	/**
	 * Shows the banner for the given page, loading or refreshing it 
	 * when the page or the keyword has changed.
	 * @param activity - activity
	 * @param new_pageId - new page Id
	 * @param keyword - local keyword
	 */
	public void refreshOrSetBanner(Activity activity, int new_pageId, String keyword) {
		// Has three outcomes. An unmapped page hides the banner. A new page ID or a changed
		// keyword loads an ad. A repeat request only makes sure the banner is visible. For
		// example, (2, "x") followed by (2, "X") matches case-insensitively and triggers no
		// reload.
		mCurrentActivity = activity;
		String localPageID = getPageID(new_pageId);
		if (localPageID == null)
		{
			// Before the first load mAdBannerView is still null, so the view is fetched from the
			// layout just to hide it.
			if (bFirst) {
				View v = activity.findViewById(R.id.banner);
				ensureVisibility(v, View.GONE);
			}else
				ensureVisibility(mAdBannerView, View.GONE);
		}
		else if(pageId < 0 || pageId != new_pageId 
					|| this.keyword == null || !this.keyword.equalsIgnoreCase(keyword))
		{
			// The page and keyword are stored before loading, so the next call with the same
			// values takes the visibility-only branch.
			this.pageId = new_pageId;
			this.keyword = keyword;
		
			if (bFirst) {
				// The view is looked up only once, so later refreshes keep drawing into the view
				// from the first activity passed in.
				mAdBannerView = (SmartAdServerAdBannerView) activity.findViewById(R.id.banner);
				mAdBannerView.setDelegate(this);
				bFirst = false;
				String format = formatIdHeader;
				
				// The start page uses the footer format on large screens and the header format
				// otherwise; every other page uses the header format.
				if(new_pageId== SmartAdServerHelper.PAGE_ID_START)
				{
					format = MedicineActivity.is_large_screen?SmartAdServerHelper.formatIdFooter:SmartAdServerHelper.formatIdHeader;
				}
				mAdd.init(mAdBannerView, activity, siteId, localPageID, format, master, keyword,null);
			}
			else
			{
				String format = formatIdHeader;
				
				if(new_pageId == SmartAdServerHelper.PAGE_ID_START)
				{
					format = MedicineActivity.is_large_screen?SmartAdServerHelper.formatIdFooter:SmartAdServerHelper.formatIdHeader;
				}
				
				// Later loads reuse the same view and ad object and send the slave tag instead of
				// master.
				mAdd.refresh(mAdBannerView, activity, siteId, localPageID, format, slave, keyword, null);
			}
			ensureVisibility(mAdBannerView, View.VISIBLE);
		}
		else
			ensureVisibility(mAdBannerView, View.VISIBLE);
	}
	
	/**
	 * Each call creates a new ad object and initialises the footer view with the fixed footer page
	 * ID, header format and no keyword.
	 */
	public void showFooterBanner(MedicineActivity activity) {
		mCurrentActivity = activity;
		
		mAddFooter = new SmartAdServerAd();
		mAdBannerViewFooter = (SmartAdServerAdBannerView) activity.findViewById(R.id.bannerSmallFooter);
		mAdBannerViewFooter.setDelegate(this);
		mAddFooter.init(mAdBannerViewFooter, activity, siteId, FOOTER_PAGE_ID, formatIdHeader, master, null,null);
	}
	
	/**
	 * Drops any previous portrait footer, then hides the main banner by requesting PAGE_ID_NONE,
	 * whose mapping is null.
	 */
	public void showPortraitFooter(MedicineActivity activity, int pageId, String keyword) {
		if (mAdBannerViewFooterPortrait != null) {
			mAdBannerViewFooterPortrait.reset();
			mAdBannerViewFooterPortrait = null;
		}
		
		refreshOrSetBanner(activity, PAGE_ID_NONE, "");
		
		// An unmapped page leaves the footer empty after the reset above.
		String localPageID = getPageID(pageId);
		
		if (localPageID != null) {
			
			mAdBannerViewFooterPortrait = (SmartAdServerAdBannerView) activity.findViewById(R.id.bannerSmallFooter);
			mAdBannerViewFooterPortrait.setDelegate(this);
			
			// A new ad object is initialised on each call, always with the master tag, so this
			// footer is never refreshed.
			SmartAdServerAd portraitFooter = new SmartAdServerAd();
			portraitFooter.init(mAdBannerViewFooterPortrait, activity, siteId, localPageID, formatIdFooter, master, keyword, null);
			
		}
	}
	
	/**
	 * An unmapped page does nothing and keeps any earlier interstitial view.
	 */
	public void showIntersierteBanner(Activity activity, int pageId, String keyword) {
		mCurrentActivity = activity;
		String localPageID = getPageID(pageId);
		if(localPageID != null) {
		
			// The previous interstitial view gets a timer tick before it is replaced by a new
			// view.
			if(mAdBannerViewIntersierte != null)
				mAdBannerViewIntersierte.onAdTimerTicked();
			

			// A new view is created on every mapped request, so the delegate must be set again
			// right after.
			mAdBannerViewIntersierte = new SmartAdServerAdInterstitialView(activity);
			
			mAdBannerViewIntersierte.setDelegate(this);
			if (!bIntersierteBannerInitiated) {
				bIntersierteBannerInitiated = true;
				mAddIntersierte.init(
						mAdBannerViewIntersierte,
						activity,
						siteId,
						localPageID,
						formatIdInterstitial,
						master,
						keyword, null);
				
			}
			else
				mAddIntersierte.refresh(
						mAdBannerViewIntersierte,
						activity,
						siteId,
						localPageID,
						formatIdInterstitial,
						slave,
						keyword, null);

		}
		
	}

	/**
	 * Ignores null views and only calls setVisibility when the value actually changes.
	 */
	private void ensureVisibility(View view, int visibility) {
		if(view != null && view.getVisibility() != visibility)
			view.setVisibility(visibility);
	}
		
	/**
	 * Returns true for any URL found in the table, even if no navigation happens; it returns false
	 * for null or unknown URLs.
	 */
	public boolean bHandledCustomURL(Activity activity, String URL){
		boolean bHandled = false;
		boolean bAtMedicineActivity = (activity instanceof MedicineActivity);
		
		if(URL == null)
			return false;
		
		// "http://internal..." is looked up without the scheme
		String cmpstr = URL;
		if(URL.startsWith("http://intern"))
			cmpstr = URL.substring(7);
		
		Integer[] pattern = mSmartURLToScreens.get(cmpstr);
		if(pattern != null) {
			// Child is always sent; previous is added only for three-element table entries.
			HashMap<String, Object> params = new HashMap<String, Object>(2);
			params.put("GLOBAL_KEY_AD_PARAM_CHILD", pattern[1]);
			if(pattern.length >= 3)
				params.put("GLOBAL_KEY_AD_PARAM_PREVIOUS", pattern[2]);
			
			if(bAtMedicineActivity) {
				((MedicineActivity) activity).showBottomPanel();
				
				// On small screens the top layout is shown again before navigating.
				if(!MedicineActivity.is_large_screen)
					((MedicineActivity) activity).getLinearLayoutTop().setVisibility(View.VISIBLE);
				
				((MedicineActivity) activity).handleMenuItemSelection(pattern[0].intValue(), params);
				bHandled = true;
			}
			else 
			{
				// Outside MedicineActivity a known URL is counted as handled without any
				// navigation.
				bHandled = true;
			}
		}

		return bHandled;
	}
	
	/**
	 * Only the plain footer banner becomes visible here and writes a log line; other views are
	 * left as they are.
	 */
	@Override
	public void onAdImageDownloadComplete(SmartAdServerAdView bannerView,
			boolean isReady) {
		if (bannerView == mAdBannerViewFooter) {
			mAdBannerViewFooter.setVisibility(View.VISIBLE);
			String strMsg = "onAdImageDownloadComplete";
			ServerLog.getInstance(bannerView.getContext()).write( strMsg );
		}
	}
	
	@Override
	public void onAdImageDownloadFailed(SmartAdServerAdView bannerView,
			boolean isReady) {
	}

	/**
	 * The view's context is cast to Activity, so every ad view must belong to an activity. The
	 * handled flag is not used.
	 */
	@Override
	public void onClick(SmartAdServerAdView bannerView, String URL) {
		Context context = bannerView.getContext(); 
		
		bHandledCustomURL((Activity)context, URL);

	}

	/**
	 * Download results other than a finished footer image are ignored.
	 */
	@Override
	public void onAdDownloadComplete(SmartAdServerAdView bannerView) {
	}

	@Override
	public void onAdDownloadFailed(SmartAdServerAdView bannerView) {
	}
}
