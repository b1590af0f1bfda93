package com.soldavio.lib;

import android.content.Context;

import com.soldavio.lib.core.CampaignFetcher;
import com.soldavio.lib.core.CampaignType;
import com.soldavio.lib.core.PrefsStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the campaign library: keeps the channel and requests the campaigns, which reach
 * the context when it is an OnCompletePigxu.
 */
public final class SoldaVio
{
	/**
	 * The library reads and writes its settings through this context.
	 */
	private Context context;
	/**
	 * Stays null when the context is not an OnCompletePigxu; the campaigns then reach no one.
	 */
	private OnCompletePigxu listener;

	public SoldaVio(Context context)
	{
		this.context = context;
		if (context instanceof OnCompletePigxu)
			listener = (OnCompletePigxu) context;
	}

	public final void setChannel(String channel)
	{
		new PrefsStore(context).setChannel(channel);
	}

	// Call on a thread with a Looper: the result is posted back to it.
	public final void requestData()
	{
		// A new single-thread executor for each request, handed to the fetcher with its task.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		CampaignFetcher fetcher = new CampaignFetcher(context, executor);
		fetcher.setListener(listener);
		fetcher.setCampaignType(CampaignType.CAMPAIGNS);
		executor.execute(fetcher);
	}
}
