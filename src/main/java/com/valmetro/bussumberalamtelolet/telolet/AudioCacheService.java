/*
 * Keeps an audio download cache keyed by source URI, and runs a downloader, a cache saver and a
 * cache loader as helper services for it. Requests come in as start intents or as direct calls
 * through the binder; the service starts the matching helper with an intent. Each helper's result
 * broadcasts come back to an inner receiver, which updates the shared cache map and rebroadcasts
 * the outcome. Switching to another cache file first saves the current one, and the save's result
 * then starts the pending load.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AudioCache by forwarding to the cache field; once onDestroy has nulled that field,
 * the forwarding methods return neutral defaults (an empty item, "", false or NONE) instead of
 * throwing.
 */
public class AudioCacheService extends Service implements AudioCache {

	/**
	 * Replaced by the map delivered in a loader LOADED broadcast and set to null in onDestroy,
	 * which is why every delegate below checks for null first.
	 */
	AudioCache cache = new AudioCacheMap();
	/**
	 * Name of the file the current cache came from; it stays empty until a load completes, so
	 * requestLoad then loads directly and onDestroy's save does nothing.
	 */
	String cacheFileName = "";
	/**
	 * loadingFile and savingFile name the file a loader or saver job is running for; receivers
	 * drop result broadcasts for any other name, and a second request for the same name is ignored
	 * while it runs.
	 */
	String loadingFile;
	String savingFile;
	boolean loading;
	boolean saving;
	
	AudioCacheListener listener;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
    
    private final Handler handler = new Handler();
	/**
	 * File to load once the save of the current cache finishes, whether that save succeeded, was
	 * cancelled or failed.
	 */
	String pendingLoadFile = "";
	
	@Override
	public void onCreate() {
		// Swaps a null map or the shared EMPTY map for a new one, so the listener and cache
		// directory below go onto a map that belongs to this service.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new AudioCacheServiceListener(this));
		((AudioCacheMap) cache).cacheDir = new File(getCacheDir(), "audio").getPath();
		// download checks NetworkChecker.isAvailable, which reads this static context, so it has
		// to be set before any download.
		NetworkChecker.context = getApplicationContext();

		
		// Each receiver is registered once per service instance and unregistered in onDestroy; the
		// filter actions have to match the strings the helper services broadcast, or their results
		// are never seen.
		if (downloaderReceiver == null) {
			IntentFilter filter 
			= new IntentFilter("com.valmetro.bussumberalamtelolet.telolet.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.valmetro.bussumberalamtelolet.telolet.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.valmetro.bussumberalamtelolet.telolet.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.valmetro.bussumberalamtelolet.telolet.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerLocalReceiver(downloaderReceiver, filter);
			}
		}
		if (saverReceiver == null) {
			IntentFilter filter
			= new IntentFilter("com.valmetro.bussumberalamtelolet.telolet.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.valmetro.bussumberalamtelolet.telolet.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.valmetro.bussumberalamtelolet.telolet.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerLocalReceiver(saverReceiver, filter);
				saving = false;
				savingFile = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter filter
			= new IntentFilter("com.valmetro.bussumberalamtelolet.telolet.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.valmetro.bussumberalamtelolet.telolet.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.valmetro.bussumberalamtelolet.telolet.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerLocalReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}
	}
	
	/**
	 * registerReceiver takes an export flag from TIRAMISU on; RECEIVER_NOT_EXPORTED limits
	 * delivery to broadcasts from this app, which is where the helper services send from. Older
	 * versions use the form without a flag.
	 */
	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		
		// The receivers are removed before the final save starts, so the result broadcast of that
		// save is not handled by this instance.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}

		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}

		// Runs before cache is nulled, because saveCache returns early on a null cache; if no load
		// ever completed, cacheFileName is empty and nothing is saved.
		saveCache(cacheFileName);
        
        if (cache != null) {
        	cache.setListener(null);
        }
        
		// From here on every AudioCache method returns its default value.
		cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals(ACTION_START)) {
			//  Nothing to do
		} else if (action.equals(ACTION_SAVE_CACHE)) {
			String file 
			= intent.getStringExtra(EXTRA_FILENAME);
			// A missing or empty filename falls back to DEFAULT_CACHE_FILENAME; for example, a
			// SAVE_CACHE intent with no extra saves to that default name.
			if (file == null || file.length() == 0) {
				file = DEFAULT_CACHE_FILENAME;
			}
			// Saving under an explicit name does not change cacheFileName, so onDestroy still
			// saves to the file that was last loaded.
			saveCache(file);
		} else if (action.equals(ACTION_LOAD_CACHE)) {
			String file 
			= intent.getStringExtra(EXTRA_FILENAME);
			if (file == null || file.length() == 0) {
				file = DEFAULT_CACHE_FILENAME;
			}
			loadCache(file);
		} else if (action.equals(ACTION_SET_ITEM)) {
			//  Ignored
		} else if (action.equals(ACTION_DOWNLOAD)) {
			String fromURI 
				= intent.getStringExtra(EXTRA_FROM_URI);
			boolean overwrite
				= intent.getBooleanExtra(EXTRA_OVERWRITE, false);
			boolean autoplay
				= intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			// The boolean result is dropped here; a caller using a start intent learns the outcome
			// only from the broadcasts.
			download(fromURI, overwrite, autoplay);
		} else if (action.equals(ACTION_DELETE)) {
			String fromURI
				= intent.getStringExtra(EXTRA_FROM_URI);
			deleteItem(fromURI);
		}
		// START_NOT_STICKY: if the system kills the service, it is not recreated unless new start
		// intents are pending.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder that wraps this service instance.
		return new AudioCacheBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind, rather than onBind, when clients bind
		// again later.
		return true;
	}
	
	/**
	 * ACTION_* values are the start actions that onStartCommand dispatches on; only START and
	 * SET_ITEM do nothing.
	 */
	static final String ACTION_START
		= "com.valmetro.bussumberalamtelolet.telolet.AudioCache.action.START";
	
	static final String ACTION_DOWNLOAD
		= "com.valmetro.bussumberalamtelolet.telolet.AudioCache.action.DOWNLOAD";
	
	static final String ACTION_SET_ITEM
		= "com.valmetro.bussumberalamtelolet.telolet.AudioCache.action.SET_ITEM";

	static final String EXTRA_FROM_URI
		= "com.valmetro.bussumberalamtelolet.telolet.extra.FROM_URI";

	static final String EXTRA_OVERWRITE
		= "com.valmetro.bussumberalamtelolet.telolet.extra.OVERWRITE";
	
	static final String EXTRA_AUTOPLAY
		= "com.valmetro.bussumberalamtelolet.telolet.extra.AUTOPLAY";
	
	public static final String ACTION_SAVE_CACHE
		= "com.valmetro.bussumberalamtelolet.telolet.AudioCache.action.SAVE_CACHE";
	
	public static final String ACTION_LOAD_CACHE
		= "com.valmetro.bussumberalamtelolet.telolet.AudioCache.action.LOAD_CACHE";
	
	public static final String EXTRA_FILENAME
		= "com.valmetro.bussumberalamtelolet.telolet.extra.FILENAME";
	
	public static final String ACTION_DELETE
		= "com.valmetro.bussumberalamtelolet.telolet.AudioCache.action.DELETE";

	/**
	 * BROADCAST_* actions go out through sendBroadcast with CATEGORY_DEFAULT, so receiver filters
	 * must include that category.
	 */
	public final static String BROADCAST_DELETED
		= "com.valmetro.bussumberalamtelolet.telolet.AudioCache.broadcast.DELETED";

	public final static String BROADCAST_ERROR
		= "com.valmetro.bussumberalamtelolet.telolet.AudioCache.broadcast.ERROR";

	public final static String BROADCAST_STATUS_CHANGE
		= "com.valmetro.bussumberalamtelolet.telolet.AudioCache.broadcast.STATUS_CHANGE";

	public final static String BROADCAST_DOWNLOADING 
    	= "com.valmetro.bussumberalamtelolet.telolet.AudioCache.broadcast.DOWNLOADING";
    
    public static final String BROADCAST_DOWNLOADED
    	= "com.valmetro.bussumberalamtelolet.telolet.AudioCache.broadcast.DOWNLOADED";
    
    public static final String EXTRA_TO_PATH
    	= "com.valmetro.bussumberalamtelolet.telolet.extra.TO_PATH";
    
    public final static String EXTRA_STATUS
    	= "com.valmetro.bussumberalamtelolet.telolet.extra.STATUS";

    static final String EXTRA_FILE
    	= "com.valmetro.bussumberalamtelolet.telolet.extra.FILE";
    
    static final String EXTRA_ERROR_MESSAGE
    	= "com.valmetro.bussumberalamtelolet.telolet.extra.ERROR_MESSAGE";
    
    public static final String BROADCAST_ALREADY_IN_CACHE
    	= "com.valmetro.bussumberalamtelolet.telolet.AudioCache.broadcast.ALREADY_IN_CACHE";

    /**
     * Used by the SAVE_CACHE and LOAD_CACHE actions when the intent has no filename.
     */
    private static final String DEFAULT_CACHE_FILENAME = "com.valmetro.bussumberalamtelolet.telolet_cache.dat";
    /**
     * Extra key for the parcelable AudioCacheMap sent to the saver and read back from the loader's
     * LOADED broadcast.
     */
    final static String EXTRA_AUDIO_CACHE = "com.valmetro.bussumberalamtelolet.telolet.extra.AUDIO_CACHE";
    
    /**
     * The status is sent as the enum's name string, not as the enum itself.
     */
    final void broadcastStatusChange(String fromUri, CacheStatus status) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_STATUS_CHANGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILE, fromUri);
		sendBroadcast(intent);
    }
    
	final void broadcastErrorMessage(String fileName, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		intent.putExtra(EXTRA_FILE, fileName);
		sendBroadcast(intent);
	}
	
	/**
	 * EXTRA_FILE is set to "" rather than left out, so a receiver reading it gets an empty string
	 * instead of null.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, "");
		sendBroadcast(intent);
	}
	
	/**
	 * SAVED, LOADED and CANCELLED use literal action strings and carry the name under
	 * EXTRA_FILENAME, whereas the error broadcasts use EXTRA_FILE.
	 */
	final void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.valmetro.bussumberalamtelolet.telolet.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.valmetro.bussumberalamtelolet.telolet.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(intent);
	}

	final void broadcastCancelled(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.valmetro.bussumberalamtelolet.telolet.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(intent);
	}

	/**
	 * Same action as broadcastError, with the given string under EXTRA_FILE.
	 */
	final void broadcastErrorFile(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, fileName);
		sendBroadcast(intent);
	}

    final void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(intent);
    }
    
    /**
     * Carries the autoplay flag through from the original download request.
     */
    final void broadcastDownloaded(String fromUri, String toPath,
    		boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		intent.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(intent);
    }

    /**
     * Returns true when the file is already cached (after broadcasting ALREADY_IN_CACHE) or a
     * download job was started; returns false for a null cache, an empty URI or no network.
     */
    public final boolean download(String fromURI, boolean overwrite, boolean autoplay) {
        if (cache != null) {
        	if (fromURI == null || fromURI.length() <= 0) return false;
        	// A cache hit needs the entry flagged as downloaded and the file still on disk; if the
        	// file has gone, the code falls through and downloads again to a newly allocated path.
        	if (!overwrite && cache.isDownloaded(fromURI)) {
        		String newFile = cache.getPath(fromURI);
        		if (new File(newFile).exists()) {
        			//  Don't download. It's already in cache
        			cache.setStatus(fromURI, CacheStatus.READY);
        			Intent intent = new Intent();
        			intent.setAction(BROADCAST_ALREADY_IN_CACHE);
        			intent.addCategory(Intent.CATEGORY_DEFAULT);
        			intent.putExtra(EXTRA_FROM_URI, fromURI);
        			intent.putExtra(EXTRA_TO_PATH, newFile);
        			intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        			sendBroadcast(intent);
        			return true;
        		}
        	}
        	// The network is checked only after the cache lookup, so cached files still resolve
        	// offline.
        	if (!NetworkChecker.isAvailable()) {
        		return false;
        	}
            // The entry stays QUEUED until the downloader's DOWNLOADING broadcast arrives;
            // cancelDownload does nothing while it is QUEUED.
            cache.setStatus(fromURI, CacheStatus.QUEUED);
            File parent = new File(cache.getCacheDirPath());
            parent.mkdirs();
            // The destination is recorded before the job starts, so the receivers, getPath and
            // deleteItem can find the path.
            String newFile = cache.allocatePath(fromURI);
            cache.setPath(fromURI, newFile);
            Intent i = new Intent(this, FileDownloader.class);
            i.putExtra(EXTRA_FROM_URI, fromURI);
            i.putExtra(EXTRA_TO_PATH, cache.getPath(fromURI));
            i.putExtra("com.valmetro.bussumberalamtelolet.telolet.extra.ACCEPT_HEADER", "audio/*");
            i.putExtra(EXTRA_AUTOPLAY, autoplay);
            // The downloader always gets false here; the caller's overwrite flag only decides
            // whether the cache check above is skipped.
            i.putExtra(EXTRA_OVERWRITE, false);
            ArrayList<String> unacceptableContentTypes
            	= new ArrayList<String>();
            unacceptableContentTypes.add("text/html");
            i.putStringArrayListExtra(
            		"com.valmetro.bussumberalamtelolet.telolet.extra.UNACCEPTABLE_MIME_TYPES",
            		unacceptableContentTypes);
            startService(i);
        	return true;
        }
        return false;
    }
    
    /**
     * The result arrives at AudioCacheLoaderReceiver, and the cache is replaced only there. While
     * that runs, another request for the same file is ignored; a request for a different file
     * starts another loader.
     */
    final void loadCache(String fileName) {
    	if (fileName == null || fileName.length() <= 0) {
    		return;
    	}
    	
    	if (cache == null) {
    		return;
    	}
    	
    	if (fileName.equals(loadingFile)) {
    		return;
    	}
    	
    	Intent intent = new Intent(this, AudioCacheLoader.class);
    	intent.putExtra(EXTRA_FILENAME, fileName);
    	
    	loading = true;
    	loadingFile = fileName;
    	startService(intent);
    	// If this load satisfies the queued request, it is cleared so the saver receiver does not
    	// start it a second time.
    	if (fileName.equals(pendingLoadFile)) {
    		pendingLoadFile = "";
    	}
    }
    
    /**
     * Sends the map itself as a parcelable extra to AudioCacheSaver; AudioCacheSaverReceiver
     * clears savingFile and starts any pending load once the saver reports back.
     */
    private void saveCache(String fileName) {
    	if (fileName == null || fileName.length() <= 0) {
    		return;
    	}
    	
    	if (cache == null) {
    		return;
    	}
    	
    	if (fileName.equals(savingFile)) {
    		return;
    	}
    	
    	Intent intent = new Intent(this, AudioCacheSaver.class);
    	intent.putExtra(
    			EXTRA_AUDIO_CACHE, (AudioCacheMap)cache);
    	intent.putExtra(EXTRA_FILENAME, fileName);
    	
    	saving = true;
    	savingFile = fileName;
    	startService(intent);
    }
    
    /**
     * For example, with cacheFileName "a.dat", requesting "b.dat" sets pendingLoadFile to "b.dat"
     * and saves "a.dat", and the saver's result then loads "b.dat". Requesting "a.dat" loads
     * nothing. With nothing loaded yet, the file is loaded at once.
     */
    public final void requestLoad(String fileName) {
		if (fileName == null || fileName.length() <= 0) {
			return;
		}
    	if (cacheFileName == null || cacheFileName.length() == 0) {
    		loadCache(fileName);
    		return;
    	}
    	if (!fileName.equals(cacheFileName)) {
    		pendingLoadFile = fileName;
    		saveCache(cacheFileName);
    	} else {
    		pendingLoadFile = "";
    	}
    }

	/**
	 * Only a DOWNLOADING entry gets a cancel intent; QUEUED and every other status return without
	 * any effect.
	 */
	public final void cancelDownload(String fromURI) {
		if (cache != null) {
			if (fromURI == null || fromURI.length() <= 0) return;
			CacheStatus status 
				= cache.getStatus(fromURI);
			if (status == CacheStatus.QUEUED)
				return;
			if (status == CacheStatus.DOWNLOADING) {
				Intent intent 
					= new Intent("com.valmetro.bussumberalamtelolet.telolet.FileDownloader.action.CANCEL", null,
							getApplicationContext(), FileDownloader.class);
				intent.putExtra(EXTRA_FROM_URI, fromURI);
				startService(intent);
			}
		}
	}
	
	/**
	 * Returns true for any entry flagged as downloaded, even when its path is empty and nothing
	 * changes. An existing file is deleted asynchronously by FileDeleteTask; a file that is
	 * already gone just has its cached flag cleared and its status set to READY.
	 */
	public final boolean deleteItem(String fromUri) {
		if (cache != null) {
			if (fromUri == null || fromUri.length() <= 0) return false;
			
			if (cache.isDownloaded(fromUri)) {
				String toPath 
					= cache.getPath(fromUri);
				if (toPath != null
					&& toPath.length() > 0) {
					File targetFile = new File(toPath);
					if (targetFile.exists()) {
						FileDeleteTask task 
							= new FileDeleteTask(
									new DeleteRequest(
											this, fromUri, toPath));
						task.execute(toPath);
					} else {
						cache.setCached(fromUri, false);
						cache.setStatus(fromUri, CacheStatus.READY);
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Saved playback position is not part of AudioCache, hence the cast to AudioCacheMap.
	 */
	public final void setSavedPosition(String key, int millis) {
		if (cache != null) {
			((AudioCacheMap) cache).setSavedPosition(key, millis);
		}
	}

	@Override
	public final CacheItem getItem(String fromUri) {
		if (cache != null) {
			return cache.getItem(fromUri);
		}
		// Returns an empty item rather than null, so callers need no null check.
		return CacheItem.empty();
	}

	@Override
	public final boolean contains(String fromUri) {
		if (cache != null) {
			return cache.contains(fromUri);
		}
		return false;
	}

	@Override
	public final void setListener(AudioCacheListener listener) {
		// Stored only here; the map reports to the AudioCacheServiceListener set in onCreate, or
		// to the AudioCacheLoadListener set after a load.
		this.listener = listener;
	}

	@Override
	public final String getCacheDirPath() {
		if (cache != null) {
			return cache.getCacheDirPath();
		}
		return "";
	}

	@Override
	public final void setProgress(String fromUri, int progress) {
		if (cache != null) {
			cache.setProgress(fromUri, progress);
		}
	}

	@Override
	public final void setStatus(String fromUri, CacheStatus status) {
		if (cache != null) {
			cache.setStatus(fromUri, status);
		}
	}

	@Override
	public final void setCached(String fromUri, boolean cached) {
		if (cache != null) {
			cache.setCached(fromUri, cached);
		}
	}

	@Override
	public final void setPath(String fromUri, String toPath) {
		if (cache != null) {
			cache.setPath(fromUri, toPath);
		}
	}

	@Override
	public final void setStatusAndProgress(String fromUri, int progress,
			CacheStatus status) {
		if (cache != null) {
			cache.setStatusAndProgress(fromUri, progress, status);
		}
	}

	@Override
	public final boolean isDownloaded(String fromUri) {
		if (cache != null) {
			return cache.isDownloaded(fromUri);
		}
		return false;
	}

	@Override
	public final String allocatePath(String fromUri) {
		if (cache != null) {
			return cache.allocatePath(fromUri);
		}
		return "";
	}

	@Override
	public final CacheStatus getStatus(String fromUri) {
		if (cache != null) {
			return cache.getStatus(fromUri);
		}
		return CacheStatus.NONE;
	}

	@Override
	public final String getPath(String fromUri) {
		if (cache != null) {
			return cache.getPath(fromUri);
		}
		return "";
	}

	@Override
	public final String getName(String fromUri) {
		if (cache != null) {
			return cache.getName(fromUri);
		}
		return "";
	}

	/**
	 * Turns downloader broadcasts into status changes on the cache entry; a broadcast with an
	 * empty URI, or for a URI not in the cache, is ignored.
	 */
	static class FileDownloaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// The first DOWNLOADING broadcast moves the entry from QUEUED to DOWNLOADING, and only
			// from then on can cancelDownload stop it.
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
						// Setting the cached flag lets a later download without overwrite hit the
						// cache, and lets deleteItem remove the file.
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
						// A non-empty message is rebroadcast under EXTRA_FILE; otherwise a plain
						// error with an empty file is sent.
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

	/**
	 * All three saver outcomes clear the saving state and then start any pending load, so a failed
	 * or cancelled save does not block switching cache files.
	 */
	static class AudioCacheSaverReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.valmetro.bussumberalamtelolet.telolet.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String fileName
					= intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				// Only the result for the save that is running counts; a broadcast naming any
				// other file is ignored.
				if (fileName != null && fileName.equals(service.savingFile)) {
					service.broadcastSaved(fileName);
					service.saving = false;
					service.savingFile = "";
					if (service.pendingLoadFile != null
						&& service.pendingLoadFile.length() > 0) {
						// loadCache sets loadingFile before this clear runs; an empty pending name
						// would have been rejected by loadCache anyway.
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

	/**
	 * Installs the loaded map on LOADED; on CANCELLED or ERROR it only reports the outcome and
	 * clears the loading state.
	 */
	static class AudioCacheLoaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.valmetro.bussumberalamtelolet.telolet.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String fileName
					= intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if (fileName != null && fileName.equals(service.loadingFile)) {
					// From here on, requestLoad and onDestroy save back to this file.
					service.cacheFileName = fileName;
					service.cache 
						= (AudioCacheMap)intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
					if (fileName.equals(service.pendingLoadFile)) {
						service.pendingLoadFile = "";
					}
					// The new map gets an AudioCacheLoadListener that wraps this receiver, not the
					// AudioCacheServiceListener set in onCreate.
					service.cache.setListener(new AudioCacheLoadListener(this));
					service.broadcastLoaded(fileName);
					service.loading = false;
					service.loadingFile = "";
				}
			} else if ("com.valmetro.bussumberalamtelolet.telolet.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String fileName
					= intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if (fileName != null && fileName.equals(service.loadingFile)) {
					// A cancelled or failed load leaves the current cache and cacheFileName as
					// they were.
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
}
