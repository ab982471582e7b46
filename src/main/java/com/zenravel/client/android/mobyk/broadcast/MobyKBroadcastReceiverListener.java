/*
 * Contract between MobyKBroadcastReceiver and the activity. The receiver calls one of these
 * methods per command, passing the "string" extra or the first item of the "object" extra, which
 * may be null. MobyKMainActivity implements it and reacts by rebuilding views, loading mobyts or
 * running post actions.
 */
package com.zenravel.client.android.mobyk.broadcast;

import com.zenravel.client.android.mobyk.object.applications.ApplicationListVo;
import com.zenravel.client.android.mobyk.object.modules.FooterModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.HeaderModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.ModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.submodules.EmptyModuleFacade;
import com.zenravel.client.android.mobyk.object.modules.submodules.SubHeaderModuleFacade;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielListVo;
import com.zenravel.client.android.mobyk.object.templates.StylesheetVo;

/**
 * Callbacks called by MobyKBroadcastReceiver, one for each command it dispatches.
 */
public interface MobyKBroadcastReceiverListener {

	public void receiveJoinApplication();

	/**
	 * Called for LOAD_MEDIA_PICKER with the uid of an uploaded media.
	 */
	public void loadMediaPicker(String mediaUid);

	public void receiveFooterModule(FooterModuleFacade footer);

	public void receiveModule(ModuleFacade moduleFacade);

	public void receiveFooterModuleFacade(FooterModuleFacade footerFacade);

	/**
	 * Called for HEADER_MODULE_FACADE. The facade is null if the broadcast carried no object.
	 */
	public void receiveHeaderModuleFacade(HeaderModuleFacade headerFacade);

	public void receiveSubHeaderModuleFacade(SubHeaderModuleFacade module);

	/**
	 * Called for BODY_MODULE_FACADE, with the same null case.
	 */
	public void receiveBodyModuleFacade(ModuleFacade module);

	public void receiveEmptyModuleFacade(EmptyModuleFacade module);

	/**
	 * A page of mobyts is ready in the mobyt generator (MOBYT_LIST_FACADE)
	 */
	public void receiveMobytList();

	public void receiveCompleteMobytList();

	public void receiveApplicationIsUpdated();

	public void receiveUserApplications(ApplicationListVo applications);

	/**
	 * @param	uid			uid of the skin
	 * @param	pathSkin	name of the skin file
	 */
	public void receiverSkin(int uid, String pathSkin);

	public void receiveSendMessage(String message);

	/**
	 * Called for LOGIN_FAILED, without any extras.
	 */
	public void receiveLoginFailed();

	/**
	 * Called for APPLICATION_TEMPLATE. The stylesheet is null if the broadcast carried no object.
	 */
	public void receiveApplicationTemplate(StylesheetVo stylesheet);

	public void receiveMobytListFacadeError();

	/**
	 * Called for EXECUTE_POST_ACTION, after a collect has been sent.
	 */
	public void executePostAction();

	public void receiveReferentiel(ReferentielListVo referentielListFacade);
}
