package com.briritor.devlancar.barokah354;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the playlist that a screen hands over. The screens bind it (ServiceBinder),
 * call its methods directly, and start it with the actions that getPlayAction, getPauseAction,
 * getStopAction, getNextAction and getPrevAction return. Every change is broadcast, and the player
 * state is mirrored into the playlist, whose rows draw from it.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener
{
    private static final String PREFIX = "com.briritor.devlancar.barokah354";

    static final String ACTION_PLAY = PREFIX + ".audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + ".audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + ".audio.action.STOP";
    static final String ACTION_NEXT = PREFIX + ".audio.action.NEXT";
    static final String ACTION_PREVIOUS = PREFIX + ".audio.action.PREVIOUS";

    static final String BROADCAST_STATE_CHANGED = PREFIX + ".broadcast.STATE_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + ".broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = PREFIX + ".broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = PREFIX + ".broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = PREFIX + ".broadcast.ERROR";

    static final String EXTRA_TRACK_INDEX = PREFIX + ".extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + ".extra.PLAYER_TYPE";
    static final String EXTRA_STATE = PREFIX + ".extra.STATE";
    static final String EXTRA_SEEK_POSITION = PREFIX + ".extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + ".extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + ".extra.ERROR_MESSAGE";

    private Playlist playlist;

    /** The track opened in the player; it stays after a stop, until another track is opened. */
    private AudioItem currentItem;

    private MediaPlayer player;

    /** True once the player has prepared currentItem. */
    private boolean prepared;

    /** Whether the track being prepared starts playing when ready; false leaves it Paused. */
    private boolean autoPlay = true;

    private PlayerState state = PlayerState.Stopped;

    @Override
    public IBinder onBind(Intent intent)
    {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = (intent != null) ? intent.getAction() : null;

        if (ACTION_PLAY.equals(action))
        {
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, (playlist != null) ? playlist.getCurrentIndex() : -1);
            play(index);
        }
        else if (ACTION_PAUSE.equals(action))
            pause();
        else if (ACTION_STOP.equals(action))
            stop();
        else if (ACTION_NEXT.equals(action))
        {
            if (playlist != null && playlist.next(AdvanceReason.MANUAL))
                open(playlist.getCurrentIndex());
        }
        else if (ACTION_PREVIOUS.equals(action))
        {
            if (playlist != null && playlist.size() > 0)
            {
                playlist.previous();
                open(playlist.getCurrentIndex());
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        releasePlayer();
        super.onDestroy();
    }

    public Playlist getPlaylist()
    {
        return playlist;
    }

    public void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
    }

    /**
     * Takes up the playlist given to setPlaylist: a track that is no longer the playlist's current
     * one is stopped, and the playlist is given the player state.
     */
    public void commitPlaylist()
    {
        AudioItem item = (playlist != null) ? playlist.getCurrentItem() : null;

        if (currentItem != null && !AudioItem.isSameItem(currentItem, item))
        {
            releasePlayer();
            currentItem = null;
            setState(PlayerState.Stopped);
        }
        else if (playlist != null)
            playlist.setPlayerState(state);
    }

    public void setAutoPlay(boolean autoPlay)
    {
        this.autoPlay = autoPlay;
    }

    public PlayerState getState()
    {
        return state;
    }

    public AudioItem getCurrentItem()
    {
        return currentItem;
    }

    public String getTrackTitle()
    {
        return (currentItem != null) ? currentItem.getTitle() : "";
    }

    public boolean hasTrack()
    {
        return currentItem != null;
    }

    /**
     * Milliseconds into the track; 0 when stopped, -1 while a track is being prepared.
     */
    public int getPosition()
    {
        if (prepared)
            return player.getCurrentPosition();

        return (state == PlayerState.Stopped) ? 0 : -1;
    }

    /**
     * Length of the track in milliseconds, or -1 while unknown.
     */
    public int getDuration()
    {
        return prepared ? player.getDuration() : -1;
    }

    public boolean isPlaying()
    {
        return state == PlayerState.Playing || state == PlayerState.Preparing;
    }

    public boolean isStopped()
    {
        return state == PlayerState.Stopped;
    }

    public boolean isPaused()
    {
        return state == PlayerState.Paused;
    }

    /**
     * Whether the current track comes over the network rather than from the assets.
     */
    public boolean isStreaming()
    {
        return currentItem != null && !currentItem.isAsset();
    }

    /**
     * Moves the prepared track; POSITION_CHANGED follows once the player has got there.
     */
    public void seekTo(int position)
    {
        if (prepared)
            player.seekTo(position);
    }

    public RepeatMode getRepeatMode()
    {
        return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode mode)
    {
        if (playlist != null)
            playlist.setRepeatMode(mode);
    }

    public PlaylistMode getPlaylistMode()
    {
        return (playlist != null) ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public String getPlayAction()
    {
        return ACTION_PLAY;
    }

    public String getPauseAction()
    {
        return ACTION_PAUSE;
    }

    public String getStopAction()
    {
        return ACTION_STOP;
    }

    public String getNextAction()
    {
        return ACTION_NEXT;
    }

    public String getPrevAction()
    {
        return ACTION_PREVIOUS;
    }

    /**
     * Plays track index of the playlist. The track already open there is resumed, not restarted.
     */
    private void play(int index)
    {
        if (playlist == null || !playlist.isValidIndex(index))
            return;

        if (state != PlayerState.Stopped && index == playlist.getCurrentIndex()
                && AudioItem.isSameItem(currentItem, playlist.getItem(index)))
        {
            autoPlay = true;

            if (state == PlayerState.Paused)
            {
                player.start();
                setState(PlayerState.Playing);
            }
        }
        else
            open(index);
    }

    private void pause()
    {
        if (state == PlayerState.Playing)
        {
            player.pause();
            setState(PlayerState.Paused);
        }
        else if (state == PlayerState.Preparing)
            autoPlay = false;
    }

    private void stop()
    {
        releasePlayer();
        setState(PlayerState.Stopped);
    }

    /**
     * Opens track index of the playlist in a new player and prepares it: a bundled file from the
     * playlist's asset folder, anything else by its URL.
     */
    private void open(int index)
    {
        AudioItem item = playlist.getItem(index);

        if (item == null)
            return;

        releasePlayer();
        playlist.setCurrentIndex(index);
        currentItem = item;
        autoPlay = true;
        setState(PlayerState.Preparing);
        sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
        sendBroadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getTrackTitle()));

        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);

        try
        {
            if (item.isAsset())
            {
                AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            else
                player.setDataSource(item.getUri());

            player.prepareAsync();
        }
        catch (IOException e)
        {
            fail();
        }
        catch (RuntimeException e)
        {
            fail();
        }
    }

    /**
     * The current track cannot be played: the player stops, then ERROR tells why.
     */
    private void fail()
    {
        stop();
        sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play_track, getTrackTitle())));
    }

    private void releasePlayer()
    {
        prepared = false;

        if (player != null)
        {
            player.release();
            player = null;
        }
    }

    private void setState(PlayerState state)
    {
        this.state = state;

        if (playlist != null)
            playlist.setPlayerState(state);

        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, state.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, PlayerType.STREAM.ordinal());
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        prepared = true;

        if (autoPlay)
        {
            mp.start();
            setState(PlayerState.Playing);
        }
        else
            setState(PlayerState.Paused);
    }

    /**
     * The track has ended: the playlist moves on as its repeat mode and play order say, and
     * playback stops after the last track.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        if (playlist != null && playlist.next(AdvanceReason.AUTOMATIC))
            open(playlist.getCurrentIndex());
        else
            stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        fail();
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
        sendBroadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, mp.getCurrentPosition()));
    }
}
