/*
 * Declares what callers need from a mobyt generator: load a family or its next page, read or clear
 * the held result, and drop cached lists for one filter or for all.
 */
package com.zenravel.client.android.mobyk.services.generator.api;

import com.zenravel.client.android.mobyk.object.action.filter.FilterVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;

public interface MobytGeneratorInterface {

	/**
	 * The HTTP implementation forwards these deprecated overloads, which take no roleId, with
	 * roleId 1.
	 */
	@Deprecated
	void getMobytFamilyWithFields(int appId, int actualFamId, Integer[] waitingMobytFieldsId, FilterVo filter);
	
	void getMobytFamilyWithFields(int appId, int actualFamId, Integer[] waitingMobytFieldsId, FilterVo filter, int roleId);

	@Deprecated
	void getNextMobyt(int appId, MobytListVo mobyts, Integer[] waitingMobytFieldsId, FilterVo filter);
	
	void getNextMobyt(int appId, MobytListVo mobyts, Integer[] waitingMobytFieldsId, FilterVo filter, int roleId);
	
	MobytListVo getResult();
	
	void clearResult();

	void clearCache(FilterVo filterIn);
	
	void clearAllCache();

}
