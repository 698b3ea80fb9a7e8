package com.valmetro.bussumberalamtelolet.telolet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.valmetro.bussumberalamtelolet.telolet.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String fileName
				= intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.savingFile)) {
				service.broadcastSaved(fileName);
				service.saving = false;
				service.savingFile = "";
				if (service.pendingLoadFile != null
					&& service.pendingLoadFile.length() > 0) {
					service.loadCache(service.pendingLoadFile);
					service.pendingLoadFile = "";
				}
			}
		} else if ("com.valmetro.bussumberalamtelolet.telolet.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String fileName
				= intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.savingFile)) {
				service.broadcastCancelled(fileName);
				service.saving = false;
				service.savingFile = "";
				if (service.pendingLoadFile != null
					&& service.pendingLoadFile.length() > 0) {
					service.loadCache(service.pendingLoadFile);
					service.pendingLoadFile = "";
				}
			}
		} else if ("com.valmetro.bussumberalamtelolet.telolet.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String fileName
				= intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (fileName != null && fileName.equals(service.savingFile)) {
				service.broadcastError();
				service.saving = false;
				service.savingFile = "";
				if (service.pendingLoadFile != null
					&& service.pendingLoadFile.length() > 0) {
					service.loadCache(service.pendingLoadFile);
					service.pendingLoadFile = "";
				}
			}
		}
	}
}
