/*
 * Base class of a screen module view: a RelativeLayout that builds one child view per element of
 * its ModuleFacade and fills those views from mobyt or user data. Each element view is placed at
 * its scaled size and position and tagged with the element uid. Later updates (content, images,
 * previous/next visibility) find views by that tag within a given container, so the same elements
 * can be built into this view or into another group such as a cell. Referentiel fields are turned
 * into comma-joined item names. Images go through a per-view MediasLoaderManager, whose pending
 * requests are cleared on clearModule. draw() runs once, guarded by isDraw, and subclasses supply
 * the main container and the handling of mobyt lists.
 */
package com.zenravel.client.android.mobyk.view.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.ActionType;
import com.zenravel.client.android.mobyk.enums.ContentSource;
import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.enums.ScreenFormat;
import com.zenravel.client.android.mobyk.factory.FacadeFactory;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.object.elements.ElementFacade;
import com.zenravel.client.android.mobyk.object.elements.ImageElementFacade;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleFacade;
import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielVo;
import com.zenravel.client.android.mobyk.services.requestManager.MediasLoaderManager;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.utils.ViewUtils;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.element.ElementViewListener;
import com.zenravel.client.android.mobyk.view.element.ImageElementView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Vue d'un module.
 * Elle correspond à un écran du téléphone.
 * Elle contient toutes les vues des éléments qui composent l'écran.
 * Plusieurs modules peuvent se superposer pour créer une page.
 */
public abstract class ModuleView extends RelativeLayout {
    /** Mention pour le Log */
    private static final String TAG = "ModuleView";
    /** Reference interne au module (contenant les éléments) */
    protected ModuleFacade module;

    /** Chargeur de médias (Images) */
    private MediasLoaderManager mediaLoader;
    /** Le module est dessiné */
    protected boolean isDraw;

    /**
     * Always throws: a module view can only be built with an activity and a module.
     */
    public ModuleView(Context context) {
        super(context);
        throw new UnsupportedOperationException();
    }

    /**
     * The context is kept as the view's context, and getRootActivity later casts it back to
     * MobyKActivity.
     */
    public ModuleView(MobyKActivity context, ModuleFacade module) {
        super(context);
        this.module = module;
        this.mediaLoader = new MediasLoaderManager(context);
    }

    public MediasLoaderManager getMediaLoader() {
        return mediaLoader;
    }

    /**
     * Scales a base-unit width for the current screen through SizeUtils; getOptimalHeight does the
     * same for heights.
     */
    @Deprecated
    public int getOptimalWidth(int oldWidth) {
        return SizeUtils.getOptimalWidth(getContext(), oldWidth);
    }

    @Deprecated
    public int getOptimalHeight(int oldHeight) {
        return SizeUtils.getOptimalHeight(getContext(), oldHeight);
    }

    public abstract RelativeLayout getMainContainer();

    public ModuleFacade getModule() {
        return module;
    }

    /**
     * The cast holds because the only constructor that does not throw takes a MobyKActivity.
     */
    public MobyKActivity getRootActivity() {
        return (MobyKActivity) this.getContext();
    }

    /**
     * Drops pending image requests; subclasses call this through super before their own cleanup.
     */
    public void clearModule() {
        mediaLoader.clearLoader();
    }

    /**
     * The background type string picks a colour, a gradient sized to the base screen width and
     * module height, or a skin. The skin is an ImageView stretched to this view's layout params,
     * so those params must already be set. The skin is added as a child, and draw() calls this
     * before adding elements so that the skin stays beneath them.
     */
    protected void drawBgInView(ViewGroup v) {
        if (module.getBgType().equals("bgcolor")) {
            v.setBackgroundColor(module.getBackgroundColor());
        }
        if (module.getBgType().equals("bgshade")) {
            ViewUtils.addGradientToView(v, module.getBGShade(),
                    getOptimalWidth(MobyKActivity.BASE_SCREEN_WIDTH), getOptimalHeight(getModule().getHeight()));
        }
        // Draw the skin
        if (module.getBgType().equals("bgskin") && module.getSkinPath() != null) {
            ImageView skin = new ImageView(getContext());
            skin.setImageBitmap(getRootActivity().readSkin(module.getSkinPath()));

            skin.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    getLayoutParams().width, getLayoutParams().height);
            params.leftMargin = 0;
            params.topMargin = 0;
            v.addView(skin, params);
        }
    }

    /**
     * Appel pour mettre tous les éléments de ce module sur l'écran
     * @return True si le module & ses éléments sont l'objet du draw.<br/>
     * False si le module a déjà été dessiné à l'écran
     */
    public boolean draw() {
        // Sets isDraw first, so a second call returns false and adds nothing.
        if (!isDraw) {
            isDraw = true;
            drawBgInView(this);

            if (module.getElements() != null) {
                for (ElementFacade element : module.getElements()) {
                    // Each element gets a new view from the factory, sized and placed from its
                    // base-unit box and tagged with its uid for later lookups. Elements with a
                    // BACK action start hidden. The view is attached before drawElement runs.
                    ElementViewInterface v = FacadeFactory.getElementView(this.getContext(), element);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            this.getOptimalWidth(element.getWidth()), this.getOptimalHeight(element.getHeight()));
                    params.leftMargin = this.getOptimalWidth(element.getX());
                    params.topMargin = this.getOptimalHeight(element.getY());
                    ((View)v).setTag(element.getUid());
                    if (element.getAction() != null && element.getAction().getType() == ActionType.BACK) {
                        ((View)v).setVisibility(View.GONE);
                    }
                    this.addView((View)v, params);
                    v.drawElement();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Same building as draw(), but into any group and with an optional listener. Each call creates
     * new views, so every group holds its own copies carrying the same tags, and lookups must be
     * made on the right group.
     */
    public void drawElementsInGroupView(ViewGroup master, ElementViewListener listener) {
        if (module.getElements() != null) {
            for (ElementFacade element : module.getElements()) {
                ElementViewInterface v = FacadeFactory.getElementView(this.getContext(), element);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        this.getOptimalWidth(element.getWidth()), this.getOptimalHeight(element.getHeight()));
                params.leftMargin = this.getOptimalWidth(element.getX());
                params.topMargin = this.getOptimalHeight(element.getY());
                ((View) v).setTag(element.getUid());
                if (element.getAction() != null && element.getAction().getType() == ActionType.BACK) {
                    ((View) v).setVisibility(View.GONE);
                }
                if (listener != null) {
                    v.setListener(listener);
                }
                master.addView((View) v, params);
                v.drawElement();
            }
        }
    }

    public void drawElementsInGroupView(ViewGroup master) {
        drawElementsInGroupView(master, null);
    }

    /**
     * Only elements of the given source are filled. Plain fields give the raw field content. When
     * the field has a referentiel id above 0, the content becomes the comma-joined names of the
     * keys found in that referentiel. For example, keys ["a","b"] where only "a" exists with the
     * name "Red" give content "Red" and items [itemA, null]. If no key matches, the content is
     * null. A JSON error stops the loop but keeps what was gathered. A null mobyt gives content ""
     * and no referentiel selection.
     */
    public void updateContentOfView(ViewGroup master, MobytVo mobyt, ContentSource source) {
        if (this.getModule().getElements() != null) {
            for (ElementFacade element : this.getModule().getElements()) {
                if (element.getContentSource() == source) {
                    ElementViewInterface v = (ElementViewInterface) master.findViewWithTag(element.getUid());
                    if (v != null) {
                        String content = "";
                        List<ItemReferentielVo> items = null;
                        if (mobyt != null) {
                            content = mobyt.getContentByFieldId(element.getContentMobytFieldId());
                            if (mobyt.getReferentielIdByFieldId(element.getContentMobytFieldId()) > 0) {
                                ReferentielVo ref = getRootActivity().getReferentiel(mobyt.getReferentielIdByFieldId(element.getContentMobytFieldId()));
                                JSONArray arr = mobyt.getReferentielKeysByFieldId(element.getContentMobytFieldId());
                                content = null;
                                items = new ArrayList<>();
                                try {
                                    for (int i = 0; i < arr.length(); i++) {
                                        ItemReferentielVo itemRef = ref != null ? ref.getItemByUid(arr.getString(i)) : null;
                                        items.add(itemRef);
                                        if (itemRef != null) {
                                            if (content == null) {
                                                content = itemRef.getName();
                                            } else {
                                                content += ", " + itemRef.getName();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (items != null) {
                            v.setReferentielSelection(items);
                        }

                        v.setContent(content);
                    }
                }
            }
        }
    }

    /**
     * Fills dynamic text first, then the images of the same container.
     */
    public void updateMobytContentOfView(ViewGroup master, MobytVo mobyt) {
        updateContentOfView(master, mobyt, ContentSource.DYNAMIC);
        updateMedias(mobyt, false, master);
    }

    /**
     * MurUserVo is passed where a MobytVo is expected, so user fields go through the same content
     * lookup. Nothing happens when the subclass has no main container.
     */
    public void initUserContent(MurUserVo user) {
        if (getMainContainer() != null) {
            updateContentOfView(getMainContainer(), user, ContentSource.USER);
            updateUserMediaOfView(getMainContainer(), user);
        }
    }

    /**
     * Shows or hides, within master, each view whose element has a PREV action; elements with no
     * view in master are skipped.
     */
    protected void hidePreviousButton(View master, boolean hide) {
        if (module.getElements() != null) {
            for (ElementFacade element : module.getElements()) {
                if (element.getAction() != null && element.getAction().getType() == ActionType.PREV) {
                    View v = master.findViewWithTag(element.getUid());
                    if (v != null) {
                        if (hide) {
                            v.setVisibility(View.GONE);
                        } else {
                            v.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as hidePreviousButton, for elements with a NEXT action.
     */
    protected void hideNextButton(View master, boolean hide) {
        if (module.getElements() != null) {
            for (ElementFacade element : module.getElements()) {
                if (element.getAction() != null && element.getAction().getType() == ActionType.NEXT) {
                    View v = master.findViewWithTag(element.getUid());
                    if (v != null) {
                        if (hide) {
                            v.setVisibility(View.GONE);
                        } else {
                            v.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /** Clear les requêtes d'images en attentes pour la cellule actuelle  */
    public void clearWaitingMedia(View view, MobytVo oldMobyt) {
        // Cancels image loads for the dynamic image elements of the mobyt that was shown before.
        // It uses the same media id and scaled size that updateMedias used when adding each
        // request, so the two requests match.
        if (oldMobyt != null) {
            if (module.getElements() != null) {
                for (ElementFacade element : module.getElements()) {
                    if (element.getType() == ElementType.IMAGE) {
                        ImageElementFacade image = (ImageElementFacade) element;
                        if (image.getContentSource() == ContentSource.DYNAMIC) {
                            ImageElementView img = (ImageElementView) view.findViewWithTag(image.getUid());
                            if (img != null) {
                                String mediaId = oldMobyt.getContentByFieldId(element.getMediaMobytFieldId());
                                if (mediaId != null && !mediaId.equals("")) {
                                    getMediaLoader().removeRequest(mediaId, getOptimalWidth(image.getWidth()),
                                            getOptimalHeight(image.getHeight()), img);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Met à jour les médias (Images) utilisateur d'une vue
     * @param view Vue contenant les éléments image
     * @param user Utilisateur renseignant les infos de contenu de ces éléments
     */
    private void updateUserMediaOfView(RelativeLayout view, MurUserVo user) {
        // Blanks each user image first, so a previous picture is not shown while a new one loads.
        // When there is no media id, the view is taken out of the loader's waiting list so that a
        // late load cannot fill it.
        if (module.getElements() != null) {
            for (ElementFacade element : module.getElements()) {
                if (element.getType() == ElementType.IMAGE && element.getContentSource() == ContentSource.USER) {
                    ImageElementFacade image = (ImageElementFacade) element;
                    ImageElementView img = (ImageElementView) view.findViewWithTag(image.getUid());
                    if (img != null) {
                        img.setImage(null);
                    }
                    if (img != null && user != null) {
                        String mediaId = user.getContentByFieldId(element.getMediaMobytFieldId());
                        if (mediaId != null && !mediaId.equals("")) {
                            getMediaLoader().addRequest(mediaId, getOptimalWidth(image.getWidth()),
                                    getOptimalHeight(image.getHeight()), img);
                        } else {
                            getMediaLoader().removeWaitingView(img);
                        }
                    }
                }
            }
        }
    }

    /**
     * Static images load from the media service, or from the app assets when the local package is
     * used. The asset name combines the media id, the screen format id and the unscaled element
     * size; for example id "12", format 2 and a 100 by 50 element give
     * app/medias/media12_2_100_50.png. Dynamic images are blanked, then loaded from the mobyt's
     * media field or dropped from the waiting list.
     */
    protected void updateMedias(MobytVo mobyt, boolean scroll, View view) {
        if (module.getElements() != null) {
            for (ElementFacade element : module.getElements()) {
                if (element.getType() == ElementType.IMAGE) {
                    ImageElementFacade image = (ImageElementFacade) element;
                    ImageElementView img = (ImageElementView) view.findViewWithTag(image.getUid());
                    if (img != null) {
                        if (image.getContentSource() == ContentSource.STATIC && img != null) {
                            if (!MobyKActivity.useLocalPackage) {
                                getMediaLoader().addRequest(image.getMediaId(),
                                        SizeUtils.getOptimalWidth(getContext(), image.getWidth()),
                                        SizeUtils.getOptimalHeight(getContext(), image.getHeight()), img);
                            } else {
                                String mediaName = String.format(Locale.getDefault(), "app/medias/media%s_%d_%d_%d.png",
                                        image.getMediaId(),
                                        ScreenFormat.getScreenFormat(SizeUtils.getScreenWidth(getContext()),
                                                SizeUtils.getScreenHeight(getContext())).getId(),
                                        element.getWidth(), element.getHeight());
                                img.setImage(MediaUtils.readSkinFromAssetManager(getContext(), mediaName));
                            }
                        } else if (image.getContentSource() == ContentSource.DYNAMIC) {
                            img.setImage(null);
                            if (mobyt != null) {
                                String mediaId = mobyt.getContentByFieldId(element.getMediaMobytFieldId());
                                if (mediaId != null && !mediaId.equals("")) {
                                    getMediaLoader().addRequest(mediaId, getOptimalWidth(image.getWidth()),
                                            getOptimalHeight(image.getHeight()), img);
                                } else {
                                    getMediaLoader().removeWaitingView(img);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Subclasses show a newly received list of mobyts.
     */
    public abstract void updateViewWithMobyts(MobytListVo mobyts);

}
