/*
 * Maps animation time in [0,1] onto a curve given by evenly spaced sample values supplied by a
 * subclass, blending linearly between the two samples around each time.
 */
package app.animation;

import android.view.animation.Interpolator;

/** Time interpolator using piecewise linear interpolation */
abstract class PiecewiseInterpolator implements Interpolator {
	private final float[] values;
	private final float step;

	protected PiecewiseInterpolator(final float[] values) {
		this.values = values;
		this.step = (1.0F / (values.length - 1));
	}

	@Override
	public float getInterpolation(final float normalizedTime) {
		if (normalizedTime >= 1F) {
			return 1F;
		}
		if (normalizedTime <= 0F) {
			return 0F;
		}

		// Capping at length-2 keeps position+1 in range; e.g. 5 values at time 0.6: position 2,
		// start 0.5, fraction 0.4.
		final int position = Math.min((int) ((values.length - 1) * normalizedTime), values.length - 2);
		final float start = position * step;
		final float fraction = (normalizedTime - start) / step;
		return values[position] + (fraction * (values[position + 1] - values[position]));
	}
}
