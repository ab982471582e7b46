/*
 * Runs the main screen. Once the services are ready and the stylesheet is known, it asks once for
 * the header and the first body. It rebuilds the header view or the body view each time a module
 * facade arrives by broadcast, and for a body with a family id it requests that body's mobyts from
 * mobytGS. Element actions come back through executeAction. It navigates (keeping the previous
 * module action on history so BACK and the back key can pop it), pages mobyts, collects forms,
 * shares, or starts a camera, gallery or accessory activity whose result onActivityResult handles.
 * getActionFilter turns lastModuleAction and selectedMobyt into the filter of every mobyt request.
 */
package com.zenravel.client.android.mobyk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.accessory.AccessoryActivity;
import com.zenravel.client.android.mobyk.accessory.LocalisationAccessoryActivity;
import com.zenravel.client.android.mobyk.enums.ActionType;
import com.zenravel.client.android.mobyk.enums.AppCommand;
import com.zenravel.client.android.mobyk.factory.FacadeFactory;
import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.ShareActionVo;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;
import com.zenravel.client.android.mobyk.object.action.collect.CollectMappingItemVo;
import com.zenravel.client.android.mobyk.object.action.filter.FilterVo;
import com.zenravel.client.android.mobyk.object.action.filter.FormActionVo;
import com.zenravel.client.android.mobyk.object.elements.ElementFacade;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.modules.HeaderModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.ModuleFacade;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielListVo;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielVo;
import com.zenravel.client.android.mobyk.object.templates.StylesheetVo;
import com.zenravel.client.android.mobyk.services.push.handler.GcmHandler;
import com.zenravel.client.android.mobyk.services.tracking.TrackingDataCollectorService;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.element.AccessoryViewInterface;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.element.ImageElementView;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.HeaderModuleView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Launcher activity: shows the header module on top and the body module below, loads the body's
 * mobyts and runs the actions of the elements.
 */
public class MobyKMainActivity extends MobyKActivity {
	/**
	 * The body's layout rule refers to the header by this id, so the header must carry it for the
	 * body to sit below it.
	 */
	private static final int HEADER_VIEW_ID			= 1;
	/**
	 * Tells accessory results apart from photo results in onActivityResult.
	 */
	public static final int ACCESSORY_REQUEST_CODE	= 35;

	private HeaderModuleView headerView;
	private BodyModuleView bodyView;
	/** Module actions of the previous bodies, for BACK (null for the first body) */
	private final LinkedList<ActionVo> history	= new LinkedList<ActionVo>();
	/**
	 * Module action that opened the current body, null for the first body. getActionFilter builds
	 * its filter from it, and receiveBodyModuleFacade checks its forms before using the cache.
	 */
	private ActionVo lastModuleAction;
	/** Mobyt selected when the current body was opened, given to the filters and the collects */
	private MobytVo selectedMobyt;
	/** Collect action waiting for its post action */
	private ActionVo collectAction;
	/** Image element that asked for a photo, and the photo being uploaded */
	private ImageElementView mediaPickerView;
	private Bitmap pickedPhoto;
	/** Element view whose accessory activity is open */
	private AccessoryViewInterface accessoryView;
	/**
	 * Guard so the first screen is asked only once, because both servicesIsReady and
	 * receiveApplicationTemplate can reach askFirstScreen.
	 */
	private boolean screenAsked;
	/** Links the user's profile to a new push registration id in place of the old one */
	private final BroadcastReceiver ssidReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The new id arrives in the SSID_EXTRA of a SSID_CHANGED broadcast.
			getAuthenticateService().getUserSession().ssidChanged(intent.getStringExtra(GcmHandler.SSID_EXTRA));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		currentApplicationId = ApplicationUtils.getIntProperties(this, "mobyk.application.id");
		super.onCreate(savedInstanceState);
		// Root view: the header and the body are added to it and removed from it as module facades
		// arrive.
		container = new RelativeLayout(this);
		setContentView(container);
		if (activateTrack) {
			startService(new Intent(this, TrackingDataCollectorService.class));
		}
		// Registered in onCreate and unregistered in onDestroy. The two calls must stay paired,
		// because unregistering a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(ssidReceiver, new IntentFilter(GcmHandler.SSID_CHANGED));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(ssidReceiver);
		super.onDestroy();
	}

	/**
	 * The session restored from the preferences is validated by the server at each start
	 */
	@Override
	public void onStart() {
		super.onStart();
		getAuthenticateService().refreshSession();
	}

	@Override
	protected void doAddReceiver() {
		// Only commands listed here reach this activity. Leave a command out and its listener
		// method is never called here, even though MobyKBroadcastReceiver dispatches it.
		AppCommand[] commands = { AppCommand.MOBYT_LIST_FACADE, AppCommand.MOBYT_LIST_FACADE_ERROR,
				AppCommand.EXECUTE_POST_ACTION, AppCommand.LOAD_MEDIA_PICKER, AppCommand.HEADER_MODULE_FACADE,
				AppCommand.BODY_MODULE_FACADE, AppCommand.LOGIN_FAILED };
		for (AppCommand command : commands) {
			filter.addAction(command.getFilter());
		}
		// The actions are added first, so the filter already holds them when the parent's
		// doAddReceiver runs.
		super.doAddReceiver();
	}

	@Override
	protected void servicesIsReady() {
		// Covers either order of readiness. Without a stylesheet, one is requested, and
		// receiveApplicationTemplate asks for the first screen when it arrives. With a stylesheet
		// already present, the screen is asked now.
		if (stylesheet == null) {
			getApplicationStyleSheet();
		} else {
			askFirstScreen();
		}
	}

	@Override
	public void receiveApplicationTemplate(StylesheetVo stylesheetFacade) {
		super.receiveApplicationTemplate(stylesheetFacade);
		if (hasServicesReady()) {
			askFirstScreen();
		}
	}

	/**
	 * Ask the generators for the header and the first body, once
	 */
	private void askFirstScreen() {
		if (!screenAsked) {
			screenAsked = true;
			headerGS.getHeaderModule();
			bodyGS.getBodyModule(getBodyModuleId());
		}
	}

	@Override
	public String getBodyModuleId() {
		// Without a stylesheet or a first module id, the first body is "body1".
		return stylesheet != null && stylesheet.getFirstModuleId() != null ? stylesheet.getFirstModuleId() : "body1";
	}

	@Override
	public void receiveHeaderModuleFacade(HeaderModuleFacade headerFacade) {
		// The old header is cleared and removed first, so only one view holds HEADER_VIEW_ID.
		if (headerView != null) {
			headerView.clearModule();
			container.removeView(headerView);
		}
		headerView = new HeaderModuleView(this, headerFacade);
		headerView.setId(HEADER_VIEW_ID);
		// Full screen width. The height is the facade's height passed through
		// SizeUtils.getOptimalHeight.
		container.addView(headerView, new RelativeLayout.LayoutParams(SizeUtils.getScreenWidth(this),
				SizeUtils.getOptimalHeight(this, headerFacade.getHeight())));
		headerView.draw();
		// A new header starts without the user's data, so the profile content is drawn into it
		// again.
		refreshUserProfileContentDisplay();
	}

	@Override
	public void receiveBodyModuleFacade(ModuleFacade module) {
		if (bodyView != null) {
			bodyView.clearModule();
			container.removeView(bodyView);
		}
		bodyView = FacadeFactory.getModuleView(this, module);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SizeUtils.getScreenWidth(this),
				SizeUtils.getOptimalHeight(this, module.getHeight()));
		params.addRule(RelativeLayout.BELOW, HEADER_VIEW_ID);
		container.addView(bodyView, params);
		bodyView.draw();
		// Only a module with a positive family id lists mobyts. Any other module is drawn without
		// a mobyt request.
		if (module.getFamId() > 0) {
			// The filter uses lastModuleAction and selectedMobyt, which showModule set before it
			// asked for this body.
			FilterVo filter = getActionFilter();
			if (lastModuleAction != null && !lastModuleAction.getForms().isEmpty()) {
				// The values of a search form change between runs: its list is not answered from the cache
				mobytGS.clearCache(filter);
			}
			// The page comes back as a MOBYT_LIST_FACADE broadcast, handled by receiveMobytList.
			mobytGS.getMobytFamilyWithFields(currentApplicationId, module.getFamId(), module.getFields(), filter,
					getAuthenticateService().getRoleId());
		}
	}

	@Override
	public void receiveMobytList() {
		// A list can be reported when no body view exists yet, and then it is ignored.
		if (bodyView != null && getMobyts() != null) {
			bodyView.updateViewWithMobyts(getMobyts());
		}
	}

	@Override
	public void receiveMobytListFacadeError() {
		// The message text is looked up by the resource name "load_error" at runtime.
		showMessage(getString(getResources().getIdentifier("load_error", "string", getPackageName())));
	}

	@Override
	public void loadNextMobyts() {
		MobytListVo mobyts = getMobyts();
		// Paging stops once allMobytLoad reports the list complete. A null list means no first
		// page has arrived yet.
		if (mobyts != null && !mobyts.allMobytLoad()) {
			// It uses the same fields and filter as the first page, so the next page continues the
			// same query.
			mobytGS.getNextMobyt(currentApplicationId, mobyts, bodyView.getModule().getFields(), getActionFilter(),
					getAuthenticateService().getRoleId());
		}
	}

	@Override
	public MobytListVo getMobyts() {
		return mobytGS.getResult();
	}

	@Override
	public FilterVo getActionFilter() {
		if (lastModuleAction != null) {
			return lastModuleAction.getFilterVo(selectedMobyt, getAuthenticateService().getProfile());
		}
		// On the first body there is no module action, so the filter holds only the profile and
		// the body module uid. This needs bodyView to be set.
		return new FilterVo(null, null, null, getAuthenticateService().getProfile(), bodyView.getModule().getUid());
	}

	@Override
	public ActionVo getLastCallModuleAction() {
		return lastModuleAction;
	}

	@Override
	public void executeAction(ActionVo action) {
		// Form contents are copied into the mapping before the switch, so every branch, the
		// default one included, sees the current values.
		if (action instanceof AbstractFormSubmitVo) {
			fillMapping(((AbstractFormSubmitVo) action).getCollectElementMapping());
		}
		switch (action.getType()) {
		// The module action of the shown body is pushed, null for the first body, and nothing is
		// pushed before any body exists. The form values are read from the current body before
		// showModule replaces it.
		case GO_TO_MODULE:
			if (bodyView != null) {
				history.push(lastModuleAction);
			}
			for (FormActionVo form : action.getForms()) {
				form.value = getContentOfBodyElementUid(form.getElementUid());
			}
			showModule(action);
			break;
		case BACK:
			// BACK with an empty history does nothing.
			if (!history.isEmpty()) {
				showModule(history.pop());
			}
			break;
		case PREV:
			bodyView.selectPreviousMobyt();
			break;
		case NEXT:
			bodyView.selectNextMobyt();
			break;
		case COLLECT:
			CollectActionVo collect = (CollectActionVo) action;
			// Nothing is sent unless validBodyForm accepts the mapping. collectAction is kept so
			// that executePostAction, called on an EXECUTE_POST_ACTION broadcast, can run its post
			// action.
			if (validBodyForm(collect.getElementMapping())) {
				if (selectedMobyt != null) {
					collect.collectMobyt(selectedMobyt);
				}
				collectAction = collect;
				collecterGS.getFormManager().collect(collect, getAuthenticateService().getUserUid());
			}
			break;
		case SHARE:
			shareManager.share((ShareActionVo) action, bodyView.getModule().getFamId());
			break;
		case TAKE_PHOTO:
		case PICK_PHOTO:
			// The image element whose action this is gets remembered. The photo reaches it through
			// onActivityResult, then the upload, then loadMediaPicker.
			mediaPickerView = (ImageElementView) findBodyElementView(action);
			if (action.getType() == ActionType.TAKE_PHOTO) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_REQUEST_CODE);
			} else {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
						PHOTO_PICKER_REQUEST_CODE);
			}
			break;
		default:
			// Every other type, such as the authentication and profile actions, goes to the
			// authenticate service.
			getAuthenticateService().executeAction(action);
		}
	}

	/**
	 * Show the body module of a module action (the first body for null), with the mobyt selected
	 * in the current body
	 */
	private void showModule(ActionVo action) {
		// The selected mobyt is looked up in the current list by uid before the body request
		// replaces the body. It is null if nothing is selected or no list exists.
		String mobytUid		= bodyView != null ? bodyView.getSelectedMobytId() : null;
		selectedMobyt		= mobytUid != null && getMobyts() != null ? getMobyts().getMobytByUid(mobytUid) : null;
		lastModuleAction	= action;
		// A null action stands for the root, so popping the null pushed for the first body returns
		// to getBodyModuleId.
		bodyGS.getBodyModule(action != null ? action.getModuleId() : getBodyModuleId());
	}

	@Override
	public void onBackPressed() {
		// At the root, the default back behaviour runs. Otherwise the previous module is shown
		// again instead of leaving.
		if (bodyIsRoot()) {
			super.onBackPressed();
		} else {
			showModule(history.pop());
		}
	}

	@Override
	public boolean bodyIsRoot() {
		return history.isEmpty();
	}

	/**
	 * Put the content of the body's form elements in the mapping items that name them
	 */
	private void fillMapping(List<CollectMappingItemVo> mapping) {
		if (mapping != null) {
			for (CollectMappingItemVo item : mapping) {
				// Items without an element uid keep the value they already hold.
				if (item.getElementUid() != null) {
					item.value = getContentOfBodyElementUid(item.getElementUid());
				}
			}
		}
	}

	/**
	 * Matches the element whose action is this same object, compared by reference, then finds the
	 * view tagged with that element's uid. Returns null if no element matches.
	 */
	private View findBodyElementView(ActionVo action) {
		for (ElementFacade element : bodyView.getModule().getElements()) {
			if (element.getAction() == action) {
				return bodyView.findViewWithTag(element.getUid());
			}
		}
		return null;
	}

	@Override
	public String getContentOfBodyElementUid(String identifier) {
		// Element views are tagged with their element uid. A missing view, a view that is not an
		// element view, or null content all give "" and never null.
		View view = bodyView != null ? bodyView.findViewWithTag(identifier) : null;
		String content = view instanceof ElementViewInterface ? ((ElementViewInterface) view).getContent() : null;
		return content != null ? content : "";
	}

	@Override
	public void executePostAction() {
		// Does nothing unless a collect was started and it has a post action.
		if (collectAction != null && collectAction.getPostAction() != null) {
			executeAction(collectAction.getPostAction());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored.
		if (resultCode == RESULT_OK && data != null) {
			try {
				if (requestCode == PHOTO_REQUEST_CODE) {
					// Without an output uri, the camera returns a bitmap in the "data" extra.
					pickedPhoto = (Bitmap) data.getExtras().get("data");
				} else if (requestCode == PHOTO_PICKER_REQUEST_CODE) {
					// The gallery returns a content uri, which is decoded into a bitmap.
					InputStream in	= getContentResolver().openInputStream(data.getData());
					pickedPhoto		= BitmapFactory.decodeStream(in);
					in.close();
				}
			} catch (Exception e) {
				// No upload of the previous photo for a result that could not be read
				pickedPhoto = null;
				e.printStackTrace();
			}
			// Upload happens only for a photo request that gave a bitmap. The uid of the uploaded
			// media comes back as LOAD_MEDIA_PICKER, handled by loadMediaPicker.
			if ((requestCode == PHOTO_REQUEST_CODE || requestCode == PHOTO_PICKER_REQUEST_CODE) && pickedPhoto != null) {
				collecterGS.uploadMedia(pickedPhoto);
			}
			if (requestCode == ACCESSORY_REQUEST_CODE && accessoryView != null) {
				// Only the first address of the results is used.
				ArrayList<Address> results = data.getParcelableArrayListExtra(AccessoryActivity.RESULTS_EXTRA);
				if (results != null && !results.isEmpty()) {
					accessoryView.setSelectedAddress(results.get(0));
				}
			}
		}
	}

	@Override
	public void loadMediaPicker(String mediaUid) {
		// Applies to the image element of the last TAKE_PHOTO or PICK_PHOTO action, showing the
		// photo picked for it.
		if (mediaPickerView != null) {
			mediaPickerView.setSelectedMediaUid(mediaUid);
			mediaPickerView.setImage(pickedPhoto);
		}
	}

	@Override
	public void openAccessoryActivity(AccessoryViewInterface accessory) {
		// Kept so that onActivityResult can hand the chosen address to this view.
		accessoryView	= accessory;
		Intent intent	= new Intent(this, LocalisationAccessoryActivity.class);
		if (accessory.getSelectedAddress() != null) {
			ArrayList<Address> values = new ArrayList<Address>();
			values.add(accessory.getSelectedAddress());
			// The accessory preselects the place the view holds
			intent.putParcelableArrayListExtra("referentiel_values", values);
		}
		startActivityForResult(intent, ACCESSORY_REQUEST_CODE);
	}

	@Override
	protected void refreshUserProfileContentDisplay() {
		// Does nothing until the header exists. receiveHeaderModuleFacade calls this again once it
		// does.
		if (headerView != null) {
			headerView.initUserContent(getAuthenticateService().getProfile());
		}
	}

	@Override
	protected void receiveUserLogin() {
		refreshUserProfileContentDisplay();
	}

	@Override
	protected void receiveUserLogout() {
		refreshUserProfileContentDisplay();
	}

	@Override
	protected void receiveUserUpdate() {
		refreshUserProfileContentDisplay();
	}

	@Override
	public void receiveLoginFailed() {
		refreshUserProfileContentDisplay();
	}

	/**
	 * Skins are cached before the template is announced, so the views find them when drawn
	 */
	@Override
	public void receiverSkin(int uid, String pathSkin) {
	}

	/**
	 * Referentiels are read from the referentiels service when a body shows them
	 */
	@Override
	public void receiveReferentiel(ReferentielListVo referentielListFacade) {
	}

	@Override
	public ReferentielVo getReferentiel(int id) {
		return referentielGS.getReferentiel(id);
	}

	@Override
	public HeaderModuleView getHeaderModule() {
		return headerView;
	}

	@Override
	public BodyModuleView getBodyModule() {
		return bodyView;
	}
}
