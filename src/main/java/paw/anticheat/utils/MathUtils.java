package paw.anticheat.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

/**
 * Angle and statistics helpers shared by the checks.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Absolute difference of two yaw angles in degrees, wrapped to 0..180 (359 and 1 differ by 2).
     */
    public static float getAngleDifference(float a, float b) {
        float diff = Math.abs(a - b) % 360.0F;
        return diff > 180.0F ? 360.0F - diff : diff;
    }

    public static double mean(Collection<? extends Number> values) {
        double sum = 0;
        for (Number value : values) sum += value.doubleValue();
        return values.isEmpty() ? 0 : sum / values.size();
    }

    /**
     * Population standard deviation; 0 for an empty collection.
     */
    public static double standardDeviation(Collection<? extends Number> values) {
        double mean = mean(values);
        double sum = 0;
        for (Number value : values) sum += (value.doubleValue() - mean) * (value.doubleValue() - mean);
        return values.isEmpty() ? 0 : Math.sqrt(sum / values.size());
    }

    /**
     * How far the view at eye is from the middle of the body (feet plus 0.9) of a target standing at
     * feet: {yaw error, pitch error} in degrees, with yaw = atan2(-dx, dz) and pitch = -atan2(dy, horizontal).
     */
    public static float[] getAimErrors(Location eye, Location feet) {
        double dx = feet.getX() - eye.getX();
        double dy = feet.getY() + 0.9 - eye.getY();
        double dz = feet.getZ() - eye.getZ();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        return new float[] {getAngleDifference(eye.getYaw(), yaw), Math.abs(eye.getPitch() - pitch)};
    }

    /**
     * Greatest common divisor of the values by Euclid's algorithm on floats, stopping when the
     * remainder falls under epsilon.
     */
    public static double gcd(Collection<? extends Number> values, double epsilon) {
        double result = 0;
        for (Number value : values) {
            double a = Math.abs(value.doubleValue());
            double b = result;
            while (b >= epsilon) {
                double remainder = a % b;
                a = b;
                b = remainder;
            }
            result = a;
        }
        return result;
    }

    /**
     * Excess kurtosis (m4 / m2^2 - 3); NaN when the variance is 0.
     */
    public static double excessKurtosis(Collection<? extends Number> values) {
        double mean = mean(values);
        double m2 = 0;
        double m4 = 0;
        for (Number value : values) {
            double d = (value.doubleValue() - mean) * (value.doubleValue() - mean);
            m2 += d / values.size();
            m4 += d * d / values.size();
        }
        return m2 == 0 ? Double.NaN : m4 / (m2 * m2) - 3;
    }

    /**
     * Shannon entropy, in bits, of the values rounded to steps of bucket.
     */
    public static double entropy(Collection<? extends Number> values, double bucket) {
        Map<Long, Integer> counts = new HashMap<>();
        for (Number value : values) counts.merge(Math.round(value.doubleValue() / bucket), 1, Integer::sum);
        double entropy = 0;
        for (int count : counts.values()) {
            double p = (double) count / values.size();
            entropy -= p * Math.log(p) / Math.log(2);
        }
        return entropy;
    }

    /**
     * Pearson correlation of paired values; 0 when either side has no variance.
     */
    public static double correlation(List<? extends Number> xs, List<? extends Number> ys) {
        int n = Math.min(xs.size(), ys.size());
        double meanX = mean(xs.subList(0, n));
        double meanY = mean(ys.subList(0, n));
        double covariance = 0;
        double varianceX = 0;
        double varianceY = 0;
        for (int i = 0; i < n; i++) {
            double dx = xs.get(i).doubleValue() - meanX;
            double dy = ys.get(i).doubleValue() - meanY;
            covariance += dx * dy;
            varianceX += dx * dx;
            varianceY += dy * dy;
        }
        return varianceX == 0 || varianceY == 0 ? 0 : covariance / Math.sqrt(varianceX * varianceY);
    }
}
