package com.valmetro.bussumberalamtelolet.telolet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if ("com.valmetro.bussumberalamtelolet.telolet.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String fromURI 
				= intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if (fromURI != null && fromURI.length() > 0) {
					if (service.cache.contains(fromURI)) {
						String toPath
							= intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
						service.cache.setStatus(fromURI, CacheStatus.DOWNLOADING);
						service.broadcastDownloading(fromURI, toPath);
					}
			}
		}

		if ("com.valmetro.bussumberalamtelolet.telolet.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fromURI 
				= intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fromURI != null && fromURI.length() > 0) {
				if (service.cache.contains(fromURI)) {
					String toPath
						= intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
					service.cache.setCached(fromURI, true);
					service.cache.setStatus(fromURI, CacheStatus.DOWNLOADED);
					boolean autoplay
						= intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
					service.broadcastDownloaded(fromURI, toPath, autoplay);
				}
			}
		} else if ("com.valmetro.bussumberalamtelolet.telolet.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromURI 
				= intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fromURI != null && fromURI.length() > 0) {
				if (service.cache.contains(fromURI)) {
					service.cache.setStatus(fromURI, CacheStatus.CANCELLED);
				}
			}
		} else if ("com.valmetro.bussumberalamtelolet.telolet.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromURI 
				= intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fromURI != null && fromURI.length() > 0) {
				if (service.cache.contains(fromURI)) {
					service.cache.setStatus(fromURI, CacheStatus.ERROR);
					String errorMessage
						= intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
					if (errorMessage != null && errorMessage.length() > 0) {
						//  This is an error message, so broadcast this message
						service.broadcastErrorFile(errorMessage);
					} else {
						service.broadcastError();
					}
				}
			}
		}
	}
}
