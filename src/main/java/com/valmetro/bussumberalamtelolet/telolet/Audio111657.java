/*
 * An Android list screen that shows one bundled audio playlist and controls playback through a
 * separately running audio service. onCreate either builds the playlist directly or, for
 * expandable playlists, asks a playlist manager service to load it, and onStart binds the audio
 * and cache services and registers three broadcast receivers that onStop removes again. Buttons,
 * list taps and both menus turn user actions into intents sent with startService, while shuffle
 * and repeat modes are kept in shared preferences and mirrored onto both the local and the service
 * playlist. The track info dialog runs in two steps: a progress dialog starts an asynchronous
 * lookup, and its result is posted back to fill the trackInfo fields for a second dialog.
 * Package-level fields and static bridge methods let the connection, receiver and runnable helpers
 * of the same package read and change this activity's state.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio111657
extends SherlockListActivity
implements View.OnClickListener
{
	
	private static boolean debugEnabled = true;
	/**
	 * Name of the shared preferences file holding the shuffle and repeat modes; the two keys below
	 * store an enum's name() string, which the getters turn back into a value with valueOf.
	 */
	private static final String AUDIO_PREFS_NAME = "com.valmetro.bussumberalamtelolet.telolet.AudioActivity";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate, except the list state,
	 * which is read in onRestoreInstanceState.
	 */
	private static final String STATE_GETTING_INFO = "GettingTrackInfo";
	private static final String STATE_LAST_BAD7_HTML = "LastBad7Html";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_START_PROGRESS_BAR = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_LIST_STATE = "listState";
	private static final String STATE_STATUS_TEXT = "StatusText";
	/**
	 * Dialog ids understood by onCreateDialog and onPrepareDialog; the two track info ids have
	 * package access, unlike the about dialog id.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_INFO = 3;
	
	/**
	 * Static, so one helper is shared by every instance of this screen; onCreate asks it for the
	 * "list" entry when setting up the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
   	/**
   	 * Minus one means the theme has not been resolved yet; onCreate resolves it once and reuses it
   	 * for the action bar and share text.
   	 */
   	int themeId = -1;
	private View trackInfoView;
	private Toast toast = null;
	private BackgroundTask backgroundTask;
	private PlayerType playerType = PlayerType.STREAM;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * serviceBound is only cleared in this class; serviceBindRequested stops onStart and
	 * playTrackAt from binding a second time while a bind is still in progress.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * Both connection objects receive this activity, so the connection callbacks can fill
	 * audioService, cacheService and serviceBound.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection( this );
	private ImageView backgroundImage;
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	/**
	 * Fields from here on have package access so helper classes in the same package can read and
	 * change them directly.
	 */
	boolean showingTrackInfo;
	boolean resumeOnStart;
	boolean timeHidden = false;
	AudioService audioService;
	Playlist playlist;
	AudioCacheService cacheService;
	/**
	 * Cleared through clearPendingLoad; nothing in this class sets it.
	 */
	PendingLoad pendingLoad;
	SeekBar seekBar;
	/**
	 * Created with the activity, so runnables posted through it run on the thread that created the
	 * activity.
	 */
	private final Handler handler = new Handler();
	/**
	 * Vertical scroll of the track info description, captured in onSaveInstanceState, restored in
	 * onCreate and applied later by ScrollRunnable.
	 */
	int trackInfoScrollY;
	/**
	 * The running track info lookup and the item it is for; both are set in onPrepareDialog and
	 * cleared by postTrackInfo, the static clear helpers or onDestroy.
	 */
	InfoTask infoTask;
	AudioItem infoItem;
	/**
	 * Volatile, so a value written on any thread is visible to the comparison in isNewHtml; it is
	 * also carried across recreation in the saved state.
	 */
	volatile String lastHtml;
	/**
	 * When true, the next bindListAdapter call with both a playlist and a service present may
	 * restart playback from track 0, then clears the flag so this happens at most once.
	 */
	boolean listNeedsBinding;
	private int displayRotation = -1;
	/**
	 * Text shown by the track info dialog, filled by applyTrackInfo and saved across recreation so
	 * a reopened dialog shows the same values.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Last text given to setTrackTitle; it is saved and restored even when the title view was not
	 * found.
	 */
	String statusText;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection( this );
	/**
	 * List scroll state held between onRestoreInstanceState and onResume, where it is applied once
	 * and then dropped.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the options menu exists, so onCreateOptionsMenu can
	 * show the spinner once refreshMenuItem is available.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Added to list positions to form playlist indices; this private field is only read, so it
	 * keeps its default of 0 and indices equal list positions.
	 */
	private int listOffset;
	
	/**
	 * Blinking of the current time display; startBlinking and stopBlinking drive it through the
	 * runner's handler, task, delay and scheduled fields.
	 */
	DelayedRunner delayedRunner = new DelayedRunner( new BlinkRunnable( this ) );
	/**
	 * Set when the framework asks to retain state across a configuration change and cleared again
	 * on every pause.
	 */
	private boolean retainingInstance;
	/**
	 * needRefreshAction decides whether the options menu keeps the refresh item;
	 * playlistExpandable decides whether the playlist goes through the playlist manager at all.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	
	/**
	 * Posted by updateSeekBar one second after each update while the service is playing, to
	 * refresh the position display.
	 */
	Runnable seekBarUpdater = new ProgressRunnable( this );
	
	static String formatTime( int millis ) {
		return TimeFormatter.format( millis );
	}
	
	/**
	 * Builds the "listening to" text for a track in the form
	 * <code>Title (Artist, Album, Year)</code>, followed by the item's URI
	 * when the item asks for it. Without a title, the URI is used instead.
	 */
	private String describeTrack( AudioItem item ) {
		
		// A null item leaves the title empty, so the result is the listening_to text with an empty
		// argument.
		String title = "";
		if ( item != null ) {
			title = item.getTitle();
			if ( title == null || title.length() <= 0 ) {
				String uri = item.getUri();
				// If no title, fall back to the URI
				if ( uri != null && uri.length() > 0 ) {
					title = item.getUri();
				} else {
					title = "";
				}
			} else {
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String yearStr = item.getYear();
				
				final boolean hasArtist = artist != null 
						? artist.length() > 0 
						: false;
				final boolean hasAlbum = album != null
						? album.length() > 0
						: false;
				final boolean hasYear = yearStr != null
						? yearStr.length() > 0
						: false;
						
				// Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)";
				// with only an album "B" it gives "Song (B)"; with none of the three nothing is
				// added.
				if ( hasArtist || hasAlbum || hasYear ) {
					title += " (";
					if ( hasArtist ) {
						title += artist;
						if ( hasAlbum ) {
							title += ", " + album;
						}
						if ( hasYear ) {
							title += ", " + yearStr;
						}
					} else if ( hasAlbum ) {
						title += album;
						if ( hasYear ) {
							title += ", " + yearStr;
						}
					} else if ( hasYear ) {
						title += yearStr;
					}
					title += ")";
				}
				
				// Append the URI if the item asks for it
				if ( item.hasShareableUri() ) {
					if ( title.length() > 0 ) {
						title += " ";
					}
					title += item.getUri();
				}
			}
		}
		
		final String listeningTo = 
				this.getString( 
						R.string.listening_to, 
						title );
		
		return listeningTo;
	}
	
	/**
	 * Sets the item at the given index as a ringtone, notification sound
	 * or alarm sound, depending on the ringtone type.
	 */
	private void setAsRingtone( final int index, final int ringtoneType ) {
				
	    // Each check must pass in order (storage mounted, playlist present, index valid, not a
	    // live stream, telephony present for the ringtone type) before the service is started; any
	    // failure only shows a long toast.
	    final String state = Environment.getExternalStorageState();
	    if ( Environment.MEDIA_MOUNTED.equals( state ) ) {
	    	if ( playlist != null ) {
				AudioItem item = playlist.isValidIndex( index )
						? playlist.getItem( index )
						: null;
				
				if ( item != null ) {
					// getRingtoneTypeLabel throws for types other than ringtone, notification and
					// alarm, so ringtoneType must be one of those three even on this error path.
					if ( item.getType().isLiveStream() ) {
						String message =
								this.getString( 
										R.string.unable_to_set_live_stream,
										getRingtoneTypeLabel( ringtoneType ) );
						Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
					} else if ( !this.hasPhoneService() 
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE ) {
						String message =
			                    this.getString( 
			                    		R.string.unable_to_set_ringtone_on_wifi );
						Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
					} else {
						// The item, its playlist folder and the type travel to the ringtone
						// service as extras; the outcome comes back through the broadcasts that
						// ringtoneReceiver listens for.
						final Intent setRingtone = 
								new Intent(
										this,
										SetRingtoneService.class );
						setRingtone.putExtra(
								"com.valmetro.bussumberalamtelolet.telolet.SetRingtoneService.AUDIO_ITEM", 
								item );
						setRingtone.putExtra( 
								"com.valmetro.bussumberalamtelolet.telolet.SetRingtoneService.AUDIO_FOLDER", 
								playlist.getFolder() );
						setRingtone.putExtra( 
								"com.valmetro.bussumberalamtelolet.telolet.SetRingtoneService.RINGTONE_TYPE", 
								ringtoneType );
						this.startService( setRingtone );
					}
				} else {
					String message = 
							this.getString( R.string.error_could_not_get_selected_item );
		    		Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
				}
			} else {
				String message = 
						this.getString( R.string.error_no_playlist );
				Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
			}
	    } else {
	    	String message =
                    this.getString( 
                    		R.string.unable_to_set_no_external_storage,
                    		getRingtoneTypeLabel( ringtoneType ) );
			Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
	    }	
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist file if it is not older than
	 * expiresAfter milliseconds; onCreate passes 0 when track info must be restored and otherwise
	 * one day, 24 × 60 × 60 × 1000 = 86,400,000 ms. The answer arrives as one of the playlist
	 * manager broadcasts that onStart registers for.
	 */
	private void loadSavedPlaylist( long expiresAfter ) {
        Intent load = 
        		new Intent(
        				"com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.action.LOAD",
        				null,
        				this,
        				Audio111657_PlaylistManager.class );
        load.putExtra(
        		"com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.FILENAME", 
        		"Audio111657_playlist.json" );
        load.putExtra(
        		"com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.MAX_AGE_MILLISECS", 
        		expiresAfter );
         startService( load );
	}
	
	/**
	 * Creates the adapter only on the first call and afterwards just swaps its playlist, then
	 * restores the scroll position that savePosition stored in this activity's private
	 * preferences.
	 */
	private void bindListAdapter( ListView list ) {
		if ( list != null ) {
			if ( getListAdapter() == null ) {
				setListAdapter( 
						new PlaylistAdapter( 
								this,
								playlist ) );
			} else { 
				PlaylistAdapter adapter = 
						(PlaylistAdapter) getListAdapter();
				if ( adapter != null ) {
					adapter.setPlaylist( playlist );
				}
			}
			
			final SharedPreferences prefs = this.getPreferences( Context.MODE_PRIVATE );
			if ( prefs != null ) {
				// Missing keys default to 0, so a first run starts at the top of the list.
				final int index = prefs.getInt(
						"listIndex", 
						0 );
				final int top = prefs.getInt(
						"listTop", 
						0 );

				getListView().setSelectionFromTop( 
						index, 
						top );
			}
			
			if ( listNeedsBinding && playlist != null && audioService != null ) {
				final boolean matching = playlist.matches( audioService.getPlaylist() );
				// Example: a service that is active but playing another playlist gives matching
				// false, so playback restarts at track 0 of this list; an active service playing
				// this same list is left alone.
				final boolean needsReset = audioService.isIdle()
						|| ( audioService.isActive() && !matching );
				if ( needsReset ) {
					playTrackAt( 0 );
				}
				listNeedsBinding = false;
			}
		}
	}
	
	/**
	 * Package-level static access to the private bindListAdapter.
	 */
	static void rebindList( Audio111657 audio, ListView list ) {
		audio.bindListAdapter( list );
	}
	
	/**
	 * Fills the track info fields from the item and its stream metadata.
	 */
	static void applyTrackInfo( 
			Audio111657 audio,
			AudioItem item,
			StreamMetadata metadata ) {
		
		// The comparison is by reference, so only the very instance returned by
		// StreamMetadata.empty() counts as no metadata; item must be non-null on both paths
		// because its title is always read.
		if ( metadata != null 
				&& metadata != StreamMetadata.empty() ) {
			final String LINEBR = System.getProperty( "line.separator" );
			if ( metadata.getSongTitle().length() > 0 ) {
				// Example: item title "Radio" and song title "Tune" give "Radio", two line
				// separators, then "Tune".
				audio.trackInfoTitle =
						item.getTitle()
						+ LINEBR + LINEBR
						+ metadata.getSongTitle();
			} else {
				audio.trackInfoTitle =
						item.getTitle();
			}
			
			// Any non-zero status counts as online.
			final String status = metadata.getStatus() != 0
				? audio.getString( 
						R.string.metadata_status_online )
				: audio.getString(
						R.string.metadata_status_offline );
			audio.trackInfoShoutcast = 
				status + LINEBR +
				audio.getString( 
					R.string.metadata_current_listeners, 
					metadata.getCurrentListeners(),
					metadata.getUniqueListeners() ) + LINEBR + 
				audio.getString(
					R.string.metadata_peak_listeners,
					metadata.getPeakListeners() ) + LINEBR +
				audio.getString(
						R.string.metadata_max_listeners,
						metadata.getMaxListeners() ) + LINEBR +
				audio.getString(
						R.string.metadata_bitrate,
						metadata.getBitrate() );
		} else {
			audio.trackInfoTitle =
					item.getTitle();
			audio.trackInfoShoutcast =
					"";
					
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those three
		// sections for info produced by this method.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription =
				item.getDescription();
	}
	
	/**
	 * Clears the pending lookup and shows the track info on the UI thread.
	 */
	private void postTrackInfo( AudioItem item, StreamMetadata metadata ) {
		// Clearing the pending lookup first means onSaveInstanceState no longer stores infoItem,
		// so a recreated activity does not start the lookup again.
		infoTask = null;
		infoItem = null;
		
		if ( handler != null ) {
			// The runnable receives the activity, the item and the metadata and runs on the
			// handler's thread.
			handler.post( 
					new ShowTrackInfoRunnable(
							this,
							item,
							metadata ) );
		}
	}
	
	/**
	 * mode must be non-null because it is switched on; every value except SHUFFLE shows the off
	 * icon.
	 */
	private void updateShuffleIcon( PlayOrder mode ) {
		ImageView shuffleIcon = 
			(ImageView) findViewById( 
				R.id.indicator_shuffle );
		if ( shuffleIcon != null ) {
			switch ( mode ) {
				case SEQUENTIAL:
					shuffleIcon.setImageDrawable(
							getResources().getDrawable( 
									R.drawable.ic_indicator_shuffle_off ) );
					break;
				case SHUFFLE:
					shuffleIcon.setImageDrawable(
							getResources().getDrawable( 
									R.drawable.ic_indicator_shuffle_on ) );
					break;
				default:
					shuffleIcon.setImageDrawable(
							getResources().getDrawable( 
									R.drawable.ic_indicator_shuffle_off ) );
					break;
			}
		}
	}
	
	/**
	 * Applies the new order to the local playlist, then the service playlist, then the icon, then
	 * preferences, and finally shows the optional toast.
	 */
	private void setPlaylistMode(
			final PlayOrder newMode,
			final String toastMessage ) {
		
		if ( playlist != null ) {
			playlist.setPlayOrder( newMode );
			if ( newMode == PlayOrder.SHUFFLE ) {
				playlist.shuffle();
			}
		}
		
		Playlist serviceList = audioService != null 
				? audioService.getPlaylist() 
				: null;
		if ( serviceList != null ) {
			serviceList.setPlayOrder( newMode );
			if ( newMode == PlayOrder.SHUFFLE ) {
				// In shuffle mode the service list copies the local list's shuffled order so both
				// play tracks in the same sequence; it shuffles on its own only when there is no
				// local list or copyOrderFrom reports failure.
				if ( playlist == null || !serviceList.copyOrderFrom( playlist ) ) {
					serviceList.shuffle();
				}
			}
		}
		
		updateShuffleIcon( newMode );
		
		final SharedPreferences prefs = this.getSharedPreferences( 
				AUDIO_PREFS_NAME, 
				Context.MODE_PRIVATE );
		if ( prefs != null ) {
			final SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString( PLAYLIST_MODE, newMode.name() );
				// commit writes synchronously, so the getters see the new mode right away.
				editor.commit();
			}
		}
		
		if ( toastMessage != null && toastMessage.length() > 0 ) {
			showToast( toastMessage );
		}
	}
	
	private void updateRepeatIcon( RepeatMode mode ) {
		ImageView repeatIcon = 
				(ImageView) findViewById( 
					R.id.indicator_repeat );
			if ( repeatIcon != null ) {
				switch ( mode ) {
					case OFF:
						repeatIcon.setImageDrawable(
								getResources().getDrawable( 
										R.drawable.ic_indicator_repeat_off ) );
						break;
					case ONE_TRACK:
						repeatIcon.setImageDrawable(
								getResources().getDrawable( 
										R.drawable.ic_indicator_repeat_one ) );
						break;
					case ALL_TRACKS:
						repeatIcon.setImageDrawable(
								getResources().getDrawable( 
										R.drawable.ic_indicator_repeat_all ) );
						break;
					default:
						repeatIcon.setImageDrawable(
								getResources().getDrawable( 
										R.drawable.ic_indicator_repeat_off ) );
						break;
				}
			}
	}
	
	/**
	 * Same order of steps as setPlaylistMode: service, local playlist, icon, preferences, then the
	 * toast when a message is given.
	 */
	private void setRepeatMode(
			final RepeatMode mode, 
			final String toastMessage ) {
		
		if ( audioService != null ) {
			audioService.setRepeatMode( mode );
		}
		if ( playlist != null ) {
			playlist.setRepeatMode( mode );
		}
		
		updateRepeatIcon( mode );
		
		final SharedPreferences prefs = this.getSharedPreferences( 
				AUDIO_PREFS_NAME, 
				Context.MODE_PRIVATE );
		if ( prefs != null ) {
			final SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString( REPEAT_MODE, mode.name() );
				editor.commit();
			}
		}
		
		if ( toastMessage != null && toastMessage.length() > 0 ) {
			showToast( toastMessage );
		}
	}
	
	private void updatePlayPauseButtons( boolean playing ) {
		// The pause button shows only when playback is on and the service is playing this screen's
		// playlist; in every other case the play button shows, so exactly one of the two found
		// buttons is visible.
		boolean isPlaying = playing && isPlaylistPlaying();
		if ( playButton == null ) {
			playButton = (ImageButton) findViewById( R.id.play );
		}
		if ( playButton != null ) {
			if ( isPlaying ) {
				playButton.setVisibility( View.GONE );
			} else {
				playButton.setVisibility( View.VISIBLE );
			}
		}
		if ( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById( R.id.pause );
		}
		if ( pauseButton != null ) {
			if ( isPlaying ) {
				pauseButton.setVisibility( View.VISIBLE );
			} else {
				pauseButton.setVisibility( View.GONE );
			}
		}
	}
	
	// Fixed switches read by the helper classes
	static boolean firstTrueSwitch() {
		return true;
	}
	
	/**
	 * False when no cache service is bound or the URI is empty; otherwise true only if a file
	 * exists at the path the cache service gives for the URI.
	 */
	static boolean isCached( Audio111657 audio, String uri ) {
		return audio.cacheService != null
				&& uri != null
				&& uri.length() > 0
				&& new File( audio.cacheService.getPath( uri ) ).exists();
	}
	
	/**
	 * A null value is never new; with lastHtml still null any non-null value counts as new.
	 */
	private boolean isNewHtml( String html ) {
		return html != null && !html.equals( lastHtml );
	}
	
	/**
	 * The item is read from the list adapter, so an adapter must already be set; the playlist is
	 * handed to the service and marked not resumable before the play intent is sent.
	 */
	private void playTrackAt( int position ) {
		if ( playlist != null ) {
			playlist.setCurrentIndex( position );
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem( position );
		if ( item != null && audioService != null ) {

			audioService.setPlaylist( playlist );
			audioService.syncPlaylist();
	    	audioService.setResumable( false );
			Intent play = new Intent(
					audioService.getPlayAction(), 
					null, 
					this, 
					audioService.getClass() );
			// The position travels as an extra so the service starts at the chosen track rather
			// than at its own current index.
			play.putExtra( 
					"com.valmetro.bussumberalamtelolet.telolet.extra.TRACK_INDEX",
					position );
			startService( play );
			// Dropping the cached title view makes the next updateSeekBar look it up again and
			// fill it with the service's now playing text.
			trackTitleView = null;
			// The same intent is used to bind when no connection exists yet; once bound, the seek
			// bar is refreshed at once.
			if ( !serviceBound ) {
				serviceBindRequested = true;
				this.bindService( play, serviceConnection, Context.BIND_AUTO_CREATE );
			} else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Package-level static access to the private postTrackInfo.
	 */
	static void postTrackInfoFor( Audio111657 audio, AudioItem item, StreamMetadata metadata ) {
		audio.postTrackInfo( item, metadata );
	}
	
	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected when both lists match.
	 */
	static void updateServicePlaylist( Audio111657 audio, Playlist playlist ) {
		// When the service holds a different playlist object whose contents match the new one, the
		// service's current track is carried over to the new list before the new list is handed to
		// the service.
		if ( audio.audioService != null && playlist != null ) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if ( servicePlaylist != null ) {
				Playlist.ensureInitialized();
				if ( !servicePlaylist.sameAs( audio.playlist )
						&& servicePlaylist.matches( playlist ) ) {
					// Example: the service list is at index 3 and that item is the same track as
					// the service's current item, so index 3 is kept; otherwise the current item
					// is searched in the new list by identity, then by URI, and -1 results when
					// nothing matches.
					int index = servicePlaylist.getCurrentIndex();
					if ( index == -1 
							|| !AudioItem.sameTrack( 
									servicePlaylist.getItem( index ), 
									audio.audioService.getCurrentItem() ) ) {
						AudioItem current = audio.audioService.getCurrentItem();
						if ( current != null ) {
							index = playlist.indexOf( current );
							if ( index == -1 ) {
								index = playlist.indexOfUri( current.getUri() );
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index
					// unchanged.
					if ( playlist.isValidIndex( index ) ) {
						playlist.setCurrentIndex( index );
					}
				}
				// Copies the service's playback state into the new list whenever the service has a
				// playlist, matching or not.
				playlist.setPlayerState( audio.audioService.getPlaybackState() );
			}
			audio.audioService.setPlaylist( playlist );
			audio.audioService.syncPlaylist();
		}
	}
	
	/**
	 * Package-level static access to the private updatePlayPauseButtons.
	 */
	static void refreshPlayPause( Audio111657 audio, boolean playing ) {
		audio.updatePlayPauseButtons( playing );
	}
	
	/**
	 * One Toast is reused, so a new message replaces the visible one instead of queuing behind it;
	 * null or empty messages are ignored.
	 */
	private void showToast( String msg ) {
		if ( msg != null && msg.length() > 0 ) {
			if ( toast == null ) {
				toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			}
			if ( toast != null ) {
				toast.setText( msg );
				toast.show();
			}
		}
	}
	
	static boolean firstFalseSwitch() {
		return false;
	}
	
	/**
	 * Package-level static access to the private isNewHtml.
	 */
	static boolean isNewHtmlFor( Audio111657 audio, String html ) {
		return audio.isNewHtml( html );
	}
	
	/**
	 * Maps the three RingtoneManager types to display labels and throws IllegalArgumentException
	 * for any other value.
	 */
	String getRingtoneTypeLabel( int type ) {
		String result = null;
		switch ( type ) {
		case RingtoneManager.TYPE_RINGTONE:
			result = this.getString( R.string.ringtone );
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = this.getString( R.string.notification_sound );
			break;
		case RingtoneManager.TYPE_ALARM:
			result = this.getString( R.string.alarm_sound );
			break;
		default:
			throw new IllegalArgumentException( "Invalid type: " + type );
		}
		return result;
	}
	
	/**
	 * The view is looked up once and cached; onStop does not clear this one.
	 */
	private void setTotalTime( String time ) {
		if ( totalTimeView == null ) {
			totalTimeView = (TextView) findViewById( R.id.time_total );
		}
		if ( totalTimeView != null ) {
			totalTimeView.setText( time );
		}
	}
	
	static boolean secondTrueSwitch() {
		return true;
	}
	
	/**
	 * Clear helpers such as this one return the cleared value so a caller can use them within an
	 * assignment.
	 */
	static int resetTrackInfoScrollY( Audio111657 audio ) {
		audio.trackInfoScrollY = 0;
		return 0;
	}
	
	/**
	 * Looked up lazily and cached; a missing view makes the call do nothing.
	 */
	final void setCurrentTime( String time ) {
		if ( currentTimeView == null ) {
			currentTimeView = (TextView) findViewById( R.id.time_current );
		}
		if ( currentTimeView != null ) {
			currentTimeView.setText( time );
		}
	}
	
	static boolean secondFalseSwitch() {
		return false;
	}
	
	static AudioItem clearInfoItem( Audio111657 audio ) {
		audio.infoItem = null;
		return null;
	}
	
	final void expandPlaylist() {
		/*
		 * Expand playlist
		 */
		Intent expandList = new Intent(
				"com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio111657_PlaylistManager.class );
		// A fresh playlist is built from the bundled asset path with the saved shuffle and repeat
		// modes before the manager expands it.
		Playlist newPlaylist = new PlaylistBuilder( this )
			.setPath( "Audio111657/playlist_563409_450419_111657" )
	    	.setExpandMode( ExpandMode.AUTOMATIC )
	    	.setPlayOrder( this.getPlaylistMode() )
	    	.setRepeatMode( this.getRepeatMode() )
	    	.setActivityClass( this.getClass().getName() )
			.build();
		if ( newPlaylist != null ) {
			// The playlist reaches the manager through this static setter, not through the intent,
			// so it must be set before startService.
			Audio111657_PlaylistManager.setCurrentPlaylist(
					newPlaylist );
			expandList.putExtra(
					"com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio111657_track_files );
			expandList.putExtra(
					"com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio111657_track_titles );
			expandList.putExtra(
					"com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio111657_track_descriptions );
			expandList.putExtra(
					"com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio111657_track_types );
			expandList.putExtra(
					"com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.FILENAME", 
					"Audio111657_playlist.json" );
			expandList.putExtra(
					"com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true );
			startService( expandList );
			// Shows the spinner now, or defers it until the options menu exists.
			showRefreshSpinner();
			
		// Handle error if we can't expand the playlist
		} else {
			// When the builder returns null, a toast is shown and the list is rebound to whatever
			// playlist is already held.
			Toast.makeText(
					this, 
					R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG ).show();
			// Rebind list adapter
			bindListAdapter( getListView() );
		}
	}
	
	/**
	 * statusText is recorded before the view lookup, so the text is saved across recreation even
	 * if the view is missing.
	 */
	final void setTrackTitle( String title ) {
		statusText = title;
		if ( trackTitleView == null ) {
			trackTitleView = (TextView) findViewById( R.id.track_title );
		}
		if ( trackTitleView != null ) {
			trackTitleView.setText( title );
		}
	}
	
	/**
	 * Clears the pending lookup task and returns null for use within an assignment.
	 */
	static InfoTask clearInfoTask( Audio111657 audio ) {
		audio.infoTask = null;
		return null;
	}
	
	/**
	 * getString with a default never returns null here, and valueOf either returns a value or
	 * throws IllegalArgumentException for an unknown stored name, so the fallbacks below run only
	 * when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode newMode = null;
		
		// Get value from preferences
		final SharedPreferences prefs = this.getSharedPreferences( 
				AUDIO_PREFS_NAME, 
				Context.MODE_PRIVATE );
		if ( prefs != null ) {
			newMode = RepeatMode.valueOf( 
					prefs.getString( 
							REPEAT_MODE, 
							RepeatMode.OFF.name() ) );
		}
		
		// Fall back to the playlist, the audio service, then the default
		if ( newMode == null ) {
			if ( playlist != null ) {
				newMode = playlist.getRepeatMode();
			} else if ( audioService != null ) {
				newMode = audioService.getRepeatMode();
			} else {
				newMode = RepeatMode.OFF;
			}
		}
		
		return newMode;
	}
	
	/**
	 * Works like getRepeatMode, with SEQUENTIAL as the default; a stored name that no longer
	 * exists in PlayOrder makes valueOf throw.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder newMode = null;
		
		// Get value from preferences
		final SharedPreferences prefs = this.getSharedPreferences( 
				AUDIO_PREFS_NAME, 
				Context.MODE_PRIVATE );
		if ( prefs != null ) {
			newMode = PlayOrder.valueOf( 
					prefs.getString( 
							PLAYLIST_MODE, 
							PlayOrder.SEQUENTIAL.name() ) );
		}
		
		// Fall back to the playlist, the audio service, then the default
		if ( newMode == null ) {
			if ( playlist != null ) {
				newMode = playlist.getPlayOrder();
			} else if ( audioService != null ) {
				newMode = audioService.getPlayOrder();
			} else {
				newMode = PlayOrder.SEQUENTIAL;
			}
		}
		
		return newMode;
	}
	
	/**
	 * Stores the first visible position and its pixel offset so bindListAdapter can call
	 * setSelectionFromTop with them. Example: item 5 first with its top 30 pixels above the list
	 * edge saves 5 and -30; an empty list saves 0.
	 */
	private void savePosition() {
		// Save current position in list. 
		int currentPosition = getListView().getFirstVisiblePosition();
		int topY = ( 
				getListView().getChildAt(0) == null 
				? 0 
				: getListView().getChildAt(0).getTop() );
		
		final SharedPreferences prefs = this.getPreferences( Context.MODE_PRIVATE );
		if ( prefs != null ) {
			final SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putInt( 
						"listIndex", 
						currentPosition );
				editor.putInt( 
						"listTop", 
						topY );
				// Player state and current track are saved only when a playlist exists.
				if ( playlist != null ) {
					editor.putString(
							"playerState", 
							playlist.getPlayerState().name() );
					editor.putInt(
							"currentTrack",
							playlist.getCurrentIndex() );
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True when the service's playlist matches this one, whatever the actual playback state; other
	 * methods combine it with isPlaying where that matters.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null 
			&& playlist != null 
			&& playlist.matches( audioService.getPlaylist() );
	}
	
	/**
	 * Cancels the pending blink step, clears the scheduled flag and forces the time visible so it
	 * never stays hidden mid-blink; with no time view nothing is done.
	 */
	static void stopBlinking( Audio111657 audio ) {
		if ( audio.delayedRunner != null && audio.currentTimeView != null ) {
			DelayedRunner runner = audio.delayedRunner;
			runner.handler.removeCallbacks( runner.task );
			runner.scheduled = false;
			audio.currentTimeView.setVisibility( View.VISIBLE );
		}
	}
	
	/**
	 * A null TelephonyManager counts as having a phone, so the ringtone option stays available in
	 * that case.
	 */
	private boolean hasPhoneService() {
		TelephonyManager manager = 
				(TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
		return manager == null 
				|| manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * The text comes from the first source that gives one: the service's now playing text
	 * (ignoring the no_track placeholder) plus a shareable URI, then the playlist's current item,
	 * then the app name.
	 */
	private Intent createShareIntent() {
		String msg = "";
		if ( audioService != null && audioService.isPrepared() ) {
			String title = audioService.getNowPlayingText();
			if ( title != null 
					&& title.length() > 0
					&& !title.equals( this.getString( R.string.no_track ) ) ) {
				msg = this.getString( 
						R.string.listening_to, 
						title );
			}
			AudioItem currentTrack = audioService.getCurrentItem();
			if ( currentTrack != null 
					&& currentTrack.hasShareableUri() ) {
				if ( msg.length() > 0 ) {
					msg += " ";
				}
				msg += currentTrack.getUri();
			}
		} else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
			msg = this.describeTrack( playlist.getCurrentItem() );
		}
		if ( msg.length() == 0 ) {
			msg = this.getString( 
					R.string.listening_to, 
					UiUtils.getAppName( this, themeId ) );
		}
		
		Intent share = new Intent( android.content.Intent.ACTION_SEND );
		share.setType( "text/plain" );
		share.putExtra( 
	    		android.content.Intent.EXTRA_TEXT, 
	    		msg );
		
		return share;
	}
	
	private void showRefreshSpinner() {
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView( R.layout.actionbar_indeterminate_progress );
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	static void resetSeekBar( Audio111657 audio ) {
		if ( audio.seekBar == null ) {
			audio.seekBar = (SeekBar) audio.findViewById( R.id.seekbar );
		}
		if ( audio.seekBar != null ) {
			audio.seekBar.setProgress( 0 );
		}
		audio.setCurrentTime( "0:00" );
	}
	
	final void hideRefreshSpinner() {
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView( null );
		}
		startProgressWhenReady = false;
	}
		
	final void updateSeekBar() {
		
		seekBar = (SeekBar) findViewById( R.id.seekbar );
		if ( seekBar != null ) {
			if ( audioService != null && isPlaylistPlaying() ) {
				seekBar.setEnabled(true);
				
				if ( audioService.isPrepared() ) {
					// Set up seekbar's range (inDuration)
					seekBar.setMax( audioService.getDuration() );
					
					if ( trackTitleView == null ) {
						setTrackTitle( audioService.getNowPlayingText() );
					}
					
					// Set up seekbar's position
					int cposInMillis = audioService.getPosition();
					if ( cposInMillis == -1 ) {
						seekBar.setProgress( 0 );
						setCurrentTime( "0:00" );
					} else {
						seekBar.setProgress( cposInMillis );
						setCurrentTime( TimeFormatter.format( cposInMillis ) );
					}
					
					int durationInMillis = audioService.getDuration();
					if ( durationInMillis == -1 ) {
						setTotalTime( "0:00" );
					} else {
						setTotalTime( TimeFormatter.format( durationInMillis ) );
					}
					
					if ( audioService.isPlaying() ) {
						seekBar.postDelayed(
								seekBarUpdater,
								1000 );
					}
				} else {
					seekBar.setProgress(0);
				}
				
				// Set up seeking
				seekBar.setOnSeekBarChangeListener( new SeekBarListener( this ) );
				
				updatePlayPauseButtons( audioService.isPlaying() );
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	final void savePlaylist() {
		Intent save = new Intent(
				"com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.action.SAVE",
				null,
				this,
				Audio111657_PlaylistManager.class );
		save.putExtra( 
				"com.valmetro.bussumberalamtelolet.telolet.PlaylistManager.extra.FILENAME", 
				"Audio111657_playlist.json" );
		Audio111657_PlaylistManager.setCurrentPlaylist( playlist );
		startService( save );
	}
	
	/**
	 * The scheduled flag keeps a second call from posting the blink task twice.
	 */
	static void startBlinking( Audio111657 audio ) {
		if ( audio.delayedRunner != null ) {
			DelayedRunner runner = audio.delayedRunner;
			if ( !runner.scheduled ) {
				runner.handler.postDelayed( runner.task, runner.delayMillis );
				runner.scheduled = true;
			}
		}
	}
	
	/**
	 * Reads both modes from preferences and refreshes both indicator icons.
	 */
	static void updateModeIcons( Audio111657 audio ) {
		audio.updateShuffleIcon( audio.getPlaylistMode() );
		audio.updateRepeatIcon( audio.getRepeatMode() );
	}
	
	static void playFirstTrack( Audio111657 audio ) {
		audio.playTrackAt( 0 );
	}
	
	/**
	 * Clears the flag so bindListAdapter will not restart playback, returning false for use within
	 * an assignment.
	 */
	static boolean clearListNeedsBinding( Audio111657 audio ) {
		audio.listNeedsBinding = false;
		return false;
	}
	
	static PendingLoad clearPendingLoad( Audio111657 audio ) {
		audio.pendingLoad = null;
		return null;
	}
	
	@Override
	protected void onActivityResult(
			int requestCode, 
			int resultCode, 
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	@Override
	public void onBackPressed() {	
		// The helper runs before the default back handling, which finishes the activity.
		ActivityHelper.onBackPressed(this);
		
        super.onBackPressed();			
	}

	@Override
	public void onClick( View view ) {
		if ( view != null ) {
			int vid = view.getId();
			// The play intent sends the current index, or 0 without a playlist, plus player type
			// 0, after the playlist has been synced to the service.
			if ( vid == R.id.play ) {
				if ( audioService != null ) {
					audioService.setPlaylist( playlist );
		    		audioService.syncPlaylist();
		        	Intent pause = new Intent(
		    				audioService.getPlayAction(), 
		    				null, 
		    				Audio111657.this, 
		    				audioService.getClass() );
		    		pause.putExtra( 
		    				"com.valmetro.bussumberalamtelolet.telolet.extra.TRACK_INDEX",
		    				playlist != null ? playlist.getCurrentIndex() : 0 );
		    		pause.putExtra( 
		    				"com.valmetro.bussumberalamtelolet.telolet.extra.PLAYER_TYPE", 
		    				0 );
		    		startService( pause );
				}
			} else if ( vid == R.id.pause ) {
				if ( audioService != null ) {
					Intent pause = new Intent(
							audioService.getPauseAction(), 
							null, 
		    				Audio111657.this, 
		    				audioService.getClass() );
					startService( pause );
				}
			} else if ( vid == R.id.stop ) {
				if ( audioService != null ) {
					Intent stop = new Intent(
							audioService.getStopAction(), 
							null, 
							Audio111657.this, 
							audioService.getClass() );
					startService( stop );
				}
			} else if ( vid == R.id.prev ) {
				// When the service is playing this list, the service moves to the previous track;
				// otherwise only the local current index moves and the list is redrawn, without
				// starting playback.
				if ( isPlaylistPlaying() ) {
					Intent prev = new Intent(
							audioService.getPrevAction(), 
							null, 
							Audio111657.this, 
							audioService.getClass() );
					startService( prev );
				} else if ( playlist != null ) {
					playlist.moveToPrevious();
					BaseAdapter trackAdapter = (BaseAdapter) getListAdapter();
					if ( trackAdapter != null ) {
						trackAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG ).show();
				}
			} else if ( vid == R.id.next ) {
				// Same split as previous: the service advances when it plays this list, otherwise
				// the local cursor moves forward with a manual advance reason.
				if ( isPlaylistPlaying() ) {
					Intent next = new Intent(
							audioService.getNextAction(), 
							null, 
							Audio111657.this, 
							audioService.getClass() );
					startService( next );
				} else if ( playlist != null ) {
					playlist.moveToNext( AdvanceReason.MANUAL );
					BaseAdapter trackAdapter = (BaseAdapter) getListAdapter();
					if ( trackAdapter != null ) {
						trackAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG ).show();
				}
			} else if ( vid == R.id.indicator_shuffle_box ) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
				// switches back to SEQUENTIAL.
				PlayOrder playlistMode = getPlaylistMode();
				if ( playlistMode == PlayOrder.SEQUENTIAL ) {
					setPlaylistMode( 
							PlayOrder.SHUFFLE, 
							getString( R.string.audio_shuffle_is_on ) );
				} else {
					setPlaylistMode( 
							PlayOrder.SEQUENTIAL,
							this.getString( R.string.audio_shuffle_is_off ) );
				}
			} else if ( vid == R.id.indicator_repeat_box ) {	
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming each new mode.
				RepeatMode repeatMode = getRepeatMode();
				switch ( repeatMode ) {
					case OFF:
						setRepeatMode( 
								RepeatMode.ONE_TRACK, 
								getString( R.string.repeating_current_song ) );
						break;
					case ONE_TRACK:
						setRepeatMode( 
								RepeatMode.ALL_TRACKS, 
								getString( R.string.repeating_all_songs ) );
						break;
					case ALL_TRACKS:
						setRepeatMode( 
								RepeatMode.OFF, 
								getString( R.string.repeat_is_off ) );
						break;
					default:
						break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected( android.view.MenuItem item ) {
		boolean handled;
		if ( item.getItemId() != -1 ) {
			
			// onCreateContextMenu stores list positions as item ids, so adding listOffset turns
			// them back into playlist indices; the group id selects the action.
			int index = listOffset + item.getItemId();
			switch ( item.getGroupId() ) {
			case ( RingtoneManager.TYPE_RINGTONE ):
				if ( ringtoneEnabled ) {
					setAsRingtone( 
							index,
							RingtoneManager.TYPE_RINGTONE );
				}
				break;
			case ( RingtoneManager.TYPE_NOTIFICATION ):
				if ( notificationEnabled ) {
					setAsRingtone( 
							index,
							RingtoneManager.TYPE_NOTIFICATION );
				}
				break;
			// The alarm entry uses group 3 and is translated to RingtoneManager.TYPE_ALARM here,
			// since group 4 is the share action.
			case 3: // Alarm sound
				if ( alarmEnabled ) {
					setAsRingtone( index, RingtoneManager.TYPE_ALARM );
				}
				break;
			case 4: // Share
				if ( shareEnabled ) {
					Intent trackShare = null;
					if ( playlist != null ) {
						AudioItem track = playlist.getItem( index );
						if ( track != null ) {
							// The share text is built with describeTrack, falling back to the app
							// name when it is empty, and sent to a chooser-free ACTION_SEND
							// activity start.
							String msg = this.describeTrack( track );
							if ( msg.length() == 0 ) {
								msg = this.getString( 
										R.string.listening_to, 
										UiUtils.getAppName( this, themeId ) );
							}
			
							trackShare = new Intent( android.content.Intent.ACTION_SEND );
							trackShare.setType( "text/plain" );
							trackShare.putExtra( 
						    		android.content.Intent.EXTRA_TEXT, 
						    		msg );
						} else {
							Toast.makeText( 
									this,
									R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG ).show();
						}
					} else {
						Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG ).show();
					}
		            if ( trackShare != null ) {
		            	this.startActivity( trackShare );
		            }
				}
				break;
			case 6: // Track info
				if ( playlist != null ) {
					AudioItem track = playlist.getItem( index );
					if ( track != null ) {
						track.getType().isLiveStream();
						// Stores the item and shows the progress dialog; onPrepareDialog for that
						// dialog starts the actual lookup.
						infoItem = track;
						this.showDialog( DIALOG_GETTING_INFO );
					}
				}
				break;
			// Groups 11 and 12 download a cacheable, non-live track, with autoplay on and off; the
			// bound cache service is used directly when present, else a download intent starts it.
			case 11:
				if ( playlist != null ) {
					AudioItem track =
							playlist.getItem( index) ;
					if ( track != null 
							&& track.isCacheable() && !track.getType().isLiveStream() ) {
						if ( cacheService != null ) {
							cacheService.download( track.getUri(), false, true );
						} else {
							Intent download = new Intent(
									"com.valmetro.bussumberalamtelolet.telolet.AudioCache.action.DOWNLOAD", 
									null, 
									this.getApplicationContext(), 
									AudioCacheService.class );
							download.putExtra( 
									"com.valmetro.bussumberalamtelolet.telolet.extra.FROM_URI", 
									track.getUri() );
							download.putExtra( 
									"com.valmetro.bussumberalamtelolet.telolet.extra.AUTOPLAY", 
									true );
							startService( download );
						}
					}
				}
				break;
			case 12:
				if ( playlist != null ) {
					AudioItem track =
							playlist.getItem( index) ;
					if ( track != null 
							&& track.isCacheable() && !track.getType().isLiveStream() ) {
						if ( cacheService != null ) {
							cacheService.download( track.getUri(), false, false );
						} else {
							Intent download = new Intent(
									"com.valmetro.bussumberalamtelolet.telolet.AudioCache.action.DOWNLOAD", 
									null, 
									this.getApplicationContext(), 
									AudioCacheService.class );
							download.putExtra( 
									"com.valmetro.bussumberalamtelolet.telolet.extra.FROM_URI", 
									track.getUri() );
							download.putExtra( 
									"com.valmetro.bussumberalamtelolet.telolet.extra.AUTOPLAY", 
									false );
							startService( download );
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; without one this group does nothing.
			case 13:
				if ( playlist != null && cacheService != null ) {
					AudioItem track = playlist.getItem( index);
					if ( track != null ) {
						cacheService.cancelDownload( track.getUri() );
					}
				}
				break;
			case 14:
				playTrackAt( index );
				break;
			case 15:
				playTrackAt( index );
				break;
			// Groups 16 and 17 pause or stop only when the chosen index is the current track of
			// the playlist the service is playing.
			case 16:
				if ( audioService != null ) {
					if ( playlist != null ) {
						boolean isCurrentTrack = 
								playlist.matches( audioService.getPlaylist() )
								&& playlist.isCurrentIndex( index );
						if ( isCurrentTrack ) {
							audioService.syncPlaylist();
							audioService.setResumable( false );
							Intent pause = new Intent(
									audioService.getPauseAction(), 
									null, 
									Audio111657.this, 
									audioService.getClass() );
							startService( pause );
						}
					}
				}
				break;
			case 17:
				if ( audioService != null ) {
					if ( playlist != null ) {
						boolean isCurrentTrack = 
								playlist.matches( audioService.getPlaylist() )
								&& playlist.isCurrentIndex( index );
						if ( isCurrentTrack ) {
							audioService.syncPlaylist();
							audioService.setResumable( false );
							Intent pause = new Intent(
									audioService.getStopAction(), 
									null, 
									Audio111657.this, 
									audioService.getClass() );
							startService( pause );
						}
					}
				}
				break;
			// Resets the saved position of a track to 0; for the track that is currently loaded in
			// the service it also seeks to 0. The list is redrawn only if something was reset, and
			// nothing happens without a bound audio service.
			case 18:
				boolean resetDisplay = false;
				if ( audioService != null ) {
					if ( playlist != null ) {
						boolean resetPosition = 
								playlist.matches( audioService.getPlaylist() )
								&& playlist.isCurrentIndex( index );
						if ( resetPosition ) {
							audioService.syncPlaylist();
							audioService.setResumable( false );
							audioService.seekTo( 0 );
							resetDisplay = true;
							if ( cacheService != null ) {
								cacheService.setSavedPosition( playlist.getTrackKey( index ), 0 );
							}
						} else {
							if ( cacheService != null ) {
								cacheService.setSavedPosition( playlist.getTrackKey( index ), 0 );
								resetDisplay = true;
							}
						}
					}
					
					if ( resetDisplay ) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if ( adapter != null ) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached copy through the bound cache service, or through a delete intent
			// when it is not bound.
			case 19:
				if ( playlist != null ) {
					AudioItem track = playlist.getItem( index );
					if ( track != null ) {
						if ( cacheService != null ) {
							cacheService.deleteItem( track.getUri() );
						} else {
							Intent delete = new Intent(
								"com.valmetro.bussumberalamtelolet.telolet.AudioCache.action.DELETE", 
								null, 
								this.getApplicationContext(), 
								AudioCacheService.class );
							delete.putExtra( 
								"com.valmetro.bussumberalamtelolet.telolet.extra.FROM_URI", 
								track.getUri() );
							startService( delete );
						}
					}
				}
				break;
			default:
				// Unknown groups go straight to the superclass and return its answer without
				// setting handled.
				return super.onContextItemSelected( item );
			}
			handled = true;
			
		} else {
			// Items with id -1 did not come from this menu's position scheme and are left to the
			// superclass.
			handled = super.onContextItemSelected( item );
		}
		
		return handled;
	}
		
	/** Called when the activity is first created. */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.audio_list);
		
		/*
		 * Insert the music controls and set the track title color.
		 */
		ViewStub musicControlsStub = (ViewStub) findViewById( R.id.music_controls );
		if ( musicControlsStub != null ) {
			musicControlsStub.setLayoutResource( R.layout.music_controls );
			musicControlsStub.setInflatedId( ViewStub.NO_ID );
			View musicControls = musicControlsStub.inflate();
			if ( musicControls == null ) {
				musicControlsStub.setVisibility( View.GONE );
			} else {
	
				// Set text color for the track title
				TextView trackTitleTextView = (TextView) musicControls.findViewById( R.id.track_title );
				if ( trackTitleTextView != null ) {
					try {
						String color = "#bebebe";
						String fullColor = "";
						if ( color.charAt(0) == '#' ) {
							// Expand short forms like #rgb to #rrggbb
							switch ( color.length() ) {
							case 4:
							case 5:
								fullColor = "#";
								// "#bebebe" has seven characters and is used as is; a
								// four-character "#abc" becomes "#aabbcc" and a five-character
								// "#argb" becomes the nine-character "#aarrggbb".
								for ( int i = 1; i < color.length(); i++ ) {
									fullColor += color.charAt(i);
									fullColor += color.charAt(i);
								}
								break;
							default:
								fullColor = color;
								break;
							}
						} else {
							fullColor = color;
						}
						trackTitleTextView.setTextColor( 
								Color.parseColor( fullColor ) );
					} catch ( IllegalArgumentException iae ) { }
				}
			}
		}
		if ( playButton == null ) {
			playButton = (ImageButton) findViewById( R.id.play );
		}
		if ( playButton != null ) {
			playButton.setOnClickListener( this );
		}
		if ( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById( R.id.pause );
		}
		if ( pauseButton != null ) {
			pauseButton.setOnClickListener( this );
		}		
		ImageButton prevButton = (ImageButton) findViewById( R.id.prev );
		if ( prevButton != null ) {
			prevButton.setOnClickListener( this );
		}
		ImageButton nextButton = (ImageButton) findViewById( R.id.next );
		if ( nextButton != null ) {
			nextButton.setOnClickListener( this );
		}
		View shuffleBox = findViewById( R.id.indicator_shuffle_box );
		if ( shuffleBox != null ) {
			shuffleBox.setOnClickListener( this );
		}
		View repeatBox = findViewById( R.id.indicator_repeat_box );
		if ( repeatBox != null ) {
			repeatBox.setOnClickListener( this );
		}
		
		// Set up the action bar
		if ( themeId == -1 ) {
			themeId = UiUtils.getThemeId( this );
		}
		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			UiUtils.setupActionBar( 
					actionBar, 
					false,
					themeHelper.lookup( this, "list" ) );
			UiUtils.applyTheme( this, actionBar, themeId );
		}
		
		// Set up context menu
		ListView list = getListView();
		// Long presses on list rows now reach onCreateContextMenu.
		registerForContextMenu( list );
		
		// Set background image
		backgroundImage = (ImageView) findViewById( R.id.background_image );
		if ( backgroundImage != null ) {
			BitmapDecoder.setImage(
					backgroundImage, 
					this.getResources(), 
					R.drawable.audio111657_background_image );
		}
		
		View frostingView = findViewById( R.id.background_frosting );
		if ( frostingView != null ) {
			frostingView.setBackgroundColor( 0x7F333333 );
		}
		
		/*
		 * Restore state
		 */
		boolean getInfoAfterRestoringList = false;
		if ( savedInstanceState != null ) {
			showingTrackInfo = savedInstanceState.getBoolean( STATE_SHOWING_TRACK_INFO );
			lastHtml = savedInstanceState.getString( STATE_LAST_BAD7_HTML );
			infoItem = (AudioItem) savedInstanceState.getParcelable( STATE_GETTING_INFO );
			if ( infoItem != null ) {
				getInfoAfterRestoringList = true;
			} else {
				getInfoAfterRestoringList = showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState.getString( STATE_TRACK_INFO_TITLE );
			trackInfoAlbum = savedInstanceState.getString( STATE_TRACK_INFO_ALBUM );
			trackInfoArtist = savedInstanceState.getString( STATE_TRACK_INFO_ARTIST );
			trackInfoYear = savedInstanceState.getString( STATE_TRACK_INFO_YEAR );
			trackInfoShoutcast = savedInstanceState.getString( STATE_TRACK_INFO_SHOUTCAST );
			trackInfoDescription = savedInstanceState.getString( STATE_TRACK_INFO_DESCRIPTION );
			trackInfoScrollY = savedInstanceState.getInt( STATE_TRACK_INFO_SCROLL_Y, 0 );
			statusText = savedInstanceState.getString( STATE_STATUS_TEXT );
			if ( statusText != null ) {
				setTrackTitle( statusText );
			}
			startProgressWhenReady = savedInstanceState.getBoolean( STATE_START_PROGRESS_BAR );
			needRefreshAction = savedInstanceState.getBoolean( STATE_NEED_REFRESH_ACTION );
			playlistExpandable = savedInstanceState.getBoolean( STATE_PLAYLIST_IS_EXPANDABLE );
		}
		
		/*
		 * Load playlist
		 */
		listNeedsBinding = false;
		if ( Audio111657_PlaylistManager.isLoading( this ) ) {
			// On recreation the flags come from the saved state; on a fresh start they are
			// computed from the playlist.
			if ( savedInstanceState == null ) {
				playlistExpandable = Playlist.isExpandable( this );
				needRefreshAction = playlistExpandable;
			}
			if ( Audio111657_PlaylistManager.isExpanding( this ) ) {
				showRefreshSpinner();
			}
		} else {
			playlistExpandable = Playlist.isExpandable( this );
			if ( playlistExpandable ) {
				needRefreshAction = true;
				loadSavedPlaylist( 
						( showingTrackInfo || getInfoAfterRestoringList )
							? 0
							: 24L * 60L * 60L * 1000L );
			} else {
				playlist = new PlaylistBuilder( this )
					.setPath( "Audio111657/playlist_563409_450419_111657" )
					.setContext( this )
					.setExpandMode( ExpandMode.AUTOMATIC )
			    	.setPlayOrder( this.getPlaylistMode() )
			    	.setRepeatMode( this.getRepeatMode() )
			    	.setActivityClass( this.getClass().getName() )
					.build();
				bindListAdapter( getListView() );
			}
		}
    	
    	// Volume keys control the music stream
    	this.setVolumeControlStream( AudioManager.STREAM_MUSIC );
    	
    	ActivityHelper.setupContent( 
    			this, 
    			(LinearLayout) this.findViewById( R.id.contentLayout ) );
    	
    	WindowHelper.apply( this );
	
    	// Records the rotation current at creation time.
    	WindowManager windowManager = (WindowManager) getSystemService( WINDOW_SERVICE );
    	Display display = windowManager.getDefaultDisplay();
    	if ( display != null ) {
    		displayRotation = display.getRotation();
    	}
	}
	
	@Override
	public void onCreateContextMenu(
			ContextMenu menu, 
			View v,
			ContextMenu.ContextMenuInfo menuInfo ) {
		super.onCreateContextMenu( menu, v, menuInfo );
		
		// Item ids are list positions, not playlist indices; onContextItemSelected adds listOffset
		// back. Only groups 6, 1, 2, 3 and 4 are offered here.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if ( playlist != null && playlist.isValidIndex( index ) ) {
			AudioItem audioItem = playlist.getItem( index );
			if ( audioItem != null ) {
				menu.setHeaderTitle( audioItem.getTitle() );
				menu.add( 
						6,
						info.position, 
						0,
						R.string.audio_context_menu_track_info );
			} else {
				// A missing item gets the generic title and no track info entry, but the sound and
				// share entries are still offered.
				menu.setHeaderTitle(
						R.string.audio_context_menu_title );
			}
			// The ringtone entry also requires telephony, matching the refusal in setAsRingtone.
			if ( ringtoneEnabled 
					&& hasPhoneService() ) {
				menu.add( 
						RingtoneManager.TYPE_RINGTONE, 
						info.position, 
						0, 
						R.string.audio_context_menu_ringtone );
			}
			if ( notificationEnabled ) {
				menu.add( 
						RingtoneManager.TYPE_NOTIFICATION,
						info.position, 
						0, 
						R.string.audio_context_menu_notification_sound );
			}
			if ( alarmEnabled ) {
				menu.add( 
						3, 
						info.position, 
						0, 
						R.string.audio_context_menu_alarm_sound );
			}
			if ( shareEnabled ) {
				menu.add( 
						4, 
						info.position, 
						0, 
						R.string.audio_context_menu_share );
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog result;
		// The framework creates each dialog once per id and reuses it, so anything that changes
		// per showing is filled in onPrepareDialog.
		switch ( id ) {
		case DIALOG_ABOUT:
			result = AboutDialogs.createAboutDialog( this );
			break;
		case DIALOG_TRACK_INFO:
			// trackInfoView gets populated in onPrepareDialog
			LayoutInflater inflater = LayoutInflater.from( this );
			// The inflated view is kept in trackInfoView, the only link onPrepareDialog and
			// onSaveInstanceState have to the dialog's contents.
			trackInfoView = inflater.inflate( 
					R.layout.audio_track_info, 
					null );
			
			AlertDialog.Builder dialogBuilder =
					new AlertDialog.Builder( this );
			result = dialogBuilder
					.setTitle(
							R.string.track_info_dialog_title )
					.setView( trackInfoView )
					.setPositiveButton(
							android.R.string.ok,
							new DismissClickListener( this ) )
					.setOnCancelListener(
							new DismissCancelListener( this ) )
					.create();
			break;
		case DIALOG_GETTING_INFO:
			// Cancelling the progress dialog is handed to CancelTrackLoadListener.
			result = new ProgressDialog( this );
			((ProgressDialog) result).setMessage( 
					this.getString( R.string.getting_track_info ) );
			((ProgressDialog) result).setIndeterminate( true );
			((ProgressDialog) result).setOnCancelListener( 
					new CancelTrackLoadListener( this ) );
			break;
		default:
			result = super.onCreateDialog( id );
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate( R.menu.audio_list_options_menu, menu );
		
		// The share provider receives the intent built at menu creation time; later track changes
		// do not update it in this class.
		if ( shareMenuEnabled ) {
			MenuItem share = menu.findItem( R.id.share );
			if ( share != null ) {
				ShareActionProvider actionProvider =
						(ShareActionProvider) share.getActionProvider();
				if ( actionProvider != null ) {
					actionProvider.setShareHistoryFileName( "share_history.xml" );
					actionProvider.setShareIntent( createShareIntent() );
				}
			}
		} else {
			menu.removeItem( R.id.share );
		}
		
		inflater.inflate( 
				R.menu.default_options_menu, 
				menu );  
		
		// The refresh item is kept only when needRefreshAction is set, and a spinner deferred by
		// showRefreshSpinner is shown now that the item exists.
		if ( needRefreshAction ) {
			refreshMenuItem =
					menu.findItem( R.id.refresh );
			if ( startProgressWhenReady ) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem( R.id.refresh );
		}
		
		return super.onCreateOptionsMenu( menu );      
	}

	@Override
	protected void onDestroy() {
		// The pending lookup is cancelled with interruption allowed, and the background image's
		// drawables are released.
		ActivityHelper.onDestroy( this );
		super.onDestroy();
		if ( infoTask != null ) {
			infoTask.cancel(true);
			infoTask = null;
		}
		infoItem = null;
		audioService = null;
		
		if ( backgroundImage != null ) {
			backgroundImage.setImageDrawable( null );
			backgroundImage.setBackgroundDrawable( null );
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick( ListView list, View v, int position, long id ) {
		int index = listOffset + position;
		// Negative indices are ignored; the superclass is always called afterwards.
		if ( index >= 0 ) {
			playTrackAt( index );
		}
		super.onListItemClick( list, v, position, id );
	}
		
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean handled;
		switch ( item.getItemId() ) {
		case R.id.stop:
			if ( audioService != null ) {
				final Intent stop = new Intent(
						audioService.getStopAction(), 
						null,
						Audio111657.this, 
						audioService.getClass() );
				startService( stop );
			}
			handled = true;
			break;

		case R.id.refresh:
			savePosition();
			expandPlaylist();
			handled = true;
			break;
			
		case R.id.share:
			startActivity( createShareIntent() );
			handled = true;
			break;
			
		case R.id.shuffle_mode_on:
			setPlaylistMode( PlayOrder.SHUFFLE, null );
			// The shuffle entries report handled false, so the call still falls through to UiUtils
			// and the superclass.
			handled = false;
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistMode( PlayOrder.SEQUENTIAL, null );
			handled = false;
			break;
			
		// Repeat entries count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if ( playlist != null ) {
				setRepeatMode( RepeatMode.OFF, null );
				handled = true;
			} else {
				handled = false;
			}
			break;
			
		case R.id.repeat_mode_single:
			if ( playlist != null ) {
				setRepeatMode( RepeatMode.ONE_TRACK, null );
				handled = true;
			} else {
				handled = false;
			}
			break;
			
		case R.id.repeat_mode_all:
			if ( playlist != null ) {
				setRepeatMode( RepeatMode.ALL_TRACKS, null );
				handled = true;
			} else {
				handled = false;
			}
			break;
			
		case R.id.goto_current_track:
			Toast.makeText( 
					this, 
					R.string.no_current_track, 
					Toast.LENGTH_LONG ).show();
			handled = true;
			break;
			
		default:
			handled = false;
		}
		
		// A true handled value skips UiUtils and the superclass.
		return handled || UiUtils.handleOptionsItem( this, item ) || super.onOptionsItemSelected( item );
	}
	
	@Override
	protected void onPause() {
		ActivityHelper.onPause( this );
		super.onPause();
		
		// The scroll position is saved on every pause, so bindListAdapter can restore it later.
		savePosition();
		
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		super.onPrepareDialog(id, dialog);
		
		// This runs before each showing, so the dialog always reflects the current trackInfo
		// fields.
		if ( id == DIALOG_TRACK_INFO ) {
			if ( showingTrackInfo && trackInfoView != null ) {
				TextView titleView = 
						(TextView) trackInfoView.findViewById(
								R.id.title_text );
				if ( titleView != null ) {
					if ( trackInfoTitle != null 
							&& trackInfoTitle.length() > 0 ) {
						titleView.setText( trackInfoTitle );
					} else {
						titleView.setText(
								this.getString( 
										R.string.track_has_no_title ) );
					}
				}
				
				View artistHeadingView =
						trackInfoView.findViewById(
								R.id.artist_heading );
				View artistLineView =
						trackInfoView.findViewById(
								R.id.artist_line );
				TextView artistTextView =
						(TextView) trackInfoView.findViewById(
								R.id.artist_text );
				// Each section (artist, album, year, stream details, description) shows its
				// heading, divider line and text only when its text is non-empty, and is hidden
				// completely otherwise.
				if ( trackInfoArtist != null 
						&& trackInfoArtist.length() > 0 ) {
					if ( artistHeadingView != null ) {
						artistHeadingView.setVisibility(
								View.VISIBLE );
					}
					if ( artistLineView != null ) {
						artistLineView.setVisibility(
								View.VISIBLE );
					}
					if ( artistTextView != null ) {
						artistTextView.setText( 
								trackInfoArtist );
						artistTextView.setVisibility(
								View.VISIBLE );
					}
				} else {
					if ( artistHeadingView != null ) {
						artistHeadingView.setVisibility(
								View.GONE );
					}
					if ( artistLineView != null ) {
						artistLineView.setVisibility(
								View.GONE );
					}
					if ( artistTextView != null ) {
						artistTextView.setVisibility(
								View.GONE );
					}
				}
				
				View albumHeadingView =
						trackInfoView.findViewById(
								R.id.album_heading );
				View albumLineView =
						trackInfoView.findViewById(
								R.id.album_line );
				TextView albumTextView =
						(TextView) trackInfoView.findViewById(
								R.id.album_text );
				if ( trackInfoAlbum != null 
						&& trackInfoAlbum.length() > 0 ) {
					if ( albumHeadingView != null ) {
						albumHeadingView.setVisibility(
								View.VISIBLE );
					}
					if ( albumLineView != null ) {
						albumLineView.setVisibility(
								View.VISIBLE );
					}
					if ( albumTextView != null ) {
						albumTextView.setText( 
								trackInfoAlbum );
						albumTextView.setVisibility(
								View.VISIBLE );
					}
				} else {
					if ( albumHeadingView != null ) {
						albumHeadingView.setVisibility(
								View.GONE );
					}
					if ( albumLineView != null ) {
						albumLineView.setVisibility(
								View.GONE );
					}
					if ( albumTextView != null ) {
						albumTextView.setVisibility(
								View.GONE );
					}
				}
				
				View yearHeadingView =
						trackInfoView.findViewById(
								R.id.year_heading );
				View yearLineView =
						trackInfoView.findViewById(
								R.id.year_line );
				TextView yearTextView =
						(TextView) trackInfoView.findViewById(
								R.id.year_text );
				if ( trackInfoYear != null 
						&& trackInfoYear.length() > 0 ) {
					if ( yearHeadingView != null ) {
						yearHeadingView.setVisibility(
								View.VISIBLE );
					}
					if ( yearLineView != null ) {
						yearLineView.setVisibility(
								View.VISIBLE );
					}
					if ( yearTextView != null ) {
						yearTextView.setText( 
								trackInfoYear );
						yearTextView.setVisibility(
								View.VISIBLE );
					}
				} else {
					if ( yearHeadingView != null ) {
						yearHeadingView.setVisibility(
								View.GONE );
					}
					if ( yearLineView != null ) {
						yearLineView.setVisibility(
								View.GONE );
					}
					if ( yearTextView != null ) {
						yearTextView.setVisibility(
								View.GONE );
					}
				}
				
				View shoutcastHeadingView =
						trackInfoView.findViewById(
								R.id.shoutcast_heading );
				View shoutcastLineView =
						trackInfoView.findViewById(
								R.id.shoutcast_line );
				TextView shoutcastTextView =
						(TextView) trackInfoView.findViewById(
								R.id.shoutcast_text );
				if ( trackInfoShoutcast != null 
						&& trackInfoShoutcast.length() > 0 ) {
					if ( shoutcastHeadingView != null ) {
						shoutcastHeadingView.setVisibility(
								View.VISIBLE );
					}
					if ( shoutcastLineView != null ) {
						shoutcastLineView.setVisibility(
								View.VISIBLE );
					}
					if ( shoutcastTextView != null ) {
						shoutcastTextView.setText( 
								trackInfoShoutcast );
						shoutcastTextView.setVisibility(
								View.VISIBLE );
					}
				} else {
					if ( shoutcastHeadingView != null ) {
						shoutcastHeadingView.setVisibility(
								View.GONE );
					}
					if ( shoutcastLineView != null ) {
						shoutcastLineView.setVisibility(
								View.GONE );
					}
					if ( shoutcastTextView != null ) {
						shoutcastTextView.setVisibility(
								View.GONE );
					}
				}
				
				View descriptionHeadingView =
						trackInfoView.findViewById(
								R.id.description_heading );
				View descriptionLineView =
						trackInfoView.findViewById(
								R.id.description_line );
				TextView descriptionTextView =
						(TextView) trackInfoView.findViewById(
								R.id.description_text );
				if ( trackInfoDescription != null 
						&& trackInfoDescription.length() > 0 ) {
					if ( descriptionHeadingView != null ) {
						descriptionHeadingView.setVisibility(
								View.VISIBLE );
					}
					if ( descriptionLineView != null ) {
						descriptionLineView.setVisibility(
								View.VISIBLE );
					}
					if ( descriptionTextView != null ) {
						descriptionTextView.setText( 
								trackInfoDescription );
						descriptionTextView.setVisibility(
								View.VISIBLE );
						
						// Adjust scroll position
						final ScrollView scrollView = 
								(ScrollView) trackInfoView.findViewById(
										R.id.scrollview );
						if ( scrollView != null ) {
							// Posting to the scroll view runs ScrollRunnable after layout, when
							// scrolling to the saved offset can take effect.
							scrollView.post(
									new ScrollRunnable( 
											this, 
											scrollView ) );
						}
					}
				} else {
					if ( descriptionHeadingView != null ) {
						descriptionHeadingView.setVisibility(
								View.GONE );
					}
					if ( descriptionLineView != null ) {
						descriptionLineView.setVisibility(
								View.GONE );
					}
					if ( descriptionTextView != null ) {
						descriptionTextView.setVisibility(
								View.GONE );
					}
				}
			}
			
		} else if ( id == DIALOG_GETTING_INFO ) {
			AudioItem item = infoItem;
			if ( item != null ) {
				// For live streams, a URI that differs from lastHtml starts a remote lookup; the
				// same URI posts empty metadata at once, so the dialog shows without a new fetch.
				if ( item.getType().isLiveStream() ) {
					final String html = item.getUri();
					if ( this.isNewHtml( html ) ) {
						infoItem = item;

						AudioItemListener itemListener = 
								new AudioItemListener( this, item );
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask( 
								itemListener );
						infoTask = remoteInfoTask;
						remoteInfoTask.execute( 
								new String[] { item.getUri() } );
					} else {
						this.postTrackInfo(
								item,
								StreamMetadata.empty() );
					}
				} else {
					infoItem = item;
					TrackLoadListener trackLoadListener = 
							new TrackLoadListener( this, item );
					// Asset tracks are opened through the asset manager and read by MetadataTask;
					// all other non-live tracks go to UrlInfoTask with their URI.
					if ( item.isAsset() ) {
						MetadataTask loadTask = new MetadataTask( 
								trackLoadListener );
						infoTask = loadTask;
						try {
							String fileName = item.getUri();
							
							final String playlistFolder =
									playlist != null ? playlist.getFolder() : null;
							
							String path;
							// Example: folder "Audio" and file "a.mp3" give "Audio/a.mp3"; a null
							// or empty folder uses the file name alone.
							if ( playlistFolder == null 
									|| "".equals( playlistFolder ) ) {
								path = fileName;
							} else {
								path = playlistFolder + "/" + fileName;
							}
							AssetFileDescriptor fd = getAssets().openFd( path ); 
							loadTask.execute( 
									new AssetFileDescriptor[] { fd } );
						} catch ( IOException ioe ) {
							// A file that cannot be opened clears the pending lookup and posts
							// ResetTrackRunnable instead of showing info.
							ioe.printStackTrace();
							infoTask = null;
							infoItem = null;
							if ( handler != null ) {
								handler.post( 
										new ResetTrackRunnable( 
												this,
												item ) );
							}
						}
					} else {
						UrlInfoTask loadTask = new UrlInfoTask( 
								trackLoadListener );
						infoTask = loadTask;
						loadTask.execute( 
							new String[] { item.getUri() } );
					}
				}
			} else {
				// Without an item there is nothing to look up, so an error runnable is posted.
				if ( handler != null ) {
					handler.post( 
							new TrackInfoErrorRunnable( this ) );
				}
			}
		}
	}
	
	/**
	 * Make sure the options menu reflects the correct play 
	 * and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		MenuItem playlistModeItem = menu.findItem( R.id.shuffle_mode );
		if ( playlistModeItem != null ) {
			SubMenu subMenu = playlistModeItem.getSubMenu();
			if ( subMenu != null ) {
				// Only the entry matching the stored mode is checked; any mode other than
				// SEQUENTIAL checks the shuffle-on entry.
				PlayOrder playlistMode = getPlaylistMode();
				MenuItem checkedItem = null;
				if ( playlistMode == PlayOrder.SEQUENTIAL ) {
					checkedItem = subMenu.findItem( R.id.shuffle_mode_off );
				} else {
					checkedItem = subMenu.findItem( R.id.shuffle_mode_on );
				}
				if ( checkedItem != null ) {
					checkedItem.setChecked( true );
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem( R.id.repeat_mode );
		if ( repeatModeItem != null ) {
			SubMenu subMenu = repeatModeItem.getSubMenu();
			if ( subMenu != null ) {
				RepeatMode repeatMode = getRepeatMode();
				int checkedId = R.id.repeat_mode_off;
				switch ( repeatMode ) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkedItem = subMenu.findItem( checkedId );
				if ( checkedItem != null ) {
					checkedItem.setChecked( true );
				}
			}
		}
		
		return super.onPrepareOptionsMenu( menu );
	}
	
	@Override
	protected void onRestart() {
		// Only expandable playlists are refreshed: an EXPANDED status reruns the expansion, SAVED
		// reloads the file with a one-day limit, and any other status does nothing.
		super.onRestart();
		
		// Reload expanded playlist if available
		if ( playlistExpandable ) {
			ActivityHelper.onRestart();
			PlaylistStatus status = Audio111657_PlaylistManager.readStatus( this );
			if ( status == PlaylistStatus.EXPANDED ) {
				expandPlaylist();
			} else if ( status == PlaylistStatus.SAVED ) {
				loadSavedPlaylist( 24L * 60L * 60L * 1000L );	
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState( Bundle outState ) {
		super.onRestoreInstanceState( outState );
		// The state is only kept here; onResume applies it after the list has been set up.
		listState = outState.getParcelable( STATE_LIST_STATE );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if ( listState != null ) {
			getListView().onRestoreInstanceState( listState );
			listState = null;
		}
		
		ActivityHelper.onResume( this );
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the recreation as a configuration change until the next pause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		
		// The list state is captured again here so the bundle holds the latest scroll state.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable( STATE_LIST_STATE, listState );
		
		if ( infoItem != null ) {
			outState.putParcelable( STATE_GETTING_INFO, infoItem );
		}
		outState.putString( STATE_LAST_BAD7_HTML, lastHtml );
		outState.putBoolean( STATE_SHOWING_TRACK_INFO, showingTrackInfo );
		// The scroll offset is captured only while the info dialog is showing; otherwise no value
		// is written and onCreate reads the default 0.
		if ( showingTrackInfo && trackInfoView != null ) {
			View scrollView = trackInfoView.findViewById( R.id.scrollview );
			if ( scrollView != null ) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt( STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY );
			}
		}
		outState.putString( STATE_TRACK_INFO_TITLE, trackInfoTitle );
		outState.putString( STATE_TRACK_INFO_ALBUM, trackInfoAlbum );
		outState.putString( STATE_TRACK_INFO_ARTIST, trackInfoArtist );
		outState.putString( STATE_TRACK_INFO_YEAR, trackInfoYear );
		outState.putString( STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast );
		outState.putString( STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription );
		outState.putBoolean( STATE_START_PROGRESS_BAR, startProgressWhenReady );
		outState.putBoolean( STATE_NEED_REFRESH_ACTION, needRefreshAction );
		outState.putBoolean( STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable );
		outState.putString( STATE_STATUS_TEXT, statusText );
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHelper.onStart( this );
		
    	// The theme id resolved in onCreate is applied again on every start.
    	UiUtils.applyActionBarTheme( getSupportActionBar(), themeId );
    	
		// Establish preferred player for podcasts
		playerType = PodcastPreferences.getPlayerType( this );
		
		// Bind to the audio service
		if ( !serviceBound && !serviceBindRequested ) {
			serviceBindRequested = true;
			Intent start = new Intent(
					"com.valmetro.bussumberalamtelolet.telolet.audio.action.START",
					null,
					this,
					AudioService.class );
			start.putExtra(
					"com.valmetro.bussumberalamtelolet.telolet.extra.PLAYER_TYPE", 
					0 );
			this.bindService( start, serviceConnection, Context.BIND_AUTO_CREATE );
			this.bindService( new Intent( this, AudioCacheService.class ), cacheServiceConnection, Context.BIND_AUTO_CREATE );
		}

		// Register a BroadcastReceiver to receive messages from the AudioService.
		if ( audioServiceReceiver == null ) {
			IntentFilter intentFilter = new IntentFilter( "com.valmetro.bussumberalamtelolet.telolet.broadcast.STATE_CHANGED" );
			intentFilter.addAction( "com.valmetro.bussumberalamtelolet.telolet.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			intentFilter.addAction( "com.valmetro.bussumberalamtelolet.telolet.broadcast.POSITION_CHANGED" );
			intentFilter.addAction( "com.valmetro.bussumberalamtelolet.telolet.broadcast.TRACK_CHANGED" );
			intentFilter.addAction( "com.valmetro.bussumberalamtelolet.telolet.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			audioServiceReceiver = new AudioServiceReceiver( this );
			if ( audioServiceReceiver != null ) { 
				registerReceiver( audioServiceReceiver, intentFilter );
			}
		}
		
		// Register a BroadcastReceiver to receive messages from the RingtoneService.
		if ( ringtoneReceiver == null ) {
			IntentFilter intentFilter = new IntentFilter( "com.valmetro.bussumberalamtelolet.telolet.SetRingtoneService.RINGTONE_SET" );
			intentFilter.addAction( "com.valmetro.bussumberalamtelolet.telolet.SetRingtoneService.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			ringtoneReceiver = new SetRingtoneReceiver( this );
			if ( ringtoneReceiver != null ) { 
				registerReceiver( ringtoneReceiver, intentFilter );
			}
		}
		
		// Register a BroadcastReceiver to receive messages from the PlaylistManager.
		if ( playlistReceiver == null ) {
			IntentFilter intentFilter = new IntentFilter( "com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			intentFilter.addAction( "com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			intentFilter.addAction( "com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			intentFilter.addAction( "com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			intentFilter.addAction( "com.valmetro.bussumberalamtelolet.telolet.Audio111657.PlaylistManager.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			playlistReceiver = new PlaylistManagerReceiver( this );
			if ( playlistReceiver != null ) { 
				registerReceiver( playlistReceiver, intentFilter );
			}
		}
		
		// Brings the seek bar, times and play/pause buttons up to date with whatever the service
		// reports.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Expandable playlists are saved on every stop unless the manager is already saving.
		if ( playlistExpandable 
				&& !Audio111657_PlaylistManager.isSaving( this ) ) {
			savePlaylist();
		}

		if ( backgroundTask != null ) {
			backgroundTask.cancel( true );
			backgroundTask = null;
		}

		// Unbind from audio service
		if ( serviceBound ) {
			// Both services are unbound only when serviceBound is set, and both flags are reset so
			// the next onStart binds again.
			unbindService( serviceConnection );
			unbindService( cacheServiceConnection );
			serviceBound = false;
			serviceBindRequested = false;
		}
		
		// Unregister AudioService receiver
		if ( audioServiceReceiver != null ) { 
			unregisterReceiver( audioServiceReceiver );	 
			audioServiceReceiver = null;
		}
		
		// Unregister RingtoneService receiver
		if ( ringtoneReceiver != null ) { 
			unregisterReceiver( ringtoneReceiver );	 
			ringtoneReceiver = null;
		}
		
		// Unregister PlaylistManager receiver
		if ( playlistReceiver != null ) { 
			unregisterReceiver( playlistReceiver );	 
			playlistReceiver = null;
		}
		// Cached views are dropped so the next lookups find them again, and the spinner is hidden
		// together with any deferred request.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();

		ActivityHelper.onStop( this );
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
