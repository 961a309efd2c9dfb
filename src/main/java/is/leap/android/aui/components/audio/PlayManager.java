/*
 * Sends a LinkedText to one of two players and avoids replaying the same item. With TTS enabled
 * and the controller accepting the trigger event, the text is queued on the controller; otherwise
 * the tooltip text is started on the tracker. currentId and playedEntry are shared by both paths:
 * a new id clears the played marker, while markPlayed records the current id so a later play of
 * that id is skipped. Before each start, any active playback for a different id is stopped and the
 * shared callback is attached to both players.
 */
package is.leap.android.aui.components.audio;

import androidx.core.util.Pair;

import app.assist.config.LinkedText;
import app.ui.tracking.StringUtils;

import is.leap.android.aui.AuiLog;

public class PlayManager {

    private final PlayCallback callback;
    private final PlayTracker tracker = new PlayTracker();
    private final PlayController controller = new PlayController();
    private String currentId;
    /**
     * Set only by markPlayed as (currentId, true); cleared when a different id arrives and by
     * reset.
     */
    private Pair<String, Boolean> playedEntry;

    public PlayManager(PlayCallback callback) {
        this.callback = callback;
    }

    //utility methods
    private void playSingle(String id, String text) {
        if (StringUtils.isBlank(text)) {
            return;
        }
        //same id should not be played
        if (currentId == null || !currentId.equals(id)) {
            clearPending();
        } else if (isAlreadyPlayed(id)) {
            return;
        }
        currentId = id;
        tracker.startPlaying(text);
    }

    /**
     * In TTS mode activity means the controller still has queued items; otherwise it means the
     * tracker is playing.
     */
    private boolean hasActivePlayback(LinkedText linkedText) {
        return linkedText.ttsEnabled
                ? controller.hasPending()
                : tracker.isPlaying();
    }

    private boolean isAlreadyPlayed(String id) {
        return playedEntry != null && id != null && id.equals(playedEntry.first)
                && playedEntry.second != null && playedEntry.second;
    }

    private void playQueued(String id, String text) {
        if (StringUtils.isBlank(text)) {
            return;
        }
        //same id should not be played
        if (currentId == null || !currentId.equals(id)) {
            clearPending();
        } else if (isAlreadyPlayed(id)) {
            return;
        }
        currentId = id;
        controller.queue(text);
    }

    private boolean shouldQueue(LinkedText linkedText, String event) {
        return linkedText.ttsEnabled
                && !StringUtils.isBlank(linkedText.text)
                && controller.shouldQueue(event);
    }

    private void attachCallback() {
        tracker.setCallback(callback);
        controller.setCallback(callback);
    }

    private void clearPending() {
        playedEntry = null;
    }

    //api
    public void stopPlayback() {
        tracker.stopPlaying();
        controller.clearQueue();
    }

    public void reset() {
        currentId = null;
        clearPending();
    }

    public void play(LinkedText linkedText, String triggerEvent) {
        if (linkedText == null) {
            return;
        }

        AuiLog.debug("play() executed for : " + linkedText.toString());

        String id = linkedText.name;

        //check if anything is playing
        if (hasActivePlayback(linkedText)) {
            //same as playing id
            if (id != null && id.equals(currentId)) {
                return;
            }
            stopPlayback();
        }

        // must  be attached before playback starts
        attachCallback();

        // tts mode queues the text, else fallback to non-tts mode
        if (shouldQueue(linkedText, triggerEvent)) {
            playQueued(id, linkedText.text);
            return;
        }

        // The fallback plays the tooltip, not the text, so a blank tooltip plays nothing.
        playSingle(id, linkedText.tooltip);
    }

    public void markPlayed() {
        playedEntry = new Pair<>(currentId, true);
    }
}
