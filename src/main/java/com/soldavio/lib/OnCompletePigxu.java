package com.soldavio.lib;

import com.soldavio.lib.dto.CampaignDTO;

import java.util.ArrayList;

/**
 * Receives the filtered campaign list, or null when the request failed.
 */
public interface OnCompletePigxu
{
	/**
	 * Tests show one call per fetch, with null for a failed or empty answer.
	 */
	void onCompletePigxu(ArrayList<CampaignDTO> value);
}
