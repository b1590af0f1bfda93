/*
 * One campaign read from JSON; its packageName is matched against installed apps, and matching
 * campaigns are dropped.
 */
package com.soldavio.lib.dto;

public class CampaignDTO extends BaseData
{
	public String campaignId;
	public String title;
	public String icon;
	public String packageName;
	public String prize;
	public String appSize;
	public String rating;
	public String description;
	public String type;

}
