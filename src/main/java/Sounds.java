import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays short wav sounds on a worker thread and midi songs, and listens to the events of both
 * players.
 */
class Sounds implements PlayerListener {

  //maps a sound id to its resource file
  static String getSoundFile(int sndID) {
    switch (sndID) {
    case 0: return "/p1.wav";
    case 1: return "/p2.wav";
    case 2: return "/p3.wav";
    case 3: return "/p4.wav";
    case 4: return "/h1.wav";
    case 5: return "/h2.wav";
    case 6: return "/h3.wav";
    case 7: return "/n1.wav";
    case 8: return "/n2.wav";
    case 9: return "/n3.wav";
    case 10: return "/b1.wav";//bounce
    default:
      return "";
    }//default
  }


//--- global   ---


void playSoundTest () {
    // intentionally empty
}

 void playSound_Pop() {
    playSound(0, Common.getRandomUInt(400)/100, 0);//picks one of the sounds 0..3
  }

  void playSound_Bounce() {
    // Slot 1, sound id 10 (the bounce file), priority 0.
    playSound(1, 10, 0);
  }

 void playMusic_LevelWon(){

    playSong("/mlw.mid", 1);
  }

 void playMusic_LevelLost(){

    playSong("/mll.mid", 1);
  }

 void playMusic_LevelSelection(){

    playSong("/mls.mid", -1);
  }

  void playMusic_LevelStart(){

    playSong("/mlst.mid", 1);
  }

  void playMusic_Achievement() {

    playSong("/mac.mid", 1);
  }

  void playMusic_MainMenu()
  {
    // Keeps a song that is already playing from restarting when the main menu is shown again.
    if (!Sounds.musicPlaying())
    {
      playSong("/mm.mid", -1);
    }
  }


//--- settings   ---


  static public boolean soundsOn;
  static public byte soundsVol;//0..100


//--- player   ---


  Sounds() {
    soundPlayer = null;
  }

  public synchronized void playerUpdate(Player player,
                           String event,
                           Object eventData)
  {
    //Called to indicate a change in status for the Player.
    // Handle the end of media event
    // by releasing the resources held
    // by the player.
    if (player == soundPlayer)
    {
      if (event.compareTo(PlayerListener.END_OF_MEDIA) == 0)
      {
        soundPlayer.close();
        soundPlayer = null;

      }//if
      else
      if (event.compareTo(PlayerListener.STOPPED) == 0)
      {

        // The reference is cleared later, when the CLOSED event for this close arrives.
        soundPlayer.close();

      }//if
      else
      if (event.compareTo(PlayerListener.CLOSED) == 0)
      {
        soundPlayer = null;

      }//if
    }//if
    if (player == musicPlayer)
    {
      if (event.compareTo(PlayerListener.END_OF_MEDIA) == 0)
      {
        // Only -1 loops; any other count plays the song once and then closes it. The return below
        // skips that close.
        if (iMusicLoop == -1)
        {
          // loop the song endlessly
          try
          {
            musicPlayer.setMediaTime(0);
            musicPlayer.start();
          }
          catch (Exception ex)
          {
          }
          return;
        }

        musicPlayer.close();
      }
      else
      if (event.compareTo(PlayerListener.STOPPED) == 0)
      {
        musicPlayer.close();
      } //if
      else
      if (event.compareTo(PlayerListener.CLOSED) == 0)
      {
        musicPlayer = null;
      } //if
    }//if
  } //playerUpdate


  public void playSound(int playerSlot ,int sndID, int priority) {
    
    System.out.println("playSound() - in");
    if (!soundsOn) { //test for sounds in the game settings
      System.out.println("playSound() - skipped");
      return;
    }

    // Only one sound thread runs at a time; a request made while the previous thread is still
    // alive is dropped, not queued.
    if (thSoundPlayer != null && thSoundPlayer.isAlive())
       return;

    thSoundPlayer = null;
    thSoundPlayer = new SoundsClosure(this, playerSlot, sndID, priority);
    thSoundPlayer.start();
    System.out.println("playSound() - out");
  } //playSound

 static final void releaseInputStream() {

  if (is == null)
    return;

  try {
    is.close();
  } catch (Throwable e) {
  }

  is = null;
  System.gc();
}


 // synchronized with playerUpdate: both use and drop the shared soundPlayer
 synchronized final void _playSound(int playerSlot,int sndID, int priority) {

  if (!soundsOn)
    return;

  sndRes = getSoundFile(sndID);

  Sounds.releaseInputStream();

  try {
    // A kept player blocks any sound whose priority is not higher than the current one; all shown
    // callers pass priority 0, so they never cut in.
    if (soundPlayer != null && priority <= currentSoundPriority) {
      return;
    }

    Sounds.stopSoundPlayer(soundPlayer);

    // The player is reused only for the same sound id; after the stop above it is back in
    // PREFETCHED, so destroySoundPlayer closes it.
    if (soundPlayer != null && currentSound != sndID)
        destroySoundPlayer(soundPlayer);

    if (soundPlayer == null) {

      is = getClass().getResourceAsStream(sndRes);
      soundPlayer = Manager.createPlayer(is, "audio/x-wav");
      soundPlayer.addPlayerListener(this);

      soundPlayer.prefetch();
    } //if

    // If prefetch did not reach PREFETCHED, the player is dropped so the next call builds a fresh
    // one.
    if (soundPlayer.getState() != soundPlayer.PREFETCHED) {

      soundPlayer = null;
      Sounds.releaseInputStream();
      return;
    } //if

    soundPlayer.start(); //it will start playing

    currentSoundPriority = priority;
    currentSound = sndID;
  } catch (Throwable playexc) {
    Debug.trace("playSound Exception ...");
    Debug.trace(playexc.toString());
  }//catch

  Sounds.releaseInputStream();
}//_playSound

private static int currentSoundPriority = 0;

private static String sndRes;
private static InputStream is = null;

private static int currentSound=-1;

//player related
private static javax.microedition.media.Player soundPlayer = null;
private static Thread thSoundPlayer = null;


//--- music settings   ---


static public boolean musicOn;
static public byte musicVol;//0..100


//--- music  player   ----


public void playSong (String songFile, int count) {
  if (!musicOn) { //test for music in the game settings
    return;
  }

  // Only one song plays at a time; the old player is closed before the new one is created.
  stopMusic();

  InputStream is;
  try {
    // A running sound is stopped before the song starts.
    stopSounds();
    is = getClass().getResourceAsStream(songFile);

    // Create a Player that plays the song
    musicPlayer = Manager.createPlayer(is, "audio/midi");
    musicPlayer.addPlayerListener(this);
    musicPlayer.realize();
    musicPlayer.prefetch();

    // Set before start so the listener already sees the loop mode when the first END_OF_MEDIA
    // arrives.
    iMusicLoop = count;
    musicPlayer.start();

  } catch (Throwable playexc) {
    Debug.trace(playexc.toString());
  }//catch
} //playSong

 public void setMusicVol(int vol)
{
    // The volume only reaches a player that exists; a song started later does not get it from
    // here.
    if (musicPlayer != null)
      ((VolumeControl)musicPlayer.getControl("VolumeControl")).setLevel(vol);

}


 public static boolean musicPlaying()
{
  if (musicPlayer == null)
  {
    return false;
  }

  return ((musicPlayer.getState() & Player.STARTED) == Player.STARTED);
}


 // stops, closes and drops the music player
 final void stopMusic() {
  try {
    if (musicPlayer != null) {
      musicPlayer.stop();
      if (musicPlayer != null)
        { musicPlayer.close(); musicPlayer = null; } // closed here: MicroEmulator's players post no STOPPED/CLOSED to the listener
    }
  } catch (Throwable ex) {
  }
}

 void stopSounds() {
  Sounds.stopSoundPlayer(soundPlayer);
}

//ToDo: possible synchronized problem?
 static void stopSoundPlayer(Player p) {
  if (p != null) {
    if (p.getState() == p.STARTED) {
      try {
        p.stop();
      }
      catch (Throwable ex)
      {
               Debug.trace(ex.toString());
      }
    } //if
    while (p.getState() == p.STARTED);
  } //if
}


 void destroySoundPlayer(Player p) {
  // A player that is still STARTED or not yet prefetched is left open.
  if (p.getState() != p.PREFETCHED)
      return;

  p.close();
}

private static Player musicPlayer = null;
private static int iMusicLoop;

} //Sounds
