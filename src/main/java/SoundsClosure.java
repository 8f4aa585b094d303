/** Plays one sound in its own thread, through Sounds._playSound. */
class SoundsClosure extends Thread {

	private final Sounds sounds;
	private final int playerSlot, sndID, priority;

	SoundsClosure(Sounds sounds, int playerSlot, int sndID, int priority) {
		this.sounds = sounds;
		this.playerSlot = playerSlot;
		this.sndID = sndID;
		this.priority = priority;
	}

	public void run() {
		sounds._playSound(playerSlot, sndID, priority);
	}
}
