/*
 * Converts between clock values and hand angles by plain scaling, with no wrapping, so hour 15
 * gives 450 rather than 90.
 */
package data;

/**
 * Angles of the clock hands in degrees, clockwise from 12 o'clock, and back. An hour is 30
 * degrees, a minute or a second 6 degrees.
 */
public class ClockMath {

    public static float hourToAngle(float hour) {
        return hour * 30.0F;
    }

    public static float minuteToAngle(float minute) {
        return minute * 6.0F;
    }

    public static float secondToAngle(float second) {
        return second * 6.0F;
    }

    // The hour hand moves on with the minutes.
    public static float hourMinuteToAngle(float hour, float minute) {
        // Example: 3:30 gives 90 + 15 = 105 degrees.
        return hour * 30.0F + minute / 60.0F * 30.0F;
    }

    // The minute hand moves on with the seconds.
    public static float minuteSecondToAngle(float minute, float second) {
        // Example: 15 min 30 s gives 90 + 3 = 93 degrees.
        return minute * 6.0F + second / 60.0F * 6.0F;
    }

    public static float degreesToHour(float degrees) {
        // Example: 105 degrees gives 3.5, and the fraction is kept.
        return degrees / 30.0F;
    }

    public static float degreesToMinute(float degrees) {
        return degrees / 6.0F;
    }
}
