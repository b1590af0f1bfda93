package com.soldavio.lib.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.soldavio.lib.OnCompletePigxu;
import com.soldavio.lib.api.ApiRequest;
import com.soldavio.lib.api.ApiResponse;
import com.soldavio.lib.dto.CampaignDTO;
import com.soldavio.lib.dto.Campaigns;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches campaigns on a background thread and delivers the filtered list to the listener on the
 * thread that built it.
 */
public final class CampaignFetcher implements Runnable
{
	// The system property soldavio.campaign.server points the fetcher at another server.
	private final String	baseUrl		= System.getProperty("soldavio.campaign.server", "https://api.campix.example");
	private ApiRequest		request		= null;
	private CampaignType	campaignType	= CampaignType.NONE;
	private Context			context;
	OnCompletePigxu	listener;
	private ExecutorService	executor;
	private Handler			handler;

	public CampaignFetcher(Context context, ExecutorService executor)
	{
		this.context = context;
		this.executor = executor;
		// Handler binds to the constructing thread's Looper, so construct on a thread that has
		// one, such as the main thread.
		handler = new Handler();
	}

	public final void setListener(OnCompletePigxu listener)
	{
		this.listener = listener;
	}

	public final void setCampaignType(CampaignType campaignType)
	{
		this.campaignType = campaignType;

		switch (campaignType)
		{
			case CAMPAIGNS:
				// Only CAMPAIGNS creates a request; with NONE there is nothing to send.
				request = new ApiRequest(baseUrl+"/distribution");
				break;
			default:
				return;
		}

		// getAndroidId returns an empty string if the lookup fails, and that value is still sent.
		request.addParam("deviceId", AppUtils.getAndroidId(context));
		request.addParam("platform", "android");
		// The channel set through SoldaVio.setChannel, else the one in the asset appb.properties.
		String channel = new PrefsStore(context).getChannel();
		request.addParam("channel", channel != null ? channel : AppUtils.readChannel(context));
	}

	@Override
	public final void run()
	{

		switch (campaignType)
		{
			case CAMPAIGNS:
				ApiResponse response = request.send(HttpMethod.POST.name());
				// Any non-200 status delivers null instead of a list.
				if (response.statusCode == 200)
				{
					try
					{
						// A JSON body that fails to parse lands in the catch below and
						// delivers null.
						Campaigns campaigns = (Campaigns) AppUtils.parseObject(Campaigns.class, new JSONObject(response.body));
						// A response with no results key delivers null.
						if (campaigns != null && campaigns.results != null)
						{
							ArrayList<CampaignDTO> campaignList = campaigns.results;
							
							String installedPackages = listUserPackages(context);
							// drop campaigns whose app is already installed
							Iterator<CampaignDTO> iterator = campaignList.iterator();
							while(iterator.hasNext()){
								CampaignDTO campaign = iterator.next();
								// Whole names only: "com.a" stays when just "com.ab" is installed.
								if(!AppUtils.isEmpty(campaign.packageName) &&  ("," + installedPackages).contains("," + campaign.packageName + ",") ){
									iterator.remove();
								}
							}
							deliver(campaignList);
						}else{
							deliver(null);
						}
					}
					catch (JSONException e)
					{
						deliver(null);

					}
				}
				else
				{
					deliver(null);
				}
				break;
			default:
				break;
		}

		if (executor != null)
		{
			// Shuts down the shared executor after a single run, so it rejects any later task.
			executor.shutdown();
		}

	}

	private void deliver(final ArrayList<CampaignDTO> campaigns)
	{
		// With no listener the result is dropped.
		if (listener == null)
		{
			System.out.println("Ch\ufffda set interface...");
		}
		else
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Runs on the handler's thread; campaigns may be null on failure.
					listener.onCompletePigxu(campaigns);
				}
			});
		}

	}
	
	// Comma-separated package names of the installed non-system apps.
	private static String listUserPackages(Context context) {
        List<ApplicationInfo> packs = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        StringBuilder sb = new StringBuilder();
        for(ApplicationInfo p : packs)
        {
            // Neither a system app nor an updated one.
            if((p.flags & ApplicationInfo.FLAG_SYSTEM) != 1 && (p.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0){
                sb.append( p.packageName + "," );
            }
        }
        return sb.toString();
    }

}
