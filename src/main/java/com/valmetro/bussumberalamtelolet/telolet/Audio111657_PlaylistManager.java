/*
 * Runs playlist work on a background thread for intents that ask it to load, expand, save or
 * cancel. The playlist in use is kept in a static field: LOAD and EXPAND replace it, and SAVE and
 * EXPAND read it. Each step writes a status into shared preferences, so other components can poll
 * it through the static helpers. Each action ends by sending a broadcast that reports the result
 * or the failure. CANCEL is acted on in onStartCommand, which runs on the main thread as each
 * intent arrives, by setting flags that the queued work checks afterwards.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio111657_PlaylistManager extends IntentService {
	/**
	 * Shared by every instance and by callers through getCurrentPlaylist and setCurrentPlaylist,
	 * so it outlives the service.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread to cancel work in progress.
	 */
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;
	private volatile PlaylistFile playlistFile;
	/**
	 * In-memory copy of the last status written by setStatus; broadcasts report this value as
	 * text.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null on any failure and leaves the reason in status. A cancelled load counts as an
	 * error here, and onHandleIntent tells the two cases apart afterwards.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		boolean hasError = false;
		Playlist playlist = null;

		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// The time is read before loading, so the time spent reading the file does not
				// count toward the playlist's age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				hasError = playlistFile.isCancelled();

				hasError = hasError || (playlistFile.state == TaskState.ERROR);
				if (!hasError) {
					long timeStamp = playlistFile.timestamp;
					long diff = now - timeStamp;
					// A maxAgeMillisecs of zero or less turns off the age check. With a max age of
					// 1000, a timestamp 500 ms ago gives diff 500, which is FRESH. A timestamp
					// 2000 ms ago, or one in the future (negative diff), is STALE, and then no
					// playlist is returned.
					if (maxAgeMillisecs > 0 && (diff < 0 || diff > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = new Playlist(playlistFile, this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
	/**
	 * Writes through openFileOutput in private mode. It always finishes with SAVED and a
	 * PLAYLIST_SAVED broadcast, or with ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean hasError = false;

		// For null or empty input the status is never set to SAVING; it goes straight to
		// ERROR_SAVING.
		if (playlist == null || filename == null || "".equals(filename)) {
			hasError = true;
		} else {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.state = TaskState.RUNNING;
					DataOutputStream stream = null;
					try {
						stream = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
						playlistFile.write(stream);
						playlistFile.state = TaskState.DONE;
					} catch (IOException e) {
						playlistFile.state = TaskState.ERROR;
						// The exception is rethrown so the outer catch sets hasError after the
						// task state is marked.
						throw e;
					} finally {
						// The stream is flushed before it is closed, and the close sits in its own
						// finally so it still runs if the flush throws. An IOException from either
						// call also reaches the outer catch.
						if (stream != null) {
							try {
								stream.flush();
							} finally {
								stream.close();
							}
						}
					}
				} catch (IOException e) {
					hasError = true;
					e.printStackTrace();
				}
			}
		}
		
		if (hasError) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVED);
			Intent intent = new Intent();
			intent.setAction("com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.FILENAME", filename);

			sendBroadcast(intent);
		}
	}
	
	/**
	 * Reads the status persisted by setStatus, from any context, and returns UNKNOWN when the key
	 * is absent.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = cw.getSharedPreferences("com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String text = prefs.getString("STATUS", status.name());
			status = PlaylistStatus.valueOf(text);
		}
		
		return status;
	}

	/**
	 * Uses commit rather than apply, so the value is on disk before the next step runs and other
	 * components polling readStatus see it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences("com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The current status is included so receivers can tell the cause. The filename and id extras
	 * are added only when they are non-null.
	 */
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction("com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) intent.putExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.FILENAME", filename);
		if (id != null) intent.putExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.PLAYLIST_ID", id);

		sendBroadcast(intent);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio111657_PlaylistManager.currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, since an expand may end in a
	 * save.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	public Audio111657_PlaylistManager() {
		super("Audio111657_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * A file task that is still pending or running is marked cancelled unless a save is in
	 * progress, so a write being flushed is not flagged. An active expander is stopped as well.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && playlistFile != null &&
				(playlistFile.state == TaskState.PENDING ||
				playlistFile.state == TaskState.RUNNING)) {
			playlistFile.state = TaskState.CANCELLED;
		}
		
		if (expander != null &&	(expander.isPending() ||
				expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.FILENAME");
				// When the intent carries no max age, this default is used, and loadPlaylist
				// applies it as the age limit.
				final long maxAge = intent.getLongExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked after loading returns and replaces whatever status
					// the load set.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist == null) {
							Intent bc = new Intent();
							bc.setAction("com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							bc.addCategory(Intent.CATEGORY_DEFAULT);
							// The status set by loadPlaylist (for example STALE or NOT_FOUND)
							// tells receivers why nothing was loaded.
							bc.putExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.STATUS", status.name());
							bc.putExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(bc);					
						} else {
							if (playlist != null) {
								Intent bc = new Intent();
								bc.setAction("com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.broadcast.PLAYLIST_LOADED");
								bc.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is set before the broadcast, so receivers
								// that call getCurrentPlaylist get the new one.
								currentPlaylist = playlist;
								bc.putExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(bc);					
							}
						}
					}
				}
				
			} else if ("com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expanding works on the playlist already in memory, so a LOAD or
				// setCurrentPlaylist must come first.
				final Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String id = playlist.getId();
					// All four array resource ids are needed: each is passed to getStringArray,
					// and an id missing from the intent defaults to 0.
					final int filesArrayId = intent.getIntExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesArrayId = intent.getIntExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descsArrayId = intent.getIntExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesArrayId = intent.getIntExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String saveFileName = intent.getStringExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.FILENAME");
					// Saving needs SAVE_AFTER_EXPANDING to be true and a non-empty filename. A
					// missing (null) filename still passes this test, and savePlaylist then
					// reports ERROR_SAVING.
					final boolean saveExpanded = (!"".equals(saveFileName) && intent.getBooleanExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					Playlist expanded = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else {
						if (playlist != null) {
							Resources resources = getResources();
							if (resources != null) {
								// The builder is kept in a field so that onStartCommand and
								// onDestroy can cancel it while expand runs.
								expander = new PlaylistBuilder(playlist.getId(), playlist.getUrl());
								if (expander != null) {
									String[] files = resources.getStringArray(filesArrayId);
									String[] titles = resources.getStringArray(titlesArrayId);
									String[] descriptions = resources.getStringArray(descsArrayId);
									String[] types = resources.getStringArray(typesArrayId);
									expanded = expander.
											setFileUrl(playlist.getFileUrl()).
											setParentUrl(playlist.getParentUrl()).
											setTracks(playlist.getTracks()).
											setTimestamp(playlist.getTimestamp()).
											expand(files, titles, descriptions, types).
											build();
								}
							}
						}
					}
					
					// A cancelled builder takes priority over a null result, so the status reads
					// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else {
						if (expanded == null) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, id);
						} else {
							setStatus(PlaylistStatus.EXPANDED);
							if (expanded != null) {
								Intent bc = new Intent();
								bc.setAction("com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								bc.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expanded;
								bc.putExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
				
								sendBroadcast(bc);					
							}

							// The save runs after the expanded broadcast, so receivers first get
							// PLAYLIST_EXPANDED and then PLAYLIST_SAVED or an error.
							if (saveExpanded) {
								savePlaylist(expanded, saveFileName);
							}
						}
					}
				}
			} else if ("com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.FILENAME");
				// Saves whatever playlist is current; if none has been loaded, this ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if ("com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
