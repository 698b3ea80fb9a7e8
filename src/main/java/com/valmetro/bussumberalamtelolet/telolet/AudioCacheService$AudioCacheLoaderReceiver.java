package com.valmetro.bussumberalamtelolet.telolet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.valmetro.bussumberalamtelolet.telolet.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String fileName
				= intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.loadingFile)) {
				service.cacheFileName = fileName;
				service.cache 
					= (AudioCacheMap)intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
				if (fileName.equals(service.pendingLoadFile)) {
					service.pendingLoadFile = "";
				}
				service.cache.setListener(new AudioCacheLoadListener(this));
				service.broadcastLoaded(fileName);
				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("com.valmetro.bussumberalamtelolet.telolet.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String fileName
				= intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.loadingFile)) {
				service.broadcastCancelled(fileName);
				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("com.valmetro.bussumberalamtelolet.telolet.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String fileName
				= intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.loadingFile)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}
}
