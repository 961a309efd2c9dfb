/*
 * Recognizes a two-finger rotation by summing the rotation deltas a ScaleDetector reports. The
 * first touch event in state 0 clears the angle, creates a new detector and calls begin. Every
 * event then goes to the detector, whose listener updates the angle and velocity and recognizes
 * once the total passes five degrees. The gesture is disabled by default.
 */
package ui.gesture

import android.view.MotionEvent
import kotlin.math.abs

class RotationGesture : TouchGestureBase<RotationGesture>() {
    private var detector: ScaleDetector? = null
    private var angle = 0.0
    private var angularVelocity = 0.0

    private val listener: ScaleDetector.ScaleListener = object : ScaleDetector.ScaleListener {
        override fun onScale(scaleDetector: ScaleDetector): Boolean {
            val prevAngle = angle
            angle += scaleDetector.rotationDelta
            val dT = scaleDetector.timeDelta
            if (dT > 0)
                // Velocity is the latest step divided by timeDelta, so a 0.02 rad step over a dT
                // of 10 gives 0.002 per time unit; a zero dT leaves the previous velocity in
                // place.
                angularVelocity = (angle - prevAngle) / dT
            // abs lets either direction count. With deltas of 0.05 and then 0.04, the angle
            // reaches 0.09, which passes the threshold of about 0.0873, so recognize runs on the
            // second callback.
            if (abs(angle) >= MIN_ROTATION && state == 2) {
                recognize()
            }
            return true
        }

        override fun onScaleBegin(scaleDetector: ScaleDetector): Boolean {
            return true
        }

        override fun onScaleEnd(scaleDetector: ScaleDetector) {
            end()
        }
    }

    init {
        isEnabledByDefault = false
    }

    val focusX: Float
        get() = if (detector == null) {
            Float.NaN
        } else detector!!.focusX

    val focusY: Float
        get() = if (detector == null) {
            Float.NaN
        } else detector!!.focusY

    val rotation: Double
        get() = angle

    val velocity: Double
        get() = angularVelocity

    override fun onTouchEvent(event: MotionEvent) {
        if (state == 0) {
            resetState()
            detector = ScaleDetector(listener)
            begin()
        }
        detector?.process(event)

        if (event.actionMasked == MotionEvent.ACTION_UP) {
            if (state == 4) {
                end()
            } else {
                fail()
            }
        }
    }

    override fun onReset() {
        detector = null
        resetState()
    }

    override fun setEnabled(value: Boolean) {
        if (state != 4) {
            resetState()
        }
        super.setEnabled(value)
    }

    override fun resetState() {
        angle = 0.0
        angularVelocity = 0.0
    }

    companion object {
        // 5 degrees, in radians
        private const val MIN_ROTATION = 0.08726646259971647
    }
}
