package jp.torbetra.nensho;

/**
 * Told by A_CustomPlayer when its sound has ended (after the player's delay), with the player's
 * tag.
 */
public interface A_OnCompletionListener {
	void onCustomCompletion(A_CustomPlayer mp, int tag);
}
