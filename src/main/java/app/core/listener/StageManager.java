/*
 * Tracks the stage on screen and uses a StageListener to decide when it is finished: the stage is
 * removed from the listener's list and, if it is a success stage, the flow is reported complete.
 * Switching stages finishes the previous one if the listener says it is dismissed, and records a
 * showing of the new one when it has a show cap. completeCurrent and tryComplete also mark the
 * stage dismissed and pass its transition's next page to the listener.
 */
package app.core.listener;

import app.core.Logger;
import app.assist.config.PageLinks;
import app.assist.config.ShowCaps;
import app.assist.config.Stage;

public class StageManager {

    private final StageListener listener;

    private Stage currentStage;

    private void notifyPageHint(Stage current) {
        PageLinks transition = current.transition;
        if (transition == null) {
            return;
        }
        listener.setCurrentPage(transition.next);
    }

    /**
     * Only sequence or actionable stages can be completed through tryComplete.
     */
    private boolean isTerminal(Stage current) {
        return current.isSequence() || current.isActionable();
    }

    /**
     * currentStage stays set after this; only reset or a new stage replaces it.
     */
    private void finishCurrent() {
        listener.removeStage(currentStage);
        if (currentStage != null && currentStage.isSuccess) {
            listener.onFlowComplete();
        }
    }

    public StageManager(StageListener listener) {
        this.listener = listener;
    }

    /**
     * Static flows never advance here; a successful stage is finished only once the listener
     * reports it dismissed.
     */
    public void advance() {
        if (listener.isStaticFlow()) return;

        Stage current = this.getCurrentStage();
        if (current == null) return;

        if (!current.isSuccess) return;

        if (listener.isStageDismissed(current)) {
            this.finishCurrent();
        }
    }

    /**
     * currentStage is assigned before the same-id check, so choosing the same stage again swaps in
     * the new object but neither finishes the old one nor counts another showing.
     */
    public void setCurrentStage(Stage newStage) {

        Stage previous = this.getCurrentStage();
        currentStage = newStage;

        if (previous != null) {
            if (newStage != null && newStage.itemId == previous.itemId) {
                return;
            }
            if (listener.isStageDismissed(previous)) {
                listener.removeStage(previous);
                if (previous.isSuccess) {
                    listener.onFlowComplete();
                }
            }
        }

        if (newStage != null) {
            ShowCaps caps = newStage.frequency;
            if (caps != null && caps.stageShowLimit != -1) {
                listener.recordShown(newStage);
            }
        }

        this.currentStage = newStage;
    }

    public Stage getCurrentStage() {
        return currentStage;
    }

    public String getCurrentName() {
        if (currentStage == null) {
            return null;
        }
        return currentStage.label;
    }

    public void completeCurrent() {
        Stage current = this.getCurrentStage();
        if (current == null) {
            return;
        }

        this.notifyPageHint(current);

        listener.markDismissed(currentStage);
        this.finishCurrent();
    }

    /**
     * With no current stage it still runs finishCurrent, which then passes null to removeStage.
     */
    void tryComplete() {
        Stage current = this.getCurrentStage();
        if (current != null) {
            if (!this.isTerminal(current)) {
                return;
            }

            listener.markDismissed(currentStage);
            this.notifyPageHint(current);
        }

        this.finishCurrent();
    }

    public void reset() {
        Logger.logCore("StageManager reset()");
        currentStage = null;
    }

    public interface StageListener {
        boolean isStaticFlow();

        void onFlowComplete();

        void setCurrentPage(String pageName);

        void markDismissed(Stage stage);

        boolean isStageDismissed(Stage stage);

        void removeStage(Stage stage);

        void recordShown(Stage stage);
    }
}
