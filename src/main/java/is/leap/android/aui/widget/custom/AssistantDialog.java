/*
 * Full-screen translucent dialog that asks the user to confirm or cancel turning the assistant
 * off, shown as a bottom sheet over a dimmed backdrop. onCreate inflates the layout, adds the two
 * option buttons and, if there is a tooltip config, an audio icon. It then wires clicks and
 * swipes, sizes the sheet for tablets or landscape, fades the backdrop in and slides the sheet up.
 * Every result leaves through DialogEventListener: show reports the dialog visible, a button click
 * reports its choice, and the animated dismiss reports it hidden only after the exit animation
 * ends.
 */
package is.leap.android.aui.widget.custom;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import is.leap.android.aui.Anims;
import is.leap.android.aui.Colors;
import is.leap.android.aui.Ids;
import is.leap.android.aui.Layouts;
import is.leap.android.aui.Strings;
import is.leap.android.aui.ViewFactory;
import is.leap.android.aui.state.DeviceInfo;
import is.leap.android.aui.ui.assist.view.DraggableLayout;
import is.leap.android.aui.util.DisplayUtils;
import is.leap.android.aui.ui.AudioIconView;
import is.leap.android.aui.layer.view.listener.AnimationEndListener;
import app.assist.config.Tooltip;

public class AssistantDialog extends Dialog implements DraggableLayout.SwipeActionListener, View.OnClickListener {

    /**
     * Receives every event this dialog raises and is used without a null check, so it must be
     * non-null.
     */
    private final DialogEventListener listener;
    /**
     * rootLayout, backdropView and sheetLayout are assigned in onCreate, and addOptions and
     * dismiss dereference them, so those must run after onCreate.
     */
    private FrameLayout rootLayout;
    private View backdropView;
    private LinearLayout sheetLayout;

    public AssistantDialog(Context context, DialogEventListener listener) {
        // The translucent theme keeps what is behind visible; the dimming comes from
        // backdropView's alpha.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.listener = listener;
    }

    private TextView createOptionView(Context context, Resources resources, int id, int text) {
        TextView tv = new TextView(context);
        tv.setId(id);
        // FrameLayout params because each label goes into a ShapeFrameLayout, where CENTER gravity
        // centres it in the fixed-size box.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        tv.setLayoutParams(layoutParams);
        // text is a string resource id, resolved through the passed Resources.
        tv.setText(resources.getText(text));
        tv.setTextColor(resources.getColor(Colors.optionText));
        tv.setTextSize(16f);

        return tv;
    }

    private void disableCancelOnTouchOutside() {
        setCanceledOnTouchOutside(false);
    }

    private void fadeBackdrop() {
        // Skips the 400 ms fade when the backdrop already sits at exactly 0.75 alpha.
        if (backdropView.getAlpha() != 0.75f) {
            backdropView.animate().alpha(0.75f).setDuration(400L).start();
        }
    }

    private void configureWindow() {
        // A full-size window with bottom gravity lets the backdrop cover the screen while the
        // sheet sits at the bottom edge.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private void animateSheetIn() {
        Animation slideUp = AnimationUtils.loadAnimation(getContext(), Anims.slideUp);
        sheetLayout.startAnimation(slideUp);
    }

    /**
     * Closes at once, skipping both the exit animation and the disableAssistantVisible false event
     * that the overridden dismiss sends.
     */
    public void dismissWindow() {
        super.dismiss();
    }

    public void addOptions(Context context, boolean forDialog) {

        // Buttons are appended to the options container, so calling this a second time adds a
        // second pair.
        LinearLayout options = (LinearLayout) rootLayout.findViewById(Ids.optionsContainer);

        // The button boxes are built with the ViewFactory context, while dp conversions and labels
        // use the passed context.
        Context fContext = ViewFactory.getInstance().getContext();
        Resources res = ViewFactory.getInstance().getResources();

        int borderColor = res.getColor(android.R.color.transparent);
        int bgColor = res.getColor(Colors.optionBackground);

        int radius = DisplayUtils.dpToPx(context, 2);

        // Both buttons share one style: size 100 by 40 before dp conversion, shape 1, a
        // transparent border, the option background colour and a 2 dp radius already in pixels.
        ShapeFrameLayout closeFl = new ShapeFrameLayout(fContext, 100, 40, 1, borderColor, bgColor, radius);
        closeFl.addView(createOptionView(context, res, Ids.cancelButton, Strings.cancel));

        // Cancel is added first, so it comes before confirm in the row.
        options.addView(closeFl);

        ShapeFrameLayout allowFl = new ShapeFrameLayout(fContext, 100, 40, 1, borderColor, bgColor, radius);
        allowFl.addView(createOptionView(context, res, Ids.confirmButton, Strings.confirm));

        options.addView(allowFl);

        // The cast holds only after addView: ShapeFrameLayout sets plain ViewGroup.LayoutParams,
        // and LinearLayout swaps them for its own type when the view is added.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) allowFl.getLayoutParams();
        // A 20 dp start margin on confirm separates the two buttons.
        lp.setMarginStart(DisplayUtils.dpToPx(context, 20.0f));

        allowFl.setLayoutParams(lp);
    }

    @Override
    public void dismiss() {

        // Both animations run 200 ms: the backdrop fades out while the sheet slides down by its
        // own height and fades, so a 600 px sheet ends 600 px below its resting place.
        backdropView.animate().alpha(0f).setDuration(200L).start();
        sheetLayout.animate()
                .translationY(sheetLayout.getHeight())
                .setDuration(200L)
                .alpha(0f)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The real Dialog dismiss runs only when the sheet animation ends, and
                        // only then does the listener hear the dialog is no longer visible.
                        AssistantDialog.super.dismiss();
                        listener.dispatchEvent("disableAssistantVisible", false);
                    }
                }).start();
    }

    @Override
    public void onSwipeAction(int type) {

        // Swipe type 1 closes the dialog.
        if (type == 1) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two option buttons report a choice, confirm as true and cancel as false, but
        // any click routed here ends in the animated dismiss.
        int id = v.getId();
        if (id == Ids.confirmButton) {
            listener.dispatchEvent("disableAssistantClickEvent", true);
        } else if (id == Ids.cancelButton) {
            listener.dispatchEvent("disableAssistantClickEvent", false);
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated before setContentView so addOptions can find the options container in the
        // still-detached tree.
        rootLayout = (FrameLayout) ViewFactory.getInstance().inflate(Layouts.disableAssistantDialog);

        final Context context = rootLayout.getContext();

        addOptions(context, false);

        setContentView(rootLayout);

        // Looked up after setContentView, because a Dialog's findViewById searches its window
        // content.
        backdropView = findViewById(Ids.backdrop);
        sheetLayout = findViewById(Ids.sheet);

        Tooltip config = DeviceInfo.tooltip;

        // Without a tooltip config there is no icon; the buttons, swipe handling, layout and
        // entry animation below still apply.
        if (config != null) {
            AudioIconView audioIconView = AudioIconView.createLarge(context);
            // Index 0 puts the icon above the sheet's existing children, and the sheet being a
            // LinearLayout makes the params cast below hold.
            sheetLayout.addView(audioIconView, 0);
            LinearLayout.LayoutParams audioIconViewLp = (LinearLayout.LayoutParams) audioIconView.getLayoutParams();
            audioIconViewLp.gravity = Gravity.CENTER;
            audioIconViewLp.topMargin = DisplayUtils.dpToPx(context, 28);
            audioIconView.setLayoutParams(audioIconViewLp);

            audioIconView.loadContent(config.bgColor, config.htmlUrl, config.contentUrls);
        }

        // Both buttons route to onClick, which picks the event from the view id.
        findViewById(Ids.confirmButton).setOnClickListener(this);
        findViewById(Ids.cancelButton).setOnClickListener(this);

        DraggableLayout draggableLayout = findViewById(Ids.draggableLayout);

        DraggableLayout.Params params = new DraggableLayout.Params();
        // Centres the draggable sheet horizontally; swipe results arrive in onSwipeAction through
        // the listener set next.
        params.position = Gravity.CENTER_HORIZONTAL;
        draggableLayout.setParams(params);

        draggableLayout.setSwipeActionListener(this);

        // Tablet and landscape checks are independent; when both hold, the landscape block runs
        // last and its 450 dp width replaces DeviceInfo.dialogWidth.
        if (DisplayUtils.isTablet(getContext())) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) draggableLayout.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            layoutParams.width = DeviceInfo.dialogWidth;
            draggableLayout.setLayoutParams(layoutParams);
        }

        if (DisplayUtils.isLandscape(getContext())) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) draggableLayout.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            layoutParams.width = DisplayUtils.dpToPx(getContext(), 450f);
            draggableLayout.setLayoutParams(layoutParams);
        }

        configureWindow();

        // Touches outside the sheet do not close it, while the buttons and a type-1 swipe do.
        disableCancelOnTouchOutside();
        fadeBackdrop();
        animateSheetIn();
    }

    @Override
    public void show() {
        super.show();
        // Sent after super.show, which runs onCreate on the first show, so the views exist before
        // the listener hears the dialog is visible.
        listener.dispatchEvent("disableAssistantVisible", true);
    }

    /**
     * Receives string-typed events with a boolean: disableAssistantVisible as true or false as the
     * dialog appears and disappears, and disableAssistantClickEvent as true for confirm and false
     * for cancel.
     */
    public interface DialogEventListener {
        void dispatchEvent(String type, boolean isReady);
    }
}
