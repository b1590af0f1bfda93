/*
 * Request kinds for CampaignFetcher; only CAMPAIGNS builds and sends a request.
 */
package com.soldavio.lib.core;

public enum CampaignType
{
	CAMPAIGNS, NONE
}
