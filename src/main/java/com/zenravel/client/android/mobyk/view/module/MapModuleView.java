/*
 * Shows a module's mobyts as markers on a Google map, and shows the selected mobyt in an info cell
 * that slides up over the map. The map is a SupportMapFragment that draw() adds once into
 * bodyContainer; when the fragment's activity is created, the map is configured, a my-location
 * button is added, and mapIsReady() is called. updateViewWithMobyts rebuilds every marker from the
 * mobyt list and selects the first one. markerPositions maps each marker to its index in
 * mapMobyts, and actualPosition holds the index shown in the cell; marker clicks, previous/next
 * and selectMobyt all work through these two. Map taps and the location button hide the cell,
 * refresh() empties the map and the list, and clearModule() removes the fragment.
 */
package com.zenravel.client.android.mobyk.view.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.modules.MapModuleFacade;
import com.zenravel.client.android.mobyk.utils.AnimationUtils;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.GeoUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapModuleView extends BodyModuleView {

    /** List of mobyt to show on the map */
    protected List<MobytVo> mapMobyts;
    /** View of the info cell */
    protected MobyKAdapterView cellView = null;
    /** Position of the mobyt selected */
    protected Integer actualPosition;
    /** Map of all annotation markers with their position */
    protected Map<Marker, Integer> markerPositions = new HashMap<>();
    /** Support of the map in the activity */
    protected SupportMapFragment mMapFragment;

    /**
     * Goes straight to the parent constructor with only a context and sets no module.
     */
    public MapModuleView(Context context) {
        super(context);
    }

    public MapModuleView(MobyKActivity context, MapModuleFacade module) {
        super(context, module);
    }

    /**
     * The module given to the second constructor, read through its map-specific facade for the map
     * field id, the cell height and the cell background settings.
     */
    protected MapModuleFacade getModuleMap() {
        return (MapModuleFacade) module;
    }

    /**
     * Returning false means this view claims no back step of its own.
     */
    @Override
    public boolean internalBack() {
        return false;
    }

    /**
     * There is no main container, so ModuleView.initUserContent does nothing for this module.
     */
    @Override
    public RelativeLayout getMainContainer() {
        return null;
    }

    @Override
    public boolean draw() {
        // Setup runs only when the parent's draw reports that drawing took place, and the fragment
        // is created only while mMapFragment is null, which clearModule restores.
        if (super.draw()) {
            if (mMapFragment == null) {
                // A fragment transaction places a fragment into a container by view id, so
                // bodyContainer needs an id before add() is called.
                bodyContainer.setId(98078);
                // The setup sits in onActivityCreated because getMap() can only give a usable map
                // once the fragment's activity exists.
                mMapFragment = new SupportMapFragment() {
                    @Override
                    public void onActivityCreated(Bundle savedInstanceState) {
                        super.onActivityCreated(savedInstanceState);
                        // Initiate the map and location of the user
                        GoogleMap map = mMapFragment.getMap();
                        // Without a map (no map service) there is nothing to set up: no listener
                        if (map != null) {
                            // The built-in controls are turned off; addSubViews supplies the
                            // view's own location button instead.
                            map.getUiSettings().setMyLocationButtonEnabled(false);
                            map.getUiSettings().setZoomControlsEnabled(false);
                            map.getUiSettings().setCompassEnabled(false);
                            map.setMyLocationEnabled(true);
                            mMapFragment.getMap().setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                                @Override
                                public void onMapLongClick(LatLng point) {
                                    hideCell();
                                }
                            });
                            mMapFragment.getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                @Override
                                public void onMapClick(LatLng point) {
                                    hideCell();
                                }
                            });
                            mMapFragment.getMap().setMyLocationEnabled(true);
                            // Returning true consumes the click, so the map skips its default
                            // marker behaviour; the marker's index in mapMobyts comes from
                            // markerPositions.
                            mMapFragment.getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(Marker marker) {
                                    clickOnMarkerMobyt(marker, markerPositions.get(marker));
                                    return true;
                                }
                            });
                        }
                        // Runs even when there is no map, so the location button and the
                        // mapIsReady hook are always set up after a map fragment is created.
                        addSubViews();

                        mapIsReady();
                    }
                };
                // The commit is asynchronous, so onActivityCreated and the map setup happen after
                // draw() has returned.
                FragmentTransaction fragmentTransaction =
                        getRootActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(bodyContainer.getId(), mMapFragment, "Map");
                fragmentTransaction.commit();
            }
            return true;
        }
        return false;
    }

    /**
     * Hook called at the end of the map setup; it does nothing here.
     */
    protected void mapIsReady() {

    }

    /**
     * Hook for marker clicks; by default it selects the mobyt at the marker's index.
     */
    protected void clickOnMarkerMobyt(Marker marker, Integer position) {
        selectMobyt(position);
    }

    /**
     * The button image is looked up by resource name at run time, not through a generated resource
     * id.
     */
    private void addSubViews() {
        // Search near me icon & button
        Button myLocationButton = new Button(getContext());
        CompatibilityUtils.setDrawable(myLocationButton,
                new BitmapDrawable(this.getResources(),
                        BitmapFactory.decodeResource(
                                this.getResources(),
                                this.getResources().getIdentifier(
                                        "user_position_button_2",
                                        "drawable",
                                        this.getContext().getPackageName()))));
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchNearMe();
            }
        });

        // A 37 by 37 base-unit button placed 42 units above the bottom of the container, which
        // leaves a 5-unit gap below it. For example, if the scaled height of 42 were 42 px and the
        // container were 400 px tall, the top margin would be 358.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                SizeUtils.getOptimalWidth(getContext(), 37),
                SizeUtils.getOptimalHeight(getContext(), 37));
        params.topMargin = bodyContainer.getLayoutParams().height - SizeUtils.getOptimalHeight(getContext(), 42);
        params.leftMargin = SizeUtils.getOptimalWidth(getContext(), 268);
        bodyContainer.addView(myLocationButton, params);
    }

    /**
     * Zooms to level 18 on the last known user position; with no map or no fix, nothing moves, but
     * the cell is still hidden.
     */
    protected void searchNearMe() {
        Location loc = mMapFragment.getMap() != null ? mMapFragment.getMap().getMyLocation() : null;
        // No map, or no location fix yet
        if (loc != null) {
            mMapFragment.getMap().animateCamera(
                    CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 18));
        }
        hideCell();
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity has saved its
     * state. Nulling the field makes refresh and initAnnotations treat the map as absent.
     */
    @Override
    public void clearModule() {
        super.clearModule();
        if (mMapFragment != null) {
            FragmentTransaction fragmentTransaction = getRootActivity()
                    .getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(mMapFragment);
            fragmentTransaction.commitAllowingStateLoss();
            mMapFragment = null;
        }
    }

    /**
     * Steps one index back; selectMobyt ignores indices outside the list.
     */
    @Override
    public void selectPreviousMobyt() {
        selectMobyt(actualPosition - 1);
    }

    @Override
    public void selectNextMobyt() {
        selectMobyt(actualPosition + 1);
    }

    /**
     * Accepts only indices from 0 to size-1 that hold a non-null mobyt; anything else leaves
     * actualPosition unchanged. For example, with 3 mobyts, position 3 does nothing. The camera
     * zooms to level 18 on the point GeoUtils parses from the mobyt's map field.
     */
    protected void selectMobyt(Integer position) {
        if (this.mapMobyts != null) {
            if (position >= 0 && this.mapMobyts.size() > position) {
                MobytVo mobyt = this.mapMobyts.get(position);
                if (mobyt != null) {
                    this.actualPosition = position;
                    mMapFragment.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(
                                    GeoUtils.getLatLng(mobyt.getContentByFieldId(getModuleMap().getMapFieldId())), 18));
                    initCellView(mobyt);
                }
            }
        }
    }

    /**
     * Builds the cell on first use, then only updates it. The background depends on the cell
     * background type: a plain colour, a skin bitmap (only when a path is set and the bitmap can
     * be read), or a gradient.
     */
    protected void initCellView(MobytVo mobyt) {
        if (cellView == null) {
            cellView = new MobyKAdapterView(getContext(), getModuleMap().getCellHeight());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    SizeUtils.getScreenWidth(getContext()),
                    SizeUtils.getOptimalHeight(getContext(), getModuleMap().getCellHeight()));

            if (getModuleMap().getCellBgType().equals("cellbgcolor")) {
                cellView.setBackgroundColor(getModuleMap().getCellBackgroundColor());
            }
            if (getModuleMap().getCellSkinPath() != null && getModuleMap().getCellBgType().equals("cellbgskin")) {
                Bitmap bmp = getRootActivity().readSkin(getModuleMap().getCellSkinPath());
                if (bmp != null) {
                    CompatibilityUtils.setDrawable(cellView,
                            new BitmapDrawable(getContext().getResources(), bmp));
                }
            }

            if (getModuleMap().getCellBgType().equals("cellbgshade")) {
                BGShadeVo shade = getModuleMap().getCellBGShade();
                ViewUtils.addGradientToView(cellView, shade, SizeUtils.getOptimalWidth(getContext(), MobyKActivity.BASE_SCREEN_WIDTH),
                        SizeUtils.getOptimalHeight(getContext(), getModuleMap().getCellHeight()));
            }

            cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCell();
                }
            });

            drawElementsInGroupView(cellView);

            // The cell is attached before the slide-up animation starts on it.
            bodyContainer.addView(cellView, params);
            AnimationUtils.animateTranslateUp(cellView, MobyKActivity.ANIMATION_DEFAULT_DURATION, null);
        }

        // Content and images are reloaded only when a different mobyt is shown, so reselecting the
        // same mobyt does not restart its image loads.
        if (!mobyt.getUid().equals(cellView.getMobytUid())) {
            cellView.setMobytUid(mobyt.getUid());
            updateMobytContentOfView(cellView, mobyt);
        }
        // With 3 mobyts, index 0 hides the previous button and index 2 hides the next button,
        // because 2 + 1 >= 3.
        if (this.actualPosition == 0) {
            hidePreviousButton(cellView, true);
        } else {
            hidePreviousButton(cellView, false);
        }
        if ((this.actualPosition + 1) >= this.mapMobyts.size()) {
            hideNextButton(cellView, true);
        } else {
            hideNextButton(cellView, false);
        }
    }

    /**
     * The field is nulled, so the next selection builds a new cell with its background and
     * slide-up animation.
     */
    private void hideCell() {
        if (cellView != null) {
            bodyContainer.removeView(cellView);
            AnimationUtils.animateDisappear(cellView, 100);
            cellView = null;
        }
    }

    /**
     * Lets the parent handle the list first, then rebuilds the markers from it.
     */
    @Override
    public void updateViewWithMobyts(MobytListVo mobyts) {
        super.updateViewWithMobyts(mobyts);
        initAnnotations(mobyts);
    }

    /**
     * Needs the map to exist; otherwise the list is not stored and no marker is drawn. Marker
     * indices match list indices because id counts every entry, including null ones. Selecting
     * index 0 moves the camera and opens the cell.
     */
    private void initAnnotations(MobytListVo mobyts) {
        if (mobyts != null && mMapFragment != null && mMapFragment.getMap() != null) {
            int id = 0;
            this.mapMobyts = mobyts.getMobytList();
            // A next page comes with the whole list, so the markers of the earlier pages go first
            mMapFragment.getMap().clear();
            markerPositions.clear();
            for (MobytVo mobyt : this.mapMobyts) {
                initAnnotation(mobyt, id);
                id++;
            }
            selectMobyt(0);
        }
    }

    /**
     * Returns null and records nothing for a null mobyt; otherwise the new marker is stored with
     * its list index.
     */
    protected Marker initAnnotation(MobytVo mobyt, int position) {
        Marker mMarker = null;
        if (mobyt != null) {
            LatLng point = GeoUtils.getLatLng(mobyt.getContentByFieldId(getModuleMap().getMapFieldId()));
            mMarker = mMapFragment.getMap().addMarker(new MarkerOptions().position(point));
            markerPositions.put(mMarker, position);
        }
        return mMarker;
    }

    /**
     * A tap on the cell runs the module's configured cell action, if there is one.
     */
    private void selectCell() {
        ActionVo action = getModuleMap().getCellAction();

        if (action != null) {
            getRootActivity().executeAction(action);
        }
    }

    @Override
    public String getSelectedMobytId() {
        // Nothing is selected before the mobyts are shown, nor once refresh has emptied the list
        if (actualPosition == null || actualPosition >= mapMobyts.size()) {
            return null;
        }
        // A null list entry gives no id.
        MobytVo mobyt = mapMobyts.get(actualPosition);
        return mobyt != null ? mobyt.getUid() : null;
    }

    /**
     * Clears the markers and empties the list. actualPosition is kept, which is why
     * getSelectedMobytId checks it against the list size.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (mMapFragment != null && mMapFragment.getMap() != null) {
            mMapFragment.getMap().clear();
        }
        if (mapMobyts != null) {
            mapMobyts.clear();
        }
        if (cellView != null) {
            hideCell();
        }
    }
}
