/*
 * Single callback that receives a TourItem assist together with a replaceWith flag.
 */
package app.core.listener;

import app.assist.config.TourItem;

public interface AssistCallback {

    void onAssistUpdate (TourItem assist, boolean replaceWith);

}
