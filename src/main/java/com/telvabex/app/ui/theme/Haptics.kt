/*
 * Plays named haptic gestures for UI events. Each public method picks a private Gesture and passes
 * it to play. play tries a view haptic constant first, and calls vibrate only when the view
 * reports it did not perform the feedback. vibrate then tries composition and then predefined,
 * using a vibrator that is resolved lazily once per instance. Every when over Gesture is
 * exhaustive, so a new gesture needs a branch in each of them.
 */
package com.telvabex.app.ui.theme

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.HapticFeedbackConstants
import android.view.View

/**
 * Centralized haptic feedback.
 *
 * Each gesture first tries a `View.performHapticFeedback` constant. If the view
 * does not handle it, it falls back to a composed primitive effect (API 31+,
 * when the device supports the primitives), then to a predefined effect, and
 * finally to a one-shot vibration.
 *
 * Any error raised while vibrating is swallowed, so haptics never crash.
 */
class Haptics(private val view: View, context: Context) {

    /**
     * Resolved on the first vibrate call and then cached. API 31+ uses the VibratorManager's
     * default vibrator, and older releases use the legacy service. A null result, from a missing
     * service or an unexpected type, turns every vibrator fallback into a silent no-op.
     */
    private val vibrator: Vibrator? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)
                ?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        }
    }

    fun tick() = play(Gesture.TICK)
    fun tap() = play(Gesture.TAP)
    fun commit() = play(Gesture.COMMIT)
    fun heavy() = play(Gesture.HEAVY)
    fun riseFall() = play(Gesture.RISE_FALL)
    fun success() = play(Gesture.SUCCESS)
    fun warning() = play(Gesture.WARNING)
    fun error() = play(Gesture.ERROR)

    private fun play(g: Gesture) {
        // performHapticFeedback returns false when the view did not perform the feedback, for
        // example when haptic feedback is disabled for it. Only then does the vibrator path run.
        val handledByView = when (g) {
            Gesture.TICK -> view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            Gesture.TAP -> view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            // CONFIRM exists only from API 30, so older devices get LONG_PRESS, the same constant
            // that HEAVY uses.
            Gesture.COMMIT -> view.performHapticFeedback(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    HapticFeedbackConstants.CONFIRM
                } else {
                    HapticFeedbackConstants.LONG_PRESS
                }
            )
            Gesture.HEAVY -> view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            // REJECT is also API 30+. Below that, these gestures skip the view entirely and go
            // straight to vibrate.
            Gesture.WARNING,
            Gesture.ERROR -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                view.performHapticFeedback(HapticFeedbackConstants.REJECT)
            } else {
                false
            }
            Gesture.RISE_FALL,
            Gesture.SUCCESS -> false // no matching view constant -> vibration below
        }
        if (handledByView) return
        vibrate(g)
    }

    private fun vibrate(g: Gesture) {
        val vib = vibrator ?: return
        try {
            // Composition is attempted only on API 31+ with a physical vibrator present. A null
            // composition, meaning an unsupported primitive, falls through to the predefined
            // effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && vib.hasVibrator()) {
                val composed = composition(g)
                if (composed != null) {
                    vib.vibrate(composed)
                    return
                }
            }
            val fallback = predefined(g)
            if (fallback != null) {
                vib.vibrate(fallback)
                return
            }
            val ms = when (g) {
                Gesture.TICK -> 8L
                Gesture.TAP -> 14L
                Gesture.COMMIT -> 28L
                Gesture.HEAVY,
                Gesture.ERROR -> 55L
                Gesture.WARNING,
                Gesture.RISE_FALL,
                Gesture.SUCCESS -> 40L
            }
            vib.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE))
        } catch (_: Throwable) {
            // permission / runtime error — haptics are best-effort, never fatal
        }
    }

    /**
     * Builds one- or two-primitive patterns. In addPrimitive, the float is a 0 to 1 intensity
     * scale and the optional int is the delay in milliseconds before that primitive starts. For
     * example, WARNING plays a click at 0.7, waits 110 ms, then plays a second click at 0.7.
     * Returns null whenever a required primitive is unsupported, so the caller drops to the
     * predefined effect.
     */
    private fun composition(g: Gesture): VibrationEffect? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
        val vib = vibrator ?: return null
        return when (g) {
            Gesture.TICK ->
                if (supports(vib, VibrationEffect.Composition.PRIMITIVE_TICK)) {
                    VibrationEffect.startComposition()
                        .addPrimitive(VibrationEffect.Composition.PRIMITIVE_TICK, 0.5f)
                        .compose()
                } else {
                    null
                }

            Gesture.TAP ->
                if (supports(vib, VibrationEffect.Composition.PRIMITIVE_CLICK)) {
                    VibrationEffect.startComposition()
                        .addPrimitive(VibrationEffect.Composition.PRIMITIVE_CLICK, 0.6f)
                        .compose()
                } else {
                    null
                }

            Gesture.COMMIT ->
                if (supports(vib, VibrationEffect.Composition.PRIMITIVE_CLICK)) {
                    VibrationEffect.startComposition()
                        .addPrimitive(VibrationEffect.Composition.PRIMITIVE_CLICK, 1.0f)
                        .compose()
                } else {
                    null
                }

            // Prefers a thud, then a full-strength click, so a device without thud still gets a
            // composed effect before falling back to the predefined heavy click.
            Gesture.HEAVY ->
                when {
                    supports(vib, VibrationEffect.Composition.PRIMITIVE_THUD) ->
                        VibrationEffect.startComposition()
                            .addPrimitive(VibrationEffect.Composition.PRIMITIVE_THUD, 1.0f)
                            .compose()

                    supports(vib, VibrationEffect.Composition.PRIMITIVE_CLICK) ->
                        VibrationEffect.startComposition()
                            .addPrimitive(VibrationEffect.Composition.PRIMITIVE_CLICK, 1.0f)
                            .compose()

                    else -> null
                }

            Gesture.WARNING ->
                if (supports(vib, VibrationEffect.Composition.PRIMITIVE_CLICK)) {
                    VibrationEffect.startComposition()
                        .addPrimitive(VibrationEffect.Composition.PRIMITIVE_CLICK, 0.7f)
                        .addPrimitive(VibrationEffect.Composition.PRIMITIVE_CLICK, 0.7f, 110)
                        .compose()
                } else {
                    null
                }

            // The thud is listed twice, which is the same check as listing it once; both pulses
            // need only thud support.
            Gesture.ERROR ->
                if (supports(
                        vib,
                        VibrationEffect.Composition.PRIMITIVE_THUD,
                        VibrationEffect.Composition.PRIMITIVE_THUD
                    )
                ) {
                    VibrationEffect.startComposition()
                        .addPrimitive(VibrationEffect.Composition.PRIMITIVE_THUD, 1.0f)
                        .addPrimitive(VibrationEffect.Composition.PRIMITIVE_THUD, 1.0f, 90)
                        .compose()
                } else {
                    null
                }

            // A quick rise at 0.7, then 40 ms later a quick fall at 0.6. Both primitives must be
            // supported, or neither plays.
            Gesture.RISE_FALL ->
                if (supports(
                        vib,
                        VibrationEffect.Composition.PRIMITIVE_QUICK_RISE,
                        VibrationEffect.Composition.PRIMITIVE_QUICK_FALL
                    )
                ) {
                    VibrationEffect.startComposition()
                        .addPrimitive(VibrationEffect.Composition.PRIMITIVE_QUICK_RISE, 0.7f)
                        .addPrimitive(VibrationEffect.Composition.PRIMITIVE_QUICK_FALL, 0.6f, 40)
                        .compose()
                } else {
                    null
                }

            // A full-strength click followed 90 ms later by a softer tick at 0.7.
            Gesture.SUCCESS ->
                if (supports(
                        vib,
                        VibrationEffect.Composition.PRIMITIVE_CLICK,
                        VibrationEffect.Composition.PRIMITIVE_TICK
                    )
                ) {
                    VibrationEffect.startComposition()
                        .addPrimitive(VibrationEffect.Composition.PRIMITIVE_CLICK, 1.0f)
                        .addPrimitive(VibrationEffect.Composition.PRIMITIVE_TICK, 0.7f, 90)
                        .compose()
                } else {
                    null
                }
        }
    }

    /**
     * True only when every listed primitive is supported; the vararg is spread into the platform
     * check.
     */
    private fun supports(vib: Vibrator, vararg primitives: Int): Boolean =
        vib.areAllPrimitivesSupported(*primitives)

    /**
     * Gestures share three predefined effects. Without composition, TAP, COMMIT, RISE_FALL and
     * SUCCESS all feel like the same click, and HEAVY, WARNING and ERROR like the same heavy
     * click.
     */
    private fun predefined(g: Gesture): VibrationEffect? = when (g) {
        Gesture.TICK -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
        Gesture.TAP,
        Gesture.COMMIT,
        Gesture.RISE_FALL,
        Gesture.SUCCESS -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK)
        Gesture.HEAVY,
        Gesture.WARNING,
        Gesture.ERROR -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK)
    }

    /**
     * Private, so gestures are reachable only through the public methods. A new constant must be
     * mapped in play, vibrate, composition and predefined.
     */
    private enum class Gesture { TICK, TAP, COMMIT, HEAVY, RISE_FALL, SUCCESS, WARNING, ERROR }
}
