/*
 * Bundles the filters, sorts, source mobyt, user profile and action id for one filter request;
 * form actions are attached afterwards through setForms. Equality and hashing depend only on the
 * action id and the mobyt.
 */
package com.zenravel.client.android.mobyk.object.action.filter;

import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

import java.util.List;

public class FilterVo {

    List<FilterActionVo> filters;
    List<SortActionVo> sorts;
    MobytVo mobyt;
    String actionId;
    List<FormActionVo> forms;
    private MurUserVo profile;

    /**
     * The lists are stored as given, so later changes the caller makes to them show through the
     * getters.
     */
    public FilterVo(List<FilterActionVo> filters, List<SortActionVo> sorts, MobytVo mobyt, MurUserVo profile, String actionId) {
        super();
        this.filters = filters;
        this.sorts = sorts;
        this.mobyt = mobyt;
        this.profile = profile;
        this.actionId = actionId;

    }

    /**
     * Uses the same two fields as equals, so two requests with equal action id and mobyt hash
     * alike even if their filters, sorts or profile differ.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((actionId == null) ? 0 : actionId.hashCode());
        result = prime * result + ((mobyt == null) ? 0 : mobyt.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FilterVo other = (FilterVo) obj;
        if (actionId == null) {
            if (other.actionId != null)
                return false;
        } else if (!actionId.equals(other.actionId))
            return false;
        if (mobyt == null) {
            if (other.mobyt != null)
                return false;
        } else if (!mobyt.equals(other.mobyt))
            return false;
        return true;
    }

    public MobytVo getMobyt() {
        return mobyt;
    }

    public List<FilterActionVo> getFilters() {
        return filters;
    }

    public String getActionId() {
        return actionId;
    }

    public List<SortActionVo> getSorts() {
        return sorts;
    }

    /**
     * Returns null until setForms has been called, because the constructor does not set forms.
     */
    public List<FormActionVo> getForms() {
        return forms;
    }

    public void setForms(List<FormActionVo> forms) {
        this.forms = forms;
    }

    public MurUserVo getProfile() {
        return profile;
    }

}
