/*
 * Holds a collect action parsed once from JSON, with a family id, a first flag and a NEXT or
 * SUBMIT post-action choice. collectMobyt then copies field contents from a given mobyt into each
 * mapping item of the inherited form mapping.
 */
package com.zenravel.client.android.mobyk.object.action.collect;

import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectActionVo extends AbstractFormSubmitVo {

    public static enum PostActionType {
        SUBMIT, NEXT
        ;
    }

    int famId;
    private boolean isFirst;

    public CollectActionVo() {
    }

    public CollectActionVo(JSONObject actionJSON) {
        super(actionJSON);

        // Keys are read in order and share one catch, so a missing famId also leaves isFirst and
        // the post-action choice unread.
        try {
            this.famId = actionJSON.getInt("famId");
            this.isFirst = actionJSON.getBoolean("isFirst");
            // Any value other than exactly "NEXT", such as "next" or "SUBMIT", selects SUBMIT.
            if (actionJSON.getString("postActionType").equals("NEXT")) {
                this.postActionType = PostActionType.NEXT;
            } else {
                this.postActionType = PostActionType.SUBMIT;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getFamId() {
        return famId;
    }

    public boolean isFirst() {
        return isFirst;
    }

    @Override
    public void collectMobyt(MobytVo mob) {

        for (CollectMappingItemVo collectMappingItem : getMobytMapping()) {
            // Each item is overwritten with the content at its own source field id, so calling
            // this again replaces all earlier values.
            collectMappingItem.value = mob.getContentByFieldId(collectMappingItem.sourceMobytFieldId);
        }
    }

}
