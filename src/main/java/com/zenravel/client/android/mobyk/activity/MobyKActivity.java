/*
 * Base activity that, when created, reads application properties, binds six services and registers
 * four broadcast receivers. The services are the header, footer and body generators (local or
 * remote variant, chosen by useLocalPackage), plus mobyt, referentiels and collect. Each
 * ServiceConnection stores its service and sets a ready flag, and whichever callback completes the
 * set, or onStart once all six are bound, calls the servicesIsReady hook that subclasses override.
 * Static fields hold the screen size, flags and stylesheet shared by every activity in the
 * process. onDestroy must undo every registration and binding made in onCreate, and subclasses
 * supply the module views, actions and session hooks.
 */
package com.zenravel.client.android.mobyk.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiver;
import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiverListener;
import com.zenravel.client.android.mobyk.factory.FacadeFactory;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.FilterVo;
import com.zenravel.client.android.mobyk.object.action.filter.FormActionVo;
import com.zenravel.client.android.mobyk.object.applications.ApplicationListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.modules.FooterModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.HeaderModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.ModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.submodules.EmptyModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.submodules.SubHeaderModuleFacade;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielVo;
import com.zenravel.client.android.mobyk.object.templates.StylesheetVo;
import com.zenravel.client.android.mobyk.services.GeoPositionManager;
import com.zenravel.client.android.mobyk.services.auth.MurAuthenticateActionService;
import com.zenravel.client.android.mobyk.services.auth.MurAuthentificationAdapter;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.collect.CollectService;
import com.zenravel.client.android.mobyk.services.generator.api.BodyModuleGeneratorInterface;
import com.zenravel.client.android.mobyk.services.generator.api.FooterModuleGeneratorInterface;
import com.zenravel.client.android.mobyk.services.generator.api.HeaderModuleGeneratorInterface;
import com.zenravel.client.android.mobyk.services.generator.api.MobytGeneratorInterface;
import com.zenravel.client.android.mobyk.services.generator.connect.MobyKBodyModuleGeneratorService;
import com.zenravel.client.android.mobyk.services.generator.connect.MobyKFooterModuleGeneratorService;
import com.zenravel.client.android.mobyk.services.generator.connect.MobyKHeaderModuleGeneratorService;
import com.zenravel.client.android.mobyk.services.generator.http.HTTPMobytGenerator;
import com.zenravel.client.android.mobyk.services.generator.local.LocalBodyGenerator;
import com.zenravel.client.android.mobyk.services.generator.local.LocalFooterGenerator;
import com.zenravel.client.android.mobyk.services.generator.local.LocalHeaderGenerator;
import com.zenravel.client.android.mobyk.services.mobydwarf.MBKMobydwarfIntentService;
import com.zenravel.client.android.mobyk.services.referentiels.ReferentielsService;
import com.zenravel.client.android.mobyk.services.social.ShareManager;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.AutoCompleteListView;
import com.zenravel.client.android.mobyk.view.LoaderView;
import com.zenravel.client.android.mobyk.view.element.AccessoryViewInterface;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.HeaderModuleView;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mother class for MobyK Activity
 * Defined global variable, initialise global application received event (broadcast)
 *
 */
public abstract class MobyKActivity extends FragmentActivity implements MobyKBroadcastReceiverListener {
	private static final String TAG	= "MobyKActivity";

	/** @uml.property  name="load" */
	protected LoaderView load;
	/** @uml.property  name="isLoading" */
	protected boolean	isLoading;

	/**
	 * One of six readiness flags that hasServicesReady combines; it is set by the connection
	 * callback and cleared on disconnect, so servicesIsReady cannot fire while this service is
	 * missing.
	 */
	private boolean collectServiceIsReady = false;
	/**
	 * The binder is cast to CollectService's binder type, which matches the CollectService intent
	 * bound in onCreate. Any of the six callbacks may be the last to arrive, so each one re-checks
	 * all flags before calling servicesIsReady.
	 */
	private ServiceConnection collectGSConnexion	= new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			collecterGS				= ((CollectService.CollectServiceBinder) service).getService();
			collectServiceIsReady	= true;

			if (hasServicesReady()) {
				servicesIsReady();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Nulling the field means code reading collecterGS after a disconnect gets null; a
			// later reconnect runs onServiceConnected again and can trigger servicesIsReady a
			// second time.
			collecterGS				= null;
			collectServiceIsReady	= false;
		}
	};

	private boolean referentielsServiceIsReady = false;
	/**
	 * Same pattern as the collect connection, for ReferentielsService.
	 */
	private ServiceConnection referentielGSConnexion	= new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			referentielGS				= ((ReferentielsService.ReferentielsServiceBinder) service).getService();
			referentielsServiceIsReady	= true;

			if (hasServicesReady()) {
				servicesIsReady();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// The referentiel service becomes unavailable here until the service connects again.
			referentielGS				= null;
			referentielsServiceIsReady	= false;
		}
	};

	/**
	 * This flag and connection are protected, unlike the others, so subclasses can read or reuse
	 * them.
	 */
	protected boolean mobytServiceIsReady = false;
	protected ServiceConnection mobytGSConnexion	= new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The service class is supplied by FacadeFactory.getMobytServiceClass in onCreate, so
			// whatever class it returns must hand back an HTTPMobytGenerator binder, or this cast
			// throws ClassCastException.
			mobytGS				= ((HTTPMobytGenerator.HTTPMobytGeneratorServiceBinder) service).getService();
			mobytServiceIsReady	= true;

			if (hasServicesReady()) {
				servicesIsReady();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mobytGS				= null;
			mobytServiceIsReady	= false;
		}
	};

	private boolean footerServiceIsReady = false;
	private ServiceConnection footerGSConnexion	= new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder type depends on the same static useLocalPackage flag that chose the
			// service class in onCreate, so the cast matches only while that flag is unchanged
			// between binding and this callback.
			if (useLocalPackage) {
				footerGS = ((LocalFooterGenerator.LocalFooterGeneratorServiceBinder) service).getService();
			} else {
				footerGS = ((MobyKFooterModuleGeneratorService.MBKComponentGeneratorServiceBinder) service).getService();
			}

			footerServiceIsReady = true;

			if (hasServicesReady()) {
				servicesIsReady();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			footerGS				= null;
			footerServiceIsReady	= false;
		}
	};

	private boolean headerServiceIsReady = false;
	private ServiceConnection headerGSConnexion	= new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Same local or remote choice as the footer connection, for the header generator.
			if (useLocalPackage) {
				headerGS = ((LocalHeaderGenerator.LocalHeaderGeneratorServiceBinder) service).getService();
			} else {
				headerGS = ((MobyKHeaderModuleGeneratorService.MobyKHeaderModuleGeneratorServiceBinder) service)
						.getService();
			}

			headerServiceIsReady = true;

			if (hasServicesReady()) {
				servicesIsReady();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			headerGS			= null;
			headerServiceIsReady	= false;
		}
	};

	private boolean bodyServiceIsReady = false;
	private ServiceConnection bodyGSConnexion	= new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Same local or remote choice, for the body generator, which isWaitingABody later
			// relies on.
			if (useLocalPackage) {
				bodyGS = ((LocalBodyGenerator.LocalBodyGeneratorServiceBinder) service).getService();
			} else {
				bodyGS = ((MobyKBodyModuleGeneratorService.MobyKBodyModuleGeneratorServiceBinder) service).getService();
			}

			bodyServiceIsReady = true;

			if (hasServicesReady()) {
				servicesIsReady();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			bodyGS				= null;
			bodyServiceIsReady	= false;
		}
	};

	/** @uml.property name="footerGS" */
	protected FooterModuleGeneratorInterface footerGS;
	/** @uml.property name="headerGS" */
	protected HeaderModuleGeneratorInterface headerGS;
	/** @uml.property name="bodyGS" */
	protected BodyModuleGeneratorInterface bodyGS;
	/**
	 * Service who generate the content of mobyk
	 * @uml.property  name="mobytGS"
	 * @uml.associationEnd  multiplicity="(0 1)"
	 */
	protected MobytGeneratorInterface mobytGS;
	/**
	 * Service who provides the referentials
	 * @uml.property  name="referentielGS"
	 * @uml.associationEnd  multiplicity="(0 1)"
	 */
	protected ReferentielsService referentielGS;
	/**
	 * Service who collect user information
	 * @uml.property  name="collecterGS"
	 * @uml.associationEnd  multiplicity="(0 1)"
	 */
	protected CollectService collecterGS;
	/**
	 * Service who manage the location of the user
	 * @uml.property  name="geoPosition"
	 * @uml.associationEnd  multiplicity="(0 1)"
	 */
	protected GeoPositionManager geoPosition;
	/**
	 * Manage the authentification to the MurService service
	 * @uml.property  name="authManager"
	 * @uml.associationEnd  multiplicity="(0 1)"
	 */
	MurAuthentificationAdapter authManager;
	/**
	 * Box that shows messages
	 * @uml.property  name="messageBox"
	 * @uml.associationEnd  multiplicity="(0 1)"
	 */
	AlertDialog messageBox;

	/**
	 * Manager of the share action
	 * @uml.property  name="shareManager"
	 * @uml.associationEnd  multiplicity="(0 1)"
	 */
	ShareManager shareManager;

	/** @uml.property name="container" */
	protected RelativeLayout container;
	/** @uml.property name="userId" */
	protected String userId;
	/** @uml.property name="currentSnapshotUid" */
	public static String currentSnapshotUid;
	/** @uml.property name="currentApplicationId" */
	public static int currentApplicationId;
	/** @uml.property name="currentTokenAuth" */
	public static String currentTokenAuth;
	/** @uml.property name="googleApiKey" */
	public static String googleApiKey;
	/** @uml.property name="deviceId" */
	public static String deviceId;

	/** @uml.property name="START_LOADER" */
	private static final String START_LOADER	= MobyKBroadcastReceiver.generateUniqueKey() + "loader.intent.action.START";
	/** @uml.property name="STOP_LOADER" */
	private static final String STOP_LOADER		= MobyKBroadcastReceiver.generateUniqueKey() + "loader.intent.action.STOP";

	/** @uml.property name="SCREEN_WIDTH" */
	public static int SCREEN_WIDTH	= 320;
	/** @uml.property name="SCREEN_HEIGHT" */
	public static int SCREEN_HEIGHT	= 480;
	/**
	 * Reference design size, equal to the initial values of SCREEN_WIDTH and SCREEN_HEIGHT;
	 * onCreate overwrites those two with the measured screen, but never these.
	 */
	public static final int BASE_SCREEN_WIDTH	= 320;
	public static final int BASE_SCREEN_HEIGHT	= 480;
	/** @uml.property name="ACTIVATE_ADDS" */
	public static boolean ACTIVATE_ADDS	= false;
	/** @uml.property name="activateTrack" */
	public static boolean activateTrack	= false;

	public static final int ANIMATION_DEFAULT_DURATION = 350;

	/**
	 * Key in the default shared preferences under which loadUserId stores the generated user ID.
	 */
	private static final String	USER_ID	= "mobyk.userId";

	/** @uml.property name="filter" */
	protected IntentFilter filter;
	/**
	 * Each of these receivers is registered in onCreate and unregistered in onDestroy; the
	 * package-private ones cannot be reached by subclasses in other packages.
	 */
	BroadcastReceiver				keyboardsReceiver;
	protected BroadcastReceiver		murReceiver;
	BroadcastReceiver				loaderReceiver;
	/**
	 * Created and registered by doAddReceiver and unregistered by removeReceiver. A subclass
	 * overriding one of the two must keep the other in step, because unregistering a receiver that
	 * was never registered throws IllegalArgumentException.
	 */
	protected MobyKBroadcastReceiver	mMSReceiver;

	/** @uml.property name="autoCompleteView" */
	private AutoCompleteListView autoCompleteView;

	/** @uml.property name="stylesheet" */
	public static StylesheetVo stylesheet					= null;
	/** @uml.property name="useLocalPackage" */
	public static boolean useLocalPackage					= false;
	public static final int PHOTO_REQUEST_CODE				= 33;
	public static final int PHOTO_PICKER_REQUEST_CODE		= 34;

	/**
	 * Send a intent to the broadcast receiver to start the loader
	 * @param	ctx
	 */
	public static void sendShowLoaderIntent(Context ctx) {
		// Every MobyKActivity keeps its loaderReceiver registered from onCreate to onDestroy, so
		// this broadcast reaches all live instances, including ones in the back stack, and each
		// shows its own loader.
		Intent intent = new Intent(START_LOADER);
		ctx.sendBroadcast(intent);
	}

	/**
	 * Send a intent to the broadcast receiver to stop the loader
	 * @param	ctx
	 */
	public static void sendStopLoaderIntent(Context ctx) {
		Intent intent = new Intent(STOP_LOADER);

		ctx.sendBroadcast(intent);
	}

	/**
	 * Indicate if the activity has all his service is reaty
	 * @return	<code>true</code> : all services is already
	 * <code>false</code> : at least one service is not ready
	 */
	protected boolean hasServicesReady() {
		// All six flags must be true. For example, with five services connected and collect still
		// pending, this returns false, and only the collect callback will then call
		// servicesIsReady.
		return this.collectServiceIsReady && this.referentielsServiceIsReady && this.mobytServiceIsReady
				&& this.headerServiceIsReady && this.footerServiceIsReady && this.bodyServiceIsReady;
	}

	/**
	 * Call if the activity is created and if all the services he is ready
	 */
	protected void servicesIsReady() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The modules are built again below and the map module's fragment is an anonymous class,
		// which can't be made again from a saved state: no saved fragment is restored
		super.onCreate(null);

		// Enabled here and disabled at the start of onDestroy; getAuthenticateService returns this
		// same adapter.
		authManager = new MurAuthenticateActionService();
		authManager.enable(this);

		shareManager = new ShareManager(this);

		// A single dialog is created once and reused by showMessage. The OK label is looked up by
		// the resource name "ok" at runtime; if that string is missing, getIdentifier yields 0 and
		// getString throws.
		messageBox = new AlertDialog.Builder(this).create();
		messageBox.setButton(AlertDialog.BUTTON_POSITIVE, getString(getResources().getIdentifier("ok", "string",
				getPackageName())), new DialogInterface.OnClickListener() {
			// The listener does nothing; the dialog closes on its own when the button is pressed.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Each created activity rewrites these process-wide statics with the measured screen size,
		// replacing the 320x480 defaults.
		MobyKActivity.SCREEN_HEIGHT	= getScreenHeight();
		MobyKActivity.SCREEN_WIDTH	= getScreenWidth();

		// Started here and stopped and nulled in onDestroy, so getUserPosition after onDestroy
		// would dereference null.
		geoPosition = new GeoPositionManager(this);
		geoPosition.start();

		// Indique si les publicités sont activées ou non
		MobyKActivity.ACTIVATE_ADDS	= ApplicationUtils.getIntProperties(this, "mobyk.application.activateads") == 1;
		// Indique si l'application utilise des packages locaux ou non
		MobyKActivity.useLocalPackage = ApplicationUtils.getIntProperties(this, "mobyk.application.uselocalpackage") == 1;

		// Unlike the two flags above, which need exactly 1, tracking accepts any value of 1 or
		// more: a property value of 2 turns tracking on but would leave ads off.
		activateTrack = ApplicationUtils.getIntProperties(this, "mobyk.track.activate") >= 1;

		// Runs before FacadeFactory.getMobytServiceClass is asked for the mobyt service class
		// below.
		FacadeFactory.initCustomClass(this);

		Intent footerIntentAssociation;
		Intent bodyIntentAssociation;
		Intent headerIntentAssociation;

		// useLocalPackage has just been read from the properties, so the classes chosen here agree
		// with the binder casts in the header, footer and body connections.
		if (useLocalPackage) {
			footerIntentAssociation	= new Intent(MobyKActivity.this, LocalFooterGenerator.class);
			bodyIntentAssociation		= new Intent(MobyKActivity.this, LocalBodyGenerator.class);
			headerIntentAssociation	= new Intent(MobyKActivity.this, LocalHeaderGenerator.class);
		} else {
			footerIntentAssociation	= new Intent(MobyKActivity.this, MobyKFooterModuleGeneratorService.class);
			bodyIntentAssociation		= new Intent(MobyKActivity.this, MobyKBodyModuleGeneratorService.class);
			headerIntentAssociation	= new Intent(MobyKActivity.this, MobyKHeaderModuleGeneratorService.class);
		}

		// Binding is asynchronous and BIND_AUTO_CREATE starts a service if needed; the generator
		// fields stay null until each connection callback runs on the main thread.
		MobyKActivity.this.bindService(headerIntentAssociation, headerGSConnexion, Context.BIND_AUTO_CREATE);
		MobyKActivity.this.bindService(footerIntentAssociation, footerGSConnexion, Context.BIND_AUTO_CREATE);
		MobyKActivity.this.bindService(bodyIntentAssociation, bodyGSConnexion, Context.BIND_AUTO_CREATE);

		Intent mobytIntentAssociation = new Intent(MobyKActivity.this, FacadeFactory.getMobytServiceClass());
		MobyKActivity.this.bindService(mobytIntentAssociation, mobytGSConnexion, Context.BIND_AUTO_CREATE);

		Intent referentielIntentAssociation = new Intent(MobyKActivity.this, ReferentielsService.class);
		MobyKActivity.this.bindService(referentielIntentAssociation, referentielGSConnexion, Context.BIND_AUTO_CREATE);

		Intent collectIntentAssociation = new Intent(MobyKActivity.this, CollectService.class);
		MobyKActivity.this.bindService(collectIntentAssociation, collectGSConnexion, Context.BIND_AUTO_CREATE);

		// A fresh filter must exist before doAddReceiver, which adds its actions to this field; a
		// subclass override can add further actions before registering.
		filter = new IntentFilter();
		doAddReceiver();

		// The user ID persists in preferences across launches, while deviceId is a static shared
		// by all activities.
		userId		= loadUserId();
		deviceId	= ApplicationUtils.loadDeviceId(PreferenceManager.getDefaultSharedPreferences(this), getContentResolver());

		// A missing field ID extra defaults to 0, and a null or empty string closes the suggestion
		// list rather than querying.
		keyboardsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String newString	= intent.getStringExtra("STRING_CHANGE_ACTION");
				int fieldId			= intent.getIntExtra("FIELD_ID_EXTRA", 0);
				receiveWorldAutoComplete(fieldId, newString);
			}
		};
		// This local filter shadows the field of the same name, so the MobyK actions in the field
		// filter are not mixed with the keyboard action.
		IntentFilter filter = new IntentFilter();
		filter.addAction(AutoCompleteListView.CHANGE_STRING);
		registerReceiver(keyboardsReceiver, filter);

		loaderReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only START_LOADER and STOP_LOADER are in this receiver's filter, so any action
				// other than start means stop.
				if (intent.getAction().equals(START_LOADER)) {
					showLoader();
				} else {
					stopLoader();
				}
			}
		};
		IntentFilter loaderFilter = new IntentFilter();
		loaderFilter.addAction(START_LOADER);
		loaderFilter.addAction(STOP_LOADER);
		registerReceiver(loaderReceiver, loaderFilter);

		murReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each session action is routed to its abstract hook; any other action is ignored.
				if (intent.getAction().equals(MurUserSessionManager.LOGIN)) {
					receiveUserLogin();
				} else if (intent.getAction().equals(MurUserSessionManager.LOGOUT)) {
					receiveUserLogout();
				} else if (intent.getAction().equals(MurUserSessionManager.UPDATE_PROFILE)) {
					receiveUserUpdate();
				}
			}
		};
		IntentFilter murFilter = new IntentFilter();
		murFilter.addAction(MurUserSessionManager.LOGIN);
		murFilter.addAction(MurUserSessionManager.LOGOUT);
		murFilter.addAction(MurUserSessionManager.UPDATE_PROFILE);
		registerReceiver(murReceiver, murFilter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Either this check or the last connection callback triggers servicesIsReady. Overrides
		// can therefore run more than once, for example on every return to the activity once all
		// six services are bound.
		if (hasServicesReady()) {
			servicesIsReady();
		}
	}

	/**
	 * Load or generate the ID of the user, kept in the application's preferences so that every
	 * activity of the application has the same one
	 */
	private String loadUserId() {
		SharedPreferences prefs	= PreferenceManager.getDefaultSharedPreferences(this);
		String userId			= prefs.getString(USER_ID, null);

		// A null value means no ID has been stored yet. The generated key is saved with a
		// synchronous commit, so activities created afterwards read the same value.
		if (userId == null) {
			userId	= ApplicationUtils.generateUserKey();

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(USER_ID, userId);
			editor.commit();
		}

		return userId;
	}

	/**
	 * Add all receiver to the filter
	 */
	protected void doAddReceiver() {
		// The receiver is built with this activity as its listener and handles only these three
		// actions, one of which, SEND_MESSAGE, ends in receiveSendMessage.
		filter.addAction(MobyKBroadcastReceiver.MEDIA);
		filter.addAction(MobyKBroadcastReceiver.APPLICATION_TEMPLATE);
		filter.addAction(MobyKBroadcastReceiver.SEND_MESSAGE);

		mMSReceiver = new MobyKBroadcastReceiver(this);
		registerReceiver(mMSReceiver, filter);
	}

	protected void joinApplicationHandler() {
	}

	@Override
	public void receiveJoinApplication() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Unregister all receiver
	 */
	protected void removeReceiver() {
		// Only the MobyK receiver is handled here; the keyboard, session and loader receivers are
		// unregistered directly in onDestroy.
		unregisterReceiver(mMSReceiver);
	}

	@Override
	public void onDestroy() {
		// Undoes the enable call made in onCreate.
		authManager.disable();
		if (geoPosition != null) {
			geoPosition.stop();
			geoPosition = null;
		}
		removeReceiver();

		// Each of the six connections bound in onCreate is released here. Unbinding does not call
		// onServiceDisconnected, so the ready flags keep their last values until the instance is
		// gone.
		unbindService(footerGSConnexion);
		unbindService(referentielGSConnexion);
		unbindService(collectGSConnexion);
		unbindService(headerGSConnexion);
		unbindService(bodyGSConnexion);
		unbindService(mobytGSConnexion);

		// These match the three registerReceiver calls made in onCreate.
		unregisterReceiver(keyboardsReceiver);
		unregisterReceiver(murReceiver);
		unregisterReceiver(loaderReceiver);

		super.onDestroy();
	}

	/**
	 * Call if there is a change in the current string write on one of the keyboard
	 * this method will show a list with all suggestion
	 * @param	fieldId
	 * @param	newString
	 */
	private void receiveWorldAutoComplete(int fieldId, String newString) {
		// A null or empty string closes the list. The first non-empty string builds an overlay the
		// width of the screen, optimal height for 160, with a top margin of optimal height for 90,
		// in black at alpha 190 of 255. container must already be set by the subclass.
		if ((newString != null) && !newString.equals("")) {
			if (autoCompleteView == null) {
				autoCompleteView = new AutoCompleteListView(this);
				autoCompleteView.setBackgroundColor(Color.argb(190, 0, 0, 0));

				RelativeLayout.LayoutParams params	= new RelativeLayout.LayoutParams(SizeUtils.getScreenWidth(this),
						SizeUtils.getOptimalHeight(this, 160));
				params.topMargin					= SizeUtils.getOptimalHeight(this, 90);

				container.addView(autoCompleteView, params);
			}
			// Later strings reuse the existing overlay and only reload its contents for the given
			// field.
			autoCompleteView.loadListWithString(fieldId, newString);
		} else {
			clearAutoComplete();
		}
	}

	/**
	 * Clear the auto complete view
	 */
	private void clearAutoComplete() {
		// The view is removed and nulled, so the next non-empty string builds a fresh overlay.
		if (autoCompleteView != null) {
			autoCompleteView.clear();
			container.removeView(autoCompleteView);
			autoCompleteView = null;
		}
	}

	@Override
	public void loadMediaPicker(String mediaUid) {
		throw new UnsupportedOperationException();
	}

	// -------------------//
	// EXECUTION_ACTIONS //
	// -------------------//

	@Override
	public void receiveFooterModule(FooterModuleFacade footer) {
		// This and the other listener callbacks below that throw are defaults; an activity that
		// receives one of these events without overriding it gets an
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public void receiveModule(ModuleFacade moduleFacade) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void receiveFooterModuleFacade(FooterModuleFacade footerFacade) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Receive a header module facade; not supported unless a subclass overrides it
	 * @param	headerFacade
	 */
	@Override
	public void receiveHeaderModuleFacade(HeaderModuleFacade headerFacade) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void receiveSubHeaderModuleFacade(SubHeaderModuleFacade module) {
		throw new UnsupportedOperationException();
	}

	/**
	 * -----------------------------
	 * OVERRIDE ----------------
	 * -----------------------------
	 */

	/**
	 * Receive a body module facade; not supported unless a subclass overrides it
	 * @param	module	body facade with all information for generate the module view
	 */
	@Override
	public void receiveBodyModuleFacade(ModuleFacade module) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void receiveEmptyModuleFacade(EmptyModuleFacade module) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Receive the full list of the mobyt; not supported unless a subclass overrides it
	 */
	@Override
	public void receiveCompleteMobytList() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Send by the header module if joining the application is a success and has change the application
	 */
	@Override
	public void receiveApplicationIsUpdated() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Receive from the Header module when the application list of every folder is load ok
	 * @param	applications	List of application vo load by the different folder in the header view
	 */
	@Override
	public void receiveUserApplications(ApplicationListVo applications) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void receiverSkin(int uid, String pathSkin) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void receiveSendMessage(String message) {
		// Delivered through the MobyK receiver; if the message box is already showing, this
		// message is dropped rather than queued.
		showMessage(message);
	}

	@Override
	public void receiveLoginFailed() {
		throw new UnsupportedOperationException();
	}

	public abstract String getBodyModuleId();

	public boolean isWaitingABody() {
		// Requires the body generator to be connected; before bodyGS is set this dereferences
		// null.
		return bodyGS.isInActivity();
	}

	/**
	 * Load the template of the application in to the asset or the cache
	 */
	public void getApplicationStyleSheet() {
		// The stylesheet is cached in a static for the whole process, so once it is set, later
		// calls do nothing. In remote mode nothing is stored here: until
		// receiveApplicationTemplate is called, each call starts the intent service again.
		if (MobyKActivity.stylesheet == null) {
			if (useLocalPackage) {
				// Load file from asset
				StylesheetVo stylesheet	= new StylesheetVo(null);
				// The local variable shadows the static field. A missing asset or invalid JSON
				// still passes a non-null StylesheetVo(null) on, so the load is not retried.
				String str				= ApplicationUtils.getContentOfFile(this, "app/stylesheet.txt");
				if (str != null) {
					try {
						JSONObject j	= new JSONObject(str);
						stylesheet		= new StylesheetVo(j);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				this.receiveApplicationTemplate(stylesheet);
			} else {
				// Ask the intent service for the template
				Intent i	= MBKMobydwarfIntentService.getApplicationTemplateIntent(this);
				startService(i);
			}
		}
	}

	@Override
	public void receiveApplicationTemplate(StylesheetVo stylesheetFacade) {
		// Writes the shared static, so every activity sees the new template; passing null makes
		// the next getApplicationStyleSheet load it again.
		stylesheet = stylesheetFacade;
	}

	/**
	 * Read a skin as bitmap
	 * @param	skinName
	 * @return	Return the bitmap of the skin
	 */
	public Bitmap readSkin(String skinName) {
		// In local mode skins come from the app's assets, otherwise from the cache, following the
		// same flag as the generators.
		return useLocalPackage ? MediaUtils.readSkinFromAssetManager(this, skinName) : MediaUtils.readBitmapFromCache(this,
				skinName);
	}

	/**
	 * Read from cache the image with the specific uid
	 * @param	imgUid	Name of the image file
	 * @return	The decoded bitmap, or null if it can not be read
	 */
	public Bitmap readBitmap(String imgUid) {
		Bitmap bmp = null;
		try {
			// The file name is the uid plus ".img" in the cache directory; for uid "abc" this
			// reads cacheDir/abc.img. A missing file leaves the result null.
			File f = new File(getCacheDir() + File.separator + imgUid + ".img");
			if (f.exists()) {
				FileInputStream fo	= new FileInputStream(f);
				// decodeStream returns null for data it cannot decode, and any exception is
				// printed, so callers must handle a null bitmap.
				bmp					= BitmapFactory.decodeStream(fo);
				fo.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmp;
	}

	/**
	 * Indicate if this activity is the root actvity
	 * @return	<code>true</code> Activity is the root of the stacks
	 * <code>false</code>
	 */
	public abstract boolean bodyIsRoot();

	/**
	 * Open the activity of an accessory view
	 * @param	accessory	The element view that receive the click on the accessory view
	 */
	public abstract void openAccessoryActivity(AccessoryViewInterface accessory);

	public abstract void executeAction(ActionVo action);

	/**
	 * Refresh the profile content in the header view of the application
	 */
	protected abstract void refreshUserProfileContentDisplay();

	/**
	 * @param	id
	 * @return the referential with this id
	 */
	public abstract ReferentielVo getReferentiel(int id);

	public abstract FilterVo getActionFilter();

	public abstract ActionVo getLastCallModuleAction();

	/**
	 * Validate the form of the body module; valid when there is no body module
	 */
	public boolean validBodyForm(List<? extends FormActionVo> elementMapping) {
		// getBodyModule is called twice, so a subclass must return the same view both times. With
		// no body module, the form counts as valid.
		return getBodyModule() != null ? getBodyModule().validForm(elementMapping) : true;
	}

	/**
	 * Call when user has log in
	 */
	protected abstract void receiveUserLogin();

	/**
	 * Call when user has logout
	 */
	protected abstract void receiveUserLogout();

	/**
	 * Call when user has update his profile
	 */
	protected abstract void receiveUserUpdate();

	public abstract void loadNextMobyts();

	public abstract MobytListVo getMobyts();

	public abstract String getContentOfBodyElementUid(String identifier);

	public abstract HeaderModuleView getHeaderModule();

	public abstract BodyModuleView getBodyModule();

	/**
	 * Display the loader manager
	 */
	public void showLoader() {
		// The flag is set before the view exists. The loader is created once, wrap-content, inside
		// container, which must be non-null, and later calls only restart its animation.
		isLoading = true;
		if (load == null) {
			load = new LoaderView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			container.addView(load, params);
		}
		load.startLoader();
	}

	/**
	 * Stop the animation and hide the loader view
	 */
	public void stopLoader() {
		// The loader view stays in container and only its animation stops; if no loader was ever
		// shown, only the flag changes.
		isLoading	= false;
		if (this.load != null) {
			load.stopLoader();
		}
	}

	/**
	 * Display a message into a message box
	 * @param	message : message to be displayed
	 */
	public void showMessage(String message) {
		// One dialog serves all messages: while it is visible, new messages are ignored rather
		// than replacing the text.
		if (!messageBox.isShowing()) {
			messageBox.setMessage(message);
			messageBox.show();
		}
	}

	/**
	 * Return the position of the user
	 * @return	The current location given by the position manager
	 */
	public Location getUserPosition() {
		// Requires geoPosition, which is null after onDestroy; the returned location is whatever
		// the manager last holds.
		return this.geoPosition.getActualLocation();
	}

	@Deprecated
	public int getScreenWidth() {
		// Thin wrappers over SizeUtils; onCreate still uses the two screen-size ones to fill
		// SCREEN_WIDTH and SCREEN_HEIGHT.
		return SizeUtils.getScreenWidth(this);
	}

	@Deprecated
	public int getScreenHeight() {
		return SizeUtils.getScreenHeight(this);
	}

	@Deprecated
	public int getOptimalWidth(int oldWidth) {
		return SizeUtils.getOptimalWidth(this, oldWidth);
	}

	@Deprecated
	public int getOptimalHeight(int oldHeight) {
		return SizeUtils.getOptimalHeight(this, oldHeight);
	}

	/**
	 * @return	the authManager
	 */
	public MurAuthentificationAdapter getAuthenticateService() {
		// The adapter is created in onCreate, so this returns null if called earlier.
		return authManager;
	}
}
