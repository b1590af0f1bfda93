/*
 * Response envelope; parseObject fills results element by element as CampaignDTO.
 */
package com.soldavio.lib.dto;

import java.util.ArrayList;

public class Campaigns extends BaseData
{
	public String status;
	public ArrayList<CampaignDTO> results;
}
