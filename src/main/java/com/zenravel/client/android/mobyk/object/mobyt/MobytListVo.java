/*
 * Collects the mobyts of one family id, page by page, from webservice JSON responses. Each item
 * gets a sort number from its page offset, the HashSet keeps one mobyt per uid, and getMobytList
 * returns them in sort-number order. addMobyts merges another page only when that page continues
 * exactly where this list ends.
 */
package com.zenravel.client.android.mobyk.object.mobyt;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobytListVo implements Parcelable {
    private final static String TAG = "MobytListFacade";

    int famId;
    private Set<MobytVo> mobyts = new HashSet<MobytVo>();
    private int countTotal;
    private int start;
    private int max;
    /**
     * Assigned only by createFromParcel; addMobyts requires both lists to share it.
     */
    private int validity;


    /**
     * Default.
     */
    public MobytListVo(final int famId) {
        this.famId = famId;
    }

    /**
     * From a JSON webservice response.
     */
    public MobytListVo(int famId, JSONObject jsonObject) {
        // famId is set before the reads, so it survives a malformed header; items are still
        // pushed, and start or countTotal is left at 0.
        try {
            this.famId = famId;
            start = jsonObject.getInt("@start");
            countTotal = jsonObject.getInt("@numberResults");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pushMobyts(jsonObject);
    }

    /**
     * Add mobyts data from MobytListVo.
     */
    public void addMobyts(MobytListVo mobytListFacade) {
        // For example, with start 0 and 20 stored mobyts, a page of the same family and validity
        // starting at 20 is merged and max becomes start + size(). A page starting at 40 is
        // ignored, with no error.
        if (famId == mobytListFacade.getFamId() && validity == mobytListFacade.getValidity() && mobytListFacade.start == size()) {
            // Valide
            mobyts.addAll(mobytListFacade.getMobytList());
            // update max
            max = start + size();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel: famId, validity, start, max, countTotal,
        // item count, then the items.
        dest.writeInt(famId);
        dest.writeInt(validity);
        dest.writeInt(start);
        dest.writeInt(max);
        dest.writeInt(countTotal);

        dest.writeInt(mobyts.size());
        MobytVo[] mobytsArray = new MobytVo[mobyts.size()];
        dest.writeTypedArray(mobyts.toArray(mobytsArray), flags);

    }

    public static final Parcelable.Creator<MobytListVo> CREATOR = new Parcelable.Creator<MobytListVo>() {
        @Override
        public MobytListVo createFromParcel(Parcel source) {
            MobytListVo mobytList = new MobytListVo(source.readInt());
            mobytList.validity = source.readInt();
            mobytList.start = source.readInt();
            mobytList.max = source.readInt();
            mobytList.countTotal = source.readInt();

            MobytVo[] mobytsarrays = new MobytVo[source.readInt()];
            source.readTypedArray(mobytsarrays, MobytVo.CREATOR);
            // Items are added without renumbering, so each keeps the sort number carried in its
            // own parcel.
            mobytList.pushMobyts(mobytsarrays);
            return mobytList;
        }

        @Override
        public MobytListVo[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * Add mobyts data.
     */
    public void pushMobyts(JSONObject jsonObject) {
        try {
            JSONArray mobytsArray = jsonObject.getJSONArray("mobyts");
            for (int i = 0; i < mobytsArray.length(); i++) {
                JSONObject mobyt = mobytsArray.getJSONObject(i);
                // Numbers are taken before each add, so with start 20 three new items get 20, 21
                // and 22. An item whose uid is already held is not added, and the next item reuses
                // its number.
                final MobytVo mobytFacade = new MobytVo(mobyt);
                // Set the sort identifier : number
                mobytFacade.setSortNum(start + size());
                mobyts.add(mobytFacade);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected void pushMobyts(MobytVo[] array) {
        mobyts.addAll(Arrays.asList(array));
    }

    public int getFamId() {
        return famId;
    }

    public int getValidity() {
        return validity;
    }

    public int getStart() {
        return start;
    }

    public int getMax() {
        return max;
    }

    public int size() {
        return mobyts.size();
    }

    public ArrayList<MobytVo> getMobytList() {
        // Returns a new sorted copy on each call.
        ArrayList<MobytVo> mbs = new ArrayList<MobytVo>(mobyts);
        Collections.sort(mbs);
        return mbs;
    }

    public MobytVo getMobytByUid(String uid) {
        if (size() > 0) {
            for (MobytVo vo : mobyts) {
                if (vo.getUid().equals(uid)) return vo;
            }
            // When no uid matched, this falls back to the lowest-numbered mobyt; null comes back
            // only for an empty list.
            return getMobytList().get(0);
        }
        return null;
    }

    public int getCountTotal() {
        return countTotal;
    }

    public void setCountTotal(Integer countTotal) {
        this.countTotal = countTotal;
    }

    /**
     * @return true if the number total of mobyt are loaded.
     */
    public boolean allMobytLoad() {
        // With countTotal still 0, as after a header parse failure, this is true even for an empty
        // list.
        return size() >= getCountTotal();
    }
}
