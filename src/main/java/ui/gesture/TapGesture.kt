/*
 * Recognizes one or more taps that stay within configured movement limits, using timers to fail on
 * a held press or on a next tap that comes too slowly. onTouchEvent tracks how far the pointer
 * centroid moves and fails on excess movement. It begins the gesture on the first ACTION_DOWN and
 * arms a long-press timeout. Each ACTION_UP in state 2 counts a tap and then either recognizes or
 * arms the tap timeout. Pending timeouts run on the main looper and are cleared on reset and
 * dispose.
 */
package ui.gesture

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import kotlin.math.abs

class TapGesture : TouchGestureBase<TapGesture>() {
    private var downX = 0f
    private var downY = 0f
    private var accumX = 0f
    private var accumY = 0f
    private var currX = 0f
    private var currY = 0f

    private var handler: Handler? = null
    private var tapCount = 0

    // Configuration parameters
    private var maxDeltaX = Float.MIN_VALUE
    /**
     * Float.MIN_VALUE, the smallest positive float, marks these limits as unset, and isMoved skips
     * any limit still equal to it.
     */
    private var maxDeltaY = Float.MIN_VALUE
    private var maxDistSq = Float.MIN_VALUE
    private var longPressTimeout = 500L
    private var tapTimeout = 200L
    private var numberOfTaps = 1
    private var minNumberOfPointers = 1
    /**
     * The peak pointer count seen during the current gesture, compared with minNumberOfPointers
     * when a tap completes; onReset sets it to 0.
     */
    private var maxNumberOfPointers = 1

    /**
     * Fails the gesture when a posted long-press or tap timeout fires before it is cancelled.
     */
    private val timeoutTask = Runnable {
        fail()
    }

    init {
        isEnabledByDefault = true
    }

    fun setTapTimeout(value: Long): TapGesture {
        tapTimeout = value
        return this
    }

    fun setMaxDistance(value: Float): TapGesture {
        // The limit is stored squared so isMoved can compare without a square root:
        // setMaxDistance(20) stores 400.
        maxDistSq = value * value
        return this
    }

    fun setLongPressTimeout(value: Long): TapGesture {
        longPressTimeout = value
        return this
    }

    fun setMaxDeltaX(value: Float): TapGesture {
        maxDeltaX = value
        return this
    }

    fun setMaxDeltaY(value: Float): TapGesture {
        maxDeltaY = value
        return this
    }

    fun setRequiredPointers(value: Int): TapGesture {
        // Sets the minimum pointer count, which the peak count must reach when the final tap
        // lifts.
        minNumberOfPointers = value
        return this
    }

    fun setRequiredTaps(value: Int): TapGesture {
        numberOfTaps = value
        return this
    }

    override fun onDispose() {
        handler?.run {
            removeCallbacksAndMessages(null)
        }
    }

    override fun onTouchEvent(event: MotionEvent) {
        // The state is captured once, so the branches below use the state as it was when the event
        // arrived, not the state after begin or fail.
        val state = state
        val action = event.actionMasked

        // A new gesture clears the accumulated offset and takes the first pointer's raw position
        // as the baseline.
        if (state == 0) {
            accumX = 0f
            accumY = 0f
            downX = event.rawX
            downY = event.rawY
        }

        // When a finger is added or lifted, the movement so far is banked into accum and the
        // baseline moves to the new centroid, so the centroid's jump from the pointer change does
        // not count as movement.
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            accumX += currX - downX
            accumY += currY - downY
            currX = GestureUtils.averageX(event, true)
            currY = GestureUtils.averageY(event, true)
            downX = currX
            downY = currY
        } else {
            currX = GestureUtils.averageX(event, true)
            currY = GestureUtils.averageY(event, true)
        }

        if (maxNumberOfPointers < event.pointerCount) {
            maxNumberOfPointers = event.pointerCount
        }

        if (isMoved()) {
            fail()
        } else if (state == 0) { // initialize gesture
            if (action == MotionEvent.ACTION_DOWN) {
                begin()
            }
            // The long-press timeout is armed even when the first event is not ACTION_DOWN.
            scheduleLongPress()
        } else if (state == 2) {
            when (action) {
                // A further finger-down in a multi-tap sequence replaces the pending tap timeout
                // with the long-press one.
                MotionEvent.ACTION_DOWN -> scheduleLongPress()
                MotionEvent.ACTION_UP -> handleTapUp()
            }
        }
    }

    private fun handleTapUp() {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        } else {
            handler!!.removeCallbacksAndMessages(null)
        }
        tapCount++
        if (tapCount == numberOfTaps && maxNumberOfPointers >= minNumberOfPointers) {
            recognize()
        } else {
            handler!!.postDelayed(timeoutTask, tapTimeout)
        }
    }

    private fun isMoved(): Boolean {
        // Each displacement is the current position minus the baseline plus banked movement:
        // maxDeltaX 10, downX 100, currX 112 and accumX 0 give 12, which fails.
        val deltaX = currX - downX + accumX
        if (maxDeltaX != Float.MIN_VALUE && abs(deltaX) > maxDeltaX) {
            return true
        }
        val deltaY = currY - downY + accumY
        if (maxDeltaY != Float.MIN_VALUE && abs(deltaY) > maxDeltaY) {
            return true
        }
        // With maxDistSq 400, offsets of 12 and 16 give exactly 400, which is not greater, so the
        // tap survives.
        return maxDistSq != Float.MIN_VALUE && deltaY * deltaY + deltaX * deltaX > maxDistSq
    }

    override fun onReset() {
        tapCount = 0
        maxNumberOfPointers = 0
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
    }

    private fun scheduleLongPress() {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        } else {
            handler!!.removeCallbacksAndMessages(null)
        }
        handler!!.postDelayed(timeoutTask, longPressTimeout)
    }

    override fun setEnabled(value: Boolean) {
        super.setEnabled(value)
        // Calls end after the base update, whatever the new value is.
        end()
    }

    override fun resetDefaults() {
        super.resetDefaults()
        maxDeltaX = Float.MIN_VALUE
        maxDeltaY = Float.MIN_VALUE
        maxDistSq = Float.MIN_VALUE
        longPressTimeout = DEFAULT_LONG_PRESS_TIMEOUT
        tapTimeout = DEFAULT_TAP_TIMEOUT
        numberOfTaps = 1
        // maxNumberOfPointers is per-gesture state rather than configuration, so it is left for
        // onReset to clear.
        minNumberOfPointers = 1
    }

    companion object {
        private const val DEFAULT_LONG_PRESS_TIMEOUT = 500L
        private const val DEFAULT_TAP_TIMEOUT = 200L
    }
}
