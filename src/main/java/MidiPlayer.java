/*
 * Plays MIDI tracks read from "/audio/<id>.mid" resources through one MMAPI Player per instance,
 * optionally looping. play() checks the shared static mute and pause flags, then loadTrack() keeps
 * or rebuilds the player and startPlayback() starts it at the static volume. Muting or pausing
 * calls releasePlayer(), which steps the player down and resets the track to -1.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer implements PlayerListener
{
	private Player player;

	/**
	 * Static, so shared by all instances; while true, play() and startPlayback() do nothing.
	 */
	private static boolean muted;

	public static boolean paused;

	/**
	 * Also tells releasePlayer() whether this instance was added as the player's listener.
	 */
	private boolean looping = false;
	// 是否是回放音

	private int trackId = -1;// 当前播放的音乐编号

	/**
	 * Passed to VolumeControl.setLevel on each start, whose scale runs 0 to 100.
	 */
	public static int volume;// 声音的大小

	public MidiPlayer () throws Exception
	{
		volume = 50;
	}

	/** * 是否暂停播放，暂停时释放播放器 **/
	public final void setPaused (boolean paused)
	{
		MidiPlayer.paused = paused;
		// A released track does not come back by itself when unpaused; play() must be called
		// again.
		if (MidiPlayer.paused) releasePlayer ();
	}

	/** * 是否静音，静音时释放播放器 **/
	public final void setMuted (boolean muted)
	{
		MidiPlayer.muted = muted;
		if (MidiPlayer.muted) releasePlayer ();
	}

	/** * 装载音类,并创建播放器 **/
	private void loadTrack (int trackId, boolean looping)
	{
		// When the same track is already loaded with the same looping choice, its player is kept.
		// A track whose player could not be made is loaded again.
		if (this.trackId != trackId || this.looping != looping || player == null)
		{
			// 停止上一次播放及释放播放器
			releasePlayer ();

			this.trackId = trackId;
			// For example, trackId 3 gives "/audio/3.mid".
			String fullFilename = "/audio/" + String.valueOf (this.trackId) + ".mid";

			// 创建播放器
			InputStream is = null;
			try
			{
				is = getClass ().getResourceAsStream (fullFilename);
				player = Manager.createPlayer (is, "audio/midi");
				this.looping = looping;
				// 如果循环播放则添加播放回调事件
				if (this.looping)
				{
					player.addPlayerListener (this);
					// MicroEmulator closes a player at end of media unless it loops by itself.
					player.setLoopCount (-1);
				}
				// Realizing and prefetching here lets the later start() begin with less delay.
				player.realize ();
				player.prefetch ();

				is.close ();
				is = null;
				System.gc ();
			}
			catch (Exception e)
			{
				e.printStackTrace ();
				try
				{
					if (is != null) is.close ();
				}
				catch (Exception closing)
				{
				}
			}
		}
	}

	/** * 开始播放初始化好的音 **/
	private final void startPlayback ()
	{
		if ( !muted && !paused && trackId != -1)
		{
			try
			{
				player.start ();
				VolumeControl vc = (VolumeControl) player.getControl ("VolumeControl");
				if (vc != null)
				{
					vc.setLevel (volume);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
		}
	}

	/** * 设定一首音并播放 (给游戏使用的方法，内部自动调用了loadTrack(), startPlayback()) 参数:int 音ID looping
	 * boolean 是否回放音
	 **/
	public final void play (int trackId, boolean looping)
	{
		if ( !muted && !paused)
		{
			loadTrack (trackId, looping);
			this.trackId = trackId;
			this.looping = looping;
			startPlayback ();
		}
	}

	/**
	 * 当播放一首样文件完毕后的回调事件. 在这里用于音乐循环播放，循环播放的音一定要实现继承PlayerListener,并把播放器加入侦听队列
	 * (在loadTrack()时设定) 并将回放的变量looping设为true.如果在本类中这几个都设定好了，在外面调用play(int,boolean)时的第二个参数设
	 * 为true,只需调用一次即可，此回调会自动触发
	 **/
	public void playerUpdate (Player player, String event, Object eventData)
	{
		// Restarts only for looping tracks; other events are ignored.
		if (looping && event == PlayerListener.END_OF_MEDIA)
		{
			startPlayback ();
		}
	}

	/**
	 * 释放播放器,使其占用的资源可以被内存回收
	 **/
	public void releasePlayer ()
	{
		if (player != null)
		{
			try
			{
				if (looping)
				{
					player.removePlayerListener (this);
				}
				// Each check reads the state left by the step before, so a started player is
				// stopped to PREFETCHED, then deallocated to REALIZED, then closed.
				if (player.getState () == Player.STARTED)
				{
					player.stop ();
				}
				if (player.getState () == Player.PREFETCHED)
				{
					player.deallocate ();
				}
				if (player.getState () == Player.REALIZED || player.getState () == Player.UNREALIZED)
				{
					player.close ();
				}
				// Cleared only when no step threw, so loadTrack() builds a new player next time.
				player = null;
				trackId = -1;
				looping = false;
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
		}
	}
}
